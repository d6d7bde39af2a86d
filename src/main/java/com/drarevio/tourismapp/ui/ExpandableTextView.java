/*
 * A TextView that starts folded with an ellipsis and toggles between folded and unfolded on each
 * tap; expanded holds the current state.
 */
package com.drarevio.tourismapp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows long text folded to three lines; a tap expands it to all lines or folds it back.
 */
public class ExpandableTextView extends TextView {
    private static final int FOLDED_LINES = 3;
    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the view starts folded whether created in code or from a
     * layout.
     */
    private void init() {
        setMaxLines(FOLDED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Integer.MAX_VALUE works as no line limit; the END ellipsis setting is kept and
                // applies again once the text is folded back.
                setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
            }
        });
    }
}
