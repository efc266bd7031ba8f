/*
 * Holds the reply fields that the response beans extend: a status code and a message as strings,
 * plus rows and total counts. The getters and setters are plain and check nothing.
 */
package com.mirafen.angel.bean;

import java.io.Serializable;

public class BaseResultBean implements Serializable {
    private String code;
    private String message;
    /**
     * rows is an int and total is a long, so only total can hold a count beyond the int range.
     */
    private int rows;
    private long total;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getRows() {
        return rows;
    }

    public long getTotal() {
        return total;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Prints all four fields; subclasses override it to print only their own object.
        return "BaseResultBean{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", rows=" + rows +
                ", total=" + total +
                '}';
    }
}
