/*
 * Shows a paged, filterable list of applicant entries with a banner, a sticky filter bar, keyword
 * search, pull-to-refresh and load-more, plus a publish menu and a membership check before details
 * open. onBindView wires the views and listeners, reads the token and calls initData, whose reply
 * builds the banner, the filter tabs and page 1, and resets the shared request body mParamsObj and
 * the per-filter selection list mSelectedPosList. The filter popups opened by initConditionList
 * write chosen condition names into mParamsObj and then call filterApplyList, which reloads page 1
 * with them. loadMoreData appends later pages using the same body and the paging state in mStart
 * and mNextPage. The popups share the one mPopWindow field, and darkenBackgroud dims or restores
 * the activity window around the centered ones.
 */
package com.dalmedor.yxrcw.Fragments.tab;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ApplyJobListAdapter;
import com.dalmedor.yxrcw.adapter.ConditionListAdapter;
import com.dalmedor.yxrcw.adapter.FilterListAdapter;
import com.dalmedor.yxrcw.base.bottom.BaseBottomItemFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.ApplyModel;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.FilterModel;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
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

public class ApplyJobFragment extends BaseBottomItemFragment {

    private static final String TAG = "ApplyJobFragment";
    /**
     * Shared Glide options for the banner load in initData, which adds centerCrop and a
     * placeholder drawable on top of full disk caching with no fade animation.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
    /**
     * One field holds whichever popup was opened last; each open replaces it, and the delayed
     * dismiss runnables read the field when they run, so they close the popup that is current at
     * that moment.
     */
    private PopupWindow mPopWindow;
    private EditText mEtKeywords;
    /**
     * Request body for filterApplyList and loadMoreData. After a successful initData it holds
     * token, start, pageSize and keywords, plus one entry per filter key whose value is "" for no
     * choice or the chosen condition's name; start and keywords are overwritten just before each
     * send.
     */
    private JSONObject mParamsObj = new JSONObject();

    /**
     * Base-class hook that supplies the layout resource; the inflated root is what onBindView
     * receives.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_apply_job;
    }

    private RecyclerView mRvList;
    private LinearLayoutCompat mSuspensionView,mMask;
    private AppCompatImageView mIvBanner;
    private SmartRefreshLayout mRefreshLayout;
    private NestedScrollParentView mNestedScroll;
    private AppCompatTextView mTvPublish, mTvSearch;
    private ApplyJobListAdapter mAdapter;
    /**
     * Backing list of the adapter. Refreshes replace it with a new list, load-more appends to it,
     * and item clicks read from it by adapter position, so it must stay the list last passed to
     * setNewData.
     */
    private List<MultiItemEntity> datas;
    private Handler mHandler = new Handler();
    /**
     * Login token from shared preferences; read in onBindView before initData, since every request
     * body here carries it.
     */
    private String token = "";
    /**
     * One-based page number sent as start. initData and filterApplyList reset it to 1,
     * loadMoreData raises it by one and lowers it again if that request fails.
     */
    private int mStart = 1;
    /**
     * nextPage value from the last list reply; loadMoreData treats 0 as "no more pages".
     * fastjson's getIntValue also yields 0 when the field is absent.
     */
    private int mNextPage = 0;
    /**
     * Keyword from the search box, captured only when the search button is pressed, so text typed
     * but not searched does not reach any request.
     */
    private String mKeywords = "";
    /**
     * One entry per filter, in filterList order, holding the chosen condition position or -1 for
     * none. It is null until the first successful initData, which is how the refresh listener
     * knows the filter bar has not been built yet.
     */
    private List<Integer> mSelectedPosList;

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mRvList = rootView.findViewById(R.id.rv_list);
        mSuspensionView = rootView.findViewById(R.id.suspension_view);
        mIvBanner = rootView.findViewById(R.id.iv_banner);
        mMask = rootView.findViewById(R.id.mask);
        mNestedScroll = rootView.findViewById(R.id.nested_scroll);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mTvPublish = rootView.findViewById(R.id.tv_publish);
        mTvSearch = rootView.findViewById(R.id.tv_search);
        mEtKeywords = rootView.findViewById(R.id.et_keywords);

        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // One-pixel-high (1 dp) divider between list rows, drawn by the project's decoration
        // helper.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#fff2f2f2"), DimenUtil.dp2px(getBaseActivity(),1),true));
        datas = new ArrayList<>();
        mAdapter = new ApplyJobListAdapter(getBaseActivity(), datas);
        mRvList.setAdapter(mAdapter);

