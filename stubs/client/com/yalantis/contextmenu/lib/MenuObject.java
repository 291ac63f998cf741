// Stand-in for com.yalantis.contextmenu.lib.MenuObject of the Yalantis context menu (not
// served): one menu row, its title, icon, icon background and divider colour.
package com.yalantis.contextmenu.lib;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class MenuObject implements Parcelable {
    private String title;
    private int resource;
    private int bgResource;
    private int dividerColor = Color.GRAY;

    public MenuObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Drawable resource of the icon; 0 for none.
     */
    public void setResource(int resource) {
        this.resource = resource;
    }

    public int getResource() {
        return resource;
    }

    /**
     * Drawable resource behind the icon; 0 for none.
     */
    public void setBgResource(int bgResource) {
        this.bgResource = bgResource;
    }

    public int getBgResource() {
        return bgResource;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(resource);
        dest.writeInt(bgResource);
        dest.writeInt(dividerColor);
    }

    public static final Creator<MenuObject> CREATOR = new Creator<MenuObject>() {
        @Override
        public MenuObject createFromParcel(Parcel source) {
            MenuObject o = new MenuObject(source.readString());
            o.resource = source.readInt();
            o.bgResource = source.readInt();
            o.dividerColor = source.readInt();
            return o;
        }

        @Override
        public MenuObject[] newArray(int size) {
            return new MenuObject[size];
        }
    };
}
