/*
 * Shows an employment listing tab with a banner, a bar of filter tabs and a paged list of job
 * posts, all fed by RequestClass.postEmployList. initData loads page 1 without filters and
 * rebuilds the banner, the filter bar, mParamsObj and mSelectedPosList from the response.
 * filterEmployList reloads page 1 with mParamsObj, and loadMoreData appends later pages with it.
 * The filter popups write condition names into mParamsObj and positions into mSelectedPosList,
 * indexed in the filter order of the last initData response. A plus button opens a publish menu,
 * and every popup is held in the one mPopWindow field.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.Fragments.details.RecruitmentFragment;
import com.dalmedor.yxrcw.Fragments.release.CityOfIdle;
import com.dalmedor.yxrcw.Fragments.release.EducationTraining;
import com.dalmedor.yxrcw.Fragments.release.GraphicEquipment;
import com.dalmedor.yxrcw.Fragments.release.GraphicSoftware;
import com.dalmedor.yxrcw.Fragments.release.NewsFragment;
import com.dalmedor.yxrcw.Fragments.release.Release_Post_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Release_apply_Fragment;
import com.dalmedor.yxrcw.Fragments.release.Shop_transfer_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ConditionListAdapter;
import com.dalmedor.yxrcw.adapter.EmployJobListAdapter;
import com.dalmedor.yxrcw.adapter.FilterListAdapter;
import com.dalmedor.yxrcw.base.bottom.BaseBottomItemFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.dalmedor.yxrcw.model.EmployModel;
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

/**
 * 雇佣
 */
public class EmployFragment extends BaseBottomItemFragment {
    private static final String TAG = "EmployFragment";
    /**
     * Shared by every banner load: images are cached on disk in every form Glide keeps, and they
     * appear without the default fade.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    private RecyclerView mRvList;
    /**
     * Filter bar. Its children are up to three filter tabs, each tagged with its FilterModel,
     * followed by one "筛选" view tagged with the list of all filters, so the last child is always
     * the "筛选" view.
     */
    private LinearLayoutCompat mSuspensionView;
    private AppCompatImageView mIvBanner;
    /**
     * Overlay shown while a filter dropdown is open and hidden again by that dropdown's dismiss
     * listener.
     */
    private LinearLayoutCompat mMask;
    /**
     * Its scroll offset decides whether pull-to-refresh is allowed, and filter taps scroll it
     * fully before opening a dropdown.
     */
    private NestedScrollParentView mNestedScroll;
    private SmartRefreshLayout mRefreshLayout;
    private AppCompatTextView mTvPublish;
    private AppCompatTextView mTvSearch;
    private EditText mEtKeywords;

    private EmployJobListAdapter mAdapter;
    /**
     * The list the adapter displays. The item click handler reads positions from this field, so
     * each replacement of this list is passed to mAdapter.setNewData.
     */
    private ArrayList<MultiItemEntity> datas;
    /**
     * Request body for filtered and paged loads: start, pageSize, keywords, and one entry per
     * filter key holding the chosen condition name, or "" when none is chosen.
     */
    private JSONObject mParamsObj=new JSONObject();
    // 用来记录每个筛选出来的条件
    private List<Integer> mSelectedPosList;

    /**
     * Holds only the most recently created popup, whether a filter dropdown, the publish menu or
     * the member tip. Every dismiss call, including the 500 ms delayed ones, acts on whatever this
     * field refers to when it runs.
     */
    private PopupWindow mPopWindow;
    /**
     * Created when the fragment is constructed and bound to that thread's looper. It runs the
     * delayed popup dismissals.
     */
    private Handler mHandler = new Handler();
    /**
     * One-based page number sent as "start". Reset to 1 by initData and filterEmployList, advanced
     * by loadMoreData and rolled back when a page fails.
     */
    private int mStart = 1;
    /**
     * Taken from the "nextPage" of the latest list response. A value of 0 makes loadMoreData
     * report that no more data exists instead of sending a request.
     */
    private int mNextPage = 0;
    /**
     * Text captured from the search box when search is tapped. Every list request sends it, so it
     * persists until the next search.
     */
    private String mKeywords = "";
    /**
     * Read once in onBindView and sent by the recruitment-form check in the publish menu.
     */
    private String token = "";

