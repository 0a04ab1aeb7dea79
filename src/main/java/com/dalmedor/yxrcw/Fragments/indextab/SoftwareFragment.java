/*
 * Shows a paged list of software articles under a banner image, both fetched through
 * RequestClass.postArticleList. onBindView wires the views and listeners, then initData loads page
 * 1 and replaces the list, while loadMoreData appends the next page as long as the server's last
 * "nextPage" is nonzero. The two loaders share mStart, mNextPage, mParamsObj and mKeywords, so
 * initData must run before loadMoreData because only initData creates mParamsObj. search stores
 * new keywords and starts a pull-refresh, which leads back to initData. Pull-to-refresh is enabled
 * only while the nested scroll view is at its top.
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
import com.dalmedor.yxrcw.adapter.SoftWareListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.SoftWareModel;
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
 * @Describe 软件中心
 */
public class SoftwareFragment extends BaseTopItemFragment {
    private static final String TAG = "SoftwareFragment";
    private AppCompatImageView mIvBanner;
    private RecyclerView mRvList;
    private NestedScrollParentView mNestedScroll;
    private SmartRefreshLayout mRefreshLayout;
    private SoftWareListAdapter mAdapter;
    /**
     * This is the list the adapter shows after each setNewData, so a click position indexes
     * straight into it.
     */
    private List<MultiItemEntity> datas;
    /**
     * Both loaders use these options for the banner: every image form is cached on disk, and the
     * load animation is skipped.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    /**
     * Page number sent as "start", beginning at 1. initData resets it, each load-more raises it by
     * one, and a failed page rolls it back.
     */
    private int mStart = 1;
    /**
     * The last "nextPage" read from the server, where 0 means there is no further page. Because it
     * starts at 0, a load-more before the first response ends at once without a request.
     */
    private int mNextPage = 0;
    /**
     * The request body is reused across pages and is created only in initData.
     */
    private JSONObject mParamsObj;
    /**
     * The search term starts empty and goes with every page until search replaces it.
     */
    private Object mKeywords = "";

    @Override
    public Object setLayout() {
        return R.layout.fragment_software;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mIvBanner = rootView.findViewById(R.id.iv_banner);
        mRvList = rootView.findViewById(R.id.rv_list);
        mNestedScroll = rootView.findViewById(R.id.nested_scroll);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        // A grid with a single column acts as a vertical list.
        mRvList.setLayoutManager(new GridLayoutManager(getBaseActivity(), 1));
        // Draws a 1dp light-grey divider between rows.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 1), false));
        datas = new ArrayList<>();
        mAdapter = new SoftWareListAdapter(getBaseActivity(), datas);
        mRvList.setAdapter(mAdapter);

        // 列表item点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because both loaders add only SoftWareModel objects. The whole
                // model is sent as JSON under "data" for the detail screen.
                SoftWareModel model = (SoftWareModel) datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(model));
                // With no listener attached, a click does nothing.
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                }
            }
        });

        //nestedScroll滑动监听
        mNestedScroll.setOnScrollingListener(new NestedScrollParentView.OnScrollingListener() {
            @Override
            public void onScrolling(int scrollY) {
                LoggerUtils.d("SoftwareFragment", "滑动了" + scrollY);
                // Refresh is allowed only at the top, so a downward drag inside scrolled content
                // scrolls the view and does not start a refresh.
                if (scrollY == 0) {
                    //可以刷新操作
                    mRefreshLayout.setEnableRefresh(true);
                } else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }
        });

        //下拉刷新，上拉加载的监听方法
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

        // First load when the view is bound; it also builds the mParamsObj that loadMoreData later
        // reuses.
        initData();
    }

    private void initData() {
        // Resetting here makes a refresh start again from page 1, even after several load-mores.
        mStart = 1;
        mParamsObj = new JSONObject();
        mParamsObj.put("start", "" + mStart);
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "qggs");
        mParamsObj.put("keywords", mKeywords);

        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The refresh header is closed as a success after a 2000 ms delay, before the
                // reply is parsed, so this also happens when the code is not "200".
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject resultObject = JSON.parseObject(result);
                String code = resultObject.getString("code");
                // nextPage is read before the code is checked, so a non-200 reply still updates
                // the paging state.
                mNextPage = resultObject.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject dataObj = resultObject.getJSONObject("data");
                    JSONObject bannerObj = dataObj.getJSONObject("banner");
                    String image = bannerObj.getString("image");
                    Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner)).into(mIvBanner);

                    JSONArray listArray = dataObj.getJSONArray("list");
                    // A new list replaces all earlier pages; the field then points to it, so click
                    // positions match what the adapter shows.
                    datas = new ArrayList<>();
                    for (int i = 0; i < listArray.size(); i++) {
                        JSONObject obj = listArray.getJSONObject(i);
                        String plateId = obj.getString("id");
                        String plateTitle = obj.getString("title");
                        String createTime = obj.getString("createTime");
                        String plateImg = obj.getString("image");
                        String plateUrl = obj.getString("url");
                        SoftWareModel model = new SoftWareModel();
                        model.setId(plateId);
                        model.setTitle(plateTitle);
                        model.setCreateTime(createTime);
                        model.setImage(plateImg);
                        model.setUrl(plateUrl);
                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the header is closed; the list on screen stays as it was.
                mRefreshLayout.finishRefresh(2000, false);

            }
        });
    }


    private void loadMoreData() {
        // With no further page, the third argument marks "no more data" so the footer stops
        // offering load-more. For example, if the first reply carries nextPage 0, the first
        // pull-up ends here.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, "" + datas.size());
            return;
        }
        // For example, after initData mStart is 1, so the first load-more sends start "2".
        mStart++;
        mParamsObj.put("start", "" + mStart);
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "qggs");
        mParamsObj.put("keywords", mKeywords);

        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // "No more data" is not set here; the next pull-up checks the newly read mNextPage
                // instead.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject resultObject = JSON.parseObject(result);
                String code = resultObject.getString("code");
                mNextPage = resultObject.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject dataObj = resultObject.getJSONObject("data");
                    JSONObject bannerObj = dataObj.getJSONObject("banner");
                    String image = bannerObj.getString("image");
                    Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner)).into(mIvBanner);

                    JSONArray listArray = dataObj.getJSONArray("list");
                    for (int i = 0; i < listArray.size(); i++) {
                        JSONObject obj = listArray.getJSONObject(i);
                        String plateId = obj.getString("id");
                        String plateTitle = obj.getString("title");
                        String createTime = obj.getString("createTime");
                        String plateImg = obj.getString("image");
                        String plateUrl = obj.getString("url");
                        SoftWareModel model = new SoftWareModel();
                        model.setId(plateId);
                        model.setTitle(plateTitle);
                        model.setCreateTime(createTime);
                        model.setImage(plateImg);
                        model.setUrl(plateUrl);
                        // Rows are appended to the existing list, so earlier pages stay and
                        // positions continue in order.
                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    mStart--;
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The same rollback happens on a network failure, and it never goes below 1.
                if (mStart > 1) {
                    mStart--;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    public void search(String keywords) {
        mKeywords = keywords;
        // Scrolling to the top first re-enables refresh through the scroll listener; autoRefresh
        // then calls onRefresh, which runs initData with the new keywords from page 1.
        mNestedScroll.scrollTo(0, 0);
        mRefreshLayout.autoRefresh();
    }
}
