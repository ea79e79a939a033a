/*
 * Reuses the leaderboard screen for the "sent" ranking. It requests data through
 * getLuckyRankByType instead of getLuckyRank and returns false from isTreasureMode, so the
 * parent's binding code uses the sent labels and the other level-image lookup. Its success
 * callback does the same portrait prefixing and self-entry overwrite as the parent before handing
 * the data to showRankList.
 */
package com.galmeto.meshow.main.luckyShovelRank;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.meshow.LocalSettings;

public class LuckyShovelSentRankFragment extends LuckyShovelRankFragment {

    /**
     * Uses this factory for the sent variant, because the parent's newInstance builds the parent
     * class. It stores the type under the same "TYPE" key that the parent's onCreate reads.
     */
    public static LuckyShovelSentRankFragment newSentRankInstance(int type) {
        LuckyShovelSentRankFragment fragment = new LuckyShovelSentRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void loadRankList() {
        // The same rankType is sent to a different request. Refresh, retry and onVisible all reach
        // this override through the parent's calls.
        KkApiClient.getInstance().getLuckyRankByType(rankType, new ResponseCallback<LuckyRankList>() {
            @Override
            public void onSuccess(LuckyRankList data) {
                if (!TextUtils.isEmpty(data.portraitPrefix)) {
                    if (data.rankInfo != null) {
                        for (LuckyRankInfo info : data.rankInfo) {
                            if (!TextUtils.isEmpty(info.portrait)) {
                                info.portrait = data.portraitPrefix + info.portrait;
                            }
                        }
                    }
                }
                // Only the profile fields are replaced, and rank and score still come from the
                // response.
                if (data.selfInfo != null) {
                    data.selfInfo.userId = LocalSettings.getInstance().getUserId();
                    data.selfInfo.nickname = LocalSettings.getInstance().getNickname();
                    data.selfInfo.portrait = LocalSettings.getInstance().getAvatarUrl();
                    data.selfInfo.gender = LocalSettings.getInstance().getGender();
                    data.selfInfo.level = LocalSettings.getInstance().getLevel();
                }

                showRankList(data);
            }

            @Override
            public void onError(long flag, String contentError) {
                showLoadError(flag);
            }
        });
    }

    @Override
    protected boolean isTreasureMode() {
        return false;
    }
}
