package com.galmeto.struct;

/**
 * The user's first top-up package, as the account request answers it: the package's id and the
 * user's state of it. The app keeps both in CommonSetting after a top-up.
 */
public class KasOrderInfo {
    public int packageId;
    public int status;

    public KasOrderInfo(int packageId, int status) {
        this.packageId = packageId;
        this.status = status;
    }
}
