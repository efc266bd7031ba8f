/*
 * Reply whose object carries an image string and a userName, inside the BaseResultBean status
 * fields.
 */
package com.mirafen.angel.bean.mine;

import com.mirafen.angel.bean.BaseResultBean;

public class UserinfoRes extends BaseResultBean {
    /**
     * Null until setObject runs, so a reply without object gives null from getObject.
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
        return "UserinfoRes{" +
                "object=" + object +
                '}';
    }

    /**
     * Non-static inner class: it holds a reference to its UserinfoRes and is created as outer.new
     * ResultData().
     */
    public class ResultData {
        /**
         * Kept as given; the bean neither loads nor checks the image.
         */
        private String image;
        private String userName;

        public String getImage() {
            return image;
        }

        public String getUserName() {
            return userName;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "image='" + image + '\'' +
                    ", userName='" + userName + '\'' +
                    '}';
        }
    }
}
