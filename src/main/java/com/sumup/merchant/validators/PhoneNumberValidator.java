package com.sumup.merchant.validators;

import com.sumup.merchant.serverdriven.model.Country;
import com.sumup.merchant.serverdriven.model.PhoneSpec;

/**
 * Checks phone numbers against the phone rules of a PhoneSpec. Without a rule for the country a
 * number needs 7 to 15 digits.
 */
public class PhoneNumberValidator {

    /**
     * Valid for the given country or, written with its calling code, for another country the spec
     * knows.
     */
    public static boolean isPhoneValid(String phone, PhoneSpec spec, String countryCode) {
        if (isPhoneValidForCountry(phone, spec, countryCode)) {
            return true;
        }
        if (spec != null && normalisePhoneNumber(phone, null, null).startsWith("+")) {
            for (Country country : spec.getCountries()) {
                if (isPhoneValidForCountry(phone, spec, country.getCountryCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPhoneValidForCountry(String phone, PhoneSpec spec, String countryCode) {
        String number = normalisePhoneNumber(phone, spec, countryCode);
        Country country = getRule(spec, countryCode);
        if (country == null) {
            return number.matches("\\+?\\d{7,15}");
        }
        String prefix = "+" + country.getCallingCode();
        return number.startsWith(prefix) && number.substring(prefix.length()).matches(country.getRegex());
    }

    /**
     * Drops spaces and separators and gives the international form: "00" becomes "+", and a
     * national number (its leading trunk 0 dropped) gets the country's calling code.
     */
    public static String normalisePhoneNumber(String phone, PhoneSpec spec, String countryCode) {
        String number = phone.replaceAll("[\\s()./-]", "");
        if (number.startsWith("00")) {
            return "+" + number.substring(2);
        }
        Country country = getRule(spec, countryCode);
        if (number.startsWith("+") || country == null) {
            return number;
        }
        return "+" + country.getCallingCode() + (number.startsWith("0") ? number.substring(1) : number);
    }

    private static Country getRule(PhoneSpec spec, String countryCode) {
        return spec == null || countryCode == null ? null : spec.getValidationRuleForCountry(countryCode);
    }
}
