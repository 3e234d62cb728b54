/*
 * Holds one user as Gson maps it from JSON keys that share the field names. Keys left out of the
 * answer, for example when getUsers asks for fewer fields, leave strings null, numbers 0 and vip
 * false. The test shows this: with fields set to occupation alone, constellation stays null.
 * Distance is a ready-made string, shown as the server sends it.
 */
package com.app.model.protocol.bean;

/**
 * A recommended user as one card shows it.
 */
public class UserSimpleB {

    private String uid;
    private String nickname;
    private int age;
    private int total_albums;
    private String constellation;
    private String occupation;
    private int height;
    private String distance;
    private String province;
    private boolean vip;
    private String big_avatar;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getAge() {
        return age;
    }

    public int getTotal_albums() {
        return total_albums;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getOccupation() {
        return occupation;
    }

    public int getHeight() {
        return height;
    }

    public String getDistance() {
        return distance;
    }

    public String getProvince() {
        return province;
    }

    public boolean isVip() {
        return vip;
    }

    public String getBig_avatar() {
        return big_avatar;
    }
}
