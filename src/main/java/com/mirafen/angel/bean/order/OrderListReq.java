/*
 * Holds the filter and paging values for a request for a page of orders: a status, a search text,
 * a page number and a long ctime, with plain getters, setters and toString.
 */
package com.mirafen.angel.bean.order;

import com.mirafen.angel.bean.BaseRequestBean;

public class OrderListReq extends BaseRequestBean {
    private int orderStatus;
    private String searchKey;
    /**
     * Unset ints and the long default to 0, so a request built without calling the setters carries
     * status 0, page 0 and ctime 0.
     */
    private int pageNum;
    private long ctime;

    @Override
    public String toString() {
        return "OrderListReq{"
                + "orderStatus="
                + orderStatus
                + ", searchKey='"
                + searchKey
                + '\''
                + ", pageNum="
                + pageNum
                + ", ctime="
                + ctime
                + '}';
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
