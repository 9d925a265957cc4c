/* Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves: a support Fragment that
   tells when it is first seen (onLazyInitView, onEnterAnimationEnd) and may take the back key. */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {

    private boolean mFirstShown = false;
    private Bundle mSavedInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchFirstShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            dispatchFirstShown();
        }
    }

    // A fragment added hidden (loadMultipleRootFragment) is "seen" only when it is first shown.
    private void dispatchFirstShown() {
        if (mFirstShown) {
            return;
        }
        mFirstShown = true;
        onLazyInitView(mSavedInstanceState);
        onEnterAnimationEnd(mSavedInstanceState);
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    /** @return true when this fragment has handled the back key. */
    public boolean onBackPressedSupport() {
        return false;
    }
}
