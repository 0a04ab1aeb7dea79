/*
 * Shows the user's published news articles in a pull-to-refresh list, fetched ten at a time from
 * postReleaseArticle with type "yxxw" and the saved token. onBindView wires the views, adapter and
 * listeners, then calls initData for page 1. loadMoreData appends further pages while the server's
 * last nextPage is nonzero. The field datas is the list the adapter shows, and the item-click,
 * select-all and delete handlers all read it. setEditable shows the select/delete bar and switches
 * item taps from opening an article to toggling its selection.
 */
package com.dalmedor.yxrcw.tabdome.fag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.NewsListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.NewsModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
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

public class MyNewsFragment extends BaseTopItemFragment {

    private static final String TAG = "MyNewsFragment";
    /**
     * Single-column list of NewsModel rows; every entry in datas is cast to NewsModel by the
     * handlers below.
     */
    private RecyclerView mRvList;
    private List<MultiItemEntity> datas;
    private String title;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Read once in onBindView, so a token saved later does not reach requests sent by this
     * instance.
     */
    private String token = "";
    /**
     * 1-based page number of the last page that loaded; loadMoreData raises it before requesting
     * and lowers it again when the request fails.
     */
    private int mStart = 1;
    /**
     * Last nextPage value from the server; 0, the value before any reply, makes load-more stop
     * without sending a request.
     */
    private int mNextPage = 0;
    private NewsListAdapter mAdapter;
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;
    /**
     * Comma-joined article ids sent to the delete request, rebuilt on each delete press.
     */
    private String commentIds = "";
    private boolean mAllSelected = false;
    private ImageView iv_generations;
    private TextView tv_delete;
    private TextView txt;

