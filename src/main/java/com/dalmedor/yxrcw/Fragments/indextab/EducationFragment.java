/*
 * Shows a paged single-column list of education items under a banner, fetched from the
 * article-list endpoint with its own fixed type value and the current keywords. onBindView sets up
 * the list, divider, adapter, scroll and refresh listeners and calls initData, which loads page 1
 * and replaces the items. Each pull-up runs loadMoreData, which adds the next page to the same
 * list. mStart, mNextPage, mParamsObj, datas and mKeywords are shared between the two loaders and
 * search. Each item is built from id, title, createTime, image and url, and a tap forwards the
 * item as JSON to the host listener.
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
import com.dalmedor.yxrcw.adapter.EducationListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.EducationModel;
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

public class EducationFragment extends BaseTopItemFragment {

    private static final String TAG = "EducationFragment";

    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();

    private RecyclerView mRvList;
    private NestedScrollParentView mNestedScroll;
    private SmartRefreshLayout mRefreshLayout;
    private com.dalmedor.yxrcw.adapter.EducationListAdapter mAdapter;
    private AppCompatImageView mIvBanner;
    private List<MultiItemEntity> datas;
    private JSONObject mParamsObj;
    /**
     * Current 1-based page. initData sets it to 1, and loadMoreData moves it forward, rolling it
     * back when a page fails.
     */
    private int mStart = 1;
    /**
     * Holds the last response's "nextPage"; loadMoreData treats 0 as the end, which is also what
     * getIntValue returns for a missing key.
     */
    private int mNextPage = 0;

    //搜索
    private Object mKeywords = "";

    @Override
    public Object setLayout() {
        return R.layout.fragment_education;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mIvBanner = view.findViewById(R.id.iv_banner);
        mRvList = view.findViewById(R.id.rv_list);
        mNestedScroll = view.findViewById(R.id.nested_scroll);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        // 设置grid
        GridLayoutManager layoutManager = new GridLayoutManager(getBaseActivity(), 1);
        mRvList.setLayoutManager(layoutManager);
        // Draws a 1dp divider between rows in the given colour.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 1.0), false));
        datas = new ArrayList<>();
        mAdapter = new EducationListAdapter(getBaseActivity(), datas);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position maps straight into datas, which is the list the adapter holds after
                // each setNewData.
                EducationModel model = (EducationModel) datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(model));
                // Without an attached listener the tap does nothing.
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                }
            }
        });
        mNestedScroll.setOnScrollingListener(new NestedScrollParentView.OnScrollingListener() {
            @Override
            public void onScrolling(int scrollY) {
                LoggerUtils.d(TAG, "滑动了" + scrollY);
                // Refresh is enabled only at scroll position 0, so pulling down anywhere else
                // scrolls the content instead.
                if (scrollY == 0) {
                    mRefreshLayout.setEnableRefresh(true);
                } else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                initData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        // The first page is requested immediately after binding.
        initData();
    }

    /**
     * Builds a new parameter object for page 1 and, on success, replaces datas and the banner;
     * pull-to-refresh and search also run it.
     */
    private void initData() {
        mStart = 1;
        mParamsObj = new JSONObject();
        mParamsObj.put("start", mStart + "");
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "jypx");
        // Carries the latest search term into the request, so a refresh keeps the current filter.
        mParamsObj.put("keywords", mKeywords);

        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Called before parsing, so the refresh header closes after 2000 ms whatever the
                // response code.
                mRefreshLayout.finishRefresh(2000, true);

                JSONObject resultObj = JSON.parseObject(result);
                String code = resultObj.getString("code");
                // Updated even when the code is not "200", and it decides whether the next
                // load-more is attempted.
                mNextPage = resultObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    JSONObject banner = dataObj.getJSONObject("banner");
                    String image = banner.getString("image");
                    Glide.with(getBaseActivity())
                            .load(image)
                            .apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner))
                            .into(mIvBanner);
                    JSONArray list = dataObj.getJSONArray("list");
                    // A new list on each refresh, so results from earlier pages or a previous
                    // search are dropped.
                    datas = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject object = list.getJSONObject(i);
                        String id2 = object.getString("id");
                        String title = object.getString("title");
                        String createTime = object.getString("createTime");
                        String image2 = object.getString("image");
                        String url = object.getString("url");
                        EducationModel model = new EducationModel();
                        model.setId(id2);
                        model.setTitle(title);
                        model.setCreateTime(createTime);
                        model.setImage(image2);
                        model.setUrl(url);
                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // A failed request leaves the current items on screen.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }

    /**
     * Requests the page after mStart and appends it; returns at once when the last response gave
     * no next page.
     */
    private void loadMoreData() {
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            // Logs how many items are shown when the end is reached.
            LoggerUtils.d(TAG, datas.size() + "");
            return;
        }
        // Example: with page 1 shown, this sends start "2"; a failure rolls mStart back to 1 so
        // the same page is retried.
        mStart++;

        // Reuses the object initData created, so initData must have run first; these puts
        // overwrite its four keys.
        mParamsObj.put("start", mStart + "");
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "jypx");
        mParamsObj.put("keywords", mKeywords);
        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Closes the footer after 2000 ms as successful and leaves more data enabled.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject resultObj = JSON.parseObject(result);
                String code = resultObj.getString("code");
                mNextPage = resultObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    JSONObject banner = dataObj.getJSONObject("banner");
                    String image = banner.getString("image");
                    Glide.with(getBaseActivity())
                            .load(image)
                            .apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner))
                            .into(mIvBanner);
                    JSONArray list = dataObj.getJSONArray("list");
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject object = list.getJSONObject(i);
                        String id2 = object.getString("id");
                        String title = object.getString("title");
                        String createTime = object.getString("createTime");
                        String image2 = object.getString("image");
                        String url = object.getString("url");
                        EducationModel model = new EducationModel();
                        model.setId(id2);
                        model.setTitle(title);
                        model.setCreateTime(createTime);
                        model.setImage(image2);
                        model.setUrl(url);
                        // Added to the list the adapter already holds, keeping earlier pages above
                        // the new ones.
                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    mStart -= 1;
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // The same rollback on network failure keeps the next pull on the page that was
                // missed.
                if (mStart > 1) {
                    mStart -= 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    /**
     * Stores the new term and reloads from page 1 through the refresh listener.
     */
    public void search(String keywords) {
        mKeywords = keywords;
        // Returns to the top first, so the refresh header is visible when the refresh starts.
        mNestedScroll.scrollTo(0, 0);
        mRefreshLayout.autoRefresh();
    }
}
