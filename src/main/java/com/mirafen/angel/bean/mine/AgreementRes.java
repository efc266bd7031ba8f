/*
 * Reply whose object carries a single serviceDoc string inside the BaseResultBean status fields.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseResultBean;

public class AgreementRes extends BaseResultBean {
    /**
     * Null until setObject runs; getObject then returns it unchanged.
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
        return "AgreementRes{" +
                "object=" + object +
                '}';
    }

    /**
     * An inner class rather than a static one, so each ResultData is tied to an AgreementRes
     * instance.
     */
    public class ResultData {
        /**
         * Held as one string; the bean does not parse it.
         */
        private String serviceDoc;

        public String getServiceDoc() {
            return serviceDoc;
        }

        public void setServiceDoc(String serviceDoc) {
            this.serviceDoc = serviceDoc;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "serviceDoc='" + serviceDoc + '\'' +
                    '}';
        }
    }
}