    @Override
    public Object setLayout() {
        return R.layout.fragment_layout_b;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mLlBottomBar = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = (TextView) rootView.findViewById(R.id.btn_select_all);
        //全选
        iv_generations = (ImageView) rootView.findViewById(R.id.iv_generations);
        tv_delete = (TextView) rootView.findViewById(R.id.tv_delete);

        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRvList = (RecyclerView) rootView.findViewById(R.id.rv_list);

        // A span count of 1 lays the items out as a plain vertical list.
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // The colour has alpha 00, so the 10 dp gap between rows is fully transparent.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getContext(), 10), true));

        datas = new ArrayList<>();
        mAdapter = new NewsListAdapter(getContext(), datas);
        // Starts out of edit mode, so taps open articles until the parent turns editing on.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //判断当前事件是否可以被点击
                if (mAdapter.isEditable()) {
                    //如果可以被点击，那么判断当前Model的状态是true还是fales
                    ((NewsModel) datas.get(position)).setSelected(!((NewsModel) datas.get(position)).isSelected());
                    // Rebinds the whole list so the flipped check state of that row is drawn.
                    mAdapter.setNewData(datas);
                } else {
                    // Outside edit mode a tap opens NewsFragment, passing the article id as a
                    // string under the key "data".
                    NewsModel newsModel = (NewsModel) datas.get(position);
                    NewsFragment newsFragment = new NewsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", newsModel.getId().toString());
                    newsFragment.setArguments(bundle);
                    //用于落地fragment的加载
                    getBaseActivity().start(newsFragment);
                }


            }
        });

        //获取到token将它 进行保存
        token = SharedPrefrenceUtils.getString(getContext(), "token", null);
        //全选的点击事件
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAllSelected alternates on each press: the first press selects every loaded item,
                // the next clears them all.
                if (!mAllSelected) {
                    mBtnSelectAll.setText("全不选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((NewsModel) datas.get(i)).setSelected(true);
                    }
                    commentIds = "";
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected = true;
                } else {
                    mBtnSelectAll.setText("全选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((NewsModel) datas.get(i)).setSelected(false);
                        commentIds = ((NewsModel) datas.get(i)).getId()+","+commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected = false;
                }
                // Selection covers only the items loaded so far; pages loaded later arrive
                // unselected.
                mAdapter.setNewData(datas);
            }
        });
        //删除的点击事件
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so ids from an earlier press or from select-all are not sent
                // again.
                commentIds="";
                // Collects the unselected items; on a 200 reply it becomes the new list, so the
                // deleted rows vanish without reloading.
                List list = new ArrayList();
                for (int i = 0; i < datas.size(); i++) {
                    NewsModel newsModel = (NewsModel) datas.get(i);
                    if (newsModel.isSelected()) {
                        // Each id gets a trailing comma, e.g. selected ids 5 and 9 give "5,9,",
                        // which the trim below turns into "5,9".
                        commentIds += newsModel.getId()+",";
                    } else {
                        list.add(newsModel);
                    }
                }
                //截取多余的逗号
                if (commentIds.endsWith(",")){
                    commentIds = commentIds.substring(0,commentIds.lastIndexOf(","));
                }
                // With nothing selected no request is sent.
                if(TextUtils.isEmpty(commentIds)){
                    Toast.makeText(getBaseActivity(), "请选择需要删除的选项！", Toast.LENGTH_SHORT).show();
                    return;
                }
                /**
                 * 调用删除的方法
                 * */
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("token", token);
                jsonObj.put("ids", commentIds);
                String mInfoJson = jsonObj.toJSONString();
                // The anonymous callback reads the remaining items through this final local.
                final List finalList = list;
                RequestClass.postDeleteArticleById(mInfoJson, new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = JSON.parseObject(result);
                        String code = object.getString("code");
                        String message = object.getString("message");
                        if (code.equals("200")) {
                            // Reassigns datas so later clicks, select-all and deletes work on the
                            // trimmed list; on any other code or on failure the list and its
                            // selection stay as they were.
                            datas = finalList;
                            mAdapter.setNewData(finalList);
                            Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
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
        initData();
    }

    /**
     * Appends the next page to datas, driven by the SmartRefreshLayout load-more gesture.
     */
    private void loadMoreData() {
        if (mNextPage == 0) {
            // Ends the load-more spinner after a 2000 ms delay and marks that there is no more
            // data, without any request.
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
            return;
        }
        // Incremented before the request, so the request asks for the page after the last one
        // loaded; e.g. after page 1 this sends "2".
        mStart++;
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", token);
        jsonObj.put("type", "yxxw");
        jsonObj.put("start", mStart + "");
        jsonObj.put("pageSize", 10);
        String mInfoJson = jsonObj.toJSONString();
        RequestClass.postReleaseArticle(mInfoJson, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Reports success and "more data" to the layout whatever the code turns out to be.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject object = JSON.parseObject(result);
                String code = object.getString("code");
                String message = object.getString("message");
                // Read before the code check, so even an error reply updates nextPage; a missing
                // field reads as 0 and stops further loading.
                mNextPage = object.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONArray array = object.getJSONArray("articleList");
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);//获取到数组index对应的Json对象
                        String id = jsonObject.getString("id");
                        String image = jsonObject.getString("image");
                        String title = jsonObject.getString("title");
                        String desc = jsonObject.getString("desc");
                        String createTime = jsonObject.getString("createTime");
                        NewsModel newsModel = new NewsModel();
                        newsModel.setId(id);
                        newsModel.setImage(image);
                        newsModel.setTitle(title);
                        newsModel.setDesc(desc);
                        newsModel.setCreateTime(createTime);
                        // Appended to the same list the adapter already holds, after the items
                        // already shown.
                        datas.add(newsModel);
                    }
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    // A non-200 reply added no page, so it steps back as onFailure does.
                    mStart = mStart - 1;
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Steps back so a retry asks for the same page, e.g. a failed page 3 leaves mStart
                // at 2 and the next load-more requests 3 again.
                if (mStart > 1) {
                    mStart = mStart - 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    /**
     * Reloads page 1 and, on a 200 reply, replaces the whole list; runs on first bind and on every
     * pull-to-refresh.
     */
    private void initData() {
        // A refresh always starts again from page 1.
        // The page number goes back to 1 only when that first page replaces the list.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("token", token);
        jsonObj.put("type", "yxxw");
        jsonObj.put("start", "1");
        jsonObj.put("pageSize", 10);
        String mInfoJson = jsonObj.toJSONString();

        RequestClass.postReleaseArticle(mInfoJson, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Ends the refresh animation after a 2000 ms delay, marked successful even when
                // the code is not 200.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject object = JSON.parseObject(result);
                String code = object.getString("code");
                String message = object.getString("message");
                // Updated from every reply, so a refresh can let load-more resume or stop it.
                mNextPage = object.getIntValue("nextPage");
                if (code.equals("200")) {
                    // A new list drops the earlier pages and every selection flag; with a non-200
                    // reply the old list and page number stay.
                    datas = new ArrayList<>();
                    mStart = 1;
                    JSONArray array = object.getJSONArray("articleList");
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);//获取到数组index对应的Json对象
                        String id = jsonObject.getString("id");
                        String image = jsonObject.getString("image");
                        String title = jsonObject.getString("title");
                        String desc = jsonObject.getString("desc");
                        String createTime = jsonObject.getString("createTime");
                        NewsModel newsModel = new NewsModel();
                        newsModel.setId(id);
                        newsModel.setImage(image);
                        newsModel.setTitle(title);
                        newsModel.setDesc(desc);
                        newsModel.setCreateTime(createTime);
                        datas.add(newsModel);
                    }
                    mAdapter.setNewData(datas);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // On network failure the current list and mStart are left untouched.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });

    }

    /**
     * Called from MyPublishFragment's editor button; the bottom bar holds the select-all and
     * delete controls.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            mLlBottomBar.setVisibility(View.VISIBLE);
        } else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        // The adapter's flag is the one the item-click listener checks to choose between selecting
        // and opening.
        mAdapter.setEditable(editable);
    }

    /**
     * Reads the adapter's flag, which matches the bar's visibility as long as editing is only
     * changed through setEditable.
     */
    public boolean isEditable() {
        return mAdapter.isEditable();
    }
}
