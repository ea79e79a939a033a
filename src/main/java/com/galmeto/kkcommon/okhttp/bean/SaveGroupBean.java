/*
 * Fields for saving a group; unlike the response types, it does not extend BaseResponse.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class SaveGroupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long groupId;
    public String label;
    public String name;
    public String portrait;
    public String desc;
    public String mark;
    public String smallMark;
    public String bigMark;
    public String smallPortrait;

    /**
     * Only name, portrait and desc have setters; the other public fields can only be set by direct
     * assignment.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
