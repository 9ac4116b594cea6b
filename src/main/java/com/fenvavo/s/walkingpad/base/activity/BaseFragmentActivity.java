/*
 * Gives fragment screens a built-in root whose single full-size container carries the subclass's
 * id. startFragment, popBackStack and getCurrentFragment all address that same id. Fragments move
 * through replace transactions on the back stack, each using the animations from its own
 * TransitionConfig, and backing out past the last entry finishes the activity.
 */
package com.fenvavo.s.walkingpad.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;

/**
 * Base for screens made of fragments. It builds its own root (subclasses return -1 from
 * getLayoutId) holding one container, whose id is getFragmentContainerId(), for the fragments.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
    private FrameLayout rootLayout;

    /**
     * The id must be unique in this view tree and the same on every call, because the fragment
     * manager finds and restores fragments by it.
     */
    protected abstract int getFragmentContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments restored by super.onCreate make their views only in onStart, when the
        // container below is already in place.
        rootLayout = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        // Giving the container this id is what lets replace and findFragmentById reach it.
        container.setId(getFragmentContainerId());
        rootLayout.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
    }

    /**
     * The root view; fragments set its background to match their own.
     */
    public FrameLayout getLayout() {
        return rootLayout;
    }

    /**
     * The fragment now shown in the container, or null.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    /**
     * Replaces the shown fragment with the fragment's own animations, on the back stack under its
     * simple class name.
     */
    public void startFragment(BaseFragment fragment) {
        BaseFragment.TransitionConfig config = fragment.onFetchTransitionConfig();
        // Two fragments of one class get the same tag and the same back-stack name.
        String tag = fragment.getClass().getSimpleName();
        // commit() runs the transaction later on the main thread, so getCurrentFragment right
        // after this call still returns the old fragment; it must also be called before the
        // activity saves its state, or commit() throws.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(config.enterAnim, config.exitAnim, config.popEnterAnim, config.popExitAnim)
                .replace(getFragmentContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Goes back one fragment; with nothing left on the back stack the activity finishes.
     */
    public void popBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Every startFragment adds an entry, so with one fragment shown the count is 1 and this
        // pops it; finish is reached only when no entry is left.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }
}
