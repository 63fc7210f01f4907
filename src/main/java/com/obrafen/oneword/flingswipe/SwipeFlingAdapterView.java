/*
 * Puts the library's card stack under this app's package and adds nothing to it. The three
 * constructors pass their arguments straight on, so layouts can inflate it with or without a
 * style.
 */
package com.obrafen.oneword.flingswipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The review screen's card stack. onFlingListener and OnItemClickListener are inherited.
 */
public class SwipeFlingAdapterView extends com.lorentzos.flingswipe.SwipeFlingAdapterView {
    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
