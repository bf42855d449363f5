package com.brinevex.luncha_android.base;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * Base of the screens started over the main one: each wraps its view with attachToSwipeBack, so a
 * swipe from the left edge goes back.
 */
public abstract class BaseBackFragment extends SwipeBackFragment {
}
