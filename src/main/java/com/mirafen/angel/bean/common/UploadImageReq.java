/*
 * Upload request carrying file and filename plus three int settings (project, storage and
 * categroy), on top of the session and location fields from BaseRequestBean.
 */
package com.mirafen.angel.bean.common;

import com.mirafen.angel.bean.BaseRequestBean;

public class UploadImageReq extends BaseRequestBean {

    private int project;
    private int storage;
    private int categroy;

    /**
     * file is held as a String; the bean neither reads nor encodes any file itself.
     */
    private String file;
    private String filename;

    /**
     * super() runs first, so the session is read before the three settings get their fixed
     * starting values. The setters may replace those values afterwards.
     */
    public UploadImageReq() {
        super();

        project = 1;
        storage = 45;
        categroy = 1;
    }

    public int getCategroy() {
        return categroy;
    }

    public String getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public int getProject() {
        return project;
    }

    public int getStorage() {
        return storage;
    }

    public void setCategroy(int categroy) {
        this.categroy = categroy;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setProject(int project) {
        this.project = project;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    @Override
    public String toString() {
        // Prints only this class's fields, not the inherited session or location.
        return "UploadImageReq{" +
                "project=" + project +
                ", storage=" + storage +
                ", categroy=" + categroy +
                ", file='" + file + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }
}
