/*
 * Shows a paged list of articles fetched from RequestClass.postManagement with type 1 and ten
 * items per page, inside a SmartRefreshLayout whose pull-to-refresh calls initData and whose
 * load-more calls loadMoreData. Both requests share the token, read from SharedPrefrenceUtils at
 * bind time, and the page state mStart and mNextPage; initData replaces mArticles while
 * loadMoreData appends to it. setEditable, called from outside, puts the adapter into a selection
 * mode with a bottom bar, where taps and the select-all button flip each Managemrnt1_Model's
 * selected flag instead of opening ArticleDetailFragment.
 */
package com.dalmedor.yxrcw.tabdome.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.Their.Management1_Aapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.Managemrnt1_Model;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class Management1 extends BaseTopItemFragment {


    private RecyclerView mRvList;
    private SmartRefreshLayout mRefreshLayout;
    private Management1_Aapter mAdapter;
    /**
     * Backing list handed to the adapter through setNewData; initData swaps in a new list, while
     * loadMoreData and the selection handlers change this one in place.
     */
    private List<MultiItemEntity> mArticles = new ArrayList<>();
    private String token = null;
    private String title;    //标题；
    private TextView txt;
    private LinearLayout mLlBottomBar;//全选，全不选；
    private TextView mBtnSelectAll;
    private ImageView iv_generations;

    //全选全不选
    private boolean mAllSelected = false;

    @Override
    public Object setLayout() {
        return R.layout.management3;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mRvList = rootView.findViewById(R.id.rv_list13);
        mLlBottomBar = rootView.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = rootView.findViewById(R.id.btn_select_all);
        iv_generations = rootView.findViewById(R.id.iv_generations);

        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // The false starts the adapter outside edit mode, so taps open articles until
        // setEditable(true) is called.
        mAdapter = new Management1_Aapter(getBaseActivity(), mArticles, false);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //编辑模式下，选择模式
                if (mAdapter.isEditable()) {
                    ((Managemrnt1_Model) mArticles.get(position))
                            .setSelected(!((Managemrnt1_Model) mArticles.get(position)).isSelected());

                    // Passing the list again makes the adapter redraw the toggled row.
                    mAdapter.setNewData(mArticles);
                } else {
                    Managemrnt1_Model article = (Managemrnt1_Model) mArticles.get(position);
                    ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                    Bundle bundle1 = new Bundle();
                    // The detail page receives the whole article as a JSON string under the key
                    // "data".
                    bundle1.putString("data", JSON.toJSONString(article));
                    articleDetailFragment.setArguments(bundle1);
                    getBaseActivity().start(articleDetailFragment);
                }


            }
        });


        //全选全部的监听；

        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAllSelected records the last select-all action, not the rows' state: with three
                // rows, the first tap selects all three and shows 全不选 with icon xz1, and the next
                // tap clears all three and shows 全选 with xz2.
                if (!mAllSelected) {
                    mBtnSelectAll.setText("全不选");
                    for (int i = 0; i < mArticles.size(); i++) {
                        ((Managemrnt1_Model) mArticles.get(i)).setSelected(true);
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected = true;
                } else {
                    mBtnSelectAll.setText("全选");
                    for (int i = 0; i < mArticles.size(); i++) {
                        ((Managemrnt1_Model) mArticles.get(i)).setSelected(false);
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected = false;
                }
                mAdapter.setNewData(mArticles);
            }
        });

        // 设置分割线
        token = SharedPrefrenceUtils.getString(getContext(), "token", "");
        // Separates rows with a 20 dp divider in #edf0f5.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#edf0f5"), DimenUtil.dp2px(getContext(), 20), false));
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
        // Loads the first page as soon as the view is bound, without waiting for a pull gesture.
        initData();

    }

    /**
     * This is a 1-based page number. A refresh that replaces the list resets it to 1, load-more
     * advances it, and a failed load-more rolls it back.
     */
    private int mStart = 1;
    /**
     * Copied from each reply's nextPage field, where 0 means the last page; loadMoreData sends no
     * request while it is 0.
     */
    private int mNextPage = 0; //nextPage: 0最后一页  1下一页

    private void initData() {
        // A refresh always asks for the first page again, whatever has been loaded so far. The
        // page number goes back to 1 only when that page replaces the list.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("type", 1);
        // start is sent as the string "1" while pageSize goes as the number 10, the same shape the
        // load-more request uses.
        jsonObject.put("start", 1 + "");
        jsonObject.put("pageSize", 10);

        RequestClass.postManagement(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // The refresh indicator closes after a 2000 ms delay, whatever code the reply
                // carries.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                // nextPage is read before code is checked, so an error reply also updates it;
                // fastjson's getIntValue gives 0 when the key is absent, which ends load-more.
                mNextPage = jsonObject.getIntValue("nextPage");
                String message = jsonObject.getString("message");
                if ("200".equals(code)) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject1.getJSONArray("ArticleList");
                    mStart = 1;


                    // A new list is built and then handed to the adapter instead of clearing the
                    // old one, so rows from earlier pages disappear.
                    mArticles = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jArrayInfo = jsonArray.getJSONObject(i);
                        String articleId = jArrayInfo.getString("articleId");
                        String articleTitle = jArrayInfo.getString("title");
                        String createTime = jArrayInfo.getString("createTime");
                        String desc = jArrayInfo.getString("desc");
                        String source = jArrayInfo.getString("source");
                        String url = jArrayInfo.getString("url");


                        Managemrnt1_Model article = new Managemrnt1_Model();
                        article.setId(articleId);
                        article.setName1(articleTitle);
                        article.setSj1(createTime);
                        article.setNr1(desc);
                        article.setPlr1(source);
                        article.setUrl(url);


                        mArticles.add(article);

                    }
                    mAdapter.setNewData(mArticles);
                } else if ("500".equals(code)) {
                    // Only code 500 shows the server message; any other code except 200 leaves the
                    // list unchanged without notice.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(Exception e) {
                mRefreshLayout.finishRefresh(2000, false);
            }
        });


    }


    private void loadMoreData() {
        // On the last page the indicator closes with noMoreData set to true, so the footer shows
        // there is nothing more and no request is sent.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            return;
        }
        // The page advances before the request: after a refresh mStart is 1, so this sends start
        // "2", and a failure brings it back to 1.
        mStart += 1;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("type", 1);
        jsonObject.put("start", mStart + "");
        jsonObject.put("pageSize", 10);

        RequestClass.postManagement(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {

                // The load-more indicator closes as a success even when the code is not 200.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                mNextPage = jsonObject.getIntValue("nextPage");
                String message = jsonObject.getString("message");
                if ("200".equals(code)) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject1.getJSONArray("ArticleList");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jArrayInfo = jsonArray.getJSONObject(i);
                        String articleId = jArrayInfo.getString("articleId");
                        String articleTitle = jArrayInfo.getString("title");
                        String createTime = jArrayInfo.getString("createTime");
                        String desc = jArrayInfo.getString("desc");
                        String source = jArrayInfo.getString("source");
                        String url = jArrayInfo.getString("url");

                        Managemrnt1_Model article = new Managemrnt1_Model();
                        article.setId(articleId);
                        article.setName1(articleTitle);
                        article.setSj1(createTime);
                        article.setNr1(desc);
                        article.setPlr1(source);
                        article.setUrl(url);

                        // New rows are appended to the current list, so earlier pages stay above
                        // them.
                        mArticles.add(article);
                    }
                    mAdapter.setNewData(mArticles);
                } else if ("500".equals(code)) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
                // Any reply but 200 added no page, so it is rolled back as a failure is.
                if (!"200".equals(code) && mStart > 1) {
                    mStart -= 1;
                }
            }

            @Override
            public void onFailure(Exception e) {
                // This check keeps mStart from dropping below the first page.
                if (mStart > 1) {
                    mStart -= 1;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }


    /**
     * Shows the select-all bar in edit mode and removes it otherwise, then tells the adapter which
     * mode to draw; this method does not clear row selections.
     */
    public void setEditable(boolean isEditable) {
        if (isEditable) {
            mLlBottomBar.setVisibility(View.VISIBLE);
        } else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        mAdapter.setEditable(isEditable);
    }

    /**
     * Reads the mode from the adapter instead of keeping a separate flag here.
     */
    public boolean isEditable() {
        return mAdapter.isEditable();
    }


}
