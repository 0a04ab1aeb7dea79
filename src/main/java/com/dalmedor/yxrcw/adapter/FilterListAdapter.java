/*
 * Renders each filter group as a titled row whose conditions are laid out in a four-column
 * GridLayout, with at most one condition per group shown as selected. The selection is kept in
 * selectedPosList, one entry per group indexed by layout position, where -1 means nothing is
 * chosen. A tap on a condition is only reported to OnConditionItemClickListener. The highlight
 * moves only after the caller passes the choice back through setSelectedCondition, which stores it
 * and rebinds that one row; reset clears every group.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends
        BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Context context;
    /**
     * Holds the chosen condition index for each group position, or -1. It is filled once in the
     * constructor with one entry per group in the initial data.
     */
    private List<Integer> selectedPosList;
    private OnConditionItemClickListener onConditionItemClickListener;

    public FilterListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_filter, data);
        this.context =context;
        selectedPosList =new ArrayList<>();
        // Every group starts unselected, with one -1 per group, so convert can read an entry for
        // each bound position.
        for (int i=0;i<data.size();i++) {
            selectedPosList.add(-1);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        FilterModel filterModel = (FilterModel) item;
        helper.setText(R.id.tv_filter_name,filterModel.getName());
        GridLayout gl_conditions = helper.getView(R.id.gl_conditions);
        // The holder's grid may have been used by another group, so old condition views are
        // removed before the cells are rebuilt.
        gl_conditions.removeAllViews();
        gl_conditions.setColumnCount(4);
        List<MultiItemEntity> conditions = filterModel.getConditions();
        for(int i=0;i<conditions.size();i++){
            ConditionModel conditionModel = (ConditionModel) conditions.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_condition_multi, null);
            IconTextView tv_condition_name = itemView.findViewById(R.id.tv_condition_name);
            tv_condition_name.setText(conditionModel.getName());
            // A condition is highlighted when its index equals the stored choice for this group;
            // -1 matches no index, so nothing is lit.
            tv_condition_name.setSelected(selectedPosList.get(helper.getLayoutPosition())==i);
            // Condition i goes to row i / 4 and column i % 4; for example, the sixth condition (i
            // = 5) lands in row 1, column 1. The column weight is 0 for groups of fewer than four,
            // so those cells keep their natural width.
            GridLayout.Spec row = GridLayout.spec(i / gl_conditions.getColumnCount(),
                    1.0f); //获得gridView里的行
            GridLayout.Spec col = GridLayout.spec(i % gl_conditions.getColumnCount(),
                    conditions.size()<gl_conditions.getColumnCount()?0.0f:1.0f);//获得gridView里的列
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, col);

            // Short groups wrap their content. Otherwise the width is 0 and the weight of 1
            // splits the row equally among four cells.
            params.width = conditions.size()<gl_conditions.getColumnCount()?ViewGroup.LayoutParams.WRAP_CONTENT:0;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Rows before the last get a 10dp bottom gap and the last row gets 2dp. With 6
            // conditions the last row is (6-1)/4 = 1, so i = 0..3 get 10dp and i = 4..5 get 2dp.
            if((i/ gl_conditions.getColumnCount()) < (conditions.size()-1)/ gl_conditions.getColumnCount()){
                params.bottomMargin = DimenUtil.dp2px(context,10);
            }else{
                params.bottomMargin = DimenUtil.dp2px(context,2);
            }
            // Every cell has a 10dp left margin, only first-row cells get a top margin, and only
            // fourth-column cells get a right margin.
            params.leftMargin = DimenUtil.dp2px(context, 10);
            if((i/ gl_conditions.getColumnCount())==0){
                params.topMargin = DimenUtil.dp2px(context, 10);
            }
            if((i%gl_conditions.getColumnCount())>=gl_conditions.getColumnCount()-1){
                params.rightMargin = DimenUtil.dp2px(context, 10);
            }
            gl_conditions.addView(itemView,params);
            // The index is copied into a final local so each listener reports the condition it was
            // built for; the group position is read when the click happens.
            final int conditionIndex = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (onConditionItemClickListener != null) {
                            onConditionItemClickListener.onConditionItemClick(helper.getLayoutPosition(),conditionIndex);
                        }
                }
            });
        }
    }

    public void reset(){
        for (int i=0;i<selectedPosList.size();i++){
            selectedPosList.set(i,-1);
        }
        notifyDataSetChanged();
    }

    /**
     * Records the condition chosen for one group and rebinds only that row; positon must fall
     * inside the list sized in the constructor.
     */
    public void setSelectedCondition(int positon,int conditionPostion){
        selectedPosList.set(positon,conditionPostion);
        notifyItemChanged(positon);
    }

    public interface OnConditionItemClickListener{

        void onConditionItemClick(int position,int conPosition);
    }

    public OnConditionItemClickListener getOnConditionItemClickListener() {
        return onConditionItemClickListener;
    }

    public void setOnConditionItemClickListener(OnConditionItemClickListener onConditionItemClickListener) {
        this.onConditionItemClickListener = onConditionItemClickListener;
    }

    public List<Integer> getSelectedPosList() {
        return selectedPosList;
    }

    /**
     * Replaces the selection list as a whole. convert reads it by group position, so it needs an
     * entry for every row that gets bound.
     */
    public void setSelectedPosList(List<Integer> selectedPosList) {
        this.selectedPosList = selectedPosList;
    }
}
