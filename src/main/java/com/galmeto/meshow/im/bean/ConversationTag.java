/*
 * Describes one tag shown on a conversation: its kind, a text label for text tags or a colour
 * index for gender tags. getColor maps the kind to a fixed colour resource.
 */
package com.galmeto.meshow.im.bean;

import androidx.annotation.NonNull;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.ResourceUtil;

public class ConversationTag {
    public TagType type;
    public int colorIndex; // picks the color of a gender tag
    public String label;

    /**
     * This constructor leaves colorIndex at 0, and the index constructor leaves label null.
     */
    public ConversationTag(@NonNull TagType type, @NonNull String sshows) {
        this.type = type;
        label = sshows;
    }

    public ConversationTag(@NonNull TagType type, int index) {
        this.type = type;
        colorIndex = index;
    }

    /**
     * The colour is resolved on each call. A gender tag with colorIndex 0 gets kk_ff6ab2, and any
     * other index gets kk_4ed0f2.
     */
    public int getColor() {
        int color = 0;
        switch (type) {
            case online:
                color = ResourceUtil.getColor(R.color.kk_07cdbf);
                break;
            case active:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF4F60);
                break;
            case gender:
                color = (colorIndex == 0) ?
                        ResourceUtil.getColor(R.color.kk_ff6ab2) : ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_4ed0f2);
                break;
            case city:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FFA200);
                break;
        }
        return color;
    }


    public enum TagType {
        online, active, gender, city
    }
}
