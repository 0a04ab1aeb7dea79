/*
 * Lists job applications in a RecyclerView with a gap drawn between rows. onBindView fills the
 * list with a single locally built Apply_Model whose fields hold fixed texts and six labels "1" to
 * "6", then gives that list to Apply_Aapter. No request is made. The back icon pops the screen.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.Their.Apply_Aapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.Apply_Model;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

// 1、继承 YXFragment
public class Apply_Fragment extends YXFragment {

    private Context mContext;
    private ImageView mReturn;
    private Apply_Aapter mAdapter;
    private RecyclerView mRvList;
    private LinearLayout ll_parent;
    private TextView mlx;
    /**
     * Apply_Model can be added here only because it is a MultiItemEntity. The adapter receives
     * this same list instance, so later changes to it need the adapter to be notified.
     */
    private List<MultiItemEntity> mApplications = new ArrayList<>();
    // 2、返回资源布局文件
    @Override
    public Object setLayout() {
        return R.layout.fragment_apply;
    }

    // 3、绑定控件与事件
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mContext = view.getContext();
        mRvList = view.findViewById(R.id.rv_list);
        mReturn = view.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        // Each row is separated by a 20 dp band in #edf0f5; the dp value is turned into pixels for
        // the current screen.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#edf0f5"), DimenUtil.dp2px(getBaseActivity(), 20),false));
        List<String> labels = new ArrayList<>();
            labels.add("1");
            labels.add("2");
            labels.add("3");
            labels.add("4");
            labels.add("5");
            labels.add("6");
        // The one sample row: name, salary, time and company are fixed texts, and city, street,
        // experience and education are "1" to "4".
        Apply_Model sample = new Apply_Model();
        sample.setJobName("名字");
        sample.setSalary("月薪");
        sample.setCreateTime("时间");
        sample.setCompanyName("公司名字");
        sample.setLabels(labels);
        sample.setCity("1");
        sample.setStreet("2");
        sample.setExperience("3");
        sample.setEducational("4");
        mApplications.add(sample);
        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // The adapter takes the base activity as its context and this list as its data.
        mAdapter = new Apply_Aapter(getBaseActivity(),mApplications);
        mRvList.setAdapter(mAdapter);
    }
}
