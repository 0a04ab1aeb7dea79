/*
 * Filter screen. It wires the return button to pop(), then immediately posts the stored token to
 * postOptions. When the reply's code is "200", it walks data.filterList.conditions and builds an
 * Options_Model from each condition's id and name. A failed request leaves the screen unchanged.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.model.Options_Model;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选
 */
public class Options_Fragment extends YXFragment {
    private Context mContext;

    private RecyclerView mRvList;
    private List<MultiItemEntity> datas;

    private ImageView mReturn;
    private String token = null;

    @Override
    public Object setLayout() {
        return R.layout.fragment_options;
    }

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

        // Unlike the other screens, the default here is null rather than an empty string when no
        // token is stored.
        token = SharedPrefrenceUtils.getString(mContext, "token", null);

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token",token);

        RequestClass.postOptions(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = JSON.parseObject(data);
                String code = jsonObject.getString("code");

                // Only code "200" is parsed. The nested path data → filterList → conditions must
                // be present for the loop below to run.
                if(code.equals("200")){

                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    JSONObject filterList = dataObject.getJSONObject("filterList");

                    JSONArray conditions = filterList.getJSONArray("conditions");

                    datas = new ArrayList<>();

                    // One Options_Model per condition, built in the array's order.
                    for (int i = 0; i < conditions.size(); i++) {
                        JSONObject conditionsObj = conditions.getJSONObject(i);

                        String mid = conditionsObj.getString("id");
                        String conditionName = conditionsObj.getString("name");

                        Options_Model option = new Options_Model();
                        // The condition's own id is stored as mid, and its name goes into name.
                        // The id, key and mName fields are set to empty strings.
                        option.setId("");
                        option.setMid(mid);
                        option.setKey("");
                        option.setmName("");
                        option.setName(conditionName);
                    }


                }

            }

            @Override
            public void onFailure(Exception e) {

            }
        });



    }
}
