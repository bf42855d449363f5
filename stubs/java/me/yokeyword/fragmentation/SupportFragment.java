// Stand-in for Fragmentation's SupportFragment: a fragment stack on support-fragment 28.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A started fragment is added to the container of the one it covers, which is hidden; its arguments
 * keep the covered fragment's tag, so pop removes it and shows that one again. Starts run at once,
 * pops on the next main-looper turn. Transactions allow state loss and run without animation.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private static final String ARG_PRE = "fragmentation:pre";
    private static final String ARG_REQUEST = "fragmentation:request";
    private static final String ARG_REQUESTER = "fragmentation:requester";
    private static final String ARG_RESULT = "fragmentation:result";
    private static final String ARG_RESULT_DATA = "fragmentation:result_data";

    protected FragmentActivity _mActivity;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedState = savedInstanceState;
        // There is no enter animation, so the enter ends once the view is in place.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getView() != null) {
                    onEnterAnimationEnd(mSavedState);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    /** Shown to the user: resumed, not hidden, the current page of a pager, and its parent shown. */
    private void updateSupportVisible() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).mSupportVisible);
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (getHost() != null) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisible();
                }
            }
        }
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** Called once, when the fragment is first shown. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** Return true to consume the back press; the activity asks the shown fragments, deepest first. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Adds the fragment over the top one of this fragment's container, which it hides. */
    public void start(ISupportFragment toFragment) {
        startFrom(toFragment, false);
    }

    /** As start; when the started fragment pops, this one gets onFragmentResult(requestCode, ...). */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Bundle args = argumentsOf((Fragment) toFragment);
        args.putInt(ARG_REQUEST, requestCode);
        args.putString(ARG_REQUESTER, getTag());
        startFrom(toFragment, false);
    }

    /** Starts the fragment in this one's place: popping it returns to what this one covered. */
    public void startWithPop(ISupportFragment toFragment) {
        startFrom(toFragment, true);
    }

    private void startFrom(ISupportFragment toFragment, boolean withPop) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        executePending(fm);
        SupportFragment from = withPop ? null : topOf(fm, getId());
        if (from == null) {
            from = this;
        }
        Fragment to = (Fragment) toFragment;
        argumentsOf(to).putString(ARG_PRE, withPop ? argument(ARG_PRE) : from.getTag());
        FragmentTransaction ft = fm.beginTransaction()
                .add(from.getId(), to, to.getClass().getName() + "@" + UUID.randomUUID());
        if (withPop) {
            from.deliverResult();
            ft.remove(from);
        } else {
            ft.hide(from);
        }
        ft.commitAllowingStateLoss();
        executePending(fm);
    }

    /** Pops the top fragment of this fragment's container, if it was started. */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        executePending(fm);
        SupportFragment top = topOf(fm, getId());
        if (top != null) {
            top.popSelf();
        }
    }

    /** Removes this fragment if it was started, showing the one it covered. */
    boolean popSelf() {
        FragmentManager fm = getFragmentManager();
        if (fm == null || !isStarted(this)) {
            return false;
        }
        deliverResult();
        FragmentTransaction ft = fm.beginTransaction().remove(this);
        SupportFragment pre = getPreFragment();
        if (pre != null) {
            ft.show(pre);
        }
        ft.commitAllowingStateLoss();
        return true;
    }

    /** Pops the child fragments started over the last one of the class (and it too, if asked). */
    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getChildFragmentManager();
        executePending(fm);
        Fragment target = findIn(fm, targetFragmentClass);
        if (target == null) {
            return;
        }
        List<Fragment> added = fm.getFragments();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : added.subList(added.indexOf(target) + 1, added.size())) {
            if (f.getId() == target.getId() && isStarted(f)) {
                ft.remove(f);
            }
        }
        Fragment show = target;
        if (includeTargetFragment && target instanceof SupportFragment && isStarted(target)) {
            ft.remove(target);
            show = ((SupportFragment) target).getPreFragment();
        }
        if (show != null) {
            ft.show(show);
        }
        ft.commitAllowingStateLoss();
    }

    /** The fragment this one covers (null for a root). */
    protected SupportFragment getPreFragment() {
        String tag = argument(ARG_PRE);
        Fragment pre = tag == null || getFragmentManager() == null ? null : getFragmentManager().findFragmentByTag(tag);
        return pre instanceof SupportFragment ? (SupportFragment) pre : null;
    }

    /** Kept for the one that started this fragment for a result; it gets it when this one pops. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_REQUEST)) {
            args.putInt(ARG_RESULT, resultCode);
            args.putBundle(ARG_RESULT_DATA, bundle);
        }
    }

    private void deliverResult() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST) || getFragmentManager() == null) {
            return;
        }
        int requestCode = args.getInt(ARG_REQUEST);
        args.remove(ARG_REQUEST);
        Fragment requester = getFragmentManager().findFragmentByTag(args.getString(ARG_REQUESTER));
        if (requester instanceof SupportFragment) {
            // 0 is Activity.RESULT_CANCELED, the result when none was set.
            ((SupportFragment) requester).onFragmentResult(requestCode, args.getInt(ARG_RESULT, 0), args.getBundle(ARG_RESULT_DATA));
        }
    }

    /** Adds the fragments as roots of a child container; only the one at showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f, f.getClass().getName() + "@" + UUID.randomUUID());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
        executePending(fm);
    }

    /** Shows one child fragment and hides another, e.g. on a tab switch. */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide((Fragment) hideFragment);
        }
        ft.commitAllowingStateLoss();
        executePending(fm);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(findIn(getFragmentManager(), fragmentClass));
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return getHost() == null ? null : fragmentClass.cast(findIn(getChildFragmentManager(), fragmentClass));
    }

    /** The last added fragment of this fragment's manager. */
    public ISupportFragment getTopFragment() {
        FragmentManager fm = getFragmentManager();
        return fm == null ? null : topOf(fm, 0);
    }

    public void hideSoftInput() {
        if (_mActivity == null) {
            return;
        }
        View focus = _mActivity.getCurrentFocus() != null ? _mActivity.getCurrentFocus() : _mActivity.getWindow().getDecorView();
        ((InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void showSoftInput(final View view) {
        if (view == null || _mActivity == null) {
            return;
        }
        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private String argument(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    private static boolean isStarted(Fragment f) {
        return f.getArguments() != null && f.getArguments().containsKey(ARG_PRE);
    }

    private static Bundle argumentsOf(Fragment f) {
        if (f.getArguments() == null) {
            f.setArguments(new Bundle());
        }
        return f.getArguments();
    }

    /** Runs what is queued; inside another transaction the queue runs on the next looper turn. */
    static void executePending(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // already executing transactions, or the host is gone
        }
    }

    /** The last added shown fragment of the container (any container for 0; then hidden ones count). */
    static SupportFragment topOf(FragmentManager fm, int containerId) {
        List<Fragment> added = fm.getFragments();
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment f = added.get(i);
            if (f instanceof SupportFragment && (containerId == 0 || (f.getId() == containerId && !f.isHidden()))) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    static Fragment findIn(FragmentManager fm, Class<?> fragmentClass) {
        if (fm == null) {
            return null;
        }
        List<Fragment> added = fm.getFragments();
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).getClass() == fragmentClass) {
                return added.get(i);
            }
        }
        return null;
    }

    /** The shown fragments from the activity's down through their children, outermost first. */
    static List<SupportFragment> shownChain(FragmentManager fm) {
        List<SupportFragment> chain = new ArrayList<>();
        while (fm != null) {
            SupportFragment shown = null;
            List<Fragment> added = fm.getFragments();
            for (int i = added.size() - 1; i >= 0 && shown == null; i--) {
                if (added.get(i) instanceof SupportFragment && ((SupportFragment) added.get(i)).mSupportVisible) {
                    shown = (SupportFragment) added.get(i);
                }
            }
            if (shown == null) {
                break;
            }
            chain.add(shown);
            fm = shown.getChildFragmentManager();
        }
        return chain;
    }
}
