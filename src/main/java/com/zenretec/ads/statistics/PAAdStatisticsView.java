/*
 * Lays out the statistics screen in code as a black vertical column. addRow builds three
 * caption/value rows, and below them a ListView takes the leftover height through its weight. The
 * value TextViews start blank, and because no field keeps them, their ids are the only way to
 * reach them.
 */
package com.zenretec.ads.statistics;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Statistics screen: clicks (id 112), impressions (id 122) and app id (id 132), each after its
 * caption, above the list of requests (id 2).
 */
public class PAAdStatisticsView extends LinearLayout
{
	public PAAdStatisticsView(Context context)
	{
		super(context);
		
		setOrientation(VERTICAL);
		setBackgroundColor(Color.BLACK);
		
		addRow(111, "Clicks (success/failure):", 112);
		addRow(121, "Impressions (success/failure):", 122);
		addRow(131, "App id:", 132);
		
		ListView list = new ListView(context);
		list.setId(2);
		// A height of 0 with weight 1 gives the list all the height the rows leave.
		addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}
	
	private void addRow(int captionId, String caption, int valueId)
	{
		LinearLayout row = new LinearLayout(getContext());
		row.addView(newTextView(captionId, caption));
		// Null text leaves the value blank until it is filled in by id.
		row.addView(newTextView(valueId, null));
		addView(row);
	}
	
	private TextView newTextView(int id, String text)
	{
		TextView textView = new TextView(getContext());
		textView.setId(id);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(8, 8, 8, 8);
		return textView;
	}
}
