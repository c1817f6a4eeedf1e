/*
 * Wraps an org.json array and hands out its elements as JSON wrappers.
 */
package com.zenretec.ads.json;

public class JSONArray
{
	private org.json.JSONArray jsonArray;
	
	protected JSONArray(org.json.JSONArray jsonArray) throws IllegalArgumentException
	{
		if(jsonArray == null)
		{
			throw new IllegalArgumentException("JSon array is null");
		}
		
		this.jsonArray = jsonArray;
	}
	
	/**
	 * Returns null instead of throwing when the index is out of range or the element at it is not
	 * an object.
	 */
	public JSON getJSON(int index)
	{
		JSON json = null;
		
		try
		{
			json = new JSON(jsonArray.getJSONObject(index));
		}
		catch(Exception e)
		{
		}
		
		return json;
	}
	
	public int length()
	{
		return jsonArray.length();
	}
	
}
