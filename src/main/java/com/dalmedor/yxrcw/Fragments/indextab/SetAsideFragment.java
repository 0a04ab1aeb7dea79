/*
 * Shows a searchable, paginated two-column grid of local listings, each with title, price, city,
 * image and phone, under a banner, loaded from the article-list request with type "jxmj".
 * onBindView wires the views and listeners and then calls initData, which resets paging to page 1
 * and replaces the grid contents. The load-more gesture calls loadMoreData, which reuses
 * initData's parameter object, moves to the next page and appends items. Both loaders share the
 * paging state mStart and mNextPage and the datas list the adapter displays. search sets a keyword
 * and starts a refresh, and tapping an item passes its serialized model to the host.
 */
package com.dalmedor.yxrcw.Fragments.indextab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.SetAsideAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.SetAsideModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.widget.NestedScrollParentView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 家乡民间
 */
public class SetAsideFragment extends BaseTopItemFragment {

    private static final String TAG = "SetAsideFragment";

    /**
     * Shared by both loaders. centerCrop and the banner placeholder are chained onto it at each
     * load, images are cached on disk in source and transformed form, and the fade-in animation is
     * skipped.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    private AppCompatImageView mIvBanner;

    private RecyclerView mRvList;

    private SetAsideAdapter mAdapter;

    /**
     * Items backing the adapter. initData replaces this list on success, and loadMoreData appends
     * to the one most recently given to setNewData.
     */
    private List<MultiItemEntity> datas;

    private NestedScrollParentView mNestedScroll;

    // 刷新控件
    private SmartRefreshLayout mRefreshLayout;
    // 起始开始
    private int mStart = 1;

    /**
     * nextPage from the latest reply. When it is 0, or the key is absent, loadMoreData ends
     * without a request.
     */
    private int mNextPage = 0;

    // 搜索关键字
    private String mKeywords = "";

    // 请求参数
    private JSONObject mParamsObj;

