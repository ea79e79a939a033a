/*
 * Holds one shortcut entry's title, icon resource, and type code that picks its click action.
 */
package com.galmeto.meshow.main.profile.struct;

public class MenuItem {

    public MenuItem(String title, int iconRes, int type) {
        this.title = title;
        this.iconRes = iconRes;
        this.type = type;
    }

    public int iconRes;
    public String title;
    public int type;

}
