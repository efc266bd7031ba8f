/*
 * Reply whose object carries seven fields: alias, an int code, content, an int forcedUpdate,
 * function, url and version. The outer class wraps it in the BaseResultBean status fields. The
 * nested ResultData only stores and prints these values.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseResultBean;

public class CheckNewRes extends BaseResultBean {
    /**
     * Null until setObject runs.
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
        return "CheckNewRes{" +
                "object=" + object +
                '}';
    }

    /**
     * Non-static inner class, so its instances are bound to an enclosing CheckNewRes.
     */
    public class ResultData {
        private String alias;
        /**
         * This int code is separate from the inherited String code of BaseResultBean:
         * getObject().getCode() reads this one, while getCode() on the reply reads the other.
         */
        private int code;
        private String content;
        /**
         * An int, not a boolean; this bean gives its values no meaning and leaves it at 0 until it
         * is set.
         */
        private int forcedUpdate;
        private String function;
        private String url;
        /**
         * version is a String while code is an int, and nothing here compares either of them.
         */
        private String version;

        public String getAlias() {
            return alias;
        }

        public int getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }

        public int getForcedUpdate() {
            return forcedUpdate;
        }

        public String getFunction() {
            return function;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setForcedUpdate(int forcedUpdate) {
            this.forcedUpdate = forcedUpdate;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            // Lists all seven fields. The inherited status fields are printed by neither this
            // method nor the outer toString.
            return "ResultData{" +
                    "alias='" + alias + '\'' +
                    ", code=" + code +
                    ", content='" + content + '\'' +
                    ", forcedUpdate=" + forcedUpdate +
                    ", function='" + function + '\'' +
                    ", url='" + url + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }
}
