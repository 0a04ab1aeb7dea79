/*
 * Shows a searchable, paginated list of news articles under a banner image, loaded from the
 * article-list request with type "yxxw". onBindView wires the views and listeners and then calls
 * initData, which resets paging to page 1 and replaces the list. The load-more gesture calls
 * loadMoreData, which reuses the request object that initData built, moves to the next page and
 * appends rows. Both loaders update the shared paging state (mStart, mNextPage) and the datas list
 * the adapter shows. search stores a keyword and starts a refresh, so the next initData request
 * carries it, and tapping a row passes the serialized article to the host.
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
import com.dalmedor.yxrcw.adapter.NewsListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.NewsModel;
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

public class NewsFragment extends BaseTopItemFragment {

    private static final String TAG = "NewsFragment";

    /**
     * Shared by both loaders. Each load chains centerCrop and the banner placeholder onto it
     * before it is applied, caches source and transformed images on disk, and skips the fade-in
     * animation.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    private AppCompatImageView mIvBanner;


    private RecyclerView mRvList;

    private NewsListAdapter mAdapter;

    /**
     * Rows shown by the adapter. initData swaps in a fresh list, and loadMoreData appends to
     * whichever list was last passed to setNewData.
     */
    private List<MultiItemEntity> datas;

    private NestedScrollParentView mNestedScroll;

    // 刷新控件
    private SmartRefreshLayout mRefreshLayout;
    // 起始开始
    private int mStart = 1;

    /**
     * nextPage value from the latest response. A value of 0, which is also what a missing key
     * reads as, makes loadMoreData stop without sending a request.
     */
    private int mNextPage = 0;

    // 搜索关键字
    private String mKeywords = "";

    // 请求参数
    private JSONObject mParamsObj;

    @Override
    public Object setLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

        mIvBanner = view.findViewById(R.id.iv_banner);


        mRvList = view.findViewById(R.id.rv_list);
        mNestedScroll = view.findViewById(R.id.nested_scroll);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        // A span count of 1 makes the grid lay out as a single-column list.
        mRvList.setLayoutManager(new GridLayoutManager(getBaseActivity(), 1));
        // Adds 10 dp of spacing between rows in a colour whose alpha byte is 00, so the gap is
        // transparent.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 10), true));

        datas = new ArrayList<>();

        mAdapter = new NewsListAdapter(getBaseActivity(), datas);

        mRvList.setAdapter(mAdapter);

        // 设置单击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because both loaders put only NewsModel objects into datas. The
                // position indexes datas directly, so datas must stay the list the adapter is
                // showing.
                NewsModel dataRow = (NewsModel)datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(dataRow));
                // With no host listener the tap is ignored. Otherwise the host receives the
                // ARTICLE_DETAIL action with the row as a JSON string under the key "data".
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
                // Pull-to-refresh is allowed only while the nested scroll sits at its top, so a
                // downward drag in the middle of the content scrolls instead of refreshing.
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

        // Loads the first page as soon as the views are bound. This also creates mParamsObj, which
        // loadMoreData later reuses.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Resets to page 1 and builds a new parameter object, so a refresh or search always starts
        // from the first page. For example, after pages 1 to 3 are loaded, the next refresh asks
        // for start "1" again.
        mStart = 1;
        mParamsObj = new JSONObject();
        mParamsObj.put("start", ""+mStart);
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "yxxw");
        mParamsObj.put("keywords", mKeywords);
        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {

                // Ends the refresh animation after a 2000 ms delay, reported as success, whatever
                // code the response carries.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject response = JSON.parseObject(result);
                String code = response.getString("code");
                // Read before the code check, so even a non-200 reply updates whether more pages
                // are available.
                mNextPage = response.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject responseData = response.getJSONObject("data");
                    JSONObject banner = responseData.getJSONObject("banner");
                    String bannerImage = banner.getString("image");

                    Glide.with(NewsFragment.this.getBaseActivity())
                            .load(bannerImage)
                            .apply(IMAGE_OPTIONS
                                    .centerCrop()
                                    .placeholder(R.drawable.index_banner))
                            .into(mIvBanner);


                    JSONArray list = responseData.getJSONArray("list");

                    // 获取数据
                    datas = new ArrayList<>();
                    for (int i = 0; i < list.size(); i ++) {
                        JSONObject dataRow = list.getJSONObject(i);
                        String articleId = dataRow.getString("id");
                        String image = dataRow.getString("image");
                        String title = dataRow.getString("title");
                        String desc = dataRow.getString("desc");
                        String createTime = dataRow.getString("createTime");
                        String url = dataRow.getString("url");

                        NewsModel model = new NewsModel();
                        model.setId(articleId);
                        model.setImage(image);
                        model.setTitle(title);
                        model.setDesc(desc);
                        model.setCreateTime(createTime);
                        model.setUrl(url);

                        datas.add(model);
                    }

                    // 设置数据
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // On failure, the list and the paging fields keep their previous values.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });

    }

    private void loadMoreData() {
        // There is no further page, so the load-more finishes as a success flagged as no more
        // data, and the footer stops offering to load.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
            return;
        }

        // Advances the page before sending, and the callbacks step it back on failure so a retry
        // asks for the same page. For example, "2" is sent, a failure restores mStart to 1, and
        // the next attempt sends "2" again.
        mStart = mStart + 1;

        // Reuses the object from initData, overwriting start while resending the same type and the
        // current keywords.
        mParamsObj.put("start", ""+mStart);
        mParamsObj.put("pageSize", 10);
        mParamsObj.put("type", "yxxw");
        mParamsObj.put("keywords", mKeywords);
        RequestClass.postArticleList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {

                // noMoreData is false here. The end of the list is only signalled on the next
                // attempt, once mNextPage reads 0.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject response = JSON.parseObject(result);
                String code = response.getString("code");
                mNextPage = response.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject responseData = response.getJSONObject("data");

                    JSONObject banner = responseData.getJSONObject("banner");
                    // The banner is reloaded from every page response, not only from the first
                    // one.
                    String bannerImage = banner.getString("image");

                    Glide.with(NewsFragment.this.getBaseActivity())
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
                        String image = dataRow.getString("image");
                        String title = dataRow.getString("title");
                        String desc = dataRow.getString("desc");
                        String createTime = dataRow.getString("createTime");
                        String url = dataRow.getString("url");

                        NewsModel model = new NewsModel();
                        model.setId(articleId);
                        model.setImage(image);
                        model.setTitle(title);
                        model.setDesc(desc);
                        model.setCreateTime(createTime);
                        model.setUrl(url);

                        // Appends to the current list, then hands the same list back so the
                        // adapter shows every page loaded so far.
                        datas.add(model);
                    }

                    // 设置数据
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    // A non-200 reply undoes the page increment, never going below page 1.
                    mStart = mStart - 1;
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if (mStart > 1) {
                    mStart = mStart - 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    /**
     * Stores the keyword first so the refresh this method starts sends it. The nested view is
     * scrolled to its top, then autoRefresh runs the refresh listener and thus initData.
     */
    public void search(String keywords) {
        mKeywords = keywords;
        mNestedScroll.scrollTo(0, 0);
        mRefreshLayout.autoRefresh();
    }
}
