package com.pelmevex.zozo.model;

/**
 * A Shifu who grabbed an order, as one row of H2_MyShifuQiangListAdapter.
 */
public class QiangPeople {
    private Long globalkey;
    private String avatar;
    private int haoping;        // 好评数
    private int experience;     // 从业年数，0 显示为 1 年，11 显示为 10 年以上
    private int completenum;    // 完成的订单数
    private int level;          // 等级 1~5

    public Long getGlobalkey() {
        return globalkey;
    }

    public void setGlobalkey(Long globalkey) {
        this.globalkey = globalkey;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getHaoping() {
        return haoping;
    }

    public void setHaoping(int haoping) {
        this.haoping = haoping;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getCompletenum() {
        return completenum;
    }

    public void setCompletenum(int completenum) {
        this.completenum = completenum;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
