/*
 * Upload reply that adds nothing to the status code, message and counts of BaseResultBean.
 */
package com.mirafen.angel.bean.common;

import com.mirafen.angel.bean.BaseResultBean;

public class UploadImageRes extends BaseResultBean {
}
