/*
 * Binds ApplyModel rows into the item_apply_card layout, one text view per field. The age gets a
 * fixed suffix and the city a fixed label prefix. The creation time is passed through
 * TimeUtils.formatDate before display.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.ApplyModel;
import com.dalmedor.yxrcw.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ApplyJobListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context context;

    public ApplyJobListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_apply_card, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Only ApplyModel items may be in the list; others fail the cast.
        ApplyModel model = (ApplyModel) item;
        helper.setText(R.id.tv_apply_name,model.getApplyName());
        helper.setText(R.id.tv_apply_salary,model.getSalary());
        helper.setText(R.id.tv_apply_sex,model.getSex());
        // String concatenation turns the age into text, so an age of 25 shows as 25 followed by
        // the suffix.
        helper.setText(R.id.tv_apply_age,model.getAge() + "岁");
        helper.setText(R.id.tv_apply_educational,model.getEducational());
        helper.setText(R.id.tv_apply_city,"工作地点:" + model.getCity());
        helper.setText(R.id.tv_apply_create_time, TimeUtils.formatDate(model.getCreateTime()));
    }

}
