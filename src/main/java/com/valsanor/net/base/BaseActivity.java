package com.valsanor.net.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen: sets the layout, then binds the views, then loads the data.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        loadData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void loadData();
}
