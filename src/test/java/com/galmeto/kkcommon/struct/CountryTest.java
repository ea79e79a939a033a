/*
 * Reads the static country list from Country and checks its order and one entry, then the lookups
 * that map a calling code to a flag name or a display name. Country is used only through static
 * calls and public fields, so these tests run without Robolectric.
 */
package com.galmeto.kkcommon.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The phone screens' country list and the lookups by calling code. */
public class CountryTest {

    @Test
    public void listIsSortedByNameAndCarriesCallingCodes() {
        List<Country> countries = Country.getCountries();
        assertTrue(countries.size() > 200);
        for (int i = 1; i < countries.size(); i++) {
            // Each neighbouring pair is compared with String.compareTo, so the order is by
            // character values and equal names may sit side by side.
            assertTrue(countries.get(i - 1).fullName.compareTo(countries.get(i).fullName) <= 0);
        }
        Country japan = null;
        for (Country c : countries) {
            if ("JP".equals(c.shortCode)) {
                japan = c;
            }
        }
        assertEquals("81", japan.number);
        assertEquals("J", japan.tag);
        assertEquals("flag_jp", japan.flag);
    }

    @Test
    public void lookupByCodeIgnoresSignAndUnknownCodesGiveEmptyText() {
        // -81 finds Japan just as 81 does, and passing true to getCountryName appends the code as
        // " (+81)".
        assertEquals("flag_jp", Country.getFlagName(-81));
        assertEquals("Japan (+81)", Country.getCountryName(81, true));
        assertEquals("Japan", Country.getCountryName(81, false));
        // An unknown code such as 999 gives an empty string, not null.
        assertEquals("", Country.getFlagName(999));
        assertEquals("", Country.getCountryName(999, true));
    }
}
