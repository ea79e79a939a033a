/*
 * Serializable prop list whose field is private with a getter only; getPropList returns the held
 * list itself, so changes to it show in this bean, and it is null until something sets the field.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class PerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<PropListBean> propList;

    public ArrayList<PropListBean> getPropList() {
        return propList;
    }

    /**
     * One prop with icon URL, name, price, vaildDay, id and type, read through getters only.
     */
    public static class PropListBean implements Serializable {
        private String iconUrl;
        private String propName;
        private int price;
        private int vaildDay;
        private long propId;
        private int propType;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getPropName() {
            return propName;
        }

        public int getPrice() {
            return price;
        }

        public int getVaildDay() {
            return vaildDay;
        }

        public long getPropId() {
            return propId;
        }

        public int getPropType() {
            return propType;
        }
    }
}
