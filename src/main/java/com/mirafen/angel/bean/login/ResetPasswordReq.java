package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseRequestBean;

/**
 * Has no mobile field, so the only identifying values it carries are the inherited memberId and
 * token.
 */
public class ResetPasswordReq extends BaseRequestBean {

    private String validateCode;
    private String password;

    public String getPassword() {
        return password;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    @Override
    public String toString() {
        return "ResetPasswordReq{" +
                "validateCode='" + validateCode + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