    @Override
    public Object setLayout() {
        return R.layout.fragment_set_aside;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

        mIvBanner = view.findViewById(R.id.iv_banner);

        mRvList = view.findViewById(R.id.rv_list);
        mNestedScroll = view.findViewById(R.id.nested_scroll);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        // A span count of 2 lays the items out as a two-column grid of cards.
        mRvList.setLayoutManager(new GridLayoutManager(getBaseActivity(), 2));
        // Adds 10 dp gaps between items in a colour with alpha 00, so the gaps show whatever is
        // behind them.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 10), true));

        datas = new ArrayList<>();

        mAdapter = new SetAsideAdapter(getBaseActivity(), datas);

        mRvList.setAdapter(mAdapter);

        // 设置单击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every entry in datas is a SetAsideModel built by the loaders, so the cast
                // succeeds. The adapter position indexes this same list.
                SetAsideModel dataRow = (SetAsideModel)datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(dataRow));
                // With no host listener attached the tap does nothing. Otherwise the item goes to
                // the host as JSON under "data" with the ARTICLE_DETAIL action.
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                }
            }
        });

        // 滑动事件
        mNestedScroll.setOnScrollingListener(new NestedScrollParentView.OnScrollingListener() {
            @Override
            public void onScrolling(int scrollY) {
                LoggerUtils.d(TAG, "滑动了" + scrollY );
                // Refresh is enabled only at scroll offset 0, so pulling down elsewhere scrolls
                // the content instead of starting a refresh.
                if (scrollY == 0) {
                    mRefreshLayout.setEnableRefresh(true);
                } else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 刷新数据
                initData();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        // Fetches page 1 right after binding. This also creates mParamsObj, which loadMoreData
        // relies on.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Resets to page 1 with a fresh parameter object. After loading pages 1 and 2, for
        // instance, a refresh sends start "1".
        mStart = 1;
        mParamsObj = new JSONObject();
        mParamsObj.put("start", ""+mStart);
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "jxmj");
        mParamsObj.put("keywords", mKeywords);
        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Logs the raw response body before it is parsed.
                LoggerUtils.d(TAG, result);
                // Stops the refresh indicator after 2000 ms, marked successful, even when the
                // reply code is not 200.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject response = JSON.parseObject(result);
                String code = response.getString("code");
                // Updated ahead of the code check, so a non-200 reply still changes whether
                // load-more will send a request.
                mNextPage = response.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject responseData = response.getJSONObject("data");
                    JSONObject banner = responseData.getJSONObject("banner");
                    String bannerImage = banner.getString("image");

                    Glide.with(SetAsideFragment.this.getBaseActivity())
                            .load(bannerImage)
                            .apply(IMAGE_OPTIONS
                                    .centerCrop()
                                    .placeholder(R.drawable.index_banner))
                            .into(mIvBanner);


                    // 获取数据
                    datas = new ArrayList<>();

                    // Items go into the list that was freshly created just above, so a refresh
                    // drops earlier pages.
                    JSONArray list = responseData.getJSONArray("list");

                    for (int i = 0; i < list.size(); i ++) {

                        JSONObject dataRow = list.getJSONObject(i);
                        String articleId = dataRow.getString("id");
                        String title = dataRow.getString("title");
                        String price = dataRow.getString("price");
                        String city = dataRow.getString("city");
                        String image = dataRow.getString("image");
                        // The response key "tel" is stored as the model's phone.
                        String phone = dataRow.getString("tel");

                        SetAsideModel model = new SetAsideModel();
                        model.setId(articleId);
                        model.setTitle(title);
                        model.setPrice(price);
                        model.setCity(city);
                        model.setImage(image);
                        model.setPhone(phone);
                        datas.add(model);
                    }

                    // 设置数据
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // A failed refresh leaves the displayed items and the paging state unchanged.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });

    }

    private void loadMoreData() {
        // The last page is already loaded, so the load-more is finished as successful with no more
        // data, which stops further load-more prompts.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
            return;
        }

        // The page number rises before the request, and the callbacks lower it again on failure.
        // For example, "3" is sent, it fails, mStart returns to 2, and a retry sends "3" again.
        mStart = mStart + 1;

        // Overwrites start on the object built by initData, keeping the type and resending the
        // current keyword.
        mParamsObj.put("start", ""+mStart);
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "jxmj");
        mParamsObj.put("keywords", mKeywords);
        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {

                // Finishes without flagging the end. The footer learns there is no more data on
                // the following attempt, once mNextPage is 0.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject response = JSON.parseObject(result);
                String code = response.getString("code");
                // Taken from every reply, including non-200 ones.
                mNextPage = response.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject responseData = response.getJSONObject("data");

                    JSONObject banner = responseData.getJSONObject("banner");
                    // Each page response reloads the banner, not just the first one.
                    String bannerImage = banner.getString("image");

                    Glide.with(SetAsideFragment.this.getBaseActivity())
                            .load(bannerImage)
                            .apply(IMAGE_OPTIONS
                                    .centerCrop()
                                    .placeholder(R.drawable.index_banner))
                            .into(mIvBanner);


                    JSONArray list = responseData.getJSONArray("list");

                    // 获取数据
                    for (int i = 0; i < list.size(); i ++) {
                        JSONObject dataRow = list.getJSONObject(i);
                        String articleId = dataRow.getString("id");
                        String title = dataRow.getString("title");
                        String price = dataRow.getString("price");
                        String city = dataRow.getString("city");
                        String image = dataRow.getString("image");
                        String phone = dataRow.getString("tel");

                        SetAsideModel model = new SetAsideModel();
                        model.setId(articleId);
                        model.setTitle(title);
                        model.setPrice(price);
                        model.setCity(city);
                        model.setImage(image);
                        model.setPhone(phone);
                        // Items are appended to the existing list, which is then passed back to
                        // the adapter so every loaded page stays visible.
                        datas.add(model);
                    }

                    // 设置数据
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    // A non-200 reply rolls the page back, with page 1 as the floor.
                    mStart = mStart - 1;
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Same rollback as for a non-200 reply, so a later load-more retries the page that
                // failed.
                if (mStart > 1) {
                    mStart = mStart - 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    /**
     * Sets the keyword before autoRefresh so that initData, run by the refresh listener, sends it.
     * The nested view is scrolled back to its top before the refresh starts.
     */
    public void search(String keywords) {
        mKeywords = keywords;
        mNestedScroll.scrollTo(0, 0);
        mRefreshLayout.autoRefresh();
    }

}
