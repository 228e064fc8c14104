/*
 * Fixes the order each fragment screen follows: the subclass names its layout and the view is
 * inflated from it. Views are bound and data is loaded only once that view exists.
 */
package com.valsanor.net.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base fragment: inflates the layout, then binds the views, then loads the data.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before loadData, so a loader can rely on views already being bound.
        initView(view);
        loadData();
    }

    public Context getFragmentContext() {
        // Null while the fragment is not attached to a host.
        return getContext();
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void loadData();
}
