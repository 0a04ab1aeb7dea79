/*
 * Paged help-article list with pull-to-refresh and load-more. initData asks for page 1 and, on a
 * "200" reply, replaces the list. loadMoreData asks for the page after mStart and appends it. Both
 * parse the same reply shape into Help_Model rows. mStart (the page last asked for) and mNextPage
 * (copied from each reply's nextPage) are shared by the two requests, and a zero nextPage stops
 * further paging. Tapping a row opens ArticleDetailFragment with that row as JSON.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.Their.Help_Aapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.model.Help_Model;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

// 1、继承 YXFragment
public class Help_center_Fragment extends YXFragment {

    private static final String TAG = Help_center_Fragment.class.getSimpleName();
    private Context mContext;
    private ImageView mReturn;
    private String token = null;
    private RecyclerView mRvList;
    private SmartRefreshLayout mRefreshLayout;
    private List<MultiItemEntity> mHelpItems = new ArrayList<>();
    private Help_Aapter mAdapter;
    /**
     * The page last requested, starting at 1. Load-more raises it before each request and takes it
     * back when the request fails or the reply is not "200".
     */
    private int mStart = 1;
    /**
     * Overwritten by every reply. fastjson's getIntValue gives 0 for a missing nextPage, and 0
     * means no further pages.
     */
    private int mNextPage = 0;
    // 2、返回资源布局文件
    @Override
    public Object setLayout() {
        return R.layout.fragment_help_center;
    }

    // 3、绑定控件与事件
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mContext = view.getContext();
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvList = view.findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
         mAdapter = new Help_Aapter(getBaseActivity(),mHelpItems);
        mRvList.setAdapter(mAdapter);
        //点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because only Help_Model items are ever added to the list.
                Help_Model item = (Help_Model) mHelpItems.get(position);
                ArticleDetailFragment fragment = new ArticleDetailFragment();

                Bundle bundle = new Bundle();
                // The whole item goes to the detail screen as a JSON string under "data".
                bundle.putString("data", JSON.toJSONString(item));
                fragment.setArguments(bundle);
                getBaseActivity().start(fragment);
            }
        });
        mReturn = view.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        // Defaults to "", so a missing token is sent as an empty string.
        token = SharedPrefrenceUtils.getString(mContext, "token", "");

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        // First load at bind time, without the pull gesture.
        initData();

    }

    private void loadMoreData() {
        // With no next page the footer is finished after a 2000 ms delay, as a success with no
        // more data, and no request is sent.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, "" + mHelpItems.size());
            return;
        }
        // Raised before the request: after page 1, mStart becomes 2 and "start" is sent as "2".
        mStart++;
        JSONObject params = new JSONObject();
        params.put("token", token);
        params.put("start", mStart + "");
        params.put("pageSize", 10);
        RequestClass.postHelp_center(params.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The footer is finished before the reply is parsed, with more data still allowed.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                // Read before the code check, so even a "500" reply updates the next-page state.
                mNextPage = jsonObject.getIntValue("nextPage");
                if ("200".equals(code)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject itemJSON = list.getJSONObject(i);
                        String helpId = itemJSON.getString("id");
                        String createTime = itemJSON.getString("createTime");
                        String title = itemJSON.getString("title");
                        String url = itemJSON.getString("url");
                        Help_Model item = new Help_Model();
                        item.setId(helpId);
                        item.setJobName(title);
                        item.setSJ(createTime);
                        item.setUrl(url);
                        // New rows are appended to the list already shown.
                        mHelpItems.add(item);
                    }
                    // The adapter is given the same list instance again, which redraws it with the
                    // appended rows.
                    mAdapter.setNewData(mHelpItems);
                } else if ("500".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                // Any reply but 200 added no page, so it is rolled back as a failure is.
                if (!"200".equals(code) && mStart > 1) {
                    mStart -= 1;
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The guard keeps mStart at 1 or above.
                if (mStart > 1) {
                    mStart -= 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    /**
     * Restarts from page 1. Only a 200 reply replaces the list and sets the page number back to 1.
     */
    private void initData() {
        JSONObject params = new JSONObject();
        params.put("token", token);
        // Always page 1, whatever mStart holds.
        params.put("start", 1 + "");
        params.put("pageSize", 10);
        RequestClass.postHelp_center(params.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                // As in load-more, this is set before the code check, so a non-200 reply still
                // updates it.
                mNextPage = jsonObject.getIntValue("nextPage");
                if ("200".equals(code)) {
                    // A fresh list, so a refresh does not stack page 1 onto the rows already
                    // loaded. On any other code the old list and mStart stay as they were.
                    mHelpItems = new ArrayList<>();
                    mStart = 1;
                    JSONObject data = jsonObject.getJSONObject("data");

                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject itemJSON = list.getJSONObject(i);
                        String helpId = itemJSON.getString("id");
                        String createTime = itemJSON.getString("createTime");
                        String title = itemJSON.getString("title");
                        String url = itemJSON.getString("url");
                        Help_Model item = new Help_Model();
                        item.setId(helpId);
                        item.setJobName(title);
                        item.setSJ(createTime);
                        item.setUrl(url);
                        mHelpItems.add(item);
                    }
                    // setNewData points the adapter at the new list. The item click handler also
                    // reads mHelpItems, so both stay on the same list.
                    mAdapter.setNewData(mHelpItems);
                } else if ("500".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // A failed refresh keeps the rows already shown.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }
}
