package com.quateno.bean;

/**
 * The device's user record. deviceGroup 1 is the paying group; memberVip is null for a user
 * without VIP.
 */
public class UserBean {
    public String name;
    public String avatarUrl;
    public int deviceGroup;
    public int todayAdShowTimes;
    public MemberVip memberVip;

    /**
     * memberExpireType: 1 permanent, 2 until expiredTime. memberProductType: 1 one day from ads,
     * 2 a bought period. Times are "yyyy-MM-dd HH:mm:ss".
     */
    public static class MemberVip {
        public int memberExpireType;
        public int memberProductType;
        public String startedTime;
        public String expiredTime;
        public String updatedTime;
    }
}
