/*
 * Serializable theme record: id, resourceUrl and largePicture, isMotion and isEnable flags,
 * endTime, an isDownloading flag and a priceList.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class VoicePartyThemeInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String resourceUrl;
    public int isMotion;
    public boolean isDownloading;
    public String largePicture;
    public ArrayList<VoicePartyThemePriceInfo> priceList;
    public long endTime;
    public int isEnable;

    @Override
    public VoicePartyThemeInfo clone() {
        // super.clone copies the fields one by one, so the copy and the original share the same
        // priceList object.
        try {
            return (VoicePartyThemeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable; the AssertionError keeps the
            // checked exception out of the signature.
            throw new AssertionError(e);
        }
    }
}
