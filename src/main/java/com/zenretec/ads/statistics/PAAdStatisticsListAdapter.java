/*
 * Feeds a ListView from a list of PABannerRequestInfo. Each row is a single white TextView whose
 * text is put together from the info's fields and durations. A recycled TextView row is reused,
 * and positions also serve as item ids.
 */
package com.zenretec.ads.statistics;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row a banner request: its ad network, request duration, result and landing page timings. A
 * null list, as statistics give while off, shows no rows.
 */
public class PAAdStatisticsListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<PABannerRequestInfo> requests;
	
	public PAAdStatisticsListAdapter(Context context, ArrayList<PABannerRequestInfo> requests)
	{
		this.context = context;
		// An empty list in place of null lets getCount and getView run without null checks.
		this.requests = (requests != null) ? requests : new ArrayList<PABannerRequestInfo>();
	}
	
	public int getCount()
	{
		return requests.size();
	}
	
	public Object getItem(int position)
	{
		return requests.get(position);
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The recycled view is reused only when it is a TextView; anything else is replaced.
		TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
		PABannerRequestInfo info = requests.get(position);
		// Null means neither setter has run yet, so it shows as pending; true shows success and
		// false shows failed.
		String result = (info.bannerSuccess == null) ? "pending" : (info.bannerSuccess ? "success" : "failed");
		// For example, position 0 from net-a, taking 1.5 s and succeeding, gives the first lines
		// "#0 net-a" and "request: 1.5 s, banner: success".
		row.setText("#" + position + " " + info.adNetwork
				+ "\nrequest: " + info.getBannerRequestDuration() + " s, banner: " + result
				+ "\npage load: " + info.getPageLoadDuration() + " s" + (info.pageFailed ? " (failed)" : "")
				+ ", page close: " + info.getPageCloseDuration() + " s");
		row.setTextColor(Color.WHITE);
		row.setPadding(8, 8, 8, 8);
		return row;
	}
}
