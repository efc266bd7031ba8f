/*
 * Request body for member/modifyImage; image is meant to hold the address UploadService returns in
 * message after an upload.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseRequestBean;

/**
 * Sets the member's avatar to an already uploaded image URL.
 */
public class ModifyImageReq extends BaseRequestBean {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "ModifyImageReq{" +
                "image='" + image + '\'' +
                '}';
    }
}
