package com.zenretec.ads.implementation.banner.category;

import com.zenretec.ads.json.JSON;
import com.zenretec.ads.utilities.Log;

/**
 * Category factory for parsing ad category extractors.
 * <p/>
 * Builds a category extractor from its JSon description, based on its "type" field.
 */
public class PAAdCategoryFactory {

    // From category System List parameter names
    private static final String kParamType = "type";            // Type of category extractor

    // From category System
    private static final String kParamTypeRegexp = "regexp";    // Regular expression
    private static final String kParamTypeSimple = "simple";    // Simple category (no variation)
    /**
     * The type strings must match exactly and are case-sensitive; any other value logs a warning
     * and yields null.
     */
    private static final String kParamTypeChain = "chain";      // Delegate to a chosen category system

    /**
     * Parse the JSon from received JSon and return an extractor if possible
     * <p/>
     * NOTE:
     * Each extractor may have other requirements or parameters not parsed here;
     * they are parsed in the extractor's constructor
     *
     * @param systemJson JSon object block for category system
     * @return new custom category extractor or null if failed to parse
     */
    public static PAAdCategoryExtractor tryParseCategoryExtractorFromJson(JSON systemJson) {
        PAAdCategoryExtractor parsedExtractor = null;
        // Every exception from a constructor, including a missing required field or null input, is
        // caught here, so callers only ever see null on failure.
        try {
            // A missing type leaves the result null without logging.
            String type = systemJson.getString(kParamType);
            if (type != null) {
                if (type.equals(kParamTypeRegexp)) {
                    // Regular expressions
                    parsedExtractor = new PAAdCategoryRegExExtractor(systemJson);

                } else if (type.equals(kParamTypeChain)) {
                    // Chain parsing (each extractor is tried in order until one returns a category)
                    parsedExtractor = new PAAdCategoryChainExtrator(systemJson);

                } else if (type.equals(kParamTypeSimple)) {
                    // Simple category string from Json
                    parsedExtractor = new PAAdCategorySimpleExtractor(systemJson);
                } else {
                    Log.logWarn("Unknown category extractor type: %s", type);
                }
            }
        } catch (Exception e) { // Catch any exception originating from custom category system object
            Log.logException(e, "Error extracting category");
            parsedExtractor = null;
        }
        return parsedExtractor;
    }
}
