/*
 * Stand-in for AndroidPicker's ColorPicker (cn.qqtheme.framework:ColorPicker), which no registry serves.
 * A real dialog showing a grid of colour swatches; tapping one calls
 * OnColorPickListener.onColorPicked(color) and closes the dialog.
 * Only the members the app calls are here.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Each show call builds a new title-less dialog that lays the twelve COLORS out in rows of four
 * swatches, each 48 dp square with 6 dp margins and a thin grey border. A tap on a swatch first
 * dismisses the dialog and then passes that swatch's colour to the listener set by
 * setOnColorPickListener, if one is set. A tap outside only closes the dialog.
 */
public class ColorPicker {

    public interface OnColorPickListener {
        void onColorPicked(int pickedColor);
    }

    private static final int COLUMNS = 4;
    private static final int[] COLORS = {
            Color.BLACK, Color.parseColor("#666666"), Color.parseColor("#999999"), Color.WHITE,
            Color.parseColor("#F44336"), Color.parseColor("#FF9800"), Color.parseColor("#FFEB3B"), Color.parseColor("#4CAF50"),
            Color.parseColor("#00BCD4"), Color.parseColor("#2196F3"), Color.parseColor("#3F51B5"), Color.parseColor("#9C27B0")
    };

    private final Activity mActivity;
    private OnColorPickListener mOnColorPickListener;

    public ColorPicker(Activity activity) {
        mActivity = activity;
    }

    public void setOnColorPickListener(OnColorPickListener onColorPickListener) {
        mOnColorPickListener = onColorPickListener;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = mActivity.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int gap = (int) (6 * density);

        LinearLayout grid = new LinearLayout(mActivity);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(Color.WHITE);
        grid.setPadding(gap * 2, gap * 2, gap * 2, gap * 2);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mActivity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            final int color = COLORS[i];
            View swatch = new View(mActivity);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke((int) density, Color.parseColor("#CCCCCC"));
            swatch.setBackground(shape);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mOnColorPickListener != null) {
                        mOnColorPickListener.onColorPicked(color);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, gap, gap, gap);
            row.addView(swatch, lp);
        }
        dialog.setContentView(grid);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
