/*
 * Keeps the typeface set in XML but forces its bold style. Only the constructor that layout
 * inflation uses is defined, so building one in code needs an AttributeSet.
 */
package com.zenvitec.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that always draws its text bold. */
public class BoldTextView extends TextView {
    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
