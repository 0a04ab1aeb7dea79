/*
 * Binds EmployModel job cards with several parts: name, salary, creation time and company text,
 * and a summary line joining the non-empty city, experience, education and company fields. Each
 * card also gets a corner view tinted with a freshly picked color and a flowing row of label tags.
 * A selection marker is shown only in edit mode, which starts off and changes through setEditable.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.EmployModel;
import com.dalmedor.yxrcw.utils.ColorUtils;
import com.dalmedor.yxrcw.widget.FlowLayout;
import com.dalmedor.yxrcw.widget.TagAdapter;
import com.dalmedor.yxrcw.widget.TagFlowLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class EmployJobListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context context;
    private boolean mEditable;

    public EmployJobListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_employ_card, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        EmployModel model = (EmployModel) item;
        helper.setText(R.id.tv_employ_name,model.getJobName());
        helper.setText(R.id.tv_salary,model.getSalary());
        helper.getView(R.id.selected).setSelected(model.isSelected());
        helper.setVisible(R.id.selected,mEditable);
        // Each non-empty field adds itself plus a separator. With only city "X" and company "Y"
        // set, the text becomes "X | Y | " and the trim leaves "X | Y", so empty fields never
        // leave doubled separators.
        String info = "";
        if (!TextUtils.isEmpty(model.getCity())) {
            info += model.getCity() + " | ";
        }
        if (!TextUtils.isEmpty(model.getExperience())) {
            info += model.getExperience() + " | ";
        }
        if (!TextUtils.isEmpty(model.getEducational())) {
            info += model.getEducational() + " | ";
        }
        if (!TextUtils.isEmpty(model.getCompanyName())) {
            info += model.getCompanyName() + " | ";
        }
        if (info.endsWith(" | ")) {
            info = info.substring(0, info.lastIndexOf(" | "));
        }
        helper.setText(R.id.tv_require, info);
        helper.setText(R.id.tv_create_time,model.getCreateTime());
        helper.setText(R.id.tv_company_name,model.getCompanyName());
        View cornerView = helper.getView(R.id.corner_view);
        // mutate keeps the new color on this view's own drawable instead of shared background
        // state, and a new color is chosen on every bind.
        GradientDrawable drawable = (GradientDrawable) cornerView.getBackground().mutate();
        drawable.setColor(Color.parseColor(ColorUtils.getRandColorCode()));

        final TagFlowLayout tagFlowLayout = helper.getView(R.id.tfl_labels);
        final List<String> labels = model.getLabels();
        // A new TagAdapter on each bind replaces whatever tags a recycled card showed before with
        // this model's labels.
        tagFlowLayout.setAdapter(new TagAdapter<String>(labels) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag inflates its own label view from the adapter's context.
                View view = LayoutInflater.from(context).inflate(R.layout.item_employ_label,null);
                AppCompatTextView textView = view.findViewById(R.id.tv_employ_label);
                textView.setText(s);
                return view;
            }
        });
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Rebinds all cards so the markers switch together.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }


}
