/*
 * Shows the conditions of a FilterModel passed in the arguments under "filterModel" as a list,
 * titled "选择" plus the model's name. A tap marks the row as selected, then after 500 ms puts the
 * selected condition under "condition" with RESULT_OK and pops back. The click listener and
 * onDestroyView share one Handler, so a return still waiting is replaced by a later tap or dropped
 * when the view goes.
 */
package com.dalmedor.yxrcw.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ConditionListAdapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 1、继承 YXFragment
public class ConditionListFragment extends YXFragment {

    private static final String TAG = ConditionListFragment.class.getSimpleName();
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RecyclerView mRvConditionList;
    /**
     * Empty unless the argument model carries a condition list; that list is then used directly,
     * so the adapter shares the model's own list.
     */
    private List<MultiItemEntity> mConditionList = new ArrayList<>();
    /**
     * Bound to the Looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler();
    private ConditionListAdapter mAdapter;

    // 2、返回资源布局文件
    @Override
    public Object setLayout() {
        return R.layout.fragment_condition_list;
    }

    // 3、绑定控件与事件
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        // The caller must set arguments, because getArguments() is read without a null check.
        Bundle argumentBundle = getArguments();
        FilterModel filterModel = (FilterModel) argumentBundle.getSerializable("filterModel");
        if (filterModel != null) {
            if (filterModel.getConditions() != null) {
                mConditionList = filterModel.getConditions();
            }
        }
        mIvBack = view.findViewById(R.id.iv_back);
        mTvTitle = view.findViewById(R.id.tv_title);
        mRvConditionList = view.findViewById(R.id.rv_condition_list);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();

            }
        });
        // For a model named "学历" the title reads "选择学历".
        mTvTitle.setText("选择" + filterModel.getName());
        mRvConditionList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // A 1 dp band in #f2f2f2 separates the rows.
        mRvConditionList.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 1), true));
        mAdapter = new ConditionListAdapter(mConditionList);
        mRvConditionList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection is stored first so the row shows as selected during the delay.
                mAdapter.setSelectedPos(position);
                // 延迟返回，让选中状态先显示出来; a later tap replaces the return still waiting,
                // so the screen is popped once
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // The position is read when the delayed task runs, so it reflects the
                        // latest tap. Each condition must be Serializable for this cast to work.
                        bundle.putSerializable("condition", (Serializable) mConditionList.get(mAdapter.getSelectedPos()));

                        // The result is set before pop() so that it goes out together with the
                        // return.
                        setFragmentResult(RESULT_OK, bundle);
                        pop();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A return still waiting when the screen goes (e.g. back pressed) is dropped with it.
        mHandler.removeCallbacksAndMessages(null);
    }
}
