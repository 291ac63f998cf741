/*
 * Plain holder for a chat entry: a nullable Long id, the key of the party chatted with, and a
 * short chat type, with only constructors and accessors.
 */
package com.pelmevex.zozo.db.entity;

public class TChat {

    /**
     * Null until an id is assigned; chatwith and chattype default to 0 under the no-argument and
     * id-only constructors.
     */
    private Long cid;
    private long chatwith;
    private short chattype;

    public TChat() {
    }

    public TChat(Long cid) {
        this.cid = cid;
    }

    public TChat(Long cid, long chatwith, short chattype) {
        this.cid = cid;
        this.chatwith = chatwith;
        this.chattype = chattype;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public long getChatwith() {
        return chatwith;
    }

    public void setChatwith(long chatwith) {
        this.chatwith = chatwith;
    }

    public short getChattype() {
        return chattype;
    }

    public void setChattype(short chattype) {
        this.chattype = chattype;
    }

}
