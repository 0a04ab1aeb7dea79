/*
 * Shows the user's "twsb" items in a two-column grid, loaded page by page through
 * RequestClass.postReleaseArticle with the stored token. A pull-to-refresh reloads page 1 and
 * replaces the list, while load-more appends the next page as long as the last reply's nextPage is
 * nonzero. In edit mode, taps and the select-all button set the selection flags on each
 * DeviceModel. Delete then sends the selected ids to postDeleteArticleById and, on code "200",
 * keeps only the unselected items. Outside edit mode, a tap opens GraphicEquipment for that item.
 * The network callbacks and click handlers all share datas, mStart and mNextPage. onBindView must
 * run before setEditable or isEditable, because both use views and the adapter created there.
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
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.DeviceListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.DeviceModel;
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
 * 功能：绑定控件，获取用户已经绑定的设备
 */
public class MyDeviceFragment extends BaseTopItemFragment {

    private static final String TAG = "MyDeviceFragment";
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvList;
    /**
     * Holds the items the adapter shows, so list indexes match grid positions. The whole list is
     * replaced on refresh and on a successful delete, and each change is pushed to the adapter
     * with setNewData.
     */
    private List<MultiItemEntity> datas;
    private DeviceListAdapter mAdapter;
    private TextView tv_delete;
    private ImageView iv_generations;
    private String title;
    /**
     * Filled once in onBindView and sent with every list and delete request.
     */
    private String token="";
    /**
     * Page number sent as "start" is 1-based; a refresh that replaces the list resets it to 1.
     */
    private int mStart = 1;
    /**
     * Copied from the "nextPage" field of every list reply, whatever its code. fastjson's
     * getIntValue gives 0 when the field is missing, and 0 stops load-more.
     */
    private int mNextPage= 0;
    /**
     * Comma-joined ids of the selected items. The delete handler rebuilds it from scratch each
     * time.
     */
    private String commentIds = "";
    /**
     * Tracks which state the select-all button shows: false means the next click selects
     * everything.
     */
    private boolean mAllSelected = false;