        // Pull-to-refresh is allowed only while the nested scroll reports 0, so a downward drag in
        // the middle of the page scrolls the content instead of starting a refresh.
        mNestedScroll.setOnScrollingListener(new NestedScrollParentView.OnScrollingListener() {
            @Override
            public void onScrolling(int value) {
                LoggerUtils.d(TAG, "滑动了" + value);
                if (value == 0) {
                    mRefreshLayout.setEnableRefresh(true);
                } else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }
        });

        // Refresh goes through filterApplyList, so the current filters and keyword are kept. The
        // banner and filter bar are built only by initData, which a refresh runs again until a
        // first load has built them.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() { //刷新
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (mSelectedPosList == null) {
                    initData();
                } else {
                    filterApplyList();
                }
            }
        });
        // Load-more is delegated to loadMoreData, which decides from mNextPage whether to request
        // another page.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        // Before opening details the server is asked about the job; an orderValid of "1" opens
        // ProfessionalFragment, any other value shows the membership prompt, and a non-200 code or
        // a failed request does nothing.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because initData, filterApplyList and loadMoreData add only
                // ApplyModel objects to datas.
                ApplyModel model = (ApplyModel) datas.get(position);
                Bundle bundle = new Bundle();
                // The bundle is built before the request and captured by the callback, so the
                // detail screen gets the row's data as it was when tapped, serialized to JSON
                // under "data".
                bundle.putString("data", JSON.toJSONString(model));
                JSONObject params = new JSONObject();
                params.put("jobsId", model.getId());
                params.put("token", token);
                RequestClass.postApplyDetail(params.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LoggerUtils.json(TAG, result);
                        JSONObject resultObj = JSON.parseObject(result);
                        String code = resultObj.getString("code");
                        String message = resultObj.getString("message");
                        if (code.equals("200")) {
                            String orderValid = resultObj.getString("orderValid");
                            if (orderValid.equals("1")) {
                                ProfessionalFragment professionalFragment = new ProfessionalFragment();
                                professionalFragment.setArguments(bundle);
                                getBaseActivity().start(professionalFragment);
                            }else{
                                initVipTipsDialog(view);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });

        //发布点击事件的监听
        mTvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPopupWindow(view);
            }
        });

        // Search snapshots the typed keyword, moves the nested scroll back to its top and calls
        // autoRefresh, which runs the refresh listener above, so the keyword goes through initData
        // or filterApplyList like any other refresh.
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeywords = mEtKeywords.getText().toString();
                mNestedScroll.scrollTo(0, 0);
                mRefreshLayout.autoRefresh();
            }
        });

        // An empty string is the fallback when no token is stored; it is sent as is.
        token = SharedPrefrenceUtils.getString(getBaseActivity(),"token","");

        initData();
    }

    /**
     * This is the first load: it builds the banner, the filter bar and page 1 in one reply. Its
     * own request carries only token, start, pageSize and keywords, with no filters.
     */
    private void initData() {
        // Every initData starts over at page 1, so a later load-more asks for page 2.
        mStart = 1;
        JSONObject params = new JSONObject();
        params.put("token", token);
        // start is sent as a string here while pageSize is a number; the filtered requests also
        // send start as a string.
        params.put("start", mStart + "");
        params.put("pageSize", 10);
        params.put("keywords",mKeywords);
        RequestClass.postApplyList(params.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoggerUtils.d(TAG, result);
                // The refresh header is closed on any reply, with a 2000 ms delay, before the code
                // is checked, so a non-200 reply still ends the spinner.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject resultObj = JSON.parseObject(result);
                String code = resultObj.getString("code");
                // nextPage is stored even when the code is not 200; a missing field sets it to 0,
                // which stops load-more.
                mNextPage = resultObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject data = resultObj.getJSONObject("data");

                    JSONObject banner = data.getJSONObject("banner");
                    String bannerImg = banner.getString("image");
                    Glide.with(getBaseActivity())
                            .load(bannerImg)
                            .apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner))
                            .into(mIvBanner);

                    // The request body is rebuilt from scratch on each successful first load, so
                    // any earlier filter choices are dropped together with the selection list
                    // rebuilt just below; the two must stay in step.
                    mParamsObj = new JSONObject();
                    mParamsObj.put("token", token);
                    mParamsObj.put("start", 1);
                    mParamsObj.put("pageSize", 10);
                    mParamsObj.put("keywords", "");

                    //过滤条件
                    JSONArray filterList = data.getJSONArray("filterList");
                    // Clears the bar before rebuilding it, so the tabs are not added twice.
                    mSuspensionView.removeAllViews();
                    // At most three filters get their own tab: 2 filters give visibleCount 2, 5
                    // filters give 3.
                    int visibleCount = filterList.size() > 3 ? 3 : filterList.size();
                    // Zero width with weight 1 splits the bar's width evenly among the tabs, and
                    // the same params object is reused for every tab, the combined one included.
                    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1.0f;
                    layoutParams.gravity = Gravity.CENTER;

                    List<FilterModel> filterModels = new ArrayList<>();
                    mSelectedPosList = new ArrayList<>();
                    for (int i = 0; i < filterList.size(); i++) {
                        JSONObject filterItem = filterList.getJSONObject(i);
                        String filterId = filterItem.getString("id");
                        String filterName = filterItem.getString("name");
                        String filterKey = filterItem.getString("key");
                        JSONArray conditions = filterItem.getJSONArray("conditions");

                        FilterModel filterModel = new FilterModel();
                        filterModel.setId(filterId);
                        filterModel.setKey(filterKey);
                        filterModel.setName(filterName);

                        List<MultiItemEntity> conditionModels = new ArrayList<>();
                        for (int j = 0; j < conditions.size(); j++) {
                            JSONObject conditionItem = conditions.getJSONObject(j);
                            String conditionId = conditionItem.getString("id");
                            String conditionName = conditionItem.getString("name");

                            ConditionModel conditionModel = new ConditionModel();
                            conditionModel.setId(conditionId);
                            conditionModel.setName(conditionName);
                            conditionModels.add(conditionModel);
                        }

                        filterModel.setConditions(conditionModels);
                        filterModels.add(filterModel);

                        // Adding the key and a -1 at the same index i as filterModels keeps
                        // mSelectedPosList index equal to the filter's index in filterList, which
                        // initConditionList relies on.
                        mParamsObj.put(filterKey, "");
                        mSelectedPosList.add(-1);

                        if (i < visibleCount) {
                            // Each single-filter tab carries its FilterModel as the view tag;
                            // initConditionList reads the tag back to know which key and
                            // conditions it opens.
                            View filterView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_filter_condition, null);
                            IconTextView tvCondition = filterView.findViewById(R.id.tv_condition_name);
                            tvCondition.setText(filterName);
                            filterView.setTag(filterModel);
                            mSuspensionView.addView(filterView, layoutParams);
                        }
                    }
                    // The last child of the bar is always the combined "筛选" tab, so the child
                    // count is visibleCount + 1. It stays GONE when there are 3 filters or fewer.
                    // Example: 5 filters give tabs 0 to 2 for single filters and tab 3 for filters
                    // 3 and 4.
                    View filterView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_filter_condition, null);
                    IconTextView tvCondition = filterView.findViewById(R.id.tv_condition_name);
                    IconTextView tvIcon = filterView.findViewById(R.id.tv_condition_icon);
                    tvCondition.setText("筛选");
                    tvIcon.setText("{icon-filter}");
                    // This tab's tag is the whole filter list, not just the overflow;
                    // initConditionList takes the entries from index 3 onward.
                    filterView.setTag(filterModels);
                    // A GONE view takes no clicks, so with three filters or fewer the combined
                    // popup cannot be opened.
                    if (visibleCount < filterList.size()) {
                        filterView.setVisibility(View.VISIBLE);
                    } else {
                        filterView.setVisibility(View.GONE);
                    }
                    mSuspensionView.addView(filterView, layoutParams);
                    // Listeners are bound by child index, and that index is what initConditionList
                    // gets, so its test against the child count tells a single tab from the
                    // combined one.
                    for (int j = 0; j < mSuspensionView.getChildCount(); j++) {
                        final int index = j;
                        mSuspensionView.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Asks the nested scroll for its largest offset before opening the
                                // dropdown, so the filter bar is scrolled up and the popup hangs
                                // below it.
                                mNestedScroll.scrollTo(0, Integer.MAX_VALUE);
                                initConditionList(index);
                            }
                        });
                    }

                    // Page 1 goes into a fresh list handed to the adapter, replacing whatever was
                    // shown, including pages added by load-more.
                    JSONArray applyList = data.getJSONArray("list");
                    datas = new ArrayList<>();
                    for (int i = 0; i < applyList.size(); i++) {
                        JSONObject applyItem = applyList.getJSONObject(i);
                        String applyId = applyItem.getString("id");
                        String applyName = applyItem.getString("applyName");
                        String sex = applyItem.getString("sex");
                        String age = applyItem.getString("age");
                        String educational = applyItem.getString("educational");
                        String city = applyItem.getString("city");
                        String createTime = applyItem.getString("createTime");
                        String salary = applyItem.getString("salary");

                        ApplyModel applyModel = new ApplyModel();
                        applyModel.setId(applyId);
                        applyModel.setAge(age);
                        applyModel.setApplyName(applyName);
                        applyModel.setSex(sex);
                        applyModel.setEducational(educational);
                        applyModel.setCity(city);
                        applyModel.setCreateTime(createTime);
                        applyModel.setSalary(salary);
                        datas.add(applyModel);
                    }
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure mSelectedPosList stays as it was, so if no first load has ever
                // succeeded the next refresh calls initData again.
                LoggerUtils.d(TAG, e);
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }

    /**
     * Opens the dropdown for a tapped filter tab. Positions below the last child are single
     * filters; the last child is the combined tab. With 5 filters there are 4 children: positions
     * 0 to 2 open one filter each and position 3 opens filters 3 and 4 together.
     */
    private void initConditionList(int position) {
        View itemView = mSuspensionView.getChildAt(position);

        if (position < (mSuspensionView.getChildCount() - 1)) {
            // Tab position equals filter index because the first visibleCount tabs were added in
            // filterList order, so mSelectedPosList.get(position) below is this filter's choice.
            FilterModel filterModel = (FilterModel) itemView.getTag();
            final String key = filterModel.getKey();
            final List<MultiItemEntity> conditions = filterModel.getConditions();

            View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_condition_window, null);
            // Passing true makes the popup focusable, so it takes touch and back-key events while
            // shown.
            mPopWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setAnimationStyle(R.style.popup_style);
            mPopWindow.setContentView(contentView);

            RecyclerView rvCondition = contentView.findViewById(R.id.rv_conditions);
            rvCondition.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            rvCondition.addItemDecoration(BaseDecoration.create(Color.parseColor("#f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 1), true));
            final ConditionListAdapter conditionAdapter = new ConditionListAdapter(conditions);
            rvCondition.setAdapter(conditionAdapter);
            // Restores the earlier choice for this filter, or -1 when nothing has been picked yet.
            conditionAdapter.setSelectedPos(mSelectedPosList.get(position));
            conditionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, final int pos) {
                    // A pick sends the condition's name, not its id, under the filter key, records
                    // the position for the next time the popup opens, highlights the row, closes
                    // the popup after 500 ms so the highlight is briefly seen, and reloads page 1
                    // at once without waiting for the close.
                    ConditionModel conditionModel = (ConditionModel) conditions.get(pos);
                    mParamsObj.put(key, conditionModel.getName());
                    mSelectedPosList.set(position, pos);
                    conditionAdapter.setSelectedPos(pos);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    filterApplyList();
                }
            });
            mPopWindow.setOutsideTouchable(true);
            // A non-null background together with setOutsideTouchable lets a tap outside the
            // dropdown dismiss it on older platform versions.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.showAsDropDown(itemView);
            // The mask is shown while the dropdown is open and hidden by the dismiss listener
            // however the popup closes.
            mMask.setVisibility(View.VISIBLE);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });
        } else {
            // The tag set in initData is the full filter list. Entries from index 3 onward and
            // their current positions are copied into temp lists, so adapter position p maps to
            // filter p + 3: with 5 filters, adapter position 1 is filter 4.
            final List<FilterModel> filterModels = (List<FilterModel>) itemView.getTag();
            final List<FilterModel> tmpFilterModel = new ArrayList<>();
            final List<Integer> tmpSelectedPos = new ArrayList<>();
            for (int i = 3; i < filterModels.size(); i++) {
                tmpFilterModel.add(filterModels.get(i));
                tmpSelectedPos.add(mSelectedPosList.get(i));
            }

            View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_filter_window, null);
            AppCompatTextView tvReset = contentView.findViewById(R.id.tv_reset);
            AppCompatTextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
            mPopWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setAnimationStyle(R.style.popup_style);
            mPopWindow.setContentView(contentView);

            RecyclerView rvFilters = contentView.findViewById(R.id.rv_filters);
            rvFilters.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            // Fully transparent 10 dp spacing between filter groups, so it only adds space.
            rvFilters.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 10), true));
            final FilterListAdapter filterListAdapter = new FilterListAdapter(getBaseActivity(), new ArrayList<MultiItemEntity>(tmpFilterModel));
            rvFilters.setAdapter(filterListAdapter);
            // The adapter gets a copy of the positions, so its highlights change only through
            // setSelectedCondition and reset, while mSelectedPosList is updated separately in the
            // listener below.
            filterListAdapter.setSelectedPosList(tmpSelectedPos);
            filterListAdapter.setOnConditionItemClickListener(new FilterListAdapter.OnConditionItemClickListener() {
                @Override
                public void onConditionItemClick(int position, int conditionPos) {
                    FilterModel filterModel = tmpFilterModel.get(position);
                    String key = filterModel.getKey();
                    ConditionModel conditionModel = (ConditionModel) filterModel.getConditions().get(conditionPos);
                    String name = conditionModel.getName();
                    mParamsObj.put(key, name);
                    filterListAdapter.setSelectedCondition(position, conditionPos);
                    // Adds 3 to turn the adapter position back into the filter index used by
                    // mSelectedPosList.
                    mSelectedPosList.set(position + 3, conditionPos);
                }
            });
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.showAsDropDown(itemView);
            mMask.setVisibility(View.VISIBLE);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });

            // Reset clears every filter, including the three that have their own tabs, because it
            // loops over the full list, then reloads page 1 without filters.
            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < filterModels.size(); i++) {
                        FilterModel filterModel = filterModels.get(i);
                        String key = filterModel.getKey();
                        mParamsObj.put(key, "");
                        mSelectedPosList.set(i, -1);
                    }
                    filterListAdapter.reset();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    filterApplyList();
                }
            });

            // Confirm sends nothing new of its own; it reloads page 1 with the choices already
            // written into mParamsObj and closes the popup after 500 ms.
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    filterApplyList();
                }
            });
        }
    }

    /**
     * Reloads page 1 with the current filters and keyword, leaving the banner and filter bar as
     * they are. It is used by the filter popups and by refreshes after the first successful load.
     */
    private void filterApplyList() {
        mStart = 1;
        // start and keywords are rewritten on each call so a body left at a later page by
        // load-more, or holding an old keyword, is reset.
        mParamsObj.put("start", mStart + "");
        mParamsObj.put("keywords",mKeywords);
        RequestClass.postApplyList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject resultObj = JSON.parseObject(result);
                String code = resultObj.getString("code");
                // As in initData, nextPage is stored whatever the code, so the next load-more
                // follows this reply.
                mNextPage = resultObj.getIntValue("nextPage");
                if (code.equals("200")) {
                    JSONObject data = resultObj.getJSONObject("data");
                    JSONArray applyList = data.getJSONArray("list");
                    datas = new ArrayList<>();
                    for (int i = 0; i < applyList.size(); i++) {
                        JSONObject applyItem = applyList.getJSONObject(i);
                        String applyId = applyItem.getString("id");
                        String applyName = applyItem.getString("applyName");
                        String sex = applyItem.getString("sex");
                        String age = applyItem.getString("age");
                        String educational = applyItem.getString("educational");
                        String city = applyItem.getString("city");
                        String createTime = applyItem.getString("createTime");
                        String salary = applyItem.getString("salary");

                        ApplyModel applyModel = new ApplyModel();
                        applyModel.setId(applyId);
                        applyModel.setAge(age);
                        applyModel.setApplyName(applyName);
                        applyModel.setSex(sex);
                        applyModel.setEducational(educational);
                        applyModel.setCity(city);
                        applyModel.setCreateTime(createTime);
                        applyModel.setSalary(salary);
                        datas.add(applyModel);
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
     * Asks for the next page with the same body used by the last refresh, so filters and keyword
     * carry over.
     */
    private void loadMoreData() {
        if (mNextPage == 0) {
            // The third argument marks no more data, so the footer shows that the list has ended.
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, datas.size() + "");
        } else {
            // Example: after a refresh mStart is 1 and a non-zero nextPage sends start "2"; if
            // that request fails, mStart goes back to 1 so the next attempt asks for page 2 again.
            mStart++;
            mParamsObj.put("start", mStart + "");
            mParamsObj.put("keywords",mKeywords);
            RequestClass.postApplyList(mParamsObj.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    // noMoreData is passed as false even when the new nextPage is 0; the end is
                    // reported on the next pull, by the branch above.
                    mRefreshLayout.finishLoadMore(2000, true, false);
                    JSONObject resultObj = JSON.parseObject(result);
                    String code = resultObj.getString("code");
                    mNextPage = resultObj.getIntValue("nextPage");
                    if (code.equals("200")) {
                        JSONObject data = resultObj.getJSONObject("data");
                        JSONArray applyList = data.getJSONArray("list");
                        // Rows are appended to the existing datas, and the same list is handed
                        // back to the adapter.
                        for (int i = 0; i < applyList.size(); i++) {
                            JSONObject applyItem = applyList.getJSONObject(i);
                            String applyId = applyItem.getString("id");
                            String applyName = applyItem.getString("applyName");
                            String sex = applyItem.getString("sex");
                            String age = applyItem.getString("age");
                            String educational = applyItem.getString("educational");
                            String city = applyItem.getString("city");
                            String createTime = applyItem.getString("createTime");
                            String salary = applyItem.getString("salary");

                            ApplyModel applyModel = new ApplyModel();
                            applyModel.setId(applyId);
                            applyModel.setAge(age);
                            applyModel.setApplyName(applyName);
                            applyModel.setSex(sex);
                            applyModel.setEducational(educational);
                            applyModel.setCity(city);
                            applyModel.setCreateTime(createTime);
                            applyModel.setSalary(salary);
                            datas.add(applyModel);
                        }
                        mAdapter.setNewData(datas);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Undoes the increment made before the request, never going below page 1.
                    if (mStart > 1) {
                        mStart--;
                    }
                    mRefreshLayout.finishLoadMore(2000, false, false);
                }
            });
        }
    }


    /**
     * Centered membership prompt shown when the server reports no valid order. The window is
     * dimmed to 0.5 while it is open and restored to 1 by its dismiss listener; Confirm opens
     * VIP_Fragment and Cancel only closes the prompt.
     */
    private void initVipTipsDialog(View anchorView) {
        View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_vip_tips, null);
        // Unlike the filter dropdowns, this popup and the publish menu are not focusable at
        // construction; setFocusable is called right after instead.
        mPopWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);


        TextView mTvCancel = (TextView) contentView.findViewById(R.id.qx);
        TextView mTvConfirm = (TextView) contentView.findViewById(R.id.qd);
        TextView phoneNum = (TextView) contentView.findViewById(R.id.phoneNum);


        //弹窗中-取消按钮事件监听
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });

        //弹窗中-确定按钮事件监听
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().start(new VIP_Fragment());
                mPopWindow.dismiss();
            }
        });


    }

    /**
     * 弹出发布选项PopupWindow
     *
     * @param anchorView
     */
    private void openPopupWindow(View anchorView) {
        // Centered publish menu with eight entries. Each entry restores the dim, closes the menu
        // and opens a release screen; the last entry first asks the server whether the membership
        // is valid.
        View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popup5, null);
        mPopWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);
        TextView tvDevice = contentView.findViewById(R.id.pop_financia0);
        TextView tvNews = contentView.findViewById(R.id.pop_financial);
        TextView tvIdle = contentView.findViewById(R.id.pop_financia2);
        TextView tvSoftware = contentView.findViewById(R.id.pop_financia3);
        TextView tvEducation = contentView.findViewById(R.id.pop_financia4);
        TextView tvShopTransfer = contentView.findViewById(R.id.pop_financia5);
        TextView tvPublishApply = contentView.findViewById(R.id.pop_financia6);
        TextView tvPublishRecruit = contentView.findViewById(R.id.pop_financia7);



        //底部弹窗中事件监听
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alpha is restored here and again by the dismiss listener; calling it twice
                // with 1f has no further effect.
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new GraphicEquipment());
            }
        });

        //底部弹窗中事件监听
        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();

                getBaseActivity().start(new NewsFragment());


            }
        });

        //底部弹窗中事件监听
        tvIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();

                getBaseActivity().start(new CityOfIdle());


            }
        });

        //底部弹窗中事件监听
        tvSoftware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();

                getBaseActivity().start(new GraphicSoftware());


            }
        });

        //底部弹窗中事件监听
        tvEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();

                getBaseActivity().start(new EducationTraining());


            }
        });

        //底部弹窗中事件监听
        tvShopTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();

                getBaseActivity().start(new Shop_transfer_Fragment());
            }
        });

        //底部弹窗中事件监听
        tvPublishApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();


                getBaseActivity().start(new Release_apply_Fragment());
            }
        });

        //底部弹窗中事件监听，需会员有效才能进入
        tvPublishRecruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                // An empty resumeId is sent with the token. orderValid "1" opens
                // Release_Post_Fragment, any other value shows the membership prompt, and a
                // non-200 code or a failed request only logs.
                JSONObject params = new JSONObject();
                params.put("token", token);
                params.put("resumeId","");
                RequestClass.postRecuitmentFormData(params.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LoggerUtils.d(TAG, result);
                        JSONObject resultObj = JSON.parseObject(result);
                        String code = resultObj.getString("code");
                        String message = resultObj.getString("message");
                        if (code.equals("200")) {
                            String orderValid = resultObj.getString("orderValid");
                            if (orderValid.equals("1")) {
                                getBaseActivity().start(new Release_Post_Fragment());
                            }else{
                                // The menu is already closed by now; anchorView is only used to
                                // place the prompt at the center of its window.
                                initVipTipsDialog(anchorView);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LoggerUtils.d(TAG, e);
                    }
                });


            }
        });


    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param alpha
     */
    private void darkenBackgroud(Float alpha) {
        // Dims or restores the whole activity window by setting its alpha: callers pass 0.5f while
        // a centered popup is shown and 1f when it closes. FLAG_DIM_BEHIND is added on every call,
        // including the restoring ones.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
}
