/*
 * Shows a calendar screen with a header date and one of two calendar fragments, picked once in
 * loadData by Utils.isDirectTv. The date icon opens a date picker, and the picked date is written
 * into the header as yyyy-MM-dd and passed to the active fragment through its changeData method.
 * loadData writes to tvDate and imgBack, so it relies on initView having found those views first.
 * Back, from either the button or the key, finishes the activity.
 */
package com.valsanor.net;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.fragment.CalendarFragment;
import com.valsanor.net.fragment.CalendarFragmentLand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarActivity extends BaseActivity {

    private ImageView imgBack;
    private ImageView imgDate;
    private ImageView imgStar;
    private TextView tvDate;

    /**
     * The fragment placed by loadData, stored so picked dates can reach it; while it is null the
     * picker only updates the header.
     */
    private Fragment activeFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_calendar;
    }

    private void showDialogDate() {
        // The picker always opens on today's date, not on the date shown in the header.
        final Calendar c = Calendar.getInstance();

        DatePickerDialog dlg = new DatePickerDialog(CalendarActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The month arrives zero-based from the picker and Calendar.set expects it
                // zero-based too, so no shift is needed; the time of day stays at the current
                // time.
                newDate.set(year, month, dayOfMonth);

                // Forward the picked date to whichever calendar fragment is shown
                if (activeFragment != null) {
                    if (activeFragment instanceof CalendarFragment) {
                        ((CalendarFragment) activeFragment).changeData(newDate);
                    } else if (activeFragment instanceof CalendarFragmentLand) {
                        ((CalendarFragmentLand) activeFragment).changeData(newDate);
                    }
                }

                java.util.Date date = newDate.getTime();
                // The pattern pads month and day, so month index 2 and day 5 appear as 03 and 05.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateTime = df.format(date);
                tvDate.setText(dateTime);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dlg.show();

        // getButton only returns the buttons after show() has built the dialog, so this styling
        // must stay after dlg.show().
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.actionbar_color));
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.actionbar_color));
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button_dialog_focus);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button_dialog_focus);
    }

    @Override
    public void initView() {
        imgBack = findViewById(R.id.imgBack);
        imgDate = findViewById(R.id.imgDate);
        imgStar = findViewById(R.id.imgStar);
        tvDate = findViewById(R.id.tvDate);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imgDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDate();
            }
        });
    }

    @Override
    public void loadData() {
        Calendar newDate = Calendar.getInstance();
        java.util.Date date = newDate.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateTime = df.format(date);
        tvDate.setText(dateTime);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both branches place a fragment in R.id.content and record it in activeFragment; only the
        // fragment class differs.
        if (Utils.isDirectTv(getApplicationContext())) {
            activeFragment = CalendarFragmentLand.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, activeFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            activeFragment = CalendarFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, activeFragment);
            ft.addToBackStack(null);
            ft.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing here skips the fragment back stack entry added in loadData, so one press
        // leaves the screen instead of first emptying R.id.content.
        finish();
    }

}
