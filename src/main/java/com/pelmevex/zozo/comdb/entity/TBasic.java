/*
 * Holds one record as a nullable Long cid, an int ver and a JSON text string, with bean accessors
 * and constructors that fill none, one or all three fields.
 */
package com.pelmevex.zozo.comdb.entity;

public class TBasic {
    private Long cid;
    private int ver;
    private String json;

    public TBasic() {}

    public TBasic(Long cid) {
        this.cid = cid;
    }

    public TBasic(Long cid, int ver, String json) {
        this.cid = cid;
        this.ver = ver;
        this.json = json;
    }

    public Long getCid() {
        return this.cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public int getVer() {
        return this.ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getJson() {
        return this.json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Copies all three fields from r; the String reference is shared, which is harmless because
     * Java Strings are immutable.
     */
    public TBasic(TBasic r) {
        cid  = r.getCid();
        ver  = r.getVer();
        json = r.getJson();
    }

}
