/*
 * Reply whose object carries five contact and branding strings: corpEmail, corpWebsite, logo,
 * servicePhone and wechatAccount, all inside the BaseResultBean status fields. The outer class
 * only holds and prints object. The nested ResultData holds the five strings with plain accessors
 * and no checks.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseResultBean;

public class AboutUsRes extends BaseResultBean {

    /**
     * Stays null until setObject is called, so readers of getObject must handle a reply that had
     * no object.
     */
    private ResultData object;

    public ResultData getObject() {
        return object;
    }

    public void setObject(ResultData object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "AboutUsRes{" +
                "object=" + object +
                '}';
    }

    /**
     * Non-static inner class: each instance keeps a reference to its enclosing AboutUsRes and can
     * only be created through one, as outer.new ResultData().
     */
    public class ResultData {
        /**
         * All five fields are plain strings kept as given. None is parsed or checked, and any
         * field left unset reads as null.
         */
        private String corpEmail;
        private String corpWebsite;
        private String logo;
        private String servicePhone;
        private String wechatAccount;

        public String getCorpEmail() {
            return corpEmail;
        }

        public String getCorpWebsite() {
            return corpWebsite;
        }

        public String getLogo() {
            return logo;
        }

        public String getServicePhone() {
            return servicePhone;
        }

        public String getWechatAccount() {
            return wechatAccount;
        }

        public void setCorpEmail(String corpEmail) {
            this.corpEmail = corpEmail;
        }

        public void setCorpWebsite(String corpWebsite) {
            this.corpWebsite = corpWebsite;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setServicePhone(String servicePhone) {
            this.servicePhone = servicePhone;
        }

        public void setWechatAccount(String wechatAccount) {
            this.wechatAccount = wechatAccount;
        }

        @Override
        public String toString() {
            // Prints all five fields, showing unset ones as null.
            return "ResultData{" +
                    "corpEmail='" + corpEmail + '\'' +
                    ", corpWebsite='" + corpWebsite + '\'' +
                    ", logo='" + logo + '\'' +
                    ", servicePhone='" + servicePhone + '\'' +
                    ", wechatAccount='" + wechatAccount + '\'' +
                    '}';
        }
    }
}
