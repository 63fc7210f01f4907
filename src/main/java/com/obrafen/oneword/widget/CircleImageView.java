/*
 * Puts the library's round image view under this app's package. The three constructors only pass
 * their arguments on, so layouts can inflate it.
 */
package com.obrafen.oneword.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round profile photo used by the layouts.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
