package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.struct.ApplyHiredTalentInfo;

/**
 * Sends the application to become a hired talent: the applicant's details, the uploaded ID (and
 * bank) pictures, the payout method and account, and the agency; the answer carries only TagCode.
 */
public class ApplyHiredTalentReq extends HttpTask<ApiResult> {

    private final ApplyHiredTalentInfo info;

    public ApplyHiredTalentReq(Context context, Callback2<ApiResult> callback, ApplyHiredTalentInfo info) {
        super(context, callback);
        this.info = info;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "name", info.name, "phone", info.phone,
                "cityId", info.cityId, "email", info.email, "nationalId", info.nationalId,
                "idImageUrl", info.idImageUrl, "agencyId", info.agencyId, "address", info.address,
                "paymentType", info.paymentType, "bankAccount", info.bankAccount, "bankNumber", info.bankNumber,
                "bankImageUrl", info.bankImageUrl, "paymentAccount", info.paymentAccount);
    }

    @Override
    public int getRequestId() {
        return 51020304;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
