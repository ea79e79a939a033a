/*
 * Serializable group label keyed by id and name. getSolidColor maps each known id to a fixed color
 * resource through ResourceUtil, and equals and hashCode both use id and name, so the two stay
 * consistent in hash-based collections.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class GroupLabelBean implements Serializable {
    public GroupLabelBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int id;
    public String name;


    /**
     * Ids -2 to 8 each have a case, with 0 and -2 sharing kk_FF4F60; any other id returns 0, which
     * as an Android color int is fully transparent. Example: id 3 gives kk_FF6E00, id 9 gives 0.
     */
    public int getSolidColor() {
        int color;
        switch (id) {
            case 1:
                color = ResourceUtil.getColor(R.color.kk_00C986);
                break;
            case 0:
                color = ResourceUtil.getColor(R.color.kk_FF4F60);
                break;
            case 2:
                color = ResourceUtil.getColor(R.color.kk_3B90FF);
                break;
            case 3:
                color = ResourceUtil.getColor(R.color.kk_FF6E00);
                break;
            case 4:
                color = ResourceUtil.getColor(R.color.kk_AAB2BD);
                break;
            case -1:
                color = ResourceUtil.getColor(R.color.kk_FFA200);
                break;
            case 5:
                color = ResourceUtil.getColor(R.color.kk_FF5634);
                break;
            case 6:
                color = ResourceUtil.getColor(R.color.kk_FF38A7);
                break;
            case 7:
                color = ResourceUtil.getColor(R.color.kk_119EFF);
                break;
            case -2:
                color = ResourceUtil.getColor(R.color.kk_FF4F60);
                break;
            case 8:
                color = ResourceUtil.getColor(R.color.kk_A149FF);
                break;
            default:
                color = 0;
        }

        return color;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class check means a subclass instance never equals a GroupLabelBean, even with
        // the same id and name.
        if (obj == null || GroupLabelBean.class != obj.getClass()) return false;
        GroupLabelBean bean = (GroupLabelBean) obj;
        return id == bean.id && Objects.equals(name, bean.name);
    }

    @Override
    public int hashCode() {
        // Example: id 2 with a null name hashes to 31 * 2 + 0 = 62.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
