/*
 * Describes one door of a box. fromJson fills it from a data entry, and setBadDoor can mark it as
 * bad afterwards. A door can be charged only when it has no barcode and is not bad. canCharge
 * recomputes that from the fields, while the cancharge field is set by fromJson and cleared by
 * setBadDoor.
 */
package com.pelmevex.zozo.activity.magicBox;

import java.io.Serializable;

import org.json.JSONObject;

public class PerDoor implements Serializable {

    public int door;
    public String barcode = "";
    public String title = "";
    public String subcode = "";
    public String image = "";
    public int goodsid = 0;
    public boolean cancharge = false;
    public boolean isFilledSubGoods;
    public boolean isbaddoor = false;  //坏门

    public void fromJson(JSONObject jsonObject) {
        this.barcode = jsonObject.optString("barcode");
        this.door = jsonObject.optInt("door");
        this.title = jsonObject.optString("title");
        this.subcode = jsonObject.optString("subcode");
        this.image = jsonObject.optString("image");

        // For example, a door whose barcode is empty gets cancharge true; any non-empty barcode
        // makes it false.
        if(barcode.length() > 0){   //有barcode，不能补胶
            cancharge = false;
        }else{  //无barcode，可以充值
            cancharge = true;
        }

        // isFilledSubGoods is only ever set to true here, never back to false.
        if(subcode.length()>0){ //有子商品编码
            isFilledSubGoods = true;
        }
    }

    public void setBadDoor(boolean isbaddoor){
        this.isbaddoor = isbaddoor;
        if(this.isbaddoor){ //坏门不能补胶
            cancharge = false;
        }
    }

    public boolean canCharge(){
        if(isbaddoor){
            return false;
        }
        return barcode.length() == 0;
    }
}
