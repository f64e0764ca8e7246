/*
 * A user as parsed from JSON, used both for the logged-in user cached by CoreManager and for users
 * returned by the server.
 */
package com.sk.weichat.bean;

public class User {
    public String userId;
    public String nickName;
    /**
     * BasicInfoActivity shows 0 as "女" and any other value as "男".
     */
    public int sex;
    /**
     * MainActivity overwrites this field in place, copying a freshly loaded balance into the
     * cached self user.
     */
    public double balance;
    public long birthday;
    public long showLastLoginTime;
    public String allArea;
    /**
     * DistanceUtils.calculateDistance reads latitude and longitude directly, not through getters.
     */
    public double latitude;
    public double longitude;
    public double distance;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public long getBirthday() {
        return birthday;
    }

    public long getShowLastLoginTime() {
        return showLastLoginTime;
    }

    public String getAllArea() {
        return allArea;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
