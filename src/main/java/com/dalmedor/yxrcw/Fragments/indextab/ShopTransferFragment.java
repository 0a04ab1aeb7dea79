/*
 * Shows a paged list of shop-transfer listings under a banner, with up to three filter tabs and a
 * combined filter button, and turns the user's filter choices into request parameters. onBindView
 * wires the list, scroll, refresh and load-more listeners, then initData fetches page 1 and builds
 * the banner, the tabs and the filter state from the server's filterList. Each filter owns one
 * slot in mExtendDataList and mSelectedPosList, at the same index as in filterList. The popups
 * opened by initConditionList write the chosen condition into that slot, and filterTransferList
 * then requests page 1 with the keywords plus the joined slots. loadMoreData reuses the same
 * mParamsObj to fetch the next page and appends it, while search stores new keywords and triggers
 * a refresh.
 */
package com.dalmedor.yxrcw.Fragments.indextab;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ConditionListAdapter;
import com.dalmedor.yxrcw.adapter.FilterListAdapter;
import com.dalmedor.yxrcw.adapter.ShopTransferListAdapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.model.ShopTransferModel;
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
import com.joanzapata.iconify.widget.IconTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter state fields (mSelectedPosList, mExtendDataList, mParamsObj contents) are only filled
 * once initData succeeds, and the tabs that open the popups are created in that same callback, so
 * the popups never run before that state exists.
 */
public class ShopTransferFragment extends BaseTopItemFragment {
    private static final String TAG = "ShopTransferFragment";
    /**
     * Shared Glide options for the banner: every cached form is kept on disk and the fade-in
     * animation is turned off.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    private LinearLayoutCompat mMask;
    private RecyclerView mRvList;
    private NestedScrollParentView mNestedScroll;
    private LinearLayoutCompat mSuspensionView;
    private ShopTransferListAdapter mAdapter;
    private List<Integer> mSelectedPosList;
    /**
     * One entry per server filter, in filterList order, holding that filter's current value
     * fragment; generateExtendData joins these into the extendData request field.
     */
    private List<String> mExtendDataList = new ArrayList<>();
    private String mExtendData = "";
    /**
     * Request body reused by refresh and load-more; initData rebuilds it with pageSize 10, and
     * later calls overwrite only start and extendData.
     */
    private JSONObject mParamsObj = new JSONObject();
    /**
     * 1-based page number sent as "start"; load-more raises it before the request and lowers it
     * again if that page fails.
     */
    private int mStart = 1;
    /**
     * The server's nextPage value from the last response; 0, which fastjson also returns when the
     * field is missing, makes load-more report that no data is left.
     */
    private int mNextPage = 0;
    private String mKeywords = "";
    private SmartRefreshLayout mRefreshLayout;
    private AppCompatImageView mIvBanner;
    /**
     * The list the adapter currently shows; initData and filterTransferList replace it,
     * loadMoreData appends to it, and the item click handler reads this field so it always indexes
     * the current list.
     */
    private List<MultiItemEntity> datas;

