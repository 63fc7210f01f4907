package com.obrafen.oneword;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Parent of the secondary screens, which close with a swipe from the left edge unless they turn
 * it off with setSwipeBackEnable(false).
 */
public class BaseActivity extends SwipeBackActivity {
}
