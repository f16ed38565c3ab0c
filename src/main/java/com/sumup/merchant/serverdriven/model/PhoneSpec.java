/*
 * Holds the local country and the country list used to look up phone rules by country code.
 * Results of each lookup are cached in a map that is created on first use, and misses are cached
 * as well.
 */
package com.sumup.merchant.serverdriven.model;

import android.text.TextUtils;

import com.sumup.android.logging.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneSpec implements Serializable {
    private Country mLocalCountry;
    /**
     * Starts empty, so lookups before setCountries find nothing and return null.
     */
    private List<Country> mCountries = Collections.emptyList();

    /**
     * Keyed by the exact code passed in. For example "de" and "DE" get separate entries that point
     * at the same Country.
     */
    private Map<String, Country> mMap;

    public Country getLocalCountry() {
        // Only logs; the value is returned as is, even when null.
        if (mLocalCountry == null || TextUtils.isEmpty(mLocalCountry.getCountryCode())) {
            Log.e("Local country spec is null or otherwise invalid!");
        }
        return mLocalCountry;
    }

    public List<Country> getCountries() {
        return mCountries;
    }

    protected void setLocalCountry(final Country localCountry) {
        mLocalCountry = localCountry;
    }

    protected void setCountries(final List<Country> countries) {
        mCountries = countries;
    }

    public Country getValidationRuleForCountry(final String code) {
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        // containsKey rather than a null check, so a cached miss (null) is not searched again.
        if (!mMap.containsKey(code)) {
            mMap.put(code, findRuleFor(code));
        }
        return mMap.get(code);
    }

    private Country findRuleFor(final String code) {
        for (Country country : mCountries) {
            // The match ignores case, and the first matching country in list order wins.
            if (country.getCountryCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }
}
