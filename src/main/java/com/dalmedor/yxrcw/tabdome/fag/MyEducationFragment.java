/*
 * Shows a paged list of education and training entries, of type "jypx", and lets the user select
 * entries and delete them. onBindView wires the views, the adapter over the shared datas list, and
 * the refresh, load-more, select-all and delete handlers, then calls initData for page 1. initData
 * replaces datas with the first page, while loadMoreData appends the page after mStart as long as
 * the latest reply's nextPage was non-zero. In edit mode, set through setEditable, a tap toggles
 * an entry's selected flag instead of opening EducationTraining, and delete sends the selected ids
 * as one comma-joined string and keeps the rest.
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
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.EducationListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.EducationModel;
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

/**
 * @des 教育培训
 */
public class MyEducationFragment extends BaseTopItemFragment {
    private static final String TAG = "MyEducationFragment";
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvList;
    private EducationListAdapter mAdapter;
    /**
     * Backing list for the adapter; initData and a successful delete replace it with a new list,
     * so each replacement is handed back through setNewData.
     */
    private List<MultiItemEntity> datas;
    private String title;
    private String token="";
    /**
     * 1-based index of the last page requested; loadMoreData raises it before asking and lowers it
     * again when that page does not arrive.
     */
    private int mStart=1;
    /**
     * nextPage value of the latest list reply; 0, which fastjson's getIntValue also returns when
     * the key is absent, stops further load-more requests.
     */
    private int mNextPage=0;
    /**
     * Comma-joined ids sent with the delete request; the delete handler rebuilds it from the
     * selection flags on each press.
     */
    private String commentIds="";
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;
    /**
     * State of the select-all button; neither refresh nor delete resets it.
     */
    private boolean mAllSelected=false;
    private ImageView iv_generations;
    private TextView tv_delete,txt;


