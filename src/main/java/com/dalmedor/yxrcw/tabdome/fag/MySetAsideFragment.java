/*
 * Fetches the user's "jxmj" articles ten at a time through RequestClass.postReleaseArticle and
 * shows them in a two-column grid. Tapping an item opens CityOfIdle, or in edit mode toggles its
 * selection so that tv_delete can send the selected ids to postDeleteArticleById. The list datas,
 * the selection flags on its SetAsideModel items and the page cursors mStart and mNextPage are
 * shared by the click handlers and the network callbacks. onBindView must run first, because it
 * creates mAdapter, reads the token and starts the first load; setEditable and isEditable
 * dereference mAdapter.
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
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.SetAsideAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.SetAsideModel;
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

public class MySetAsideFragment extends BaseTopItemFragment {
    private static final String TAG = "MySetAsideFragment";
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;
    private TextView tv_delete;
    private ImageView iv_generations;
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRvList;
    private List<MultiItemEntity> datas;
    private SetAsideAdapter mAdapter;
    /**
     * Read from shared preferences in onBindView with a null default, then sent as "token" in
     * every request body.
     */
    private String token="";
    /**
     * Page number sent as "start". It is 1-based and reset to 1 when a refresh replaces the list.
     */
    private int mStart = 1;
    /**
     * Holds the server's "nextPage" value from the latest reply. Zero, the initial value, makes
     * loadMoreData report no more data without a request, so load-more does nothing until initData
     * has succeeded with a nonzero value.
     */
    private int mNextPage = 0;
    /**
     * Comma-joined ids of the selected items, rebuilt from scratch by the delete handler before it
     * is sent.
     */
    private String commentIds="";
    /**
     * Tracks which way the select-all button acts next and picks its label and icon.
     */
    private boolean mAllSelected=false;
    private TextView txt;
    @Override
    public Object setLayout() {
        return R.layout.fragment_layout_c;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mLlBottomBar = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = (TextView) rootView.findViewById(R.id.btn_select_all);
        iv_generations=(ImageView) rootView.findViewById(R.id.iv_generations);
        tv_delete=(TextView)rootView.findViewById(R.id.tv_delete);
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The colour has alpha 00, so it is fully transparent and the decoration only adds 10dp of
        // spacing around cells.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"),
                DimenUtil.dp2px(getContext(), 10), true));
        // Every element added later is a SetAsideModel, which the click handlers rely on when they
        // cast without a check.
        datas = new ArrayList<>();


        mAdapter = new SetAsideAdapter(getContext(), datas);
        // Starts in browse mode, so taps open the detail page until setEditable(true) is called.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode a tap only flips the item's selected flag and redraws; no request
                // is made.
                if (mAdapter.isEditable()){
                    //处于编辑状态
                    ((SetAsideModel)datas.get(position)).setSelected(!((SetAsideModel)datas.get(position)).isSelected());

                    mAdapter.setNewData(datas);
                }else{

                  // Outside edit mode the item's id goes into the "data" argument of a new
                  // CityOfIdle, which the host activity pushes.
                  SetAsideModel item = (SetAsideModel) datas.get(position);
                    CityOfIdle idleFragment= new CityOfIdle();
                    Bundle bundle = new Bundle();
                    bundle.putString("data",item.getId().toString());
                    idleFragment.setArguments(bundle);
                    getBaseActivity().start(idleFragment);

                }
            }
        });
         // Read here, after the listeners are set but before initData, so the first request
         // already carries it.
         token= SharedPrefrenceUtils.getString(getContext(),"token",null);
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every item selected or cleared according to mAllSelected, then flips the
                // flag. For example, three items and mAllSelected false leaves all three selected
                // and sets the label to "全不选".
                if(!mAllSelected){
                    mBtnSelectAll.setText("全不选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((SetAsideModel) datas.get(i)).setSelected(true);

                    }
                    commentIds="";
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected=true;
                }else{
                    mBtnSelectAll.setText("全选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((SetAsideModel) datas.get(i)).setSelected(false);
                        commentIds=((SetAsideModel) datas.get(i)).getId()+","+commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected=false;
                }
                // One setNewData after the loop redraws all changed checkboxes together.
                mAdapter.setNewData(datas);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so ids from an earlier press or from select-all never mix into
                // this request.
                commentIds="";
                // Collects the unselected items, which become the new list only if the server
                // confirms the delete.
                final List<MultiItemEntity> data2=new ArrayList<MultiItemEntity>();
                for (int i = 0; i < datas.size(); i++) {
                    SetAsideModel item = (SetAsideModel) datas.get(i);
                    if(item.isSelected()){
                        commentIds=commentIds+item.getId()+",";
                    }else{
                        data2.add(item);
                    }

                }
                // Each selected id was appended with a trailing comma, so ids "a" and "b" give
                // "a,b," and this trims it to "a,b".
                if(commentIds.endsWith(",")){
                    commentIds = commentIds.substring(0,commentIds.lastIndexOf(","));
                }
                // With nothing selected the string stays empty and a toast is shown instead of a
                // request.
                if(TextUtils.isEmpty(commentIds)){
                    Toast.makeText(getBaseActivity(),"请选择需要删除的选项！",Toast.LENGTH_SHORT).show();


                }else{

                    final JSONObject jsonObject=new JSONObject();
                    jsonObject.put("token",token);
                    jsonObject.put("ids",commentIds);
                    RequestClass.postDeleteArticleById(jsonObject.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            JSONObject object = JSON.parseObject(result);
                            String	code = object.getString("code");
                            String	message = object.getString("message");


                            // On any other code the list is left unchanged and only the server's
                            // message is shown.
                            if(code.equals("200")){
                                // keep the backing list in sync with what the adapter shows
                                datas = data2;
                                mAdapter.setNewData(datas);
                                Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // On a network failure the selection and the list stay as they were,
                            // so the user can retry.
                            Toast.makeText(getBaseActivity(),"网络错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });
        // Pull-to-refresh reloads page 1 and replaces the whole list.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        // Load-more appends the next page through loadMoreData.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
        // The first load runs as soon as the views and listeners are ready.
        initData();

    }
    private void loadMoreData() {

        // finishLoadMore with noMoreData true tells the layout to stop offering load-more.
        if(mNextPage==0){
            mRefreshLayout.finishLoadMore(2000,true,true);
            LoggerUtils.d(TAG,""+datas.size());

        }else{
            // Advanced before the request; each failure path steps it back, so from 1 a failing
            // request for start "2" leaves it at 1.
            mStart++;
            final JSONObject jsonObjects=new JSONObject();
            jsonObjects.put("token",token);
            jsonObjects.put("type","jxmj");
            jsonObjects.put("start",""+mStart);
            jsonObjects.put("pageSize",10);
            RequestClass.postReleaseArticle(jsonObjects.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    // The load-more indicator is closed as successful even when the reply code is
                    // not 200.
                    mRefreshLayout.finishLoadMore(2000,true,false);
                    JSONObject object = JSON.parseObject(result);
                    String  code = object.getString("code");
                    String	message = object.getString("message");
                    // Read before the code check, so a non-200 reply can still change whether
                    // another page is fetched.
                    mNextPage = object.getIntValue("nextPage");

                    if(code.equals("200")){

                        JSONArray array = object.getJSONArray("articleList");

                        // Each article is appended to the existing list, so page 2 follows page 1
                        // in the grid.
                        for(int i  = 0;i < array.size();i++){
                            JSONObject Jobject = array.getJSONObject(i);

                            String	id = Jobject.getString("id");
                            String	title = Jobject.getString("title");
                            String	price = Jobject.getString("price");
                            String	city = Jobject.getString("city");
                            String	image = Jobject.getString("image");
                            SetAsideModel articleModel = new SetAsideModel();
                            articleModel.setId(id);
                            articleModel.setTitle(title);
                            articleModel.setPrice(price);
                            articleModel.setCity(city);
                            articleModel.setImage(image);
                            datas.add(articleModel);
                        }

                        //将数据添加到adapter中
                        mAdapter.setNewData(datas);
                    } else if(mStart>1){
                        // A non-200 reply added no page, so it steps back as onFailure does.
                        mStart--;
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if(mStart>1){
                        mStart--;

                    }
                    // Reports the load as failed but keeps load-more enabled so it can be retried.
                    mRefreshLayout.finishLoadMore(2000,false,false);
                }
            });
        }
    }

    /**
     * Requests page 1 and, on a 200 reply, builds a new list, so earlier pages and any selection
     * are dropped.
     */
    private void initData() {
        // The page number goes back to 1 only when that first page replaces the list.
        final JSONObject jsonObjects=new JSONObject();
        jsonObjects.put("token",token);
        jsonObjects.put("type","jxmj");
        jsonObjects.put("start","1");
        jsonObjects.put("pageSize",10);
        RequestClass.postReleaseArticle(jsonObjects.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Closed before parsing, so the refresh spinner stops even if the code is not 200.
                mRefreshLayout.finishRefresh(2000,true);
                JSONObject object = JSON.parseObject(result);
                String  code = object.getString("code");
                String	message = object.getString("message");
                // A missing "nextPage" reads as 0, which turns load-more into a no-op.
                mNextPage = object.getIntValue("nextPage");
                if(code.equals("200")){
                    // A new list rather than clear(), so the unselected list kept by a pending
                    // delete is unaffected.
                    datas = new ArrayList<>();
                    mStart = 1;
                    JSONArray array = object.getJSONArray("articleList");

                    for(int i  = 0;i < array.size();i++){
                        JSONObject Jobject = array.getJSONObject(i);

                        String	id = Jobject.getString("id");
                        String	title = Jobject.getString("title");
                        String	price = Jobject.getString("price");
                        String	city = Jobject.getString("city");
                        String	image = Jobject.getString("image");
                        SetAsideModel articleModel = new SetAsideModel();
                        articleModel.setId(id);
                        articleModel.setTitle(title);
                        articleModel.setPrice(price);
                        articleModel.setCity(city);
                        articleModel.setImage(image);
                        datas.add(articleModel);
                    }

                    //将数据添加到adapter中
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failure ends the refresh but keeps the current list and page cursors.
                mRefreshLayout.finishRefresh(2000,true);
            }
        });

    }

    /**
     * Shows the bottom bar with select-all and delete only in edit mode, and switches how item
     * taps behave.
     */
    public void setEditable(boolean isEditable) {
        if (isEditable){
            mLlBottomBar.setVisibility(View.VISIBLE);
        }else{
            mLlBottomBar.setVisibility(View.GONE);
        }
        mAdapter.setEditable(isEditable);

    }

    /**
     * Delegates to the adapter, which holds the single copy of the edit-mode flag.
     */
    public boolean isEditable() {
        return mAdapter.isEditable();
    }
}
