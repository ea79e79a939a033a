package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ArrayList;

public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fullName;
    public String number;
    public String shortCode;
    public String tag;
    public int code;
    public String flag;

    /**
     * Shared list of every region the phone number data knows, sorted by name. Built on first use.
     */
    private static ArrayList<Country> countries;

    /**
     * Each region with its English name (fullName), ISO code (shortCode), calling code (number and
     * code), the first letter of its name (tag, the index letter of the picker) and its flag
     * drawable name (flag).
     */
    public static synchronized List<Country> getCountries() {
        if (countries == null || countries.isEmpty()) {
            ArrayList<Country> list = new ArrayList<Country>();
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            for (String iso : util.getSupportedRegions()) {
                Country country = new Country();
                country.shortCode = iso;
                country.fullName = new Locale("", iso).getDisplayCountry(Locale.US);
                country.code = util.getCountryCodeForRegion(iso);
                country.number = String.valueOf(country.code);
                country.tag = country.fullName.substring(0, 1).toUpperCase(Locale.US);
                country.flag = "flag_" + iso.toLowerCase(Locale.US);
                list.add(country);
            }
            Collections.sort(list, (a, b) -> a.fullName.compareTo(b.fullName));
            countries = list;
        }
        return countries;
    }

    /**
     * The first country of the list with this calling code, or null.
     */
    private static Country getCountryByCode(int code) {
        for (Country country : getCountries()) {
            if (country.code == Math.abs(code)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The flag drawable name of the country with this calling code, "" when there is none.
     */
    public static String getFlagName(int code) {
        Country country = getCountryByCode(code);
        return country != null ? country.flag : "";
    }

    /**
     * The country's name; withNumber adds its calling code, as in "Japan (+81)". "" when unknown.
     */
    public static String getCountryName(int code, boolean withNumber) {
        Country country = getCountryByCode(code);
        if (country == null) {
            return "";
        }
        return withNumber ? country.fullName + " (+" + country.number + ")" : country.fullName;
    }
}
