package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PKSearchInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String avatar;
    public String nickName;
    public long userId;
    public int gender;

    /**
     * Entries for the same user are the same search, so a repeated search finds its history entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PKSearchInfoBean)) return false;
        return userId == ((PKSearchInfoBean) o).userId;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
