package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.future.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wealth-level explanation screen. No control of the app opens it (the profile's wealth level
 * opens a web page instead), so it is started by its manifest entry: it lists each level beside
 * what it brings, one row a pair of the two lists.
 */
@RunWith(RobolectricTestRunner.class)
public class WealthLevelExActivityTest {

    @Test
    public void listsEachLevelBesideItsExplanation() {
        Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(), WealthLevelExActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
        WealthLevelExActivity activity = Robolectric.buildActivity(WealthLevelExActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.kk_wealth_level_Explanation),
                ((TextView) activity.findViewById(R.id.kk_title_text)).getText().toString());
        ListView list = activity.findViewById(R.id.kk_wealth_lv_ex_listview);
        String[] levels = activity.getResources().getStringArray(R.array.wealth_level_lv_list);
        String[] explanations = activity.getResources().getStringArray(R.array.wealth_level_ex_list);
        assertEquals(levels.length, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals(levels[1], ((Button) row.findViewById(R.id.kk_rebate_info_left)).getText().toString());
        assertEquals(explanations[1], ((Button) row.findViewById(R.id.kk_rebate_info_right)).getText().toString());
    }
}
