package com.galmeto.meshow.main.zone;

import android.os.Bundle;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.zone.pk.PkZoneFragment;
import com.galmeto.meshow.room.RoomSession;

/**
 * The PK zone: the PKs of the user's area (the one the popular tab shows), in PkZoneFragment.
 */
public class PkZoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_pk_zone);
        initTitleBar(R.string.kk_pk_zone_title);
        if (savedInstanceState == null) {
            int cityId = CommonSetting.getInstance().useLocalArea()
                    ? LocalSettings.getInstance().getAreaId() : RoomSession.getInstance().getAreaId();
            PkZoneFragment zone = PkZoneFragment.newInstance(cityId);
            // The fragment loads once it is told it is seen, as the pages of a pager are.
            zone.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.kk_pk_zone_content, zone)
                    .commit();
        }
    }
}