    @Override
    public Object setLayout() {
        return R.layout.fragment_layout_a;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        //设备为绑定主要是获取用户已经绑定的设备
        mLlBottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = (TextView) view.findViewById(R.id.btn_select_all);
        //更改全选的图片
        iv_generations = view.findViewById(R.id.iv_generations);

        tv_delete = view.findViewById(R.id.tv_delete);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRvList = (RecyclerView) view.findViewById(R.id.rv_list);
        // Two items per row.
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The leading 00 alpha makes the spacing colour fully transparent, so the decoration only
        // adds a 10dp gap.
        mRvList.addItemDecoration(BaseDecoration.create(
                Color.parseColor("#00f2f2f2"),
                DimenUtil.dp2px(getContext(), 10f),
                true
        ));
        //将集合的类型设置为MultiItemEntity，而不是自定义的满足多条目item
        datas = new ArrayList<>();
        //添加RecyclerView点击适配器，
        mAdapter = new DeviceListAdapter(getContext(), datas);
        //设置适配器的删除状态
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Logs the tapped position.
                LoggerUtils.d(TAG,position+"");

                // In edit mode, a tap flips that item's selection flag and redraws the grid with
                // the same list. Otherwise it opens the detail screen for the item.
                if (mAdapter.isEditable()) {
                    ((DeviceModel) datas.get(position)).setSelected(!((DeviceModel) datas.get(position)).isSelected());
                    mAdapter.setNewData(datas);
                } else {
                    DeviceModel model = (DeviceModel) datas.get(position);
                    GraphicEquipment equipment = new GraphicEquipment();
                    Bundle argments = new Bundle();
                    // The item id is passed to GraphicEquipment under the key "data".
                    argments.putString("data",model.getId().toString());
                    equipment.setArguments(argments);
                    getBaseActivity().start(equipment);
                }
            }
        });
        // Read here, before the initData() call at the end of this method, so the first request
        // already carries the token.
        token = SharedPrefrenceUtils.getString(getContext(),"token",null);
        //全选或者是全不选
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAllSelected changes only here, so selecting items one by one does not change the
                // button label or icon.
                if (!mAllSelected){
                    //全选
                    mBtnSelectAll.setText("全不选");
                    // Marks every item selected and clears commentIds.
                    for (int i = 0; i < datas.size(); i++) {
                        ((DeviceModel) datas.get(i)).setSelected(true);
                    }
                    commentIds="";

                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));

                    mAllSelected = true;

                }else {
                    //全不选
                    mBtnSelectAll.setText("全选");
                    for (int i = 0; i < datas.size(); i++) {
                        ((DeviceModel) datas.get(i)).setSelected(false);
                        commentIds = ((DeviceModel) datas.get(i)).getId()+","+commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected = false;
                }
                // Redraws so the new selection flags show.
                mAdapter.setNewData(datas);
            }
        });
        //实现多项删除的功能
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset so that ids left over from select-all or from an earlier delete are not
                // sent.
                commentIds="";
                //集合数据存储未选中的条目
                final List<MultiItemEntity> remainingList = new ArrayList<>();
                // Splits the list in one pass. For example, with ids 5, 7 and 9 where 5 and 9 are
                // selected, commentIds becomes "5,9," and remainingList holds only 7.
                for (int i = 0; i < datas.size(); i++) {
                    DeviceModel model = (DeviceModel) datas.get(i);

                    if (model.isSelected()) {
                        //从服务器端删除
                        commentIds = commentIds+model.getId()+",";
                    } else {
                        remainingList.add(model);
                    }
                }
                // Drops the trailing comma, so "5,9," is sent as "5,9".
                if(commentIds.endsWith(",")){
                    commentIds = commentIds.substring(0,commentIds.lastIndexOf(","));
                }
                // An empty string means nothing was selected, so no request is sent.
                if(TextUtils.isEmpty(commentIds)){
                    Toast.makeText(getBaseActivity(),"请选择需要删除的选项！",Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject object = new JSONObject();
                    object.put("token",token);
                    object.put("ids",commentIds);
                    RequestClass.postDeleteArticleById(object.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            JSONObject object = JSON.parseObject(response);
                            String code = object.getString("code");
                            String message = object.getString("message");

                            if (code.equals("200")){
                                // Replacing datas keeps later taps indexing the same list the
                                // adapter now shows. On any other code the list and its selection
                                // flags stay as they were.
                                datas = remainingList;
                                mAdapter.setNewData(remainingList);
                                Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                            }else {

                                Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // On a network failure nothing is removed.
                            Toast.makeText(getBaseActivity(),"网络错误",Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always goes through initData, which asks for page 1 again.
                initData();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more fetches the page after mStart, or stops when no next page was
                // announced.
                loadMoreData();
            }
        });

        // First load when the view is bound.
        initData();
    }

    private void loadMoreData() {
        // mNextPage is still 0 before any reply arrives and when the server reports no further
        // page. The load-more ends with noMoreData set to true, so the footer shows that nothing
        // more will come.
        if (mNextPage==0){
            mRefreshLayout.finishLoadMore(2000,true,true);
            LoggerUtils.d(TAG,datas.size() + "");
        }else {
            // Advanced before the request so the next page is asked for. For example, mStart 1
            // sends start "2", and a failure steps it back to 1.
            mStart++;

            JSONObject object = new JSONObject();
            object.put("token",token);
            object.put("type","twsb");
            object.put("start",""+mStart);
            object.put("pageSize","10");
            RequestClass.postReleaseArticle(object.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    // The load-more animation is ended as a success as soon as any reply arrives,
                    // before its code is checked.
                    mRefreshLayout.finishLoadMore(2000,true,false);
                    JSONObject object = JSON.parseObject(response);
                    String code = object.getString("code");
                    String message = object.getString("message");
                    mNextPage = object.getIntValue("nextPage");

                    if (code.equals("200")){
                        JSONArray jsonArray = object.getJSONArray("articleList");
                        for (int i=0;i<jsonArray.size();i++){
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            String id = object1.getString("id");
                            String title = object1.getString("title");
                            String desc = object1.getString("desc");
                            String image = object1.getString("image");
                            DeviceModel model = new DeviceModel();
                            model.setId(id);
                            model.setTitle(title);
                            model.setDesc(desc);
                            model.setImage(image);
                            // Appends the new page to the current list in place.
                            datas.add(model);
                        }
                        mAdapter.setNewData(datas);
                    } else if (mStart>1){
                        // A non-200 reply added no page, so it steps back as onFailure does.
                        mStart--;
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // The mStart > 1 check keeps the page number from ever dropping below 1.
                    if (mStart>1){
                        mStart--;
                    }
                    mRefreshLayout.finishLoadMore(2000,false,false);
                }
            });
        }
    }

    private void initData() {
        // A refresh always starts again from the first page.
        // The page number goes back to 1 only when that first page replaces the list.
        JSONObject object = new JSONObject();
        object.put("token",token);
        object.put("type","twsb");
        object.put("start","1");
        object.put("pageSize","10");
        RequestClass.postReleaseArticle(object.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // The refresh animation is ended as soon as any reply arrives, before its code is
                // checked.
                mRefreshLayout.finishRefresh(2000,true);
                JSONObject object = JSON.parseObject(response);
                String code = object.getString("code");
                String message = object.getString("message");
                // Set before the code check, so a non-200 reply can still turn load-more on or
                // off.
                mNextPage = object.getIntValue("nextPage");

                if (code.equals("200")){
                    // A new list replaces the old one, so items from earlier pages are dropped.
                    datas = new ArrayList<>();
                    mStart = 1;
                    JSONArray jsonArray = object.getJSONArray("articleList");
                    for (int i=0;i<jsonArray.size();i++){
                        JSONObject object1 = jsonArray.getJSONObject(i);
                        String id = object1.getString("id");
                        String title = object1.getString("title");
                        String desc = object1.getString("desc");
                        String image = object1.getString("image");
                        DeviceModel model = new DeviceModel();
                        model.setId(id);
                        model.setTitle(title);
                        model.setDesc(desc);
                        model.setImage(image);
                        datas.add(model);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed refresh keeps the current list and page number.
                mRefreshLayout.finishRefresh(2000,false);
            }
        });
    }

    /**
     * Shows the bottom bar with select-all and delete only in edit mode, and switches the
     * adapter's mode to match. Selection flags are left as they are when leaving edit mode.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            mLlBottomBar.setVisibility(View.VISIBLE);
        } else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        mAdapter.setEditable(editable);
    }

    public boolean isEditable() {
        // Edit mode is read from the adapter, which set to false in onBindView.
        return mAdapter.isEditable();
    }
}
