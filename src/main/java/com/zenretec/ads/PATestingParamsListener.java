package com.zenretec.ads;

import java.util.Map;

/**
 * The listener interface that you implement to provide testing parameters such as age, gender, etc.
 * 
 */

public interface PATestingParamsListener {

	/** key for user age. <Br><br>format: integer*/
	public static final String kPAAdTestingParamAge = "age";
	/** key for user income, In dollars. <Br><br>format: integer*/
	public static final String kPAAdTestingParamIncome = "income";
	/** key for user gender. <Br><br>format: string: "male",  "female" */
	public static final String kPAAdTestingParamGender = "gender";
	/** key for user marital status. <Br><br>format: string: "married", "single" */
	public static final String kPAAdTestingParamMarital = "marital";
	/** key for user education status. <Br><br>format: string: "elem_school", "high_school", "college", "bachelor" or "other" */
	public static final String kPAAdTestingParamEducation = "edu";
	/** key for user race. <Br><br>format: string: "caucasian", "hispanic", "native_am", "asian", "black" or "other*/
	public static final String kPAAdTestingParamEthnicity = "eth";
	/** key for user country. <Br><br>format: string: country name*/
	public static final String kPAAdTestingParamCountry = "country";
	/** key for user city. <Br><br>format: string: city name*/
	public static final String kPAAdTestingParamCity = "city";
	/** key for user region. <Br><br>format: string: region name*/
	public static final String kPAAdTestingParamRegion = "region";
	/** key for user postal code. <Br><br>format: string: postal code */
	public static final String kPAAdTestingParamPostal = "postal";
	/** key for user key words. <Br><br>format: string: comma separated list of ketwords*/
	public static final String kPAAdTestingParamKeyWords = "keywords";
	/** key for user latitude. <Br><br>format: string: "lat,resolution" - ex: "37.243131,2" */
	public static final String kPAAdTestingParamLat = "lat";
	/** key for user longitude. <Br><br>format: string: "lon,resolution" - ex: "107.243131,3" */
	public static final String kPAAdTestingParamLon = "lon";
	/** is testing ad requests */
	public static final String kPAAdTestingParamTest = "test";
		
	/**
	 * User can provide additional parameters for ad request such as age, gender, etc.
	 * @return Map of key-value pairs describing expected parameters.
	 */	
	Map<String, Object> testingParams();
}
