/*
 * Shows article search results for a keyword in a two-column pull-to-refresh list. The keyword
 * comes in the arguments under "keyWords" and is put in the search box; every request reads the
 * box again, so editing it and tapping search or pulling down searches the new text. A refresh
 * (initData) asks for page 1 and replaces the list, and a load-more (loadMoreData) asks for the
 * next page and appends to it; both share mStart, mNextPage and datas. Tapping an item opens
 * ArticleDetailFragment with that item serialized to JSON.
 */
package com.dalmedor.yxrcw.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.SearchResultListAdapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.SearchItemModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 搜索结果列表界面
 */
public class SearchFragment extends YXFragment {

    private static final String TAG = "SearchFragment";

    private EditText     mEtKeywords;      // 搜索框的关键词
    private TextView     mTvSearch;        // 搜索按钮
    private RecyclerView mRvSearchResult;  // 搜索结果
    private ImageView    mIvBack;          // 返回按钮
    private SearchResultListAdapter mAdapter;
    /**
     * The list the adapter shows; the item click handler indexes into it, so it has to stay the
     * same list the adapter was last given by setNewData.
     */
    private ArrayList<MultiItemEntity> datas;
    private SmartRefreshLayout   mRefreshLayout;  // 刷新布局


    @Override
    public Object setLayout() {
        return R.layout.fragment_search;
    }

    /**
     * mStart is the page last asked for; a refresh sets it to 1 and each load-more adds 1 before
     * its request.
     */
    private int mStart = 1;   // 当前页码
    /**
     * Taken from the "nextPage" field of the last successful reply, whether from a refresh or a
     * load-more.
     */
    private int mNextPage=0;  // 下一页码，0代表当前页就是最后一页
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        // Requires arguments holding "keyWords"; without a Bundle, getString below would be called
        // on null.
        Bundle bundle = getArguments(); // 接收bundle传参
        String keyWords = bundle.getString("keyWords");

        mEtKeywords = view.findViewById(R.id.et_keywords);
        mTvSearch = view.findViewById(R.id.tv_search);
        mRvSearchResult = view.findViewById(R.id.rv_search_result);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mIvBack = view.findViewById(R.id.iv_back); // 返回按钮

        mEtKeywords.setText(keyWords); // 搜索框显示上个页面传过来的关键字

