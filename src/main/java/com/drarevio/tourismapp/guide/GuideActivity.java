/*
 * Shows guide pages in one TextView. index selects matching entries of COLORS and TEXTS; each tap
 * moves to the next page, and a tap on the last page closes the activity.
 */
package com.drarevio.tourismapp.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.drarevio.tourismapp.R;

/**
 * Guide pages shown one after another; a tap moves to the next page and a tap on the last one
 * closes the guide.
 */
public class GuideActivity extends Activity {
    /**
     * Kept parallel to TEXTS, so both arrays must have the same length.
     */
    private static final int[] COLORS = {0xFF3F9FE0, 0xFF4CAF50, 0xFFFF9800};
    private static final String[] TEXTS = {"在地图上查找景点、民宿和步道", "规划路线，记录您的足迹", "点击开始您的旅程"};
    private TextView page;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        page = (TextView) findViewById(R.id.guide_page);
        showPage();
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, taps on pages 0 and 1 advance, and a tap on page 2 finishes.
                if (index < TEXTS.length - 1) {
                    index++;
                    showPage();
                } else {
                    finish();
                }
            }
        });
    }

    private void showPage() {
        page.setBackgroundColor(COLORS[index]);
        page.setText(TEXTS[index]);
    }
}
