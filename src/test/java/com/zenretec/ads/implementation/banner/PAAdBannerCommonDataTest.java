/*
 * Checks how PAAdBannerCommonData reads an ad's JSON. A missing required key throws
 * MissingJSonParamException, absent optional keys fall back to defaults, and category_extractor
 * decides the category. Every category case goes through the category helper, which appends one
 * extractor object to the shared AD fields and reads back the resulting category field. Extractors
 * of type simple, regexp and chain are tried, and each malformed one must leave the category null
 * rather than throw.
 */
package com.zenretec.ads.implementation.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zenretec.ads.exceptions.MissingJSonParamException;
import com.zenretec.ads.json.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an ad's JSON gives: its required keys, the defaults of the optional ones and its category.
 */
@RunWith(RobolectricTestRunner.class)
public class PAAdBannerCommonDataTest {

    /**
     * Holds the required keys plus a click_url whose last two path segments, "shoes" and "42", are
     * the values the regexp extractor cases capture.
     */
    private static final String AD = "\"ad_network_type\":\"type_banner\",\"ad_network\":\"net-a\",\"timeout\":30,"
            + "\"click_url\":\"http://127.0.0.1/shoes/42\"";

    private static String category(String extractor) throws Exception {
        // The extractor text is inserted as raw JSON, so callers pass a whole object, not a quoted
        // string.
        return new PAAdBannerCommonData(JSON.parse("{" + AD + ",\"category_extractor\":" + extractor + "}")).category;
    }

    @Test
    public void requiredKeysAreCheckedAndOptionalOnesDefault() throws Exception {
        try {
            // Only timeout is missing here, so the message must name that key.
            new PAAdBannerCommonData(JSON.parse("{\"ad_network_type\":\"type_banner\",\"ad_network\":\"net-a\"}"));
            fail();
        } catch (MissingJSonParamException e) {
            assertEquals("Missing json required key: timeout", e.getMessage());
        }
        PAAdBannerCommonData data = new PAAdBannerCommonData(JSON.parse("{" + AD + "}"));
        assertEquals(30, data.timeout);
        // An ad with no close_button_block_timeout gets 7, while the other optional fields default
        // to 0, false or null.
        assertEquals(7, data.closeButtonBlockTimeout);
        assertEquals(0, data.landingVersion);
        assertFalse(data.needsSecondaryClicks);
        assertNull(data.requestId);
        assertNull(data.category);
    }

    @Test
    public void simpleAndRegexpExtractorsGiveTheCategory() throws Exception {
        assertEquals("games", category("{\"type\":\"simple\",\"category\":\"games\"}"));
        String regexp = "{\"type\":\"regexp\",\"regexp\":\"/(\\\\w+)/(\\\\d+)$\",\"tmpl\":\"%s\",\"key\":\"click_url\"}";
        assertEquals("shoes", category(String.format(regexp, "$1")));
        assertEquals("42", category(String.format(regexp, "$2")));
        // A pattern that finds nothing yields null, not an empty string.
        assertNull(category("{\"type\":\"regexp\",\"regexp\":\"nomatch(\\\\d+)\",\"tmpl\":\"$1\",\"key\":\"click_url\"}"));
    }

    @Test
    public void chainGivesTheFirstCategoryFound() throws Exception {
        // The regexp step finds no match, so the chain moves on; "second" is taken and "third" is
        // never reached.
        assertEquals("second", category("{\"type\":\"chain\",\"chain\":["
                + "{\"type\":\"regexp\",\"regexp\":\"nomatch(\\\\d+)\",\"tmpl\":\"$1\",\"key\":\"click_url\"},"
                + "{\"type\":\"simple\",\"category\":\"second\"},{\"type\":\"simple\",\"category\":\"third\"}]}"));
    }

    @Test
    public void badExtractorsGiveNoCategory() throws Exception {
        // Each case is malformed in one way: an unknown type, simple without category, an invalid
        // pattern "(", regexp without tmpl, and chain without its list.
        assertNull(category("{\"type\":\"unknown\",\"category\":\"games\"}"));
        assertNull(category("{\"type\":\"simple\"}"));
        assertNull(category("{\"type\":\"regexp\",\"regexp\":\"(\",\"tmpl\":\"$1\",\"key\":\"click_url\"}"));
        assertNull(category("{\"type\":\"regexp\",\"regexp\":\"(\\\\w+)\",\"key\":\"click_url\"}"));
        assertNull(category("{\"type\":\"chain\"}"));
    }
}
