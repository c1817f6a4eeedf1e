/*
 * Builds the ad browser's layout in code. A vertical LinearLayout splits its height by weight
 * between a white area for the page and a dark gray toolbar. The toolbar holds a row of four
 * buttons on the left and a progress bar on the right, both centred vertically. No field keeps any
 * of these views, so the fixed ids set here are the only way to find them later.
 */
package com.zenretec.ads.implementation.browser;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Ad browser screen: the web view's area (id 1) above the toolbar (id 2), which holds Done (2111),
 * Back (2121), Forward (2131), Reload (2141) and the progress bar (11). The areas start at the
 * portrait weights, 640:85.
 */
public class PAAdBrowserView extends LinearLayout
{
    public PAAdBrowserView(Context context)
    {
        super(context);

        setOrientation(VERTICAL);
        // The sum equals the two child weights, so each child gets its weight's share of the
        // height: 640/725 for the page area and 85/725 for the toolbar.
        setWeightSum(640F + 85F);

        RelativeLayout webviewLayout = new RelativeLayout(context);
        webviewLayout.setId(1);
        webviewLayout.setBackgroundColor(Color.WHITE);
        // A height of 0 lets the weight alone decide the height.
        addView(webviewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 640F));

        RelativeLayout toolBar = new RelativeLayout(context);
        toolBar.setId(2);
        toolBar.setBackgroundColor(Color.DKGRAY);
        addView(toolBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 85F));

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(newButton(2111, "Done"));
        buttons.addView(newButton(2121, "Back"));
        buttons.addView(newButton(2131, "Forward"));
        buttons.addView(newButton(2141, "Reload"));
        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // There is no horizontal rule, so the button row sits at the toolbar's left edge.
        buttonsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        toolBar.addView(buttons, buttonsParams);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(11);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed at the right end, opposite the button row.
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        toolBar.addView(progressBar, progressParams);
    }

    /**
     * Only the id and text are set here; no click listener is attached.
     */
    private Button newButton(int id, String text)
    {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        return button;
    }
}
