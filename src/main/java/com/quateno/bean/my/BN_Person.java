package com.quateno.bean.my;

/**
 * A logged-in user: id, token, creation time and whether this login registered the user.
 */
public class BN_Person {
    private String uid;
    private String token;
    private String createTime;
    private boolean register;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isRegister() {
        return register;
    }
}
