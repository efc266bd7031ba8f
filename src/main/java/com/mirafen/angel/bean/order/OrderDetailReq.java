/*
 * Request body for order/detail, answered with an OrderDetailRes; an id that was never set is sent
 * as 0.
 */
package com.mirafen.angel.bean.order;

import com.mirafen.angel.bean.BaseRequestBean;

/**
 * Asks for one order by its id.
 */
public class OrderDetailReq extends BaseRequestBean {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "OrderDetailReq{" +
                "id=" + id +
                '}';
    }
}
