/*
 * Base dialog that blurs the host activity's window behind itself while shown. It inflates a
 * subclass layout, binds it with ButterKnife and then calls setupViews. Subclasses must override
 * getLayoutRes, because the default returns 0, which is not a layout resource. The blur applied in
 * onCreateView is removed in onDestroyView.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fenvavo.s.walkingpadandroid.R;

import jp.wasabeef.blurry.Blurry;

public class ChooseFragment extends DialogFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Blurry
            .with(getContext())
            .radius(25)
            .sampling(6)
            .animate(200)
            .async()
            .onto((ViewGroup)getActivity().getWindow().getDecorView());
        // The layout is inflated into container. setupViews runs after binding because it uses the
        // bound views.
        View root = inflater.inflate(getLayoutRes(), container);
        ButterKnife.bind(this, root);
        setupViews();
        getDialog().getWindow().setBackgroundDrawableResource(R.color.black_20_transparent);
        return root;
    }

    protected void setupViews() {

    }

    protected int getLayoutRes() {
        return 0;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Removes the blur from the activity's decor view, so it does not remain after the dialog
        // closes.
        Blurry.delete((ViewGroup)getActivity().getWindow().getDecorView());
    }
}
