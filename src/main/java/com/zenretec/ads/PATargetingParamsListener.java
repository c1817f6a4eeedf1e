package com.zenretec.ads;

import java.util.Map;

/**
 * The listener interface that you implement to provide ad targeting parameters.
 * 
 */
public interface PATargetingParamsListener {
	
//###############################################################################	
//		values must be from specified ranges
//###############################################################################
	/**
	 * Target property key: age
	 */
	public static final String kPAAdTargetPropertyAge = "age";
	/**
	 * Target property key: edu
	 */
	public static final String kPAAdTargetPropertyEdu = "edu";
	/**
	 * Target property key: eth
	 */
	public static final String kPAAdTargetPropertyEth = "eth";
	/**
	 * Target property key: gender
	 */
	public static final String kPAAdTargetPropertyGender = "gender";
	/**
	 * Target property key: income
	 */
	public static final String kPAAdTargetPropertyIncome = "income";
	/**
	 * Target property key: marital
	 */
	public static final String kPAAdTargetPropertyMarital = "marital";
	/**
	 * Target property key: keywords
	 */
	public static final String kPAAdTargetPropertyKeywords = "keywords";
	
	
//###############################################################################	
//		PATargetingParamsListener values
//###############################################################################
	/** value for "gender" targetting parameter - male */
	public static final String kPAAdGenderMale = "m";
	/** value for "gender" targetting parameter - female */
	public static final String kPAAdGenderFemale = "f";
	
	
	/** value for "marital" targetting parameter - single */
	public static final String kPAAdMaritalSingle = "0";
	/** value for "marital" targetting parameter - married */
	public static final String kPAAdMaritalMarried = "1";
	
	
	/** value for "edu" targetting parameter - high school graduate */
	public static final String kPAAdEduHighSchool = "0";
	/** value for "edu" targetting parameter - college */
	public static final String kPAAdEduCollege = "1";
	/** value for "edu" targetting parameter - bachelor */
	public static final String kPAAdEduBachelor = "2";
	/** value for "edu" targetting parameter - graduate school and beyond */
	public static final String kPAAdEduGraduate = "3";
	
	/** value for "income" targetting parameter - less than 15K */
	public static final String kPAAdIncome15000 = "1";
	/** value for "income" targetting parameter - between 15K and 19.999K */
	public static final String kPAAdIncome15000_19999 = "2";
	/** value for "income" targetting parameter - between 20K and 29.999K */
	public static final String kPAAdIncome20000_29999 = "3";
	/** value for "income" targetting parameter - between 30K and 39.999K */
	public static final String kPAAdIncome30000_39999 = "4";
	/** value for "income" targetting parameter - between 40K and 49.999K */
	public static final String kPAAdIncome40000_49999 = "5";
	/** value for "income" targetting parameter - between 50K and 74.999K */
	public static final String kPAAdIncome50000_74999 = "6";
	/** value for "income" targetting parameter - between 75K and 99.999K */
	public static final String kPAAdIncome75000_99999 = "7";
	/** value for "income" targetting parameter - between 100K and 124.999K*/
	public static final String kPAAdIncome100000_124999 = "8";
	/** value for "income" targetting parameter - between 125K and 149.999K */
	public static final String kPAAdIncome125000_149999 = "9";
	/** value for "income" targetting parameter - 150K and more */
	public static final String kPAAdIncome150000 = "10";
	
	/** value for "eth" targetting parameter - African-American / Black */
	public static final String kPAAdEthnicAfricanAmerican = "0";
	/** value for "eth" targetting parameter - Asian-American / Pacific Islander */
	public static final String kPAAdEthnicAsianAmerican = "1";
	/** value for "eth" targetting parameter - Mediterranean (Italian, Spanish, Portuguese) */
	public static final String kPAAdEthnicMediterranean = "2";
	/** value for "eth" targetting parameter - Native American */
	public static final String kPAAdEthnicNativeAmerican = "3";
	/** value for "eth" targetting parameter - Scandinavian (Norwegian, Swedish, Danish, Finnish, Icelandic) */
	public static final String kPAAdEthnicScandinavian = "4";
	/** value for "eth" targetting parameter - Polynesian (Tongan, Samoan, Tahitian, Hawaiian) */
	public static final String kPAAdEthnicPolynesian = "5";
	/** value for "eth" targetting parameter - Middle Eastern (Arabic...) */
	public static final String kPAAdEthnicMiddleEastern = "6";
	/** value for "eth" targetting parameter - Jewish */
	public static final String kPAAdEthnicJewish = "7";
	/** value for "eth" targetting parameter - Western European (French, German) */
	public static final String kPAAdEthnicWesternEuropean = "8";
	/** value for "eth" targetting parameter - Eastern European (Russian, Polish, Ukrainian...) */
	public static final String kPAAdEthnicEasternEuropean = "9";
	/** value for "eth" targetting parameter - Miscellaneous / Other */
	public static final String kPAAdEthnicMiscellaneousOther = "10";
	/** value for "eth" targetting parameter - Oceania (New Zealand, Australian, Pacific islands) */
	public static final String kPAAdEthnicOceania = "11";
	/** value for "eth" targetting parameter - Hispanic (Mexico, South America, Carribean islands) */
	public static final String kPAAdEthnicHispanic = "12";
	
//###############################################################################	
		
	/**
	 * User can provide additional parameters for ad request such as age, gender, etc.
	 * @return Map of key-value pairs describing expected parameters
	 */
	Map<String, Object> targetingParams();
}
