/*
 * Lists the user's paid items. On view binding it posts a first-page request with the stored token
 * and turns each entry of data.list into a PayModel. Each PayModel is appended to mPaidItems, the
 * same list the adapter renders. Tapping a row serializes that PayModel to JSON and starts
 * ProfessionalFragment with it under the "data" argument, and the back arrow pops this fragment.
 * Only a "200" code fills the list and "500" shows the server message; other codes and network
 * failures leave the screen as it was.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.Their.CrossoverAapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.PayModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class Pay_Fragment extends YXFragment {
    private RecyclerView mRvList;
    private Context mContext;
    private static final String TAG = "Pay_Fragment";
    private ImageView mReturn;
    /**
     * Shared by the adapter and the response callback: entries are only appended, and nothing in
     * this class clears the list, so each successful response adds to what is already shown.
     */
    private List<MultiItemEntity> mPaidItems = new ArrayList<>();
    private CrossoverAapter mAdapter;
    /**
     * Read from shared preferences in onBindView before the request is built; when no token is
     * stored it stays null and is sent as null.
     */
    private String token = null;

    @Override
    public Object setLayout() {
        return R.layout.fragment_pay;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mRvList = rootView.findViewById(R.id.rv_list);
        mContext = rootView.getContext();
        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // The adapter is created over the still-empty list, so the screen shows no rows until
        // onSuccess appends items.
        mAdapter = new CrossoverAapter(getBaseActivity(), mPaidItems);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // This cast holds because onSuccess is the only place that adds to mPaidItems, and
                // it adds only PayModel instances.
                PayModel model = (PayModel) mPaidItems.get(position);
                ProfessionalFragment professionalFragment = new ProfessionalFragment();
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(model));
                professionalFragment.setArguments(bundle);
                getBaseActivity().start(professionalFragment);
            }
        });
        // Must be read before the request body below is built, because the body copies this value.
        token = SharedPrefrenceUtils.getString(mContext, "token", null);

        mReturn = rootView.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });


        // Spaces rows with a #edf0f5 divider 20 dp high, converted to pixels for the current
        // screen density.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#edf0f5"), DimenUtil.dp2px(getBaseActivity(), 20), false));

        // Only the first page (start 1, 10 items) is requested; nothing here loads further pages.
        JSONObject object = new JSONObject();
        object.put("start", 1);
        object.put("token", token);
        object.put("pageSize", 10);
        RequestClass.postPay(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                LoggerUtils.d(TAG, json);
                JSONObject object = JSON.parseObject(json);
                // Comparing against the literal with "200".equals(code) keeps a missing code from
                // throwing; it simply matches neither branch.
                final String code = object.getString("code");
                final String message = object.getString("message");
                if ("200".equals(code)) {
                    JSONObject jsonObject = object.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    PayModel paidItem;
                    // Each list entry becomes one PayModel. Experience, time and education get
                    // Chinese labels ("work experience:", "time:", "education:"), so
                    // enterpriseYear "3" is stored as "工作经验：3". Sex, name and positionType are
                    // stored unchanged.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String id = jsonObject1.getString("jobsId");
                        String sex = jsonObject1.getString("sex");
                        String time = jsonObject1.getString("applicationtime");
                        String experience = jsonObject1.getString("enterpriseYear");
                        String name = jsonObject1.getString("name");
                        String positionType = jsonObject1.getString("positionType");
                        String education = jsonObject1.getString("education");
                        paidItem = new PayModel();
                        paidItem.setId(id);
                        paidItem.setPbh(positionType);
                        paidItem.setPcz("工作经验：" + experience);
                        paidItem.setPdz("时间：" + time);
                        paidItem.setPjg(sex);
                        paidItem.setPxl("学历：" + education);
                        paidItem.setPlx(name);
                        mPaidItems.add(paidItem);
                    }
                    // mPaidItems is the same list the adapter was built with, and this call
                    // refreshes the display.
                    mAdapter.setNewData(mPaidItems);
                } else if ("500".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });

    }
}
