/*
 * Shows ad statistics read once from PAAdStatisticsManager when the activity is created: click and
 * impression success/failure counts, the app id passed in the launching intent, and a list of
 * banner requests.
 */
package com.zenretec.ads.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PAAdStatistics extends Activity
{
	private PAAdStatisticsView paAdStatisticsView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		paAdStatisticsView = new PAAdStatisticsView(this);
		
		setContentView(paAdStatisticsView);
		
		// Views are found by fixed ids that PAAdStatisticsView must assign; counts are shown as
		// successes/failures, e.g. 7/2.
		TextView clicksValue= paAdStatisticsView.findViewById(112);
		clicksValue.setText(PAAdStatisticsManager.getClickSuccesses() + "/" + PAAdStatisticsManager.getClickFailures());

		TextView impValue= paAdStatisticsView.findViewById(122);
		impValue.setText(PAAdStatisticsManager.getImpressionSuccesses() + "/" + PAAdStatisticsManager.getImpressionFailures());
		
		TextView appId= paAdStatisticsView.findViewById(132);
		String appIdValue = getIntent().getStringExtra("APP_ID");
		appId.setText(appIdValue);
		
		ListView list = paAdStatisticsView.findViewById(2);
		// A copy of the manager's list, or null when no live manager was created.
		ArrayList<PABannerRequestInfo> requestsList = PAAdStatisticsManager.getRequests();
		list.setAdapter(new PAAdStatisticsListAdapter(this, requestsList));
		
	}
	
}
