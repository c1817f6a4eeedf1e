package com.zenretec.ads.implementation.banner.category;

import com.zenretec.ads.exceptions.BadCategoryExtractorException;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extract category from ads using RegEx on meta-data
 * <p/>
 * NOTE: the <tmpl> attribute is expected to be of the form $<N>, where N is
 * the number of the capture group that should be matched.
 * <p/>
 * Format:
 * <p/>
 * {
 * "type" = "regexp"
 * "regexp" = <Regular expression string>,
 * "tmpl" = <$capture group number. ex: $1>
 * "key" = <JSon key to extract RegExp from>
 * }
 */
public class PAAdCategoryRegExExtractor extends PAAdCategoryExtractor {

    /**
     * All three keys must be present for validation to pass, although their values may still be
     * null.
     */
    private static final String kParamPattern = "regexp";
    private static final String kParamTemplate = "tmpl";    // Template of the form $<capture group number>
    private static final String kParamJsonKey = "key";      // Json Key in json where to apply the regular expression on

    private String pattern; // Regular expression pattern
    private int capture;    // Capture group number (see NOTE on the class header)
    private String key;     // JSon key for looking up the json object to apply Reg Exp on

    public PAAdCategoryRegExExtractor(JSON json) throws BadCategoryExtractorException {
        super(json);

        // Get the reg ex pattern and template
        pattern = json.getString(kParamPattern);
        String captureString = json.getString(kParamTemplate);
        // A template without a parsable number gives 0, which makes group(0) return the whole
        // match.
        capture = extractCaptureFromString(captureString);
        key = json.getString(kParamJsonKey);
    }

    @Override
    public String tryExtractCategoryFromJson(JSON json) {
        String word, searchedString;
        searchedString = null;
        try {
            // Get string that will be used for reg exp
            // pattern matching to find the category
            word = json.getString(key);
            if (word != null) {
                // Compile pattern and match word to it
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(word);

                // Extract category (loop until we find one)
                String extracted;
                // Later matches are tried only when the chosen group did not take part in the
                // earlier match, since group returns null then.
                while (m.find()) {
                    // Extract category from capture field set in custom category system
                    extracted = m.group(capture);
                    if (extracted != null) {
                        // Found category; escape '\' and '$' characters
                        searchedString = Matcher.quoteReplacement(extracted);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Could be thrown by JSon.getString
            // Could be thrown by Pattern.compile or Matcher.group
            Log.logException(e, "Can't extract category from json: %s", json);
            searchedString = null;
        }
        return searchedString;
    }

    @Override
    public boolean isCategoryExtractorValid(JSON json) {
        return json.contains(kParamPattern, kParamTemplate, kParamJsonKey);
    }

    /**
     * Extract capture field from string.
     * <p/>
     * The template is expected to be of the form $1, $2, $3, ... for capture 1, 2 and 3.
     *
     * @param template Template string provided in custom category system
     * @return int extract from template string or 0
     */
    private int extractCaptureFromString(String template) {
        // We assume it's that form: $<integer>
        // For instance: $1
        // So we substring (remove the '$' first character) and parse the rest.
        int value = 0;

        // Check for enough size
        if (template.length() > 1) {
            // For "$12" the first character is dropped and "12" is parsed to 12; the first
            // character is not checked to be '$', so "x3" also gives 3.
            try {
                String valueStr = template.substring(1);
                value = Integer.parseInt(valueStr);
            } catch (Exception e) {
                // Could be raised by substring or parseInt
                Log.logException(e, "Regex Category template string couldn't be parsed");
                value = 0;
            }
        } else {
            // A template of one character or less, such as "$", leaves the capture at 0; a null
            // template throws NullPointerException, which fails the constructor.
            Log.d("Regex Category Unexpected template string provided");
        }

        Log.d("Regex Category template int = " + value + " for string : " + template);

        return value;
    }
}
