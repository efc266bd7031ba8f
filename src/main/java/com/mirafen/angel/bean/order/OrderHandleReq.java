/*
 * Carries the data sent to handle one order: the order id, a device identifier, appeal and
 * processing text, a rating, and arrays of image and voice entries. It is a plain bean with
 * getters, setters and toString and does no validation.
 */
package com.mirafen.angel.bean.order;

import com.mirafen.angel.bean.BaseRequestBean;

import java.util.Arrays;

public class OrderHandleReq extends BaseRequestBean {
    private int id;
    private String imei;
    private String appealText;
    private String processingRecords;
    /**
     * Arrays here, where OrderDetailRes.ResultData uses lists for the matching fields; both arrays
     * are null until set.
     */
    private String[] orderImage;
    private String[] orderVoice;
    private int processingStar;

    @Override
    public String toString() {
        // Arrays.toString prints arrays element by element, e.g. [a, b], and prints null for a
        // null array, so toString never fails on unset arrays.
        return "OrderHandleReq{"
                + "id="
                + id
                + ", imei='"
                + imei
                + '\''
                + ", appealText='"
                + appealText
                + '\''
                + ", processingRecords='"
                + processingRecords
                + '\''
                + ", orderImage="
                + Arrays.toString(orderImage)
                + ", orderVoice="
                + Arrays.toString(orderVoice)
                + ", processingStar="
                + processingStar
                + '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppealText() {
        return appealText;
    }

    public void setAppealText(String appealText) {
        this.appealText = appealText;
    }

    public String getProcessingRecords() {
        return processingRecords;
    }

    public void setProcessingRecords(String processingRecords) {
        this.processingRecords = processingRecords;
    }

    public String[] getOrderImage() {
        return orderImage;
    }

    /**
     * Keeps the caller's array itself, so changing its elements afterwards changes this request
     * too.
     */
    public void setOrderImage(String[] orderImage) {
        this.orderImage = orderImage;
    }

    public String[] getOrderVoice() {
        return orderVoice;
    }

    public void setOrderVoice(String[] orderVoice) {
        this.orderVoice = orderVoice;
    }

    public int getProcessingStar() {
        return processingStar;
    }

    public void setProcessingStar(int processingStar) {
        this.processingStar = processingStar;
    }
}
