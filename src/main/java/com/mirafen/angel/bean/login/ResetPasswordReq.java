/*
 * Password-reset request holding mobile, validateCode and password as plain strings, plus the
 * session and location fields inherited from BaseRequestBean.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseRequestBean;

/**
 * The mobile names the account whose password is reset; the code must be the one sent to it.
 */
public class ResetPasswordReq extends BaseRequestBean {

    /**
     * All three fields start null, and nothing in this bean checks them.
     */
    private String mobile;
    private String validateCode;
    private String password;

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    @Override
    public String toString() {
        // Leaves out the inherited fields.
        return "ResetPasswordReq{" +
                "mobile='" + mobile + '\'' +
                ", validateCode='" + validateCode + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
