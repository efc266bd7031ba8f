/*
 * Request body for the SMS-code login, sent through the ApiService.login overload that posts to
 * member/verifyLogin; Gson writes mobile and validateCode as JSON fields of those names.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseRequestBean;

/**
 * Login with the code sent by SMS (verify code type 3).
 */
public class VerifyLoginReq extends BaseRequestBean {
    private String mobile;
    private String validateCode;

    public String getMobile() {
        return mobile;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    @Override
    public String toString() {
        return "VerifyLoginReq{" +
                "mobile='" + mobile + '\'' +
                ", validateCode='" + validateCode + '\'' +
                '}';
    }
}
