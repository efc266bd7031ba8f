/*
 * Request body for password login, holding a mobile and a password that Gson writes as JSON fields
 * of the same names when ApiService.login sends it.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseRequestBean;

/**
 * Password login. password carries the MD5 of what the user typed, never the plain text.
 */
public class LoginReq extends BaseRequestBean {
    private String mobile;
    private String password;

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "LoginReq{" +
                "mobile='" + mobile + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
