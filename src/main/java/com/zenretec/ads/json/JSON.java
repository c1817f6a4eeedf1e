/*
 * Wraps org.json.JSONObject behind lenient getters. parse turns any exception raised while parsing
 * into the package's JSONException. getString checks has() first, so an absent key gives the
 * caller's default, while the number and boolean getters rely on the opt* defaults. getJSON and
 * getArray wrap nested values in the same way. contains reports whether keys are present;
 * checkRequiredNames throws instead.
 */
package com.zenretec.ads.json;

import com.zenretec.ads.exceptions.MissingJSonParamException;

/**
 * Wraps a JSON object. Getters give null, 0 or false for a key that is absent, and a JSON null
 * reads as the text "null".
 */
public class JSON
{
	private org.json.JSONObject jsonObject;
	
	/**
	 * Protected, so instances come from parse or the nested getters, and neither passes null.
	 */
	protected JSON(org.json.JSONObject jsonObject) throws IllegalArgumentException
	{
		if(jsonObject == null)
		{
			throw new IllegalArgumentException("JSon object is null");
		}
		
		this.jsonObject = jsonObject;
	}
	
	public static JSON parse(String jsonString) throws JSONException
	{
		try
		{
			return new JSON(new org.json.JSONObject(jsonString));
		}
		catch(Exception e)
		{
			// Every failure is wrapped, so callers only need to catch JSONException.
			throw new JSONException(e);
		}
	}
	
	public String getString(String name)
	{
		return getString(name, null);
	}
	
	public String getString(String name, String defaultValue)
	{
		// has() is checked first because optString alone gives "" for an absent key, not the
		// default.
		return jsonObject.has(name) ? jsonObject.optString(name) : defaultValue;
	}
	
	public int getInt(String name)
	{
		// An absent or non-numeric value gives 0.
		return jsonObject.optInt(name);
	}
	
	public int getInt(String name, int defaultValue)
	{
		return jsonObject.optInt(name, defaultValue);
	}
	
	public boolean getBoolean(String name)
	{
		return jsonObject.optBoolean(name);
	}
	
	public double getDouble(String name)
	{
		return jsonObject.optDouble(name);
	}
	
	/**
	 * Null when the value is absent or not an object.
	 */
	public JSON getJSON(String name)
	{
		org.json.JSONObject object = jsonObject.optJSONObject(name);
		return (object != null) ? new JSON(object) : null;
	}
	
	public JSONArray getArray(String name)
	{
		org.json.JSONArray array = jsonObject.optJSONArray(name);
		return (array != null) ? new JSONArray(array) : null;
	}
	
	/**
	 * An empty argument list gives true.
	 */
	public boolean contains(String... names)
	{
		for(String name : names)
		{
			if(!jsonObject.has(name))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Stops at the first missing name, so the exception names only that one.
	 */
	public void checkRequiredNames(String... names) throws MissingJSonParamException
	{
		for(String name : names)
		{
			if(!jsonObject.has(name))
			{
				throw new MissingJSonParamException(name);
			}
		}
	}
	
	@Override
	public String toString()
	{
		return jsonObject.toString();
	}
}
