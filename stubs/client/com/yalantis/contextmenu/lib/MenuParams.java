// Stand-in for com.yalantis.contextmenu.lib.MenuParams of the Yalantis context menu (not
// served): the rows of a context menu and how it looks and closes.
package com.yalantis.contextmenu.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MenuParams implements Parcelable {
    private int actionBarSize;
    private List<MenuObject> menuObjects = new ArrayList<MenuObject>();
    private boolean closableOutside;
    private boolean clipToPadding = true;
    private int animationDuration = 100;

    public MenuParams() {
    }

    /**
     * Height of a row and size of its icon square, in pixels.
     */
    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public int getActionBarSize() {
        return actionBarSize;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }

    public List<MenuObject> getMenuObjects() {
        return menuObjects;
    }

    /**
     * Whether a touch outside the rows closes the menu.
     */
    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    public boolean isClosableOutside() {
        return closableOutside;
    }

    public void setClipToPadding(boolean clipToPadding) {
        this.clipToPadding = clipToPadding;
    }

    public boolean isClipToPadding() {
        return clipToPadding;
    }

    /**
     * Time in ms each row takes to appear.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionBarSize);
        dest.writeTypedList(menuObjects);
        dest.writeInt(closableOutside ? 1 : 0);
        dest.writeInt(clipToPadding ? 1 : 0);
        dest.writeInt(animationDuration);
    }

    public static final Creator<MenuParams> CREATOR = new Creator<MenuParams>() {
        @Override
        public MenuParams createFromParcel(Parcel source) {
            MenuParams p = new MenuParams();
            p.actionBarSize = source.readInt();
            p.menuObjects = source.createTypedArrayList(MenuObject.CREATOR);
            p.closableOutside = source.readInt() != 0;
            p.clipToPadding = source.readInt() != 0;
            p.animationDuration = source.readInt();
            return p;
        }

        @Override
        public MenuParams[] newArray(int size) {
            return new MenuParams[size];
        }
    };
}
