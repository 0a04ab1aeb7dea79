/*
 * Binds each Apply_Model row of the item_apply list. Four text fields are copied directly, and the
 * non-empty location and requirement fields are joined into one summary line. A corner view gets a
 * freshly picked color, and the labels are laid out in a five-column grid. convert runs on every
 * bind, so all of this is rebuilt for each row rather than kept in the holder.
 */
package com.dalmedor.yxrcw.Their;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.Apply_Model;
import com.dalmedor.yxrcw.utils.ColorUtils;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class Apply_Aapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public Context mContext;
    public List<MultiItemEntity> mDatas;

    public Apply_Aapter(Context context, @Nullable List<MultiItemEntity> datas) {
        super(R.layout.item_apply, datas);
        mContext = context;
        mDatas = datas;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        // Every entity in the list must be an Apply_Model, or this cast fails.
        Apply_Model item = (Apply_Model) entity;
        holder.setText(R.id.lx, item.getJobName());
        holder.setText(R.id.jg, item.getSalary());
        holder.setText(R.id.sj, item.getCreateTime());
        holder.setText(R.id.gs, item.getCompanyName());
        // Only non-empty parts add a trailing separator. With city "A", street empty, experience
        // "B" and education empty, the text grows to "A | B | " and the trim below leaves "A | B".
        // With all four empty it stays "".
        String info = "";
        if (!TextUtils.isEmpty(item.getCity())) {
            info += item.getCity() + " | ";
        }
        if (!TextUtils.isEmpty(item.getStreet())) {
            info += item.getStreet() + " | ";
        }
        if (!TextUtils.isEmpty(item.getExperience())) {
            info += item.getExperience() + " | ";
        }
        if (!TextUtils.isEmpty(item.getEducational())) {
            info += item.getEducational() + " | ";
        }
        if (info.endsWith(" | ")) {
            info = info.substring(0, info.lastIndexOf(" | "));
        }
        holder.setText(R.id.tv_require, info);
        View cornerView = holder.getView(R.id.corner_view);
        // mutate gives this view its own drawable state, so recoloring one row leaves other views
        // sharing the layout background untouched.
        GradientDrawable drawable = (GradientDrawable) cornerView.getBackground().mutate();
        drawable.setColor(Color.parseColor(ColorUtils.getRandColorCode()));

        GridLayout gridLayout = holder.getView(R.id.gl_labels);
        // recycled rows still hold the labels of their previous item
        gridLayout.removeAllViews();
        final int columnCount = 5;
        gridLayout.setColumnCount(columnCount);
        // getLabels must return a non-null list; an empty list leaves the grid empty.
        List<String> labels = item.getLabels();
        for (int i = 0; i < labels.size(); i++) {
            View labelView = LayoutInflater.from(this.mContext).inflate(R.layout.item_employ_label,null);
            AppCompatTextView textView = labelView.findViewById(R.id.tv_employ_label);
            textView.setText(labels.get(i));
            // Label i goes to row i/5 and column i%5, so i = 7 lands in row 1, column 2. The 1f
            // weight with width 0 below splits each row into equal columns.
            GridLayout.Spec rowSpec = GridLayout.spec(i/gridLayout.getColumnCount(),1f);
            GridLayout.Spec columnSpec = GridLayout.spec(i%gridLayout.getColumnCount(),1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec,columnSpec);
            layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = 0;
            int margin = DimenUtil.dp2px(this.mContext,5);
            layoutParams.bottomMargin = margin;
            // Margins fall only between cells: a left margin except in column 0, a top margin only
            // on row 0, and a 5dp bottom margin on every label.
            if (i%gridLayout.getColumnCount() != 0) {
                layoutParams.leftMargin = margin;
            }
            if (i/gridLayout.getColumnCount() == 0) {
                layoutParams.topMargin = margin;
            }
            gridLayout.addView(labelView,layoutParams);
        }

    }
}
