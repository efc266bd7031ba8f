/*
 * Models a page of orders returned by a list request. list holds one ResultData summary per order,
 * and object holds a CountData with two counters. Both inner classes, like the outer one, are
 * plain beans of fields, getters, setters and toString, with no checks. The inner classes are
 * non-static, so each instance is tied to an enclosing OrderListRes.
 */
package com.mirafen.angel.bean.order;

import com.mirafen.angel.bean.BaseResultBean;

import java.util.List;

public class OrderListRes extends BaseResultBean {
    @Override
    public String toString() {
        // Prints list through its own toString and object through CountData.toString, so one call
        // shows every row; either field prints as null when unset.
        return "OrderListRes{" + "list=" + list + ", object=" + object + '}';
    }

    /**
     * Null until set, so an empty page can show up either as an empty list or as null, and callers
     * should handle both.
     */
    private List<ResultData> list;

    public List<ResultData> getList() {
        return list;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setList(List<ResultData> list) {
        this.list = list;
    }

    public CountData getObject() {
        return object;
    }

    public void setObject(CountData object) {
        this.object = object;
    }

    /**
     * Carries the two counters alongside the page of rows; null until set.
     */
    private CountData object;

    /**
     * Both counters are ints that default to 0, so a CountData that was never filled reports 0 for
     * each.
     */
    public class CountData {
        @Override
        public String toString() {
            return "CountData{"
                    + "viewPendingCount="
                    + viewPendingCount
                    + ", viewDoingCount="
                    + viewDoingCount
                    + '}';
        }

        private int viewPendingCount;
        private int viewDoingCount;

        public int getViewPendingCount() {
            return viewPendingCount;
        }

        public void setViewPendingCount(int viewPendingCount) {
            this.viewPendingCount = viewPendingCount;
        }

        public int getViewDoingCount() {
            return viewDoingCount;
        }

        public void setViewDoingCount(int viewDoingCount) {
            this.viewDoingCount = viewDoingCount;
        }
    }

    /**
     * A shorter per-order summary than OrderDetailRes.ResultData: it shares fields such as id,
     * oldName, orderStatus and serviceTime, adds oldAddress and imei, and drops the text, media
     * and rating fields.
     */
    public class ResultData {
        @Override
        public String toString() {
            // Unlike the detail record, this toString also quotes orderTypesName along with the
            // other String fields.
            return "ResultData{"
                    + "id="
                    + id
                    + ", oldName='"
                    + oldName
                    + '\''
                    + ", orderTypeName='"
                    + orderTypeName
                    + '\''
                    + ", orderStatus="
                    + orderStatus
                    + ", serviceTime='"
                    + serviceTime
                    + '\''
                    + ", oldAddress='"
                    + oldAddress
                    + '\''
                    + ", imei='"
                    + imei
                    + '\''
                    + ", oldPhone='"
                    + oldPhone
                    + '\''
                    + ", orderTypesName='"
                    + orderTypesName
                    + '\''
                    + '}';
        }

        private int id;
        private String oldName;
        private String orderTypeName;
        private int orderStatus;
        private String serviceTime;
        private String oldAddress;
        private String imei;
        private String oldPhone;
        private String orderTypesName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOldName() {
            return oldName;
        }

        public void setOldName(String oldName) {
            this.oldName = oldName;
        }

        public String getOrderTypeName() {
            return orderTypeName;
        }

        public void setOrderTypeName(String orderTypeName) {
            this.orderTypeName = orderTypeName;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getServiceTime() {
            return serviceTime;
        }

        public void setServiceTime(String serviceTime) {
            this.serviceTime = serviceTime;
        }

        public String getOldAddress() {
            return oldAddress;
        }

        public void setOldAddress(String oldAddress) {
            this.oldAddress = oldAddress;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getOldPhone() {
            return oldPhone;
        }

        public void setOldPhone(String oldPhone) {
            this.oldPhone = oldPhone;
        }

        public String getOrderTypesName() {
            return orderTypesName;
        }

        public void setOrderTypesName(String orderTypesName) {
            this.orderTypesName = orderTypesName;
        }
    }
}
