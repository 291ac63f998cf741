/*
 * Plain holder for a red-packet message's fields; the constructor sets each number to 0 and each
 * string to "", so no field starts null.
 */
package com.pelmevex.zozo.message;

public class ChatRedBag {
    public long sendTime;
    public int bagType;
    public String sendHowMuch;
    public String J_pwd;
    public String wishS;
    public String qusetionOrStir;//题目/口令
    public String bagSecret;//红包密令

    public ChatRedBag() {
        sendTime = 0;
        bagType = 0;
        sendHowMuch = "";
        J_pwd = "";
        wishS = "";
        qusetionOrStir = "";
        bagSecret = "";
    }
}
