/*
 * Shows a single switch bound to the stored room gift-effects setting, starting from the saved
 * value and writing each toggle straight back.
 */
package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.widget.Switch;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * The room animation setting: whether gift effects play in rooms.
 */
public class RoomAnimationSet extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_room_animation_set);
        initTitleBar(R.string.kk_room_animation_title);
        Switch giftEffects = findViewById(R.id.kk_room_animation_gift_switch);
        // Set before the listener is attached, so loading the saved value does not trigger a save.
        giftEffects.setChecked(CommonSetting.getInstance().isRoomGiftEffects());
        giftEffects.setOnCheckedChangeListener((button, checked) -> CommonSetting.getInstance().saveRoomGiftEffects(checked));
    }
}
