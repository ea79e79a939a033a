package com.galmeto.meshow.main.mynamecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.galmeto.kkcommon.struct.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The city picker (CitySetter, which no control of the first commit opens; it is opened directly)
 * over the country and city list of assets/kktv/city_new.dat.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySetterTest {

    @Test
    public void everyCountryOpensAndACityIsPicked() {
        CitySetter picker = Robolectric.buildActivity(CitySetter.class).setup().get();
        ExpandableListView list = picker.getExpandableListView();
        int countries = list.getExpandableListAdapter().getGroupCount();
        assertEquals(10, countries);
        for (int i = countries - 1; i >= 0; i--) {
            list.expandGroup(i);
            assertTrue(list.isGroupExpanded(i));
        }
        // a country without cities opens with none
        assertEquals("United States", ((City) list.getExpandableListAdapter().getGroup(9)).name);
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(9));

        // Pakistan's first city, below its row
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        View karachi = list.getAdapter().getView(1, null, list);
        list.performItemClick(karachi, 1, list.getAdapter().getItemId(1));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(101, ((City) shadowOf(picker).getResultIntent().getSerializableExtra("cityId")).id);
    }
}