    @Override
    public Object setLayout() {
        return R.layout.fragment_employ;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

        mRvList = view.findViewById(R.id.rv_list);
        mSuspensionView = view.findViewById(R.id.suspension_view);
        mIvBanner = view.findViewById(R.id.iv_banner);
        mMask = view.findViewById(R.id.mask);
        mNestedScroll = view.findViewById(R.id.nested_scroll);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mTvPublish = view.findViewById(R.id.tv_publish);
        mTvSearch = view.findViewById(R.id.tv_search);
        mEtKeywords = view.findViewById(R.id.et_keywords);

        // Vertical job list with a 1 dp light grey divider between items.
        mRvList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRvList.addItemDecoration(BaseDecoration.create(
                Color.parseColor("#fff2f2f2"),
                DimenUtil.dp2px(getBaseActivity(), 1),true));

        // The adapter starts with this same empty list, and the first successful load replaces it.
        datas = new ArrayList<>();
        mAdapter = new EmployJobListAdapter(getBaseActivity(),datas);
        mRvList.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes datas directly, so datas must be the list the adapter
                // currently shows. The whole model is passed to the detail screen as a JSON string
                // under "data".
                EmployModel employModel = (EmployModel) datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("data", JSON.toJSONString(employModel));
                RecruitmentFragment fragment = new RecruitmentFragment();
                fragment.setArguments(bundle);
                getBaseActivity().start(fragment);
            }
        });

        mNestedScroll.setOnScrollingListener(new NestedScrollParentView.OnScrollingListener() {
            @Override
            public void onScrolling(int scrollY) {
                LoggerUtils.d(TAG,"滑动了"+scrollY);
                // Pull-to-refresh is allowed only while the nested scroll view sits at its top
                // offset of 0. Any other offset disables it, so a downward drag scrolls the
                // content instead.
                if (scrollY==0){
                    mRefreshLayout.setEnableRefresh(true);
                }else {
                    mRefreshLayout.setEnableRefresh(false);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh keeps the current filters and keywords and reloads page 1. Until a
                // first load has built the banner and filter bar, it makes that first load again.
                if (mSelectedPosList == null) {
                    initData();
                } else {
                    filterEmployList();
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Paging goes through loadMoreData, which uses mParamsObj and so keeps the current
                // filters and keywords.
                loadMoreData();
            }
        });

        mTvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the centered publish menu anchored to the tapped view.
                openPopupWindow(v);
            }
        });

        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keywords only take effect through the refresh started below. Typing without
                // tapping search changes nothing.
                mKeywords = mEtKeywords.getText().toString();
                mNestedScroll.scrollTo(0, 0);
                // autoRefresh runs the refresh listener above, so a search reloads page 1 with the
                // new keywords. Before the first successful load that reload goes through
                // initData, and after it through filterEmployList with the current filters.
                mRefreshLayout.autoRefresh();
            }
        });
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");
        // First load of banner, filter bar and page 1 of the list.
        initData();
    }

    /**
     * 通过以下网络请求去获取接口中的信息
     */
    private void initData() {
        // A fresh load always starts from page 1.
        mStart = 1;
        // 请求参数
        final JSONObject params_obj=new JSONObject();
        params_obj.put("start",mStart+"");
        params_obj.put("pageSize",10);
        params_obj.put("keywords", mKeywords);
        RequestClass.postEmployList(params_obj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Ends the refresh animation after a delay of 2000 ms, marked as successful. This
                // happens even when the response code is not 200.
                mRefreshLayout.finishRefresh(2000,true);
                // 返回的json数据
                JSONObject json_obj=JSON.parseObject(result);
                String code = json_obj.getString("code");
                // Stored before the code check, so a non-200 response still updates whether more
                // pages can be loaded.
                mNextPage = json_obj.getIntValue("nextPage");
                // Any other code leaves the banner, filters and list unchanged.
                if(code.equals("200")) {
                    JSONObject data_obj = json_obj.getJSONObject("data");
                    JSONObject banners_obj = data_obj.getJSONObject("banner");
                    String image = banners_obj.getString("image");
                    // 加载图片
                    Glide.with(getBaseActivity())
                            .load(image)
                            .apply(IMAGE_OPTIONS
                                    .centerCrop()
                                    .placeholder(R.drawable.index_banner))
                            .into(mIvBanner);

                    // 清除所有的筛选条件
                    mParamsObj = new JSONObject();
                    // All filter choices are discarded here because the filter list is rebuilt
                    // from this response, and the positions in mSelectedPosList are recreated
                    // below to match it.
                    mParamsObj.put("start", 1);
                    mParamsObj.put("pageSize", 10);
                    mParamsObj.put("keywords", "");

                    JSONArray filterList_obj = data_obj.getJSONArray("filterList");
                    mSuspensionView.removeAllViews();

                    // At most three filters get their own tab. For example, 5 filters give 3 tabs,
                    // and 2 filters give 2 tabs.
                    int visibleCount = filterList_obj.size() > 3 ? 3 : filterList_obj.size();
                    // A width of 0 with weight 1 makes every child take an equal share of the
                    // bar's width. The same LayoutParams object is reused for each child.
                    LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    // 用来存储筛选的数据
                    final List<FilterModel> filterModels = new ArrayList<>();
                    // 初始化记录筛选条件的列表
                    mSelectedPosList = new ArrayList<>();
                    // For every filter, whether or not it gets a tab, the loop builds a
                    // FilterModel with its conditions and adds an empty parameter and a -1
                    // position. Index i therefore means the same filter in filterModels,
                    // mSelectedPosList and, for i below 3, the child views of the bar.
                    for(int i=0;i<filterList_obj.size();i++){
                        JSONObject obj = filterList_obj.getJSONObject(i);
                        String filterId = obj.getString("id");
                        String name = obj.getString("name");
                        String key = obj.getString("key");
                        JSONArray conditions_array = obj.getJSONArray("conditions");
                        FilterModel filterModel = new FilterModel();
                        filterModel.setId(filterId);
                        filterModel.setKey(key);
                        filterModel.setName(name);
                        List<MultiItemEntity> conditions = new ArrayList<>();
                        for(int j=0;j<conditions_array.size();j++){
                            JSONObject obj2 = conditions_array.getJSONObject(j);
                            String cid = obj2.getString("id");
                            String cName = obj2.getString("name");
                            ConditionModel conditionModel = new ConditionModel();
                            conditionModel.setId(cid);
                            conditionModel.setName(cName);
                            conditions.add(conditionModel);
                        }
                        filterModel.setConditions(conditions);
                        filterModels.add(filterModel);

                        // 向参数列表中添加空参数, 添加筛选的初始位置, 初始化设置为-1
                        mParamsObj.put(key, "");
                        // A position of -1 means no condition of this filter is chosen, and it is
                        // handed to the adapters as the selected position.
                        mSelectedPosList.add(-1);

                        // 动态添加筛选条件视图
                        if(i<visibleCount){
                            View mFilterView = LayoutInflater.from(getBaseActivity())
                                    .inflate(R.layout.item_filter_condition, null);
                            IconTextView filterName = mFilterView.findViewById(R.id.tv_condition_name);
                            filterName.setText(name);
                            // initConditionList reads this tag to know which filter the tab opens.
                            mFilterView.setTag(filterModel);
                            mSuspensionView.addView(mFilterView, params);
                        }

                    }
                    // "筛选"
                    View mMoreFilterView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_filter_condition, null);
                    IconTextView filterName = mMoreFilterView.findViewById(R.id.tv_condition_name);
                    IconTextView filterIcon = mMoreFilterView.findViewById(R.id.tv_condition_icon);
                    filterName.setText("筛选");
                    filterIcon.setText("{icon-filter}");
                    // The tag holds every filter, not only the hidden ones. initConditionList
                    // takes the entries from index 3 on for the popup, while reset walks the whole
                    // list.
                    mMoreFilterView.setTag(filterModels);
                    // Shown only when some filters have no tab. With 5 filters it is visible, and
                    // with 3 or fewer it stays added but GONE.
                    if(3 < filterList_obj.size()){
                        mMoreFilterView.setVisibility(View.VISIBLE);
                    } else {
                        mMoreFilterView.setVisibility(View.GONE);
                    }
                    // Added even when hidden, so initConditionList can treat the last child index
                    // as the "筛选" view in every case.
                    mSuspensionView.addView(mMoreFilterView, params);
                    for(int i=0;i<mSuspensionView.getChildCount();i++){
                        // A final copy of the loop index is kept for the listener. Child i opens
                        // filter i, and the last child opens the multi-filter popup.
                        final int index = i;
                        mSuspensionView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 展开页面精确到全屏
                                mNestedScroll.scrollTo(0,Integer.MAX_VALUE);
                                initConditionList(index);
                            }
                        });
                    }

                    // 上面的条件筛选处理完成，下面开始处理 list 数据
                    JSONArray list_obj=data_obj.getJSONArray("list");
                    // A new list replaces the old one, so a first load or refresh shows only page
                    // 1.
                    datas = new ArrayList<>();
                    for(int i1=0;i1<list_obj.size();i1++){
                        // 获取单个的JSONObject对象
                        JSONObject obj=list_obj.getJSONObject(i1);
                        String idvalue=obj.getString("id");  // id值
                        String jobNamevalue=obj.getString("jobName"); // 岗位名字
                        String cityvalue=obj.getString("city"); // 城市
                        String streetvalue=obj.getString("street"); // 街道
                        String experiencevalue=obj.getString("experience"); // 工作经验
                        String educationalvalue=obj.getString("educational"); // 要求学历
                        String companyNamevalue=obj.getString("companyName"); // 公司名称
                        String salaryvalue=obj.getString("salary"); // 期望待遇
                        String createTimevalue=obj.getString("createTime");  // 发布时间
                        List<String> LabelList=new ArrayList<>();  // 职位亮点
                        // Labels are copied as strings in server order.
                        JSONArray labelList_obj=obj.getJSONArray("labels");
                        for(int j=0;j<labelList_obj.size();j++){
                            LabelList.add(labelList_obj.getString(j));
                        }
                        // 生成 EmployModel 实例
                        EmployModel employModel=new EmployModel();
                        employModel.setId(idvalue);
                        employModel.setJobName(jobNamevalue);
                        employModel.setCity(cityvalue);
                        employModel.setStreet(streetvalue);
                        employModel.setExperience(experiencevalue);
                        employModel.setEducational(educationalvalue);
                        employModel.setCompanyName(companyNamevalue);
                        employModel.setSalary(salaryvalue);
                        employModel.setCreateTime(createTimevalue);
                        employModel.setLabels(LabelList);
                        datas.add(employModel);
                    }
                    // 更新datas的数据到adapter中
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the refresh ends as unsuccessful and the previous banner, filters and
                // list stay shown.
                mRefreshLayout.finishRefresh(2000,false);
            }
        });
    }

    /**
     * Opens the dropdown for the tapped filter-bar child. Indices before the last child show one
     * filter's conditions, which apply at once. The last index shows every filter beyond the first
     * three, and those choices are applied on confirm or reset. pos must be a valid child index of
     * mSuspensionView, and mSelectedPosList must already hold one entry per filter.
     */
    private void initConditionList(final int pos) {
        View suspensionChildAt = mSuspensionView.getChildAt(pos);
        // 加载布局文件
        if(pos < mSuspensionView.getChildCount()-1){
            final FilterModel filterModel = (FilterModel) suspensionChildAt.getTag();
            final String key = filterModel.getKey();
            final List<MultiItemEntity> conditionList = filterModel.getConditions();
            View mConditionView = LayoutInflater.from(getBaseActivity())
                    .inflate(R.layout.layout_condition_window, null);
            // The final true makes the dropdown focusable, so it takes touches and the back key
            // while open.
            mPopWindow = new PopupWindow(mConditionView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setAnimationStyle(R.style.popup_style);  // 设置弹出动画
            mPopWindow.setContentView(mConditionView);
            RecyclerView rvConditions = mConditionView.findViewById(R.id.rv_conditions);

            rvConditions.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            rvConditions.addItemDecoration(BaseDecoration.create(
                    Color.parseColor("#f2f2f2"),
                    DimenUtil.dp2px(getBaseActivity(),1),
                    true));

            final ConditionListAdapter conditionListAdapter = new ConditionListAdapter(conditionList);
            rvConditions.setAdapter(conditionListAdapter);
            // 设置选中的item位置
            conditionListAdapter.setSelectedPos(mSelectedPosList.get(pos));

            conditionListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ConditionModel conditionModel = (ConditionModel) conditionList.get(position);
                    // The condition's name, not its id, is sent as the value for this filter key.
                    mParamsObj.put(key, conditionModel.getName());
                    // Remembered so that reopening this tab highlights the same condition.
                    mSelectedPosList.set(pos, position);

                    conditionListAdapter.setSelectedPos(position);
                    // 延时0.5秒进行关闭
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    // Reloads page 1 with every current filter and the keywords.
                    filterEmployList();
                }
            });
            mPopWindow.setOutsideTouchable(true);
            // Giving the popup a background lets outside touches dismiss it on older Android
            // versions.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            // The dropdown opens below the tapped tab, and the mask covers the page behind it
            // until dismissal.
            mPopWindow.showAsDropDown(suspensionChildAt);
            mMask.setVisibility(View.VISIBLE);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });
        } else {
            // 最后一个是筛选按钮
            final List<FilterModel> filterModels = (List<FilterModel>) suspensionChildAt.getTag();
            // Filters from index 3 on have no tab of their own. For example, with 5 filters,
            // filters 3 and 4 become entries 0 and 1 of this sub-list, and their positions are
            // copied alongside.
            final List<FilterModel> filterTempModels = new ArrayList<>();
            final List<Integer> selectedPosSubList = new ArrayList<>();
            for(int j=3;j<filterModels.size();j++){
                filterTempModels.add(filterModels.get(j));
                selectedPosSubList.add(mSelectedPosList.get(j));
            }
            View mFilterView = LayoutInflater.from(getBaseActivity())
                    .inflate(R.layout.layout_filter_window, null);
            AppCompatTextView tvReset = mFilterView.findViewById(R.id.tv_reset);
            AppCompatTextView tvConfirm = mFilterView.findViewById(R.id.tv_confirm);
            mPopWindow = new PopupWindow(mFilterView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setAnimationStyle(R.style.popup_style);  // 设置弹出动画
            mPopWindow.setContentView(mFilterView);
            RecyclerView rvFilters = mFilterView.findViewById(R.id.rv_filters);

            rvFilters.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
            // A transparent 10 dp gap separates the filter groups.
            rvFilters.addItemDecoration(BaseDecoration.create(
                    Color.parseColor("#00f2f2f2"),
                    DimenUtil.dp2px(getBaseActivity(),10),
                    true));

            final FilterListAdapter filterListAdapter = new FilterListAdapter(getBaseActivity(), new ArrayList<MultiItemEntity>(filterTempModels));
            rvFilters.setAdapter(filterListAdapter);

            // The popup starts from the same choices that mSelectedPosList already records for
            // these filters.
            filterListAdapter.setSelectedPosList(selectedPosSubList);

            filterListAdapter.setOnConditionItemClickListener(new FilterListAdapter.OnConditionItemClickListener() {
                @Override
                public void onConditionItemClick(int i, int j) {
                    // i indexes the sub-list, not the full filter list.
                    FilterModel filterModel = filterTempModels.get(i);
                    String key = filterModel.getKey();
                    ConditionModel conditionModel = (ConditionModel) filterModel.getConditions().get(j);
                    String name = conditionModel.getName();
                    // This only stores the choice and sends no request. The choice stays in
                    // mParamsObj even when the popup closes by an outside touch, and the next
                    // filtered or paged request sends it.
                    mParamsObj.put(key, name);

                    filterListAdapter.setSelectedCondition(i, j);
                    // The 3 converts the sub-list index back to the full filter index. For
                    // example, i = 1 updates the position of filter 4.
                    mSelectedPosList.set(i+3, j);
                }
            });

            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.showAsDropDown(suspensionChildAt);
            mMask.setVisibility(View.VISIBLE);
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMask.setVisibility(View.GONE);
                }
            });

            tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重置按钮, 清空筛选条件
                    for(int k=0;k<filterModels.size();k++){
                        FilterModel filterModel = filterModels.get(k);
                        String key = filterModel.getKey();
                        mParamsObj.put(key, "");
                        mSelectedPosList.set(k, -1);
                    }
                    // Clears the highlights inside this popup. The tab dropdowns read
                    // mSelectedPosList when they open, so they show no selection after this.
                    filterListAdapter.reset();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    // Reloads page 1 with all filters empty but the current keywords.
                    filterEmployList();
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choices are already in mParamsObj, so confirming only closes the popup
                    // after 500 ms and requests page 1.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopWindow.dismiss();
                        }
                    }, 500);
                    filterEmployList();
                }
            });

        }
    }

    /**
     * 请求筛选完成的数据并进行处理
     */
    private void filterEmployList() {
        // Any change of filters or keywords starts again from page 1. The page number is sent as a
        // string.
        mStart = 1;
        mParamsObj.put("start", mStart + "");
        mParamsObj.put("keywords", mKeywords);

        // Unlike initData, this sends the filter keys from mParamsObj, so it depends on the filter
        // entries that the last successful initData put there.
        RequestClass.postEmployList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // This also closes a refresh animation when the call came from a filter choice
                // rather than from a pull.
                mRefreshLayout.finishRefresh(2000,true);
                // 返回的json数据
                JSONObject json_obj=JSON.parseObject(result);
                String code = json_obj.getString("code");
                // As in initData, the next-page value is taken before the code check.
                mNextPage = json_obj.getIntValue("nextPage");
                if(code.equals("200")) {
                    JSONObject data_obj=json_obj.getJSONObject("data");
                    // 处理 list 数据
                    JSONArray list_obj=data_obj.getJSONArray("list");
                    // Replaces the whole list with the filtered page 1.
                    datas = new ArrayList<>();
                    for(int i=0;i<list_obj.size();i++){
                        // 获取单个的JSONObject对象
                        JSONObject obj=list_obj.getJSONObject(i);
                        String idvalue=obj.getString("id");  // id值
                        String jobNamevalue=obj.getString("jobName"); // 岗位名字
                        String cityvalue=obj.getString("city"); // 城市
                        String streetvalue=obj.getString("street"); // 街道
                        String experiencevalue=obj.getString("experience"); // 工作经验
                        String educationalvalue=obj.getString("educational"); // 要求学历
                        String companyNamevalue=obj.getString("companyName"); // 公司名称
                        String salaryvalue=obj.getString("salary"); // 期望待遇
                        String createTimevalue=obj.getString("createTime");  // 发布时间
                        List<String> LabelList=new ArrayList<>();  // 职位亮点
                        JSONArray labelList_obj=obj.getJSONArray("labels");
                        for(int j=0;j<labelList_obj.size();j++){
                            LabelList.add(labelList_obj.getString(j));
                        }
                        // 生成 EmployModel 实例
                        EmployModel employModel=new EmployModel();
                        employModel.setId(idvalue);
                        employModel.setJobName(jobNamevalue);
                        employModel.setCity(cityvalue);
                        employModel.setStreet(streetvalue);
                        employModel.setExperience(experiencevalue);
                        employModel.setEducational(educationalvalue);
                        employModel.setCompanyName(companyNamevalue);
                        employModel.setSalary(salaryvalue);
                        employModel.setCreateTime(createTimevalue);
                        employModel.setLabels(LabelList);
                        datas.add(employModel);
                    }
                    // 更新datas的数据到adapter中
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the old list stays and mStart stays at 1.
                mRefreshLayout.finishRefresh(2000,false);
            }
        });
    }

    /**
     * Requests the next page with the current filters and keywords and appends it. mNextPage
     * starts at 0, so with no list response yet this method stops at the first check.
     */
    private void loadMoreData() {
        if(mNextPage==0) {
            // The third argument marks that no more data exists, so the footer shows the end of
            // the list.
            mRefreshLayout.finishLoadMore(2000, true, true);
            LoggerUtils.d(TAG, "" + datas.size());
            return;
        }
        // For example, after page 1 this asks for page 2, sent as the string "2".
        mStart = mStart + 1;
        mParamsObj.put("start", mStart + "");
        mParamsObj.put("keywords", mKeywords);

        RequestClass.postEmployList(mParamsObj.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Loading ends as successful without marking the end. The next pull checks
                // mNextPage again.
                mRefreshLayout.finishLoadMore(2000,true,false);
                // 返回的json数据
                JSONObject json_obj=JSON.parseObject(result);
                String code = json_obj.getString("code");
                mNextPage = json_obj.getIntValue("nextPage");
                if(code.equals("200")) {
                    JSONObject data_obj=json_obj.getJSONObject("data");
                    // list下面是求职的职位列表
                    JSONArray list_obj=data_obj.getJSONArray("list");
                    // Items are appended to the same list the adapter already shows, so earlier
                    // pages stay in place.
                    for (int i1=0;i1<list_obj.size();i1++){
                        // 获取单个的JSONObject对象
                        JSONObject obj=list_obj.getJSONObject(i1);
                        String idvalue=obj.getString("id");  // id值
                        String jobNamevalue=obj.getString("jobName"); // 岗位名字
                        String cityvalue=obj.getString("city"); // 城市
                        String streetvalue=obj.getString("street"); // 街道
                        String experiencevalue=obj.getString("experience"); // 工作经验
                        String educationalvalue=obj.getString("educational"); // 要求学历
                        String companyNamevalue=obj.getString("companyName"); // 公司名称
                        String salaryvalue=obj.getString("salary"); // 期望待遇
                        String createTimevalue=obj.getString("createTime");  // 发布时间
                        List<String> LabelList=new ArrayList<>();  // 职位亮点
                        JSONArray labelList_obj=obj.getJSONArray("labels");
                        for(int j=0;j<labelList_obj.size();j++){
                            LabelList.add(labelList_obj.getString(j));
                        }
                        // 生成 EmployModel 实例
                        EmployModel employModel=new EmployModel();
                        employModel.setId(idvalue);
                        employModel.setJobName(jobNamevalue);
                        employModel.setCity(cityvalue);
                        employModel.setStreet(streetvalue);
                        employModel.setExperience(experiencevalue);
                        employModel.setEducational(educationalvalue);
                        employModel.setCompanyName(companyNamevalue);
                        employModel.setSalary(salaryvalue);
                        employModel.setCreateTime(createTimevalue);
                        employModel.setLabels(LabelList);
                        datas.add(employModel);
                    }
                    // 更新datas的数据到adapter中
                    mAdapter.setNewData(datas);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Undoes the increment so the next pull asks for the same page again. For example,
                // a failed request for page 2 sets mStart back to 1.
                if (mStart>1){
                    mStart= mStart -1;
                }
                mRefreshLayout.finishLoadMore(2000,false,false);
            }
        });
    }

    /**
     * 雇佣模块Fargment界面的+弹框
     */
    private void openPopupWindow(View view) {
        // The publish menu has eight entries, and each one closes the menu before it starts
        // another screen.
        View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.popup5, null);
        TextView tvDevice = contentView.findViewById(R.id.pop_financia0);
        TextView tvNews = contentView.findViewById(R.id.pop_financial);
        TextView tvIdle = contentView.findViewById(R.id.pop_financia2);
        TextView tvSoftware = contentView.findViewById(R.id.pop_financia3);
        TextView tvEducation= contentView.findViewById(R.id.pop_financia4);
        TextView tvShopTransfer = contentView.findViewById(R.id.pop_financia5);
        TextView tvPublishApply = contentView.findViewById(R.id.pop_financia6);
        TextView tvPublishRecruit = contentView.findViewById(R.id.pop_financia7);

        // Sized to its content. Focus is set below so the menu takes touches and the back key.
        mPopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT
                ,LinearLayout.LayoutParams.WRAP_CONTENT);
        // With no background the menu shows only its own layout drawing.
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // Centered in the window that holds the anchor view.
        mPopWindow.showAtLocation(view, Gravity.CENTER,0,0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        // Fades the page while the menu is open, and the dismiss listener above restores full
        // opacity.
        darkenBackgroud(0.5f);


        //点击仪器设备
        tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opacity is restored before the new screen starts, and the dismiss listener sets
                // it to 1 again.
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new GraphicEquipment());
            }
        });
        //点击快印新闻
        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new NewsFragment());
            }
        });
        //点击同城闲置
        tvIdle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new CityOfIdle());
            }
        });
        //点击图文 软件开发（软件转让）
        tvSoftware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new GraphicSoftware());
            }
        });
        //点击教育培训
        tvEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new EducationTraining());
            }
        });
        //店铺转让
        tvShopTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new Shop_transfer_Fragment());
            }
        });
        //点击发布求职
        tvPublishApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                getBaseActivity().start(new Release_apply_Fragment());
            }
        });
        //点击找人才
        tvPublishRecruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackgroud(1f);
                mPopWindow.dismiss();
                // The current token with an empty resume id is sent to the recruitment form
                // endpoint before the posting screen is allowed.
                JSONObject params=new JSONObject();
                params.put("token",token);
                params.put("resumeId","");
                // Runs after the menu is already dismissed, so the outcome is either a new screen
                // or a member tip shown over the page.
                RequestClass.postRecuitmentFormData(params.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LoggerUtils.d(TAG,result);
                        JSONObject jsonObject = JSON.parseObject(result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // A non-200 response is only logged, and nothing else happens.
                        if (code.equals("200")){
                            String orderValid = jsonObject.getString("orderValid");
                            // "1" opens the recruitment posting screen, and any other value shows
                            // the member tip instead.
                            if (orderValid.equals("1")){
                                getBaseActivity().start(new Release_Post_Fragment());
                            }else{
                                // 弹框已关闭, 以仍在界面上的锚点视图显示会员提示
                                initVipTipsDialog(view);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Failures are only logged, and the user sees no message.
                        LoggerUtils.d(TAG,e);
                    }
                });
            }
        });
    }

    /**
     * 会员提示框
     */
    private void initVipTipsDialog(final View view) {
        // The member tip is a centered popup that replaces mPopWindow. It darkens the page like
        // the publish menu and restores it when dismissed.
        View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_vip_tips, null);
        mPopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // view is only the anchor used to find the window, so it must still be attached when this
        // runs.
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        darkenBackgroud(0.5f);

        TextView qx = contentView.findViewById(R.id.qx);
        TextView qd = contentView.findViewById(R.id.qd);
        TextView phoneNum = contentView.findViewById(R.id.phoneNum);
        //点击取消
        qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just closes the tip, and the dismiss listener restores full opacity.
                mPopWindow.dismiss();
            }
        });
        //点击确定
        qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm starts the member screen and then closes the tip.
                getBaseActivity().start(new VIP_Fragment());
                mPopWindow.dismiss();
            }
        });

    }

    /**
     * 背景变暗、变亮
     */
    private void darkenBackgroud(Float alpha){
        // Sets the opacity of the activity's whole window: 0.5 while a popup is open and 1 once it
        // closes. A popup is a separate window, so it keeps full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha=alpha;
        // The dim-behind flag is added on every call and never cleared. Brightening only sets
        // alpha back to 1.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
}
