/*
 * Lists shop-transfer records fetched with the stored token, with pull-to-refresh, paged load-more
 * and batch deletion. onBindView finds the views, builds the adapter over the datas list, attaches
 * every listener and then calls initData to load the first page. loadMoreData appends later pages
 * while the server's nextPage is nonzero, and the two loaders share the mStart and mNextPage
 * counters. setEditable switches the list between two modes: in edit mode a tap toggles an item's
 * selection and the bottom bar offers select-all and delete, otherwise a tap opens a detail
 * fragment. onBindView must run before setEditable or isEditable, since both use views and the
 * adapter created there.
 */
package com.dalmedor.yxrcw.tabdome.fag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ShopTransferListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.ShopTransferModel;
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
 * 功能：我的店铺转让列表界面fragment
 */

public class MyShopTransferFragment extends BaseTopItemFragment {

    private static final String TAG = "MyShopTransferFragment";
    private  TextView tv_delete;
    private RecyclerView mRvList;
    private ImageView iv_generations;
    private TextView txt;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Backs the adapter. It is replaced, not just cleared, by a successful refresh or delete, so
     * handlers read the field each time they run.
     */
    private List<MultiItemEntity> datas;
    private ShopTransferListAdapter mAdapter;
    private String title;
    private String token = "";
    /**
     * Page number sent as "start"; page 1 is the first page and load-more raises it before each
     * request.
     */
    private int mStart = 1;
    /**
     * Copied from the server's nextPage on every reply; 0 means no further page, and fastjson's
     * getIntValue also yields 0 when the key is absent.
     */
    private int mNextPage = 0;
    /**
     * Comma-joined ids of the selected items, sent as "ids" by the delete request.
     */
    private String commentIds = "";

    /**
     * Tracks which label the select-all button shows, so each press flips between selecting and
     * clearing every item.
     */
    private boolean mAllSelected = false;
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;

