/*
 * Reply whose object carries one angelInfo string, wrapped in the BaseResultBean status fields.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseResultBean;

public class AboutAngelRes extends BaseResultBean {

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
        return "AboutUsRes{" +
                "object=" + object +
                '}';
    }

    /**
     * Non-static inner class, so each ResultData is bound to an enclosing AboutAngelRes.
     */
    public class ResultData {
        private String angelInfo;

        public String getAngelInfo() {
            return angelInfo;
        }

        public void setAngelInfo(String angelInfo) {
            this.angelInfo = angelInfo;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "angelInfo='" + angelInfo + '\'' +
                    '}';
        }
    }
}
