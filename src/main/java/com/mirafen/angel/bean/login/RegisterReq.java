/*
 * Registration request carrying mobile, validateCode, password and profile fields (username,
 * idcard, image and an int resident), on top of the inherited session and location fields. It only
 * holds values: nothing here checks formats or fills in defaults, so unset strings stay null and
 * resident stays 0.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseRequestBean;

public class RegisterReq extends BaseRequestBean {

    private String mobile;
    /**
     * Stored as given; the bean does not compare it with anything.
     */
    private String validateCode;

    private String password;

    private String username;
    private String idcard;
    /**
     * image is a String, the same type as the file field of UploadImageReq, and it is kept exactly
     * as set.
     */
    private String image;

    /**
     * Defaults to 0 until setResident is called; no range is enforced.
     */
    private int resident;

    public String getIdcard() {
        return idcard;
    }

    public String getImage() {
        return image;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public int getResident() {
        return resident;
    }

    public String getUsername() {
        return username;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setResident(int resident) {
        this.resident = resident;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    @Override
    public String toString() {
        // Covers only this class's fields; the inherited memberId, token, platform and location
        // are left out.
        return "RegisterReq{" +
                "mobile='" + mobile + '\'' +
                ", validateCode='" + validateCode + '\'' +
                ", password='" + password + '\'' +
                ", username='" + username + '\'' +
                ", idcard='" + idcard + '\'' +
                ", image='" + image + '\'' +
                ", resident=" + resident +
                '}';
    }
}