    @Override
    public Object setLayout() {
        return R.layout.fragment_layout_e;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mLlBottomBar = view.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = view.findViewById(R.id.btn_select_all);
        iv_generations = view.findViewById(R.id.iv_generations);
        tv_delete = view.findViewById(R.id.tv_delete);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvList = view.findViewById(R.id.rv_list);
        // A span count of 1 lays the grid out as a single column.
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getContext(), 1), false));
        datas=new ArrayList();
        mAdapter = new EducationListAdapter(getContext(), datas);
        // The list starts outside edit mode, so taps open an entry until setEditable(true) is
        // called.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode a tap only flips the entry's selected flag and redraws; outside it
                // the entry's id goes as the "data" argument to a new EducationTraining screen.
                if (mAdapter.isEditable()) {
                    ((EducationModel) datas.get(position)).setSelected(!((EducationModel) datas.get(position)).isSelected());
                    mAdapter.setNewData(datas);
                } else {
                    EducationModel article= (EducationModel) datas.get(position);
                    EducationTraining fragment=new EducationTraining();
                    Bundle bundle=new Bundle();
                    bundle.putString("data",article.getId().toString());
                    fragment.setArguments(bundle);
                    getBaseActivity().start(fragment);
                }
            }
        });
        // Read here, before the initData call at the end of this method, because every list and
        // delete request body carries this token.
        token= SharedPrefrenceUtils.getString(getContext(),"token",null);
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAllSelected flips on each press. The label switches between select-all and
                // deselect-all, and every item's flag is set to match.
                if (!mAllSelected){
                    mBtnSelectAll.setText("全不选");
                    for (int i=0;i<datas.size();i++){
                        ((EducationModel) datas.get(i)).setSelected(true);
                    }
                    commentIds="";
                    // The icon beside select-all shows xz1 while all entries are selected and xz2
                    // otherwise.
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected=true;
                }else {
                    mBtnSelectAll.setText("全选");
                    for (int i=0;i<datas.size();i++){
                        ((EducationModel) datas.get(i)).setSelected(false);
                        commentIds=((EducationModel) datas.get(i)).getId()+","+commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected=false;
                }
                mAdapter.setNewData(datas);
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that only ids selected at the moment of this tap are sent,
                // whatever select-all built earlier.
                commentIds="";
                // Unselected entries are copied here and become the new list only if the server
                // accepts the delete.
                final List<MultiItemEntity> newStringList = new ArrayList<>();
                for (int i=0;i<datas.size();i++){
                    EducationModel article= (EducationModel) datas.get(i);
                    if ( ((EducationModel) datas.get(i)).isSelected()){
                        commentIds= (commentIds+article.getId()+",");
                    }else {
                        newStringList.add(article);
                    }
                }
                // Each id is appended with a trailing comma, so the last comma is cut: selecting
                // ids 3 and 7 gives "3,7," and then "3,7".
                if (commentIds.endsWith(",")){
                    commentIds=commentIds.substring(0,commentIds.lastIndexOf(","));
                }
                // With nothing selected the string stays empty, so no request is sent and the user
                // is asked to pick entries.
                if (TextUtils.isEmpty(commentIds)){
                    Toast.makeText(getBaseActivity(), "请选择需要删除的选项！", Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("token",token);
                    jsonObject.put("ids",commentIds);
                    RequestClass.postDeleteArticleById(jsonObject.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String responseDate) {
                            JSONObject jsonObject = JSON.parseObject(responseDate);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (code.equals("200")){
                                // The survivor list taken at the tap replaces datas; entries
                                // appended by a load-more that finished while the delete was
                                // pending are not in it.
                                datas = newStringList;
                                mAdapter.setNewData(datas);
                                Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(getBaseActivity(),"网络错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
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

    private void loadMoreData() {
        // A nextPage of 0 ends the list: the third argument to finishLoadMore marks that there is
        // no more data, after a 2000 ms delay, and no request is made.
        if(mNextPage==0){
            mRefreshLayout.finishLoadMore(2000,true,true);
            LoggerUtils.d(TAG,""+datas.size());
            return;
        }
        // Advanced before the request so the body asks for the following page; from page 2, for
        // example, this sends start "3".
        mStart++;
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("token",token);
        jsonObject.put("type","jypx");
        jsonObject.put("start",""+mStart);
        // start goes as a string and pageSize as a number, the same as in initData.
        jsonObject.put("pageSize",10);
        RequestClass.postReleaseArticle(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String responseDate) {
                // The load-more indicator is closed on any reply, whatever its code.
                mRefreshLayout.finishLoadMore(2000,true,false);
                JSONObject jsonObject = JSON.parseObject(responseDate);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                // Read before the code check, so even a rejected reply updates whether more pages
                // exist.
                mNextPage = jsonObject.getIntValue("nextPage");
                if (code.equals("200")){
                    JSONArray articleList = jsonObject.getJSONArray("articleList");
                    for (int i=0;i<articleList.size();i++){
                        JSONObject articleItem = articleList.getJSONObject(i);
                        String id = articleItem.getString("id");
                        String title = articleItem.getString("title");
                        String createTime = articleItem.getString("createTime");
                        String image = articleItem.getString("image");

                        EducationModel article=new EducationModel();
                        article.setId(id);
                        article.setTitle(title);
                        article.setCreateTime(createTime);
                        article.setImage(image);
                        // Appended to the same list the adapter already holds, which is then
                        // pushed again with setNewData.
                        datas.add(article);
                    }
                    mAdapter.setNewData(datas);
                } else if(mStart>1){
                    // A non-200 reply added no page, so it steps back as onFailure does.
                    mStart--;
                }
            }

            @Override
            public void onFailure(Exception e) {
               // The guard keeps the index from dropping below 1; from page 3 a failure returns it
               // to 2, so the next scroll asks for page 3 again.
               if(mStart>1){
                   mStart--;
               }
                // Reported as failed, without marking the end of the list.
                mRefreshLayout.finishLoadMore(2000,false,false);
            }
        });

    }

    //初始化数据
    private void initData() {
        // A refresh always restarts at page 1.
        // The page number goes back to 1 only when that first page replaces the list.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("token",token);
        jsonObject.put("type","jypx");
        // Always page 1, whatever mStart holds.
        jsonObject.put("start","1");
        jsonObject.put("pageSize",10);
        RequestClass.postReleaseArticle(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String responseDate) {
                // The refresh indicator is closed on any reply, whatever its code.
                mRefreshLayout.finishRefresh(2000,true);
                JSONObject jsonObject = JSON.parseObject(responseDate);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                // The nextPage of this reply decides whether the next scroll may ask for page 2.
                mNextPage = jsonObject.getIntValue("nextPage");
                if (code.equals("200")){
                    // A new list rather than a cleared datas, so the adapter receives a fresh list
                    // object through setNewData.
                    datas = new ArrayList<>();
                    mStart = 1;
                    JSONArray articleList = jsonObject.getJSONArray("articleList");
                    for (int i=0;i<articleList.size();i++){
                        JSONObject articleItem = articleList.getJSONObject(i);
                        String id = articleItem.getString("id");
                        String title = articleItem.getString("title");
                        String createTime = articleItem.getString("createTime");
                        String image = articleItem.getString("image");

                        EducationModel article=new EducationModel();
                        article.setId(id);
                        article.setTitle(title);
                        article.setCreateTime(createTime);
                        article.setImage(image);
                        datas.add(article);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the current list and mStart stay as they were.
                mRefreshLayout.finishRefresh(2000,false);
            }
        });

    }

    /**
     * Must run after onBindView, since it uses the bottom bar and adapter created there; the bar
     * holding select-all and delete is visible only while editing.
     */
    public void setEditable(boolean editable) {
        if (editable){
            mLlBottomBar.setVisibility(View.VISIBLE);
        }else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        mAdapter.setEditable(editable);
    }

    public boolean isEditable() {
        // The adapter holds the edit flag, so this reports whatever setEditable or onBindView last
        // set.
        return mAdapter.isEditable();
    }
}
