package com.fenvevo.merchant.serverdriven.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ExclusionStrategy;

import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    public static final String RECEIPT_SCREEN = "{type:'RECEIPT', title:'Receipt',"
            + " supp_info:{receipt_urls:{image:'%s', pdf:'%s'}},"
            + " sections:[{ref:'receipt_input_section', fields:[{ref:'email'}, {ref:'phone', validation:{type:'PHONE',"
            + "  regex:'^\\\\+?[0-9 ]+$', regex_during_typing:'^[0-9 +]*$', phone_spec:{local_country:{country_code:'GB'},"
            + "  countries:[{country_code:'GB', calling_code:'44', regex:'7\\\\d{9}'}, {country_code:'DE', calling_code:'49', regex:'1\\\\d{9,10}'}]}}}]}],"
            + " buttons:[{ref:'send_success_receipt_button', name:'Send', primary:true,"
            + "  directive:{api:'TRIANGLE', method:'REQUEST_RECEIPT'}, confirmation:{notification:'Send?', show:true}}]}";

    /** Reads server JSON as the SDK does: "mFooBar" is sent as "foo_bar"; compiled patterns are not sent. */
    public static <T> T read(String json, Class<T> type) {
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(f -> FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f).substring(2))
                .setExclusionStrategies(new ExclusionStrategy() {
                    public boolean shouldSkipField(FieldAttributes f) { return f.getDeclaredClass() == Pattern.class; }
                    public boolean shouldSkipClass(Class<?> c) { return false; }
                })
                .create();
        return gson.fromJson(json, type);
    }

    @Test
    public void readsScreenFromJson() {
        Screen screen = read(String.format(RECEIPT_SCREEN, "file:/r.png", "file:/r.pdf"), Screen.class);

        assertEquals(Screen.Type.RECEIPT, screen.getType());
        assertEquals("file:/r.pdf", screen.getSuppInfo(Screen.RECEIPT_URLS, Map.class).get("pdf"));
        assertNull(screen.getSuppInfo(Screen.RECEIPT_URLS, String.class));
        ButtonData button = screen.getButton("send_success_receipt_button");
        assertTrue(button.isPrimary() && button.hasValidConfirmation());
        assertNull(screen.getSection("other"));
        Validation validation = screen.getSection("receipt_input_section").getField("phone").getValidation();
        assertTrue(validation.getRegexPattern().matcher("+44 7700").matches());
        assertTrue(validation.getRegexWhileTypingPattern().matcher("07").matches());
        PhoneSpec spec = validation.getPhoneSpec();
        assertEquals("GB", spec.getLocalCountry().getCountryCode());
        assertEquals("49", spec.getValidationRuleForCountry("de").getCallingCode());
        assertNull(spec.getValidationRuleForCountry("FR"));
    }
}
