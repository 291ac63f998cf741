/*
 * Holds one goods record filled from a JSON object by fromJson. It is Serializable so lists of it
 * can travel in an Intent bundle to the next screen. Two records count as equal when their
 * barcodes match.
 */
package com.pelmevex.zozo.activity.magicBox;

import java.io.Serializable;

import org.json.JSONObject;

public class Goods implements Serializable
{

    public String barcode = "";
    public String title = "";
    public String subcode = "";
    public String image = "";
    public int goodsid = 0;
    public boolean isUsedSubGoods = false;

    public void fromJson(JSONObject jsonObject) {
        this.barcode = jsonObject.optString("barcode");
        this.goodsid = jsonObject.optInt("goodsid");
        this.title = jsonObject.optString("title");
        this.subcode = jsonObject.optString("subcode");
        this.image = jsonObject.optString("image");
        this.goodsid = jsonObject.optInt("goodsid");
    }


    /**
     * Only barcode is compared, so records with different titles or ids but the same barcode are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        Goods goods_tar = (Goods)obj;
        return this.barcode.equals(goods_tar.barcode);
    }
}
