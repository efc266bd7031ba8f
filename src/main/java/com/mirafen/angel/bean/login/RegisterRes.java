package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseResultBean;

/**
 * Adds no payload; the outcome is carried only in the base code and message.
 */
public class RegisterRes extends BaseResultBean {
}
