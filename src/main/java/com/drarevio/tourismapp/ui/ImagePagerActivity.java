/*
 * Pages through a list of picture URLs taken from the starting intent, one at a time, with a
 * 1-based counter. Touches on the picture go to a GestureDetector, whose taps and flings call show
 * with the neighbouring index. Only show changes the current index, picture and counter, and it
 * ignores targets out of range. A back button closes the page.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.tourismapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the pictures of "image_urls" one at a time, starting at "image_index", with "i/n" above.
 * A tap or a swipe to the left shows the next one, a swipe to the right the previous one.
 */
public class ImagePagerActivity extends Activity {
    private ArrayList<String> urls;
    private int index;
    private ImageView imageView;
    private TextView indexText;
    private GestureDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_layout);
        // A missing list becomes empty, so show returns at once for every index and the page stays
        // blank.
        urls = getIntent().getStringArrayListExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        imageView = (ImageView) findViewById(R.id.pager_image);
        indexText = (TextView) findViewById(R.id.pager_index);
        findViewById(R.id.pager_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to see the tap or fling
                // that follows it.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                show(index + 1);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                // Only the horizontal start and end points decide the direction. A finger moving
                // left, e.g. from x 300 to 100, goes forward; any fling whose end x is not left of
                // its start, vertical ones included, goes back.
                show(e2.getX() < e1.getX() ? index + 1 : index - 1);
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        // A starting index outside the list leaves nothing shown rather than being clamped.
        show(getIntent().getIntExtra("image_index", 0));
    }

    /** Shows picture i; past either end the current one stays. */
    private void show(int i) {
        if (i < 0 || i >= urls.size()) {
            return;
        }
        index = i;
        ImageLoader.getInstance().displayImage(urls.get(i), imageView);
        indexText.setText((i + 1) + "/" + urls.size());
    }
}
