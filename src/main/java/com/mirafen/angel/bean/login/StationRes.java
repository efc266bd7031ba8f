/*
 * Reply to the station list request: Gson fills list with one ResultData per station, each
 * carrying an id and a site name.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseResultBean;

import java.util.List;

/**
 * The service stations a new member can belong to. list is null until set.
 */
public class StationRes extends BaseResultBean {
    /**
     * Stays null, not empty, when the reply has no list field, so callers check for null before
     * iterating.
     */
    private List<ResultData> list;

    public List<ResultData> getList() {
        return list;
    }

    public void setList(List<ResultData> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "StationRes{" +
                "list=" + list +
                '}';
    }

    /**
     * Non-static inner class, so an instance needs an enclosing StationRes.
     */
    public class ResultData {
        /**
         * Left at 0 when the reply gives no id.
         */
        private int id;
        private String siteName;

        public int getId() {
            return id;
        }

        public String getSiteName() {
            return siteName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "id=" + id +
                    ", siteName='" + siteName + '\'' +
                    '}';
        }
    }
}
