/*
 * Mutable pair of a name string and a phone string; the constructor sets nothing, so both start
 * null.
 */
package com.pelmevex.zozo.message;

public class TPBModel
{
    public String pbname;
    public String phone;

    public TPBModel() {
    }
}
