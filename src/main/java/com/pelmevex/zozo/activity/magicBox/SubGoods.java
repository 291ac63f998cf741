/*
 * Serializable gift-item record that ProductInfoActivity matches by barcode; fromJson uses
 * optString and optInt, so missing keys give empty strings or 0, never null.
 */
package com.pelmevex.zozo.activity.magicBox;

import java.io.Serializable;

import org.json.JSONObject;

public class SubGoods implements Serializable {
    public String barcode = "";
    public String title = "";
    public int goodsid;
    public String subcode = "";
    public String image = "";

    public void fromJson(JSONObject json) {
        barcode = json.optString("barcode");
        goodsid = json.optInt("goodsid");
        title = json.optString("title");
        subcode = json.optString("subcode");
        image = json.optString("image");
    }
}
