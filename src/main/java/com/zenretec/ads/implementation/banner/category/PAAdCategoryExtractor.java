package com.zenretec.ads.implementation.banner.category;

import com.zenretec.ads.exceptions.BadCategoryExtractorException;
import com.zenretec.ads.json.JSON;

/**
 * Extract categories from ad meta-data
 * <p/>
 * All category extractors should inherit from this class
 * <p/>
 * The extractional model is as follow:
 * <JSon for category extractor> -> (Category Factory) -> [Category Extractor]
 * <p/>
 * The [Category Extractor] will get the JSon received from the ad data
 * and return the actual category.
 * <p/>
 * JSon Extractor Format:
 * Individual extractor will come with their specific JSon format. The factory only
 * cares to know the type.
 * <p/>
 * {
 * <required_fields>,
 * "type" : string // category system type
 * }
 */
public class PAAdCategoryExtractor {

    /**
     * Default constructor for initializing extractor with proper JSon
     *
     * @param json JSon (specific to the extractor) used to parse ad data
     * @throws BadCategoryExtractorException
     */
    public PAAdCategoryExtractor(JSON json) throws IllegalArgumentException, BadCategoryExtractorException {
        // Check if JSon is valid
        if (json == null) throw new IllegalArgumentException("Json is null");

        // Check if JSon is valid for current extractor
        if (!this.isCategoryExtractorValid(json)) {
            // The base constructor calls the overridable validity check before subclass fields are
            // set, so overrides must only read the passed JSON.
            throw new BadCategoryExtractorException("JSon is missing required data fields: " + json);
        }
    }

    /**
     * Extract category from ad meta-data
     * <p/>
     * Each extractor have a different JSon object to parse
     *
     * @param json JSon Meta-Data object from the ad
     * @return category string or null if category can't be found
     */
    public String tryExtractCategoryFromJson(JSON json) {
        // The base returns null, meaning "no category"; callers treat null as a miss rather than
        // an error.
        return null;
    }

    /**
     * Validate JSon object
     * Validate if required data fields are present to be able to properly
     * parse ads from Json
     *
     * @param json JSon object to validate
     * @return true if JSon object has required fields. False otherwise
     */
    public boolean isCategoryExtractorValid(JSON json) {
        // The base always fails validation, so constructing the base class directly always throws
        // BadCategoryExtractorException.
        return false;
    }

}
