/*
 * Holds the detail of one order as a response bean. An OrderDetailRes wraps a single ResultData in
 * its object field. ResultData carries the order's identifiers, service times, contact and person
 * fields, text records, status, rating, and lists of image and voice entries. Both classes are
 * plain fields with getters, setters and toString, and neither checks or converts anything, so
 * whatever fills them decides what each value holds. ResultData is an inner class, so each
 * instance is tied to an enclosing OrderDetailRes.
 */
package com.mirafen.angel.bean.order;

import com.mirafen.angel.bean.BaseResultBean;

import java.util.List;

public class OrderDetailRes extends BaseResultBean {
    /**
     * Stays null until setObject is called; toString then prints object=null rather than failing.
     */
    private ResultData object;

    @Override
    public String toString() {
        // Builds the text from object's own toString, so the whole nested record appears on one
        // line, e.g. OrderDetailRes{object=ResultData{id=0, ...}}.
        return "OrderDetailRes{"
                + "object="
                + object
                + '}';
    }

    public ResultData getObject() {
        return object;
    }

    public void setObject(ResultData object) {
        this.object = object;
    }

    /**
     * A non-static inner class: plain Java code can only create one through an enclosing instance,
     * as in res.new ResultData(), and each instance keeps a hidden reference to that
     * OrderDetailRes.
     */
    public class ResultData {
        /**
         * Int fields default to 0 when never set, so a 0 here cannot be told apart from a value
         * that was never filled.
         */
        private int id;
        private String oldImei;
        private String orderId;
        /**
         * Times are kept as plain strings; nothing here parses or checks their format, so the
         * order of start and end is up to whoever fills them.
         */
        private String serviceTime;
        private String serviceStartTime;
        private String serviceEndTime;
        private String oldPhone;
        private String orderTypeName;
        private String orderSourceName;
        private String oldName;
        private int oldAge;
        private int oldSex;
        private String appealText;
        private String processingRecords;
        /**
         * Kept as a raw int with no mapping in this class; any meaning of its values lies with the
         * code that reads it.
         */
        private int orderStatus;
        /**
         * Both this list and orderVoice start as null and stay null until set, so code that loops
         * over them must check for null first.
         */
        private List<String> orderImage;
        private List<String> orderVoice;
        private int processingStar;
        /**
         * Separate from orderTypeName; the two fields are set and read independently, and nothing
         * here keeps them in step.
         */
        private String orderTypesName;

        @Override
        public String toString() {
            // Puts each String value in single quotes except orderTypesName, and prints ints and
            // lists bare; null fields print as null, and lists appear through their own toString.
            return "ResultData{"
                    + "id="
                    + id
                    + ", oldImei='"
                    + oldImei
                    + '\''
                    + ", orderId='"
                    + orderId
                    + '\''
                    + ", serviceTime='"
                    + serviceTime
                    + '\''
                    + ", serviceStartTime='"
                    + serviceStartTime
                    + '\''
                    + ", serviceEndTime='"
                    + serviceEndTime
                    + '\''
                    + ", oldPhone='"
                    + oldPhone
                    + '\''
                    + ", orderTypeName='"
                    + orderTypeName
                    + '\''
                    + ", orderSourceName='"
                    + orderSourceName
                    + '\''
                    + ", oldName='"
                    + oldName
                    + '\''
                    + ", oldAge="
                    + oldAge
                    + ", oldSex="
                    + oldSex
                    + ", appealText='"
                    + appealText
                    + '\''
                    + ", processingRecords='"
                    + processingRecords
                    + '\''
                    + ", orderStatus="
                    + orderStatus
                    + ", orderImage="
                    + orderImage
                    + ", orderVoice="
                    + orderVoice
                    + ", processingStar="
                    + processingStar
                    + ", orderTypesName="
                    + orderTypesName
                    + '}';
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOldImei() {
            return oldImei;
        }

        public void setOldImei(String oldImei) {
            this.oldImei = oldImei;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getServiceTime() {
            return serviceTime;
        }

        public void setServiceTime(String serviceTime) {
            this.serviceTime = serviceTime;
        }

        public String getServiceStartTime() {
            return serviceStartTime;
        }

        public void setServiceStartTime(String serviceStartTime) {
            this.serviceStartTime = serviceStartTime;
        }

        public String getServiceEndTime() {
            return serviceEndTime;
        }

        public void setServiceEndTime(String serviceEndTime) {
            this.serviceEndTime = serviceEndTime;
        }

        public String getOldPhone() {
            return oldPhone;
        }

        public void setOldPhone(String oldPhone) {
            this.oldPhone = oldPhone;
        }

        public String getOrderTypeName() {
            return orderTypeName;
        }

        public void setOrderTypeName(String orderTypeName) {
            this.orderTypeName = orderTypeName;
        }

        public String getOrderSourceName() {
            return orderSourceName;
        }

        public void setOrderSourceName(String orderSourceName) {
            this.orderSourceName = orderSourceName;
        }

        public String getOldName() {
            return oldName;
        }

        public void setOldName(String oldName) {
            this.oldName = oldName;
        }

        public int getOldAge() {
            return oldAge;
        }

        public void setOldAge(int oldAge) {
            this.oldAge = oldAge;
        }

        public int getOldSex() {
            return oldSex;
        }

        public void setOldSex(int oldSex) {
            this.oldSex = oldSex;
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

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public List<String> getOrderVoice() {
            return orderVoice;
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes the caller makes to
         * that list show through this record.
         */
        public void setOrderVoice(List<String> orderVoice) {
            this.orderVoice = orderVoice;
        }

        public int getProcessingStar() {
            return processingStar;
        }

        public void setProcessingStar(int processingStar) {
            this.processingStar = processingStar;
        }

        public String getOrderTypesName() {
            return orderTypesName;
        }

        public void setOrderTypesName(String orderTypesName) {
            this.orderTypesName = orderTypesName;
        }

        public List<String> getOrderImage() {
            return orderImage;
        }

        /**
         * Like setOrderVoice, keeps a reference to the given list instead of copying it.
         */
        public void setOrderImage(List<String> orderImage) {
            this.orderImage = orderImage;
        }
    }
}
