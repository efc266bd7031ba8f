/*
 * Login reply whose object holds a memberId and a token, wrapped in the BaseResultBean status
 * fields.
 */
package com.mirafen.angel.bean.login;

import com.mirafen.angel.bean.BaseResultBean;

public class LoginRes extends BaseResultBean {

    /**
     * Stays null until setObject is called, so callers must check it before reading memberId or
     * token.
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
        // Prints only object, not the inherited code or message.
        return "LoginRes{" +
                "object=" + object +
                '}';
    }

    /**
     * A non-static inner class, so each ResultData belongs to a LoginRes instance; outside code
     * must create it as outer.new ResultData().
     */
    public class ResultData {
        private long memberId;

        private String token;

        public long getMemberId() {
            return memberId;
        }

        public String getToken() {
            return token;
        }

        public void setMemberId(long memberId) {
            this.memberId = memberId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "memberId=" + memberId +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
