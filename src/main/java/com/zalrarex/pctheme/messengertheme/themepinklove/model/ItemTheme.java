/*
 * Serializable theme record with a name, package, icon path and two flags; getArrImg derives two
 * preview image paths from the icon.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.model;

import java.io.Serializable;

public class ItemTheme implements Serializable{
    public String name,icon;
    public String pkg;
    public boolean isShowIcon,iSInstall;

    public ItemTheme(String name, String pkg, String icon) {
        this.name = name;
        this.pkg = pkg;
        this.icon = icon;
    }

    /**
     * Inserts a suffix before every ".png" in the icon path, so "x.png" gives "x_1.png" and
     * "x_2.png".
     */
    public String[] getArrImg() {
        String arr[] = new String[2];
        arr[0] = icon.replace(".png","_1.png");
        arr[1] = icon.replace(".png","_2.png");
        return arr;
    }
}
