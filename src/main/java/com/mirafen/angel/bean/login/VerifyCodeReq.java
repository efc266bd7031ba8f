/*
 * Request bean with a mobile, an int validateType and a ciphertext string, added to the inherited
 * session and location fields.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseRequestBean;

public class VerifyCodeReq extends BaseRequestBean {

    /**
     * Kept exactly as given; the bean neither builds nor reads the ciphertext.
     */
    private String ciphertext;
    /**
     * Defaults to 0; the allowed values are not fixed here.
     */
    private int validateType;
    private String mobile;

    public String getCiphertext() {
        return ciphertext;
    }

    public String getMobile() {
        return mobile;
    }

    public int getValidateType() {
        return validateType;
    }

    public void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setValidateType(int validateType) {
        this.validateType = validateType;
    }

    @Override
    public String toString() {
        return "VerifyCodeReq{" +
                "ciphertext='" + ciphertext + '\'' +
                ", validateType=" + validateType +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
