/*
 * Shows a settings screen made of a SettingsFragment from the layout plus a back button that
 * closes the activity. The fragment is looked up once in initView, and dispatchKeyEvent asks it
 * whether its about item has focus, so that a D-pad down press there can be stopped.
 */
package com.valsanor.net;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.fragment.SettingsFragment;

public class SettingActivity extends BaseActivity {
    private Fragment fragment;
    private ImageView imgBack;
    private TinDB tinDB;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        // The fragment is declared in the layout, so it can be found by id here, and it may be
        // null if the lookup fails.
        fragment = this.getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
        tinDB = new TinDB(getApplicationContext());
    }

    private View.OnClickListener onClickData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    @Override
    public void loadData() {
        imgBack.setOnClickListener(onClickData);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Consuming D-pad down while the about item has focus stops focus from moving past
                // it. Null is checked first so a missing fragment falls back to default dispatch.
                if (fragment != null && ((SettingsFragment) fragment).isFocusAbout()) {
                    return true;
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    public void cancelRequest() {
    }
}
