/*
 * Holds the fields that the request beans extend: the stored member id and token, an int platform
 * code, and a longitude/latitude pair with fixed defaults. The constructor reads the session from
 * PrefsStore, so each instance keeps the values that were stored when it was built.
 */
package com.mirafen.angel.bean;

import com.mirafen.angel.util.PrefsStore;

import java.io.Serializable;

public class BaseRequestBean implements Serializable {
    private long memberId;
    private String token;
    private int platform;

    private String lng;
    private String lat;

    public BaseRequestBean() {
        // The session is read once, here. Later updates to the store don't reach this instance
        // unless setMemberId or setToken is called.
        memberId = PrefsStore.getLong("sp_memberId", 0L);
        token = PrefsStore.getString("sp_token", "");
        platform = 2;
        lng = "113.280637";
        lat = "23.125178";
    }

    /**
     * Joins the coordinates as "lng,lat", so setLngLat("1.5", "2.5") gives "1.5,2.5". If either
     * value is null, it returns the same default pair the constructor sets, so the result is never
     * null.
     */
    public String getLngLat() {
        if (lng == null) {
            return "113.280637,23.125178";
        }

        if (lat == null) {
            return "113.280637,23.125178";
        }

        return String.format("%s,%s", lng, lat);
    }

    public long getMemberId() {
        return memberId;
    }

    public int getPlatform() {
        return platform;
    }

    public String getToken() {
        return token;
    }

    /**
     * Both values are stored as given, null included; getLngLat handles a null in either one.
     */
    public void setLngLat(String lng, String lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Leaves out lng and lat.
        return "BaseRequestBean{" +
                "memberId=" + memberId +
                ", token='" + token + '\'' +
                ", platform=" + platform +
                '}';
    }
}
