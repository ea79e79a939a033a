/*
 * Serializable media display entry: code, picture, name, description and text, color string, unit,
 * remark, width, height and link.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String pic;
    public String name;
    public String desc;
    public String color;
    public String text;
    public String remark;
    public String unit;
    public int width;
    public int height;
    public String link;
}