    @Override
    public Object setLayout() {
        return R.layout.fragment_shop_transfer_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mRvList = view.findViewById(R.id.rv_list);
        mSuspensionView = view.findViewById(R.id.suspension_view);
        mMask = view.findViewById(R.id.mask);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mNestedScroll = view.findViewById(R.id.nested_scroll);
        mIvBanner = view.findViewById(R.id.iv_banner);

        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // Grey one-dp dividers between listing rows.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 1), false));
        datas = new ArrayList<>();
        mAdapter = new ShopTransferListAdapter(getBaseActivity(), datas);
        mRvList.setAdapter(mAdapter);
        //item点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LoggerUtils.d(TAG, "点击了第" + position + "个item");
                // Position indexes datas, which is the same list last passed to the adapter, so
                // the cast holds for every row built here.
                ShopTransferModel item = (ShopTransferModel) datas.get(position);
                Bundle bundle = new Bundle();
                // The whole model is serialized to JSON under the key "data" and handed to the
                // host as a SHOP_TRANSFER_DETAIL request; with no listener attached the click does
                // nothing.
                bundle.putString("data", JSON.toJSONString(item));
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.SHOP_TRANSFER_DETAIL, bundle);
                }
            }
        });
        //滑动监听
        mNestedScroll.setOnScrollingListener(new NestedScrollParentView.OnScrollingListener() {
            @Override
            public void onScrolling(int scrollY) {
                LoggerUtils.d(TAG, "滑动了" + scrollY);
                // Pull-to-refresh is allowed only while the nested parent sits at its top; any
                // other offset disables it so a downward drag scrolls the content instead.
                if (scrollY == 0) {
                    mRefreshLayout.setEnableRefresh(true);
                } else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }
        });

        //刷新监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh re-sends the current keywords and filters for page 1 through
                // filterTransferList, so the banner and filter tabs built by initData are not
                // rebuilt.
                filterTransferList();
            }
        });

        //加载更多
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        initData();
    }

    /**
     * Fetches page 1 with no filters and rebuilds everything that depends on the server's filter
     * definitions: banner, tabs, filter button, selection state and the listing rows.
     */
    private void initData() {
        mStart = 1;
        JSONObject obj = new JSONObject();
        obj.put("start", "" + mStart);
        obj.put("pageSize", 10);
        obj.put("extendData", "");
        RequestClass.postShopTransferList(obj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String root) {
                // The refresh indicator is closed as successful after a 2000 ms delay whenever a
                // response arrives, even when the code is not "200".
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject rootObj = JSON.parseObject(root);
                String code = rootObj.getString("code");
                // nextPage is stored before the code check, so a non-200 response still updates
                // the load-more state.
                mNextPage = rootObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject data = rootObj.getJSONObject("data");
                    JSONObject banner = data.getJSONObject("banner");
                    String bannerImage = banner.getString("image");
                    Glide.with(getBaseActivity()).load(bannerImage).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner)).into(mIvBanner);

                    // Rebuilt here so later filter and page requests start from pageSize 10 and an
                    // empty extendData.
                    mParamsObj = new JSONObject();
                    mParamsObj.put("start", 1);
                    mParamsObj.put("pageSize", 10);
                    mParamsObj.put("extendData", "");

                    JSONArray filterList = data.getJSONArray("filterList");
                    // Cleared first so that running initData again does not add a second set of
                    // tabs.
                    mSuspensionView.removeAllViews();
                    // At most three filters get their own tab; for example, five filters give tabs
                    // for indexes 0 to 2, and filters 3 and 4 are reachable only through the
                    // filter button.
                    int suspensionCount = filterList.size() > 3 ? 3 : filterList.size();
                    // Width 0 with weight 1 splits the bar's width evenly among all added
                    // children.
                    LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    List<FilterModel> allFilterList = new ArrayList<>();
                    mSelectedPosList = new ArrayList<>();
                    mExtendDataList = new ArrayList<>();
                    for (int i = 0; i < filterList.size(); i++) {
                        JSONObject item = filterList.getJSONObject(i);
                        String id = item.getString("id");
                        String name = item.getString("name");
                        String key = item.getString("key");
                        JSONArray conditions = item.getJSONArray("conditions");
                        FilterModel filterModel = new FilterModel();
                        filterModel.setId(id);
                        filterModel.setName(name);
                        filterModel.setKey(key);
                        List<MultiItemEntity> conditionList = new ArrayList<>();
                        for (int j = 0; j < conditions.size(); j++) {
                            JSONObject conObj = conditions.getJSONObject(j);
                            String conditionId = conObj.getString("id");
                            String conditionName = conObj.getString("name");
                            // A filter whose key is "sort" turns each server condition into two
                            // rows, ascending then descending, so its row count is twice the
                            // server's count.
                            if (key.equals("sort")) {
                                String sortCode = conObj.getString("code");
                                ConditionModel conditionModel1 = new ConditionModel();
                                conditionModel1.setId(conditionId);
                                // The braces are Iconify markup, shown by the IconTextView as an
                                // arrow icon after the condition name.
                                conditionModel1.setName(conditionName + "  {icon-asc 18sp}");
                                // Sort values carry the sort code and a direction flag, "2" for
                                // ascending and "1" for descending; a code s gives "s**,2**" and
                                // "s**,1**".
                                conditionModel1.setValue(sortCode + "**,2**");
                                conditionList.add(conditionModel1);

                                ConditionModel conditionModel2 = new ConditionModel();
                                conditionModel2.setId(conditionId);
                                conditionModel2.setName(conditionName + "  {icon-desc 18sp}");
                                conditionModel2.setValue(sortCode + "**,1**");
                                conditionList.add(conditionModel2);
                            } else {
                                ConditionModel conditionModel = new ConditionModel();
                                conditionModel.setId(conditionId);
                                conditionModel.setName(conditionName);
                                // A non-sort value is the condition's display name followed by
                                // "**", not its id.
                                conditionModel.setValue(conditionName + "**");
                                conditionList.add(conditionModel);
                            }
                        }
                        filterModel.setConditions(conditionList);
                        allFilterList.add(filterModel);

                        // Defaults: -1 means no row selected. The empty sort value "**,**" has one
                        // comma, like a chosen sort value, so the joined extendData keeps the same
                        // number of comma-separated parts whether or not a filter is set.
                        mSelectedPosList.add(-1);
                        if (key.equals("sort")) {
                            mExtendDataList.add("**,**");
                        } else {
                            mExtendDataList.add("**");
                        }

                        // Each tab's tag carries its FilterModel, which initConditionList reads
                        // back to fill the popup.
                        if (i < suspensionCount) {
                            View conditionItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_filter_condition, null);
                            IconTextView conditionName = conditionItem.findViewById(R.id.tv_condition_name);
                            conditionName.setText(name);
                            conditionItem.setTag(filterModel);
                            mSuspensionView.addView(conditionItem, params);
                        }
                    }

                    // The filter button is always appended after the tabs, so it is always the
                    // last child; initConditionList relies on that position to tell it apart from
                    // the tabs.
                    View conditionItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_filter_condition, null);
                    IconTextView conditionName = conditionItem.findViewById(R.id.tv_condition_name);
                    IconTextView conditionIcon = conditionItem.findViewById(R.id.tv_condition_icon);
                    conditionName.setText("筛选");
                    conditionIcon.setText("{icon-filter}");
                    // Its tag holds all filters, not only the extra ones, because reset and the
                    // index offset of 3 work on full-list positions.
                    conditionItem.setTag(allFilterList);
                    // Shown only when some filters have no tab of their own, which happens when
                    // there are more than three.
                    if (3 < filterList.size()) {
                        conditionItem.setVisibility(View.VISIBLE);
                    } else {
                        conditionItem.setVisibility(View.GONE);
                    }
                    mSuspensionView.addView(conditionItem, params);

                    // Every child, the hidden filter button included, gets a click handler that
                    // passes its child index to initConditionList.
                    for (int i = 0; i < mSuspensionView.getChildCount(); i++) {
                        final int finalI = i;
                        mSuspensionView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Scrolls the nested parent as far as it goes before the popup is
                                // anchored below the clicked tab.
                                mNestedScroll.scrollTo(0, Integer.MAX_VALUE);
                                initConditionList(finalI);
                            }
                        });
                    }

                    JSONArray list = data.getJSONArray("list");
                    // A fresh list is assigned so the item click handler and later load-more calls
                    // work on the rows shown now.
                    datas = new ArrayList<>();
                    for (int j = 0; j < list.size(); j++) {
                        JSONObject item = list.getJSONObject(j);
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String cost = item.getString("cost");
                        String area = item.getString("area");
                        String image = item.getString("image");
                        String rentPrice = item.getString("rentPrice");
                        String rentType = item.getString("rentType");
                        String city = item.getString("city");
                        String address = item.getString("address");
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
                        datas.add(shopTransferModel);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the refresh indicator is closed, marked as failed; the list and
                // filters are left as they were.
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }

    /**
     * The most recent popup; the delayed dismiss tasks read this field when they run, so they
     * close whichever popup is current at that moment.
     */
    private PopupWindow mPopWindow;
    /**
     * Posts the delayed popup dismissals.
     */
    private Handler mHandler = new Handler();

    /**
     * Opens the popup for the child at pos: a tab gets a single-choice condition list that applies
     * at once, and the last child, the filter button, gets a panel of the remaining filters with
     * reset and confirm. Example with five filters: pos 0 to 2 take the first branch, and pos 3
     * takes the second, which covers filters 3 and 4.
     */
    private void initConditionList(final int pos) {
        View view = mSuspensionView.getChildAt(pos);
        // Every child before the last is a tab, and tab indexes equal filter indexes because the
        // tabs were added in filterList order from 0.
        if (pos < mSuspensionView.getChildCount() - 1) {
            FilterModel item = (FilterModel) view.getTag();
            final List<MultiItemEntity> conditionList = item.getConditions();
            View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_condition_window, null);
            mPopWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mPopWindow.setAnimationStyle(R.style.popup_style);
            mPopWindow.setContentView(contentView);

            RecyclerView rvConditions = contentView.findViewById(R.id.rv_conditions);
            rvConditions.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            rvConditions.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 1), true));
            final ConditionListAdapter conditionListAdapter = new ConditionListAdapter(conditionList);
            rvConditions.setAdapter(conditionListAdapter);
            // Restores this filter's earlier choice, or -1 for none, as the highlighted row.
            conditionListAdapter.setSelectedPos(mSelectedPosList.get(pos));
            conditionListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Position counts rows in conditionList, so for a sort filter it picks one of
                    // the two direction rows.
                    ConditionModel conditionModel = (ConditionModel) conditionList.get(position);
                    // Slot and selection are written together so the next popup highlights the row
                    // whose value is being sent.
                    mExtendDataList.set(pos, conditionModel.getValue());
                    mSelectedPosList.set(pos, position);
                    conditionListAdapter.setSelectedPos(position);

                    // The popup stays open for 500 ms after the highlight moves, while the list
                    // request is sent straight away.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);

                    filterTransferList();
                }
            });

            // A background drawable is set together with outside-touchable so a tap outside the
            // popup closes it.
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.showAsDropDown(view);
            // The mask is shown behind the popup, and the dismiss listener below hides it, however
            // the popup is closed.
            mMask.setVisibility(View.VISIBLE);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });
        } else {
            final List<FilterModel> allFilterList = (List<FilterModel>) view.getTag();
            List<FilterModel> extraFilterList = new ArrayList<>();
            List<Integer> selectedPosList = new ArrayList<>();
            // The tabs cover indexes 0 to 2, so the panel lists filters from index 3 on, along
            // with a copy of their current selections.
            for (int i = 3; i < allFilterList.size(); i++) {
                extraFilterList.add(allFilterList.get(i));
                selectedPosList.add(mSelectedPosList.get(i));
            }
            View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_filter_window, null);
            AppCompatTextView tvReset = contentView.findViewById(R.id.tv_reset);
            AppCompatTextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
            mPopWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mPopWindow.setAnimationStyle(R.style.popup_style);
            mPopWindow.setContentView(contentView);

            RecyclerView rvFilters = contentView.findViewById(R.id.rv_filters);
            rvFilters.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            rvFilters.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 10), true));
            final FilterListAdapter filterListAdapter = new FilterListAdapter(getBaseActivity(), new ArrayList<MultiItemEntity>(extraFilterList));
            rvFilters.setAdapter(filterListAdapter);
            filterListAdapter.setSelectedPosList(selectedPosList);
            // Choices here only update state and highlights; no request is sent until confirm or
            // reset is tapped.
            filterListAdapter.setOnConditionItemClickListener(new FilterListAdapter.OnConditionItemClickListener() {
                @Override
                public void onConditionItemClick(int groupPos, int itemPos) {
                    FilterModel model = extraFilterList.get(groupPos);
                    String value = ((ConditionModel) model.getConditions().get(itemPos)).getValue();
                    // groupPos counts from the first extra filter, so adding 3 maps it back to its
                    // slot in the full list; for example group 1 updates slot 4.
                    mExtendDataList.set(groupPos + 3, value);
                    filterListAdapter.setSelectedCondition(groupPos, itemPos);
                    mSelectedPosList.set(groupPos + 3, itemPos);
                }
            });

            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.showAsDropDown(view);
            mMask.setVisibility(View.VISIBLE);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });

            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset clears every filter, including the three tab filters, back to the
                    // defaults that initData sets.
                    for (int i = 0; i < allFilterList.size(); i++) {
                        if (allFilterList.get(i).getKey().equals("sort")) {
                            mExtendDataList.set(i, "**,**");
                        } else {
                            mExtendDataList.set(i, "**");
                        }
                        mSelectedPosList.set(i, -1);
                    }
                    // Clears the highlights in this panel; tab popups read mSelectedPosList when
                    // they open, so they need no reset here.
                    filterListAdapter.reset();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);

                    filterTransferList();
                }
            });

            // Confirm only closes the panel and re-runs the query, because the panel's clicks have
            // already written mExtendDataList.
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    filterTransferList();
                }
            });
        }
    }

    /**
     * Re-runs the query for page 1 with the current keywords and filter slots and replaces the
     * shown rows. Refresh, every tab choice, and the panel's reset and confirm all use it.
     */
    private void filterTransferList() {
        mStart = 1;
        // With keywords "k", a sort filter set to ascending code s and a second filter set to a
        // condition named Big, this gives "k**," + "s**,2**,Big**" = "k**,s**,2**,Big**".
        String extendData = mKeywords + "**," + generateExtendData();
        mParamsObj.put("start", "" + mStart);
        mParamsObj.put("extendData", extendData);
        LoggerUtils.json(TAG, mParamsObj.toJSONString());
        RequestClass.postShopTransferList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String root) {
                LoggerUtils.d(TAG, root);
                // The refresh indicator is closed here as well, because pull-to-refresh and search
                // both run this method.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject rootObj = JSON.parseObject(root);
                String code = rootObj.getString("code");
                mNextPage = rootObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject data = rootObj.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    // A new list replaces the old one, so earlier loaded pages are dropped and
                    // load-more continues from page 1.
                    datas = new ArrayList<>();
                    for (int j = 0; j < list.size(); j++) {
                        JSONObject item = list.getJSONObject(j);
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String cost = item.getString("cost");
                        String area = item.getString("area");
                        String image = item.getString("image");
                        String rentPrice = item.getString("rentPrice");
                        String rentType = item.getString("rentType");
                        String city = item.getString("city");
                        String address = item.getString("address");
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
                        datas.add(shopTransferModel);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }

    /**
     * Fetches page mStart + 1 with the same keywords and filters and appends its rows to datas.
     */
    private void loadMoreData() {
        if (mNextPage == 0) {
            // nextPage 0 closes the load-more indicator and marks that no data is left, without
            // sending a request.
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
            return;
        }
        // Raised before the request so "start" names the next page; it is lowered again below if
        // that page fails.
        mStart++;
        String extendData = mKeywords + "**," + generateExtendData();
        mParamsObj.put("start", "" + mStart);
        mParamsObj.put("extendData", extendData);
        LoggerUtils.json(TAG, mParamsObj.toJSONString());
        RequestClass.postShopTransferList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String root) {
                LoggerUtils.d(TAG, root);
                // The last argument false keeps load-more enabled; a later nextPage of 0 is
                // handled at the top of this method.
                mRefreshLayout.finishLoadMore(2000, true, false);
                JSONObject rootObj = JSON.parseObject(root);
                String code = rootObj.getString("code");
                mNextPage = rootObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject data = rootObj.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    // Rows are appended to the existing list and the adapter is given the same
                    // list again.
                    for (int j = 0; j < list.size(); j++) {
                        JSONObject item = list.getJSONObject(j);
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String cost = item.getString("cost");
                        String area = item.getString("area");
                        String image = item.getString("image");
                        String rentPrice = item.getString("rentPrice");
                        String rentType = item.getString("rentType");
                        String city = item.getString("city");
                        String address = item.getString("address");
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
                        datas.add(shopTransferModel);
                    }
                    mAdapter.setNewData(datas);
                } else if (mStart > 1) {
                    mStart--;
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request also rolls the page back, with the same lower bound of 1.
                if (mStart > 1) {
                    mStart--;
                }
                mRefreshLayout.finishLoadMore(2000, false, false);
            }
        });
    }

    /**
     * Stores the keywords for every later request, scrolls the nested parent back to the top,
     * where the scroll listener enables refresh, and autoRefresh then runs the refresh listener
     * and so filterTransferList.
     */
    public void search(String keywords) {
        mKeywords = keywords;
        mNestedScroll.scrollTo(0, 0);
        mRefreshLayout.autoRefresh();
    }

    /**
     * Joins mExtendDataList with commas. For the entries "s**,2**" and "Big**", the loop builds
     * "s**,2**,Big**," and the trailing comma is removed, giving "s**,2**,Big**"; an empty list
     * gives an empty string.
     */
    private String generateExtendData() {
        String result = "";
        for (int i = 0; i < mExtendDataList.size(); i++) {
            String item = mExtendDataList.get(i);
            result += item + ",";
        }
        // Only the single trailing comma that the loop adds is removed; the commas inside sort
        // values stay.
        if (result.endsWith(",")) {
            result = result.substring(0, result.lastIndexOf(","));
        }
        return result;
    }
}
