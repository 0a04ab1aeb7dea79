/*
 * Shows a selection screen titled from the "bt" argument and asks the server for filter data using
 * the stored token. The back icon pops the fragment. On a 200 response the callback walks
 * data.filterList and each filter's conditions array, filling the labels and item fields.
 */
package com.dalmedor.yxrcw.Fragments.release;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.Their.City_Aapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChoice extends YXFragment {
    private ListView mRvList;
    private ImageView mIvBack;

    private TextView mTvTitle;
    private ArrayList<MultiItemEntity> datas;
    private City_Aapter mAdapter;
    private Map<String, Object> item;
    private List<String>labels;
    private String xz;
    private String bt;

    @Override
    public Object setLayout() {
        return R.layout.fragment_my_choice;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mIvBack =rootView.findViewById(R.id.iv_back);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mRvList = rootView.findViewById(R.id.rv_condition_list);
        // getArguments() must be non-null, or the getString calls below throw.
        Bundle bundle=this.getArguments();
        xz = bundle.getString("xz");
        bt = bundle.getString("bt");
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mTvTitle.setText("选择"+bt);
        // The token may be null when none is stored; it is sent unchanged.
        String token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", null);
        JSONObject obj = new JSONObject();
        obj.put("token", token);

        RequestClass.postStoresTransferData(obj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject data;
                JSONObject json = JSON.parseObject(result);
                String code = json.getString("code");
                // Only code 200 is processed. Other codes and network failures leave the screen
                // showing just its title.
                if (code.equals("200")) {
                    data = json.getJSONObject("data");
                    JSONArray filterList = data.getJSONArray("filterList");

                    // labels is recreated for each filter and item for each condition. After the
                    // loops they hold only the last filter and condition, and each map carries one
                    // "head" entry.
                    for (int i = 0; i < filterList.size(); i++) {
                        JSONObject filter = filterList.getJSONObject(i);
                        JSONArray conditions = filter.getJSONArray("conditions");
                        labels = new ArrayList<>();
                        for (int j = 0; j < conditions.size(); j++) {
                            // Each conditions element is read as a string, so non-string elements
                            // arrive as their text form.
                            String head=conditions.getString(j);
                            item = new HashMap<>();
                            item.put("head",head);


                        }


                    }

                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

    }


}
