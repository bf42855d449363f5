// Stand-in for Fragmentation's SupportActivity: the host of the fragment stack, on AppCompatActivity.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {
    /** Fragments started before any root was loaded; they go on top of the first root. */
    private final List<ISupportFragment> mPendingStarts = new ArrayList<>();

    /** Hook for the transition animations; transactions here run without animation. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment root = (Fragment) toFragment;
        fm.beginTransaction().add(containerId, root, root.getClass().getName() + "@" + UUID.randomUUID())
                .commitAllowingStateLoss();
        SupportFragment.executePending(fm);
        for (ISupportFragment pending : mPendingStarts) {
            ((SupportFragment) toFragment).start(pending);
        }
        mPendingStarts.clear();
    }

    /** Starts the fragment over the top fragment. */
    public void start(ISupportFragment toFragment) {
        ISupportFragment top = getTopFragment();
        if (top == null) {
            mPendingStarts.add(toFragment);
        } else {
            ((SupportFragment) top).start(toFragment);
        }
    }

    /** The last added fragment of the activity's manager. */
    public ISupportFragment getTopFragment() {
        return SupportFragment.topOf(getSupportFragmentManager(), 0);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(SupportFragment.findIn(getSupportFragmentManager(), fragmentClass));
    }

    /** Asks the shown fragments, deepest first; if none consumes it, onBackPressedSupport runs. */
    @Override
    public void onBackPressed() {
        SupportFragment.executePending(getSupportFragmentManager());
        List<SupportFragment> chain = SupportFragment.shownChain(getSupportFragmentManager());
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (chain.get(i).onBackPressedSupport()) {
                return;
            }
        }
        onBackPressedSupport();
    }

    /** Pops the deepest shown fragment that was started; with only roots left, finishes. */
    public void onBackPressedSupport() {
        List<SupportFragment> chain = SupportFragment.shownChain(getSupportFragmentManager());
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (chain.get(i).popSelf()) {
                return;
            }
        }
        finish();
    }
}
