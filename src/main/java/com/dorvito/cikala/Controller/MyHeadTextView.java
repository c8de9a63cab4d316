/*
 * A TextView whose three constructors all end in init, which swaps in a bold style of a font
 * loaded from the app's assets.
 */
package com.dorvito.cikala.Controller;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyHeadTextView extends TextView {
    public MyHeadTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyHeadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyHeadTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In the layout editor preview isInEditMode is true, so the asset font is skipped and the
        // default typeface stays.
        if (!isInEditMode()) {
            Typeface bold = Typeface.create(Typeface.createFromAsset(getContext().getAssets(), "font/VarelaRound-Regular.ttf"), Typeface.BOLD);
            setTypeface(bold);
        }
    }
}
