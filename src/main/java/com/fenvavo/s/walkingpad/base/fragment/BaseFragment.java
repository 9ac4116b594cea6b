/*
 * Base for fragments that build their view once and reuse it. onCreate calls the subclass's
 * createContentView, may wrap the result in a window-inset layout, and keeps it in contentView.
 * onCreateView then returns that same instance on every call, first detaching it from any old
 * parent. The host must be a BaseActivity, and for goBack also a BaseFragmentActivity, because
 * onAttach and getBaseFragmentActivity cast to those types. The add and replace helpers use the
 * activity field, so they work only between onAttach and onDetach.
 */
package com.fenvavo.s.walkingpad.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpad.base.activity.BaseFragmentActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * Set in onAttach and cleared in onDetach, so it is null outside that span.
	 */
	protected BaseActivity activity;

	/**
	 * Built once in onCreate and reused each time the view is re-created; it is null until then.
	 */
	private View contentView;

	public static final class TransitionConfig {
		public final int enterAnim;
		public final int exitAnim;
		public final int popEnterAnim;
		public final int popExitAnim;

		/**
		 * Keeps only the enter animation and the argument named exitAnim, which is stored as
		 * popExitAnim; exitAnim and popEnterAnim are 0.
		 */
		public TransitionConfig(int enterAnim, int exitAnim) {
			this(enterAnim, 0, 0, exitAnim);
		}

		public TransitionConfig(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
			this.enterAnim = enterAnim;
			this.exitAnim = exitAnim;
			this.popEnterAnim = popEnterAnim;
			this.popExitAnim = popExitAnim;
		}
	}

	/**
	 * False while the fragment is being removed, or before onCreate has built contentView.
	 */
	public boolean isAttachedToActivity() {
		if (isRemoving()) {
			return false;
		}
		if (contentView == null) {
			return false;
		}
		return true;
	}
	protected static final BaseFragment.TransitionConfig SLIDE_CONFIG = new TransitionConfig(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
	/**
	 * Scales in on enter and scales out on pop, while the other fragment's animations hold it
	 * still.
	 */
	protected static final BaseFragment.TransitionConfig SCALE_CONFIG = new TransitionConfig(R.anim.scale_enter, R.anim.slide_still, R.anim.slide_still,R.anim.scale_exit);

	public final BaseFragmentActivity getBaseFragmentActivity() {
		return (BaseFragmentActivity) getActivity();
	}

	/**
	 * Subclasses override this to choose their transition; the default slides.
	 */
	public TransitionConfig onFetchTransitionConfig() {
		return SLIDE_CONFIG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a BaseActivity.
		this.activity=(BaseActivity)activity;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim=null;
		// When the parent is being removed, the child exits with a fully opaque alpha animation.
		// It stays visible while the parent animates out instead of vanishing at once; the
		// framework's medium animation time outlasts the 300 ms transitions.
		if (!enter && ((getParentFragment() != null && getParentFragment().isRemoving()))) {
			anim = new AlphaAnimation(1.f, 1.f);
			anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		} else if (nextAnim == R.anim.scale_enter && enter) {
			try {
				anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					// The Z the view had when the animation started, restored after it ends.
					float preZ=0;
					@Override
					public void onAnimationStart(Animation animation) {
						if (getView()!=null){
							preZ=ViewCompat.getTranslationZ(getView());
							ViewCompat.setTranslationZ(getView(),100);
						}

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Captured once here, so the delayed task acts on the same view that ran
						// the animation.
						final View view = getView();
						if (view!=null){
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									ViewCompat.setTranslationZ(view,preZ);
								}
							},100);

						}

					}
				});
			} catch (Exception e) {
				// If the animation resource cannot be loaded, null is returned.
				anim = null;
			}

		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return anim;
	}

	/**
	 * Subclasses return true to have their content wrapped in a QMUIWindowInsetLayout.
	 */
	protected boolean needsInsetLayout() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = createContentView();
		if (needsInsetLayout()) {
			// An existing inset layout is used as is, with fitsSystemWindows turned off. Any other
			// view is placed in a new inset layout and fills it.
			if (content instanceof QMUIWindowInsetLayout) {
				content.setFitsSystemWindows(false);
				contentView =content;
			} else {
				contentView = new QMUIWindowInsetLayout(getActivity());
				((QMUIWindowInsetLayout) contentView).addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			// Without the inset layout, the content view itself takes the system window insets.
			content.setFitsSystemWindows(true);
			contentView = content;
		}
		// Asks the window to dispatch insets again, so the new fitsSystemWindows settings take
		// effect.
		QMUIViewHelper.requestApplyInsets(getActivity().getWindow());
	}

	protected abstract View createContentView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view is returned on every call, so it must leave its previous container before
		// a new one can add it.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}

	public Object onLastFragmentFinish() {
		return null;
	}

	/**
	 * Replaces the container's content and records the change on the back stack, so back returns
	 * to the previous fragment. The tag and the back-stack name are both the fragment's simple
	 * class name. A null fragment does nothing, and the commit is queued rather than run at once.
	 */
	protected void addFragment(int containerViewId,BaseFragment fragment) {
		if (fragment!=null){
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(containerViewId,fragment, fragment.getClass().getSimpleName());
			transaction.addToBackStack(fragment.getClass().getSimpleName());
			transaction.commit();
		}

	}

	protected void goBack(){
		getBaseFragmentActivity().popBackStack();
	}

	/**
	 * Works like addFragment but adds no back-stack entry, so back does not return to the replaced
	 * fragment.
	 */
	protected void replaceFragment(int containerViewId, BaseFragment fragment){
		if (fragment!=null){
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(containerViewId,fragment, fragment.getClass().getSimpleName());
			transaction.commit();
		}
	}

}