    @Override
    public Object setLayout() {

        // Layout resource that the base fragment inflates before onBindView receives the root
        // view.
        return R.layout.fragment_layout_g;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mLlBottomBar = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll = (TextView) rootView.findViewById(R.id.btn_select_all);
        iv_generations = (ImageView) rootView.findViewById(R.id.iv_generations);
        tv_delete = (TextView) rootView.findViewById(R.id.tv_delete);
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvList.addItemDecoration(
                BaseDecoration.create(Color.parseColor("#f2f2f2"),
                        DimenUtil.dp2px(getContext(), 1), false)
        );
        // The adapter keeps this list, so later additions to it become visible only after
        // setNewData is called.
        datas = new ArrayList<>();
        mAdapter = new ShopTransferListAdapter(getActivity(), datas);
        // The list starts in browse mode, so taps open details until setEditable(true) is called.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode a tap flips the item's selection, and setNewData redraws the list
                // so the change shows.
                if (mAdapter.isEditable()) {
                    ((ShopTransferModel) datas.get(position)).setSelected(!((ShopTransferModel) datas.get(position)).isSelected());
                    mAdapter.setNewData(datas);
                } else {
                    ShopTransferModel shopTransferModel=(ShopTransferModel)datas.get(position);
                    Shop_transfer_Fragment shop_transfer_fragment=new Shop_transfer_Fragment();
                    Bundle bundle=new Bundle();
                    // The detail fragment receives only the record id, under the key "data".
                    bundle.putString("data",shopTransferModel.getId().toString());
                    shop_transfer_fragment.setArguments(bundle);
                    getBaseActivity().start(shop_transfer_fragment);
                }

            }
        });

        // The token is read before initData below, because every request puts it in its JSON body;
        // it is null if nothing was stored.
        token = SharedPrefrenceUtils.getString(getActivity(), "token", null);
        //全选、全不选操作

        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mAllSelected){ //全选
                    mBtnSelectAll.setText("全不选");
                    // Marks every currently loaded item; items from later load-more pages are
                    // added unselected.
                    for (int i=0;i<datas.size();i++){
                        ((ShopTransferModel) datas.get(i)).setSelected(true);
                    }
                    commentIds = "";
                    // The icon image follows the select-all state, switching between the two
                    // drawables.
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz1));
                    mAllSelected = true;
                }else { //全不选
                    mBtnSelectAll.setText("全选");
                    for (int i=0;i<datas.size();i++){
                        ((ShopTransferModel) datas.get(i)).setSelected(false);
                        commentIds = ((ShopTransferModel) datas.get(i)).getId()+","+commentIds;
                    }
                    iv_generations.setImageDrawable(getResources().getDrawable(R.drawable.xz2));
                    mAllSelected = false;
                }
                mAdapter.setNewData(datas);
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id string is rebuilt from the current selection on each press, so earlier
                // values do not carry over.
                commentIds = "";
                final List newStringList = new ArrayList();
                // One pass splits the list: selected items add their ids and unselected ones go to
                // the list kept after deletion.
                for (int i = 0; i < datas.size(); i++) {
                    ShopTransferModel shopTransferModel = (ShopTransferModel) datas.get(i);
                    if (shopTransferModel.isSelected()) {

                        commentIds += shopTransferModel.getId() + ",";

                    } else {
                        newStringList.add(shopTransferModel);
                    }


                }
                // Trims the trailing comma, e.g. selected ids 5 and 9 give "5,9," and then "5,9".
                if (commentIds.endsWith(",")) {
                    commentIds = commentIds.substring(0, commentIds.lastIndexOf(","));
                }
                // No selection leaves the string empty, so no request is sent and only a prompt is
                // shown.
                if (TextUtils.isEmpty(commentIds)) {
                    Toast.makeText(getBaseActivity(), "请选择需要删除的选项！", Toast.LENGTH_SHORT).show();

                } else {
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                    jsonObject.put("token", token);
                    jsonObject.put("ids", commentIds);
                    LoggerUtils.d("ids", commentIds);
                    RequestClass.postDeleteStoreById(jsonObject.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String responseBody) {

                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseBody);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // On any other code the list is left unchanged and only the server's
                            // message is shown.
                            if (code.equals("200")) {
                                // keep the backing list in step with what the adapter shows
                                datas = newStringList;
                                mAdapter.setNewData(newStringList);
                                Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failed request leaves both the list and the selection as they
                            // were.
                            Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        // Pull-to-refresh reloads from page 1 through initData, which replaces the whole list.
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
        // Once the server has reported no next page, the footer is closed with the no-more-data
        // flag and no request is sent.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
        } else {
            // The page number is raised before the request; e.g. after a refresh mStart is 1, so
            // this asks for start "2".
            mStart++;

            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("start", mStart + "");
            json.put("pageSize", "10");

            RequestClass.postReleaseStores(json.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String responseBody) {
                    // noMoreData is passed as false here even when nextPage is now 0; the next
                    // pull then takes the mNextPage == 0 branch and shows no more data.
                    mRefreshLayout.finishLoadMore(2000, true, false);
                    //解析数据
                    JSONObject jsonObject = JSON.parseObject(responseBody);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // Read before the code check, so a non-200 reply can still change whether
                    // load-more continues.
                    mNextPage = jsonObject.getIntValue("nextPage");

                    String totalCount = jsonObject.getString("totalCount");

                    String start = jsonObject.getString("start");

                    if (code.equals("200")) {
                        JSONArray datlist = jsonObject.getJSONArray("storeList");
                        for (int i = 0; i < datlist.size(); i++) {
                            JSONObject object = datlist.getJSONObject(i);
                            String id = object.getString("id");
                            String title = object.getString("title");
                            String area = object.getString("area");
                            String address = object.getString("address");
                            String image = object.getString("image");
                            String rentPrice = object.getString("rentPrice");
                            String rentType = object.getString("rentType");
                            String cost = object.getString("cost");
                            String city = object.getString("city");

                            ShopTransferModel shopTransferModel = new ShopTransferModel();
                            shopTransferModel.setId(id);
                            shopTransferModel.setTitle(title);
                            shopTransferModel.setCost(cost);
                            shopTransferModel.setArea(area);
                            shopTransferModel.setImage(image);
                            shopTransferModel.setRentPrice(rentPrice);
                            shopTransferModel.setRentType(rentType);
                            shopTransferModel.setCity(city);
                            shopTransferModel.setAddress(address);
                            // New items are appended to the existing list, so earlier pages and
                            // their selection states stay in place.
                            datas.add(shopTransferModel);
                        }
                        mAdapter.setNewData(datas);
                    } else if (mStart > 1) {
                        // A non-200 reply added no page, so it steps back as onFailure does.
                        mStart = mStart - 1;
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    // Steps the page back so a retry asks for the same page again; e.g. a failed
                    // request for page 2 leaves mStart at 1, and the next try sends 2.
                    if (mStart > 1) {
                        mStart = mStart - 1;
                    }
                    mRefreshLayout.finishLoadMore(2000, false, false);
                }
            });
        }
    }


    private void initData() {

        // A refresh always restarts from page 1, so the following load-more asks for page 2.
        // The page number goes back to 1 only when that first page replaces the list.
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("start", "1");
        json.put("pageSize", "10");
        RequestClass.postReleaseStores(json.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String responseBody) {
                mRefreshLayout.finishRefresh(2000, true);
                //解析数据
                JSONObject jsonObject = JSON.parseObject(responseBody);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");

                // Updated even when the code is not 200, which decides whether a later load-more
                // sends a request.
                mNextPage = jsonObject.getIntValue("nextPage");

                String totalCount = jsonObject.getString("totalCount");

                String start = jsonObject.getString("start");

                if (code.equals("200")) {

                    // This local array shadows the datas field, which is why the field is written
                    // through MyShopTransferFragment.this below.
                    JSONArray datas = jsonObject.getJSONArray("storeList");
                    // A fresh list replaces the old one, so the refreshed data is not mixed with
                    // pages loaded earlier.
                    MyShopTransferFragment.this.datas = new ArrayList<>();
                    mStart = 1;
                    for (int i = 0; i < datas.size(); i++) {
                        JSONObject data = datas.getJSONObject(i);

                        String id = data.getString("id");
                        String title = data.getString("title");
                        String area = data.getString("area");
                        String address = data.getString("address");
                        String image = data.getString("image");
                        String rentPrice = data.getString("rentPrice");
                        String rentType = data.getString("rentType");
                        String cost = data.getString("cost");
                        String city = data.getString("city");

                        ShopTransferModel shopTransferModel = new ShopTransferModel();
                        shopTransferModel.setId(id);
                        shopTransferModel.setTitle(title);
                        shopTransferModel.setCost(cost);
                        shopTransferModel.setArea(area);
                        shopTransferModel.setImage(image);
                        shopTransferModel.setRentPrice(rentPrice);
                        shopTransferModel.setRentType(rentType);
                        shopTransferModel.setCity(city);
                        shopTransferModel.setAddress(address);
                        MyShopTransferFragment.this.datas.add(shopTransferModel);
                    }

                    mAdapter.setNewData(MyShopTransferFragment.this.datas);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // On failure the current list and page counter are left unchanged.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });

    }

    /**
     * Shows the bottom bar with select-all and delete only in edit mode; the adapter's flag also
     * decides what an item tap does.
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


        // Reports the adapter's flag, the same one the item-click handler checks.
        return mAdapter.isEditable();
    }

}
