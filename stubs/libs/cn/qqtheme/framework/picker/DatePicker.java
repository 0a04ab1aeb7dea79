/*
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework:WheelPicker), which no registry serves.
 * A real bottom dialog with cancel/submit buttons over year/month/day NumberPickers limited to
 * [rangeStart, rangeEnd] (months 1-12). Submit calls
 * OnYearMonthDayPickListener.onDatePicked(year, month, day) with month and day zero-padded ("05").
 * The wheels open on the selected item, clamped into the range (the range start if none was set).
 * Only the members the app calls are here.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The setters only store values in fields, and show reads them when it builds the dialog, so they
 * must be called before show. show sets the year wheel from rangeStart to rangeEnd, and then
 * updateMonthAndDay narrows the month and day wheels to the chosen year and month. The wheel
 * listeners call updateMonthAndDay again on each year or month change. For example, with a range
 * start of 2015-3-10 and a selected item of 2015-1-5, the month wheel opens on 3 and the day wheel
 * on 10. setRange orders its min and max calls so that the picker never holds a min above its max.
 * Submit reads the three wheels and passes the year as plain text and the month and day as two
 * digits.
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity mActivity;
    private OnYearMonthDayPickListener mListener;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mUseWeight;
    private int mTopPadding;
    private boolean mResetWhileWheel = true;
    private int[] mRangeStart = {2010, 1, 1};
    private int[] mRangeEnd = {2020, 12, 31};
    private int[] mSelected;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public DatePicker(Activity activity) {
        mActivity = activity;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * With weight the three wheels share the width equally; without it they wrap their content.
     */
    public void setUseWeight(boolean useWeight) {
        mUseWeight = useWeight;
    }

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    /**
     * When true, turning the year wheel sends month and day back to the first allowed value;
     * when false they keep their value (clamped into the range).
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        mResetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelected = new int[]{year, month, day};
    }

    public void setRangeStart(int year, int month, int day) {
        mRangeStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        mRangeEnd = new int[]{year, month, day};
    }

    public void show() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout bar = new RelativeLayout(mActivity);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        Button cancel = new Button(mActivity);
        cancel.setText("取消");
        cancel.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(cancel, cancelLp);
        Button submit = new Button(mActivity);
        submit.setText("确定");
        submit.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams submitLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        submitLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(submit, submitLp);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        LinearLayout wheels = new LinearLayout(mActivity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(0, mTopPadding, 0, 0);
        mYearPicker = addWheel(wheels, "年");
        mMonthPicker = addWheel(wheels, "月");
        mDayPicker = addWheel(wheels, "日");
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int[] selected = mSelected != null ? mSelected : mRangeStart;
        setRange(mYearPicker, mRangeStart[0], Math.max(mRangeStart[0], mRangeEnd[0]), selected[0]);
        updateMonthAndDay(selected[1], selected[2]);

        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mResetWhileWheel) {
                    updateMonthAndDay(1, 1);
                } else {
                    updateMonthAndDay(mMonthPicker.getValue(), mDayPicker.getValue());
                }
            }
        });
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthAndDay(newVal, mResetWhileWheel ? 1 : mDayPicker.getValue());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onDatePicked(String.valueOf(mYearPicker.getValue()),
                            twoDigits(mMonthPicker.getValue()), twoDigits(mDayPicker.getValue()));
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private NumberPicker addWheel(LinearLayout wheels, String label) {
        NumberPicker picker = new NumberPicker(mActivity);
        picker.setWrapSelectorWheel(false);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        LinearLayout.LayoutParams lp = mUseWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wheels.addView(picker, lp);
        TextView unit = new TextView(mActivity);
        unit.setText(label);
        wheels.addView(unit);
        return picker;
    }

    /**
     * Limits the month wheel to the range for the chosen year and the day wheel to the range and
     * the month's length, then sets the wanted month and day clamped into those limits.
     */
    private void updateMonthAndDay(int month, int day) {
        int year = mYearPicker.getValue();
        int minMonth = year == mRangeStart[0] ? mRangeStart[1] : 1;
        int maxMonth = year == mRangeEnd[0] ? mRangeEnd[1] : 12;
        setRange(mMonthPicker, minMonth, Math.max(minMonth, maxMonth), month);

        int m = mMonthPicker.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, m - 1, 1);
        int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int minDay = year == mRangeStart[0] && m == mRangeStart[1] ? mRangeStart[2] : 1;
        int maxDay = year == mRangeEnd[0] && m == mRangeEnd[1] ? Math.min(mRangeEnd[2], monthDays) : monthDays;
        setRange(mDayPicker, Math.min(minDay, monthDays), Math.max(Math.min(minDay, monthDays), maxDay), day);
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // The order avoids a moment where min > max.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
