package com.galmeto.meshow.struct;

/**
 * A country of the region picker, as the country list request answers it: its calling code, its
 * name and how many talents it has; the flag's drawable name is filled in from the local country
 * list.
 */
public class CountryItem {
    private int code;
    private String name;
    private int talentCount;
    private String flag;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getTalentCount() {
        return talentCount;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