        // 搜索结果列表设置为两列
        mRvSearchResult.setLayoutManager(new GridLayoutManager(getBaseActivity(), 2));
        int bottom = DimenUtil.dp2px(getBaseActivity(), 10);
        // The colour has alpha 00, so the decoration only adds spacing: a 10 dp gap converted to
        // pixels, with no visible line.
        mRvSearchResult.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), bottom, true));
        datas = new ArrayList<>(); // 初始化一个空的
        mAdapter = new SearchResultListAdapter(getBaseActivity(), datas);
        mRvSearchResult.setAdapter(mAdapter);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search does not call initData directly: autoRefresh triggers the refresh
                // listener below, which calls initData and shows the refresh animation.
                mRefreshLayout.autoRefresh(); // 手动刷新一次
            }
        });

        // 设置单项item的点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 获取该item
                SearchItemModel childItem = (SearchItemModel) datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(childItem));
                ArticleDetailFragment detailFragment = new ArticleDetailFragment();
                detailFragment.setArguments(bundle);
                getBaseActivity().start(detailFragment);
            }
        });

        // 下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        // 上拉加载
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        // Runs the first search as soon as the view is bound, through the same refresh listener.
        mRefreshLayout.autoRefresh(); // 自动刷新
    }

    /**
     * Asks for page 1 of up to 10 articles matching the box text and, on code 200, builds a new
     * datas list and hands it to the adapter, replacing everything shown before.
     */
    private void initData() {
        mStart = 1; //每次从头开始
        String searchKey = mEtKeywords.getText().toString(); // 从搜索框拿关键字
        JSONObject data = new JSONObject();
        data.put("searchKey", searchKey);
        data.put("start", mStart+"");
        // start is sent as a string and pageSize as a number; the two search requests build the
        // same fields.
        data.put("pageSize", 10);

        RequestClass.postSearchArticles(data.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoggerUtils.d(TAG, result);
                // The refresh indicator is closed as succeeded whenever a reply arrives, even if
                // the code below is not 200.
                mRefreshLayout.finishRefresh(2000, true); // 2000毫秒后结束并且成功返回

                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    // A reply without "nextPage" gives 0 from getIntValue, which marks page 1 as
                    // the last page.
                    mNextPage = jsonObject.getIntValue("nextPage");
                    JSONArray dataJSONArray = jsonObject.getJSONArray("articleList");
                    // A new list object replaces the old one, and setNewData below gives the
                    // adapter this same object, so datas and the adapter stay in step for item
                    // clicks.
                    datas = new ArrayList<>();
                    for(int i = 0; i < dataJSONArray.size(); i ++) {
                        JSONObject item = dataJSONArray.getJSONObject(i);
                        String id = item.getString("id");
                        String image = item.getString("image");
                        String title = item.getString("title");
                        String author = item.getString("author");
                        String createTime = item.getString("createTime");
                        String commentArticleCount = item.getString("commentArticleCount");
                        String url = item.getString("url");
                        SearchItemModel model = new SearchItemModel();
                        model.setId(id);
                        model.setImage(image);
                        model.setTitle(title);
                        model.setAuthor(author);
                        model.setCreateTime(createTime);
                        model.setCommentArticleCount(commentArticleCount);
                        model.setUrl(url);

                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception error) {
                mRefreshLayout.finishRefresh(2000, false); // 2000毫秒后结束并且失败返回
            }
        });
    }

    /**
     * Asks for the page after mStart and appends its articles; when mNextPage is 0 it sends
     * nothing and marks the list as having no more data.
     */
    private void loadMoreData() {
        if (mNextPage == 0) {
            // The third argument tells the layout there is no more data, so further pull-ups stop
            // asking.
            mRefreshLayout.finishLoadMore(2000, true, true);
            return;
        }
        // For example, after a refresh of page 1 with nextPage non-zero, this makes mStart 2 and
        // requests page 2.
        mStart++; // 把下一次请求第几页资讯的准备号了
        String searchKey = mEtKeywords.getText().toString(); // 从搜索框拿关键字
        JSONObject data = new JSONObject();
        data.put("searchKey", searchKey);
        data.put("start", mStart+"");
        data.put("pageSize", 10);

        RequestClass.postSearchArticles(data.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoggerUtils.d(TAG, result);
                // Closes the load indicator as succeeded, and still allows more loads, before the
                // reply is parsed.
                mRefreshLayout.finishLoadMore(2000, true, false);

                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    mNextPage = jsonObject.getIntValue("nextPage");
                    JSONArray dataJSONArray = jsonObject.getJSONArray("articleList");
                    // 仅加载新数据即可
                    for(int i = 0; i < dataJSONArray.size(); i ++) {
                        JSONObject item = dataJSONArray.getJSONObject(i);
                        String id = item.getString("id");
                        String image = item.getString("image");
                        String title = item.getString("title");
                        String author = item.getString("author");
                        String createTime = item.getString("createTime");
                        String commentArticleCount = item.getString("commentArticleCount");
                        String url = item.getString("url");
                        SearchItemModel model = new SearchItemModel();
                        model.setId(id);
                        model.setImage(image);
                        model.setTitle(title);
                        model.setAuthor(author);
                        model.setCreateTime(createTime);
                        model.setCommentArticleCount(commentArticleCount);
                        model.setUrl(url);

                        // Appends to the same datas object the adapter already holds, so earlier
                        // pages stay and click positions keep matching.
                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Undoes the increment so the next pull-up asks for the same page again: a failed
                // request for page 2 leaves mStart at 1, and the following load-more asks for 2
                // again.
                if (mStart > 1) {
                    mStart -= 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }
}
