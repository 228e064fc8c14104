/*
 * Intercepts back before the input method sees it, and only when a listener is set; without one,
 * the key follows the default path.
 */
package com.valsanor.net.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field that reports the back key, which would otherwise only close the keyboard.
 */
public class EditTextSearch extends AppCompatEditText {
    private HideKeyboardListener hideKeyboardListener;

    public EditTextSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHideKeyboardListener(HideKeyboardListener listener) {
        this.hideKeyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is consumed, so the press still gets default handling; returning
        // true keeps the keyboard from also acting on this release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && hideKeyboardListener != null) {
            hideKeyboardListener.onHideKeyboard();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface HideKeyboardListener {
        void onHideKeyboard();
    }
}
