package com.brinevex.luncha_android.base;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the five bottom-tab roots inside MainFragment. A tab root does not consume back, so back
 * on the main screen finishes the activity.
 */
public abstract class BaseMainFragment extends SupportFragment {
}
