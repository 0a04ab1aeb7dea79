/*
 * Builds the home tab's scrolling page from one index request. onBindView looks up every section's
 * views, sets the grid column counts, wires the "more" links to fixed interaction codes and starts
 * a pull-to-refresh whose callback runs initData. When the reply's code is "200", initData
 * rebuilds each section: the banner image, the nav grid, the activity carousel, the employ and
 * apply card lists, four two-column grids and two lists that show their first entry as an image
 * and the rest as text rows. It empties each container before refilling it, so repeated refreshes
 * do not stack items. Card and list taps put the tapped JSON entry into a Bundle under "data" and
 * pass it, with an integer code, to the fragment interaction listener; apply cards first query a
 * detail endpoint and either forward or show a popup that fades the window while it is open.
 */
package com.dalmedor.yxrcw.Fragments.indextab;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.Fragments.IndexTabFragment;
import com.dalmedor.yxrcw.Fragments.VIP_Fragment;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.banner.Banner;
import com.dalmedor.yxrcw.base.banner.BannerCreator;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.ColorUtils;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.dalmedor.yxrcw.utils.TimeUtils;
import com.dalmedor.yxrcw.widget.FlowLayout;
import com.dalmedor.yxrcw.widget.TagAdapter;
import com.dalmedor.yxrcw.widget.TagFlowLayout;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is the view references found once in onBindView, the token read at bind time and the
 * most recently shown popup; initData only reads these fields and rebuilds the children of the
 * containers they point to.
 */
public class InnerIndexFragment extends BaseTopItemFragment {
    private static final String TAG = "InnerIndexFragment";
    /**
     * Every Glide load in this class starts from this shared object and chains centerCrop and
     * usually a placeholder; with autoClone those chained calls return new options, so the nav
     * icon loads, which chain only centerCrop, get no placeholder.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)//Cache everything on disk
            .dontAnimate()//No default animation
            .autoClone()//Each use changes its own copy, so one image's placeholder is not left for the next
            ;
    /**
     * Top image of the page, filled from data.banner.image on each successful refresh.
     */
    private AppCompatImageView mIvBanner;
    /**
     * Four-column grid of nav shortcuts; the column count set in onBindView is what initData
     * divides by to place each item.
     */
    private GridLayout mGlNavList;
    private ConvenientBanner mCbActivesCarousel;
    private IconTextView mTvActivesTitle;
    private IconTextView mTvEmployTitle;
    private LinearLayoutCompat mLlEmployList;
    private GridLayout mGlShopTransfersList;
    private IconTextView mTvShopTransfersTitle;
    private IconTextView mTvNewImagesTitle;
    private GridLayout mGlNewImagesList;
    /**
     * Holds only the most recently created VIP popup; each call to initVipTipsDialog replaces it,
     * and the popup's buttons dismiss whichever popup is stored here when they are tapped.
     */
    private PopupWindow mPopWindow;
    private LinearLayoutCompat mLlEducationList;
    private IconTextView mTvEducationTitle;

    /**
     * Supplies the layout resource id that this fragment's view is built from; onBindView then
     * finds every field below inside that view.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_inner_index;
    }

    /**
     * Drives all loading: its refresh callback is the only caller of initData, and initData closes
     * its indicator on both success and failure.
     */
    private SmartRefreshLayout mRefreshLayout;
    private IconTextView mTvApplyTitle;
    private LinearLayoutCompat mLlApplyList;
    private IconTextView mTvDevicesTitle;
    private GridLayout mGlDevicesList;
    private GridLayout mGlSetAsideList;
    private IconTextView mTvSetAsidesTitle;
    private LinearLayoutCompat mLlSoftWareList;
    private AppCompatTextView mTvMoreActive;
    private AppCompatTextView mTvMoreEmploy;
    private AppCompatTextView mTvMoreApply;
    private AppCompatTextView mTvMoreTransfer;
    private AppCompatTextView mTvMoreNews;
    private AppCompatTextView mTvMoreEducation;
    private AppCompatTextView mTvMoreDevice;
    private AppCompatTextView mTvMoreSetAside;
    private IconTextView mTvSoftWaresTitle;
    private AppCompatTextView mTvMoreSoftware;
    private TextView mTvActiveTitle;
    /**
     * Login token read from shared preferences in onBindView, defaulting to "" when none is
     * stored; it is read only at bind time and sent with each apply-detail query.
     */
    private String token = "";

    /**
     * Runs once per created view: it finds the views, sets the grid column counts before any data
     * arrives, reads the token, attaches listeners and then starts the first refresh.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mIvBanner = view.findViewById(R.id.iv_banner);
        mGlNavList = view.findViewById(R.id.gl_nav_list);
        // Must be set before initData runs, because each nav item's row and column come from
        // dividing its index by getColumnCount; with 4 columns, items 0 to 3 fill the first row.
        mGlNavList.setColumnCount(4);
        mCbActivesCarousel = view.findViewById(R.id.cb_actives_carousel);
        mTvActivesTitle = view.findViewById(R.id.tv_actives_title);
        mTvActiveTitle = view.findViewById(R.id.tv_active_title);
        mTvEmployTitle = view.findViewById(R.id.tv_employ_title);
        mLlEmployList = view.findViewById(R.id.ll_employ_list);
        mTvApplyTitle = view.findViewById(R.id.tv_apply_title);
        mLlApplyList = view.findViewById(R.id.ll_apply_list);
        mTvShopTransfersTitle = view.findViewById(R.id.tv_shop_transfers_title);
        mGlShopTransfersList = view.findViewById(R.id.gl_shop_transfers_list);
        // Shop transfer, device and set-aside grids get two columns here; the new-images grid gets
        // its two columns inside initData instead, just before its loop.
        mGlShopTransfersList.setColumnCount(2);
        mTvNewImagesTitle = view.findViewById(R.id.tv_new_images_title);
        mGlNewImagesList = view.findViewById(R.id.gl_new_images_list);
        mTvEducationTitle = view.findViewById(R.id.tv_education_title);
        mLlEducationList = view.findViewById(R.id.ll_education_list);
        mTvDevicesTitle = view.findViewById(R.id.tv_devices_title);
        mGlDevicesList = view.findViewById(R.id.gl_devices_list);
        mGlDevicesList.setColumnCount(2);
        mTvSetAsidesTitle = view.findViewById(R.id.tv_set_asides_title);
        mGlSetAsideList = view.findViewById(R.id.gl_set_aside_list);
        mGlSetAsideList.setColumnCount(2);
        mTvSoftWaresTitle = view.findViewById(R.id.tv_softwares_title);
        mLlSoftWareList = view.findViewById(R.id.ll_software_list);

        mTvMoreActive = view.findViewById(R.id.tv_more_active);
        mTvMoreEmploy = view.findViewById(R.id.tv_more_employ);
        mTvMoreApply = view.findViewById(R.id.tv_more_apply);
        mTvMoreTransfer = view.findViewById(R.id.tv_more_transfer);
        mTvMoreNews = view.findViewById(R.id.tv_more_news);
        mTvMoreEducation = view.findViewById(R.id.tv_more_education);
        mTvMoreDevice = view.findViewById(R.id.tv_more_device);
        mTvMoreSetAside = view.findViewById(R.id.tv_more_set_aside);
        mTvMoreSoftware = view.findViewById(R.id.tv_more_software);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used; the page has no paging, since one index response carries
        // every section.
        mRefreshLayout.setEnableLoadMore(false);
        // Read once here, so a token stored after this view is bound is not seen by apply-detail
        // queries until onBindView runs again.
        token = SharedPrefrenceUtils.getString(getBaseActivity(), "token", "");
        // Each "more" link sends a fixed integer code with a null Bundle, and each checks that the
        // listener exists before calling it.
        mTvMoreActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    // Sends code 5, the same code the news link sends below.
                    getOnFragmentInteractionListener().onFragmentInteraction(5, null);
                }
            }
        });

        mTvMoreEmploy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(2, null);
                }
            }
        });

        mTvMoreApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(1, null);
                }
            }
        });

        mTvMoreTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(3, null);
                }
            }
        });

        mTvMoreNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(5, null);
                }
            }
        });

        mTvMoreEducation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(8, null);
                }
            }
        });

        mTvMoreDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(4, null);
                }
            }
        });

        mTvMoreSetAside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(6, null);
                }
            }
        });

        mTvMoreSoftware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnFragmentInteractionListener() != null) {
                    getOnFragmentInteractionListener().onFragmentInteraction(7, null);
                }
            }
        });

        // The listener is attached before autoRefresh so that the refresh it starts reaches
        // initData.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        // Starts the first load through the refresh animation rather than by calling initData
        // directly, so the indicator shows while the index request is in flight.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Posts the index request and, on a "200" reply, walks data section by section in page order;
     * each section reads its title and icon, empties its container and inflates one view per list
     * entry with its own layout params and click handler.
     */
    private void initData() {
        // The request body is an empty string; the index call sends no parameters.
        RequestClass.postIndex("", new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoggerUtils.d(TAG, result);
                // Closes the refresh indicator after a 2000 ms delay before any parsing, so it
                // closes whether or not the code is "200" and whether or not the parsing below
                // succeeds.
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject resultObj = JSON.parseObject(result);
                String code = resultObj.getString("code");
                // Only a "200" code rebuilds the page; any other code leaves every section showing
                // the content of the previous successful load.
                if (code.equals("200")) {
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    JSONObject bannerObj = dataObj.getJSONObject("banner");
                    String bannerUrl = bannerObj.getString("image");
                    // The banner uses its own placeholder image, unlike the other sections, which
                    // share a generic one.
                    Glide.with(getBaseActivity()).load(bannerUrl).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.index_banner)).into(mIvBanner);

                    JSONArray navList = dataObj.getJSONArray("navList");
                    LoggerUtils.d(TAG, "" + navList.size());
                    // Cleared before adding so that a second refresh replaces the nav items
                    // instead of appending a second set after the first.
                    mGlNavList.removeAllViews();
                    for (int i = 0; i < navList.size(); i++) {
                        JSONObject navObj = navList.getJSONObject(i);
                        String name = navObj.getString("name");
                        String icon = navObj.getString("icon");
                        // Inflated without a parent, so the item gets no layout params from its
                        // root; the GridLayout params built below are the ones addView applies.
                        View navItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_nav, null);
                        AppCompatImageView iv_nav_icon = navItem.findViewById(R.id.iv_nav_icon);
                        AppCompatTextView tv_nav_name = navItem.findViewById(R.id.tv_nav_name);
                        Glide.with(getBaseActivity()).load(icon).apply(IMAGE_OPTIONS.centerCrop()).into(iv_nav_icon);
                        tv_nav_name.setText(name);
                        // A copy of the loop index is needed because the anonymous listener can
                        // capture only effectively final locals, and i changes on each pass.
                        final int finalI = i;
                        navItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The interaction code is the item's position plus one: the first
                                // nav item sends 1 and the fourth sends 4, so reordering navList
                                // on the server changes which code each icon sends.
                                getOnFragmentInteractionListener().onFragmentInteraction(finalI + 1, null);
                            }
                        });

                        // Row is index divided by columns and column is index modulo columns; with
                        // 4 columns, item 5 lands in row 1, column 1.
                        GridLayout.Spec rowSpec = GridLayout.spec(i / mGlNavList.getColumnCount(), 1f);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % mGlNavList.getColumnCount(), 1f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // Zero width together with the weight 1f in the column spec lets the grid
                        // split the row width equally among its four columns instead of sizing
                        // each cell to its content.
                        params.width = 0;
                        params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        // Every column except the first gets a 10 dp left margin, so the gaps fall
                        // only between icons; item 4 (row 1, column 0) gets none.
                        if (i % mGlNavList.getColumnCount() != 0) {
                            params.leftMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        }
                        // Only items in the first row get a top margin; every item gets the 10 dp
                        // bottom margin set above.
                        if (i / mGlNavList.getColumnCount() == 0) {
                            params.topMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        }

                        mGlNavList.addView(navItem, params);

                    }

                    JSONObject newActives = dataObj.getJSONObject("newActives");
                    String activesTitle = newActives.getString("title");
                    String activesIcon = newActives.getString("icon");
                    // Builds Iconify markup: the braces render the named icon at 18 sp before the
                    // title, so icon "x" and title "T" give " {x 18sp} T ". The same pattern
                    // titles every section below.
                    mTvActivesTitle.setText(" {" + activesIcon + " 18sp} " + activesTitle + " ");
                    List<Banner> bannerList = new ArrayList<>();
                    // Declared final so the click handler can serialize the tapped entry straight
                    // from the JSON, keeping every field the server sent, not only those copied
                    // into Banner.
                    final JSONArray activeImages = newActives.getJSONArray("imageList");
                    for (int i = 0; i < activeImages.size(); i++) {
                        JSONObject imageObj = activeImages.getJSONObject(i);
                        String id = imageObj.getString("id");
                        String imageUrl = imageObj.getString("image");
                        String targetUrl = imageObj.getString("url");
                        String title = imageObj.getString("title");
                        String createTime = imageObj.getString("createTime");
                        // Reads the same "url" key as targetUrl, so each Banner's target URL and
                        // url hold the same value.
                        String url = imageObj.getString("url");
                        Banner banner = new Banner();
                        banner.setId(id);
                        banner.setImageUrl(imageUrl);
                        banner.setTargetUrl(targetUrl);
                        banner.setTitle(title);
                        banner.setCreateTime(createTime);
                        banner.setUrl(url);
                        bannerList.add(banner);
                    }

                    // Seeds the caption with the first image's title; the page listener below
                    // keeps it in step afterwards. An empty image list leaves the caption from the
                    // previous load in place.
                    if (bannerList.size() > 0) {
                        mTvActiveTitle.setText(bannerList.get(0).getTitle());
                    }

                    // The click position indexes activeImages directly, which works because
                    // bannerList was built from activeImages in the same order, one entry per
                    // image.
                    BannerCreator.setDefault(mCbActivesCarousel, bannerList, ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT, new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            LoggerUtils.d("onBannerClick: " + position);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", activeImages.getJSONObject(position).toJSONString());
                            if (getOnFragmentInteractionListener() != null) {
                                getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                            }
                        }
                    });
                    // Keeps the caption under the carousel matching the visible page; it reads
                    // bannerList, which the anonymous class captures as an effectively final
                    // local.
                    mCbActivesCarousel.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            mTvActiveTitle.setText(bannerList.get(position).getTitle());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // Employ cards go into a vertical list, each showing the job, salary, a joined
                    // summary line, the date, the company and a row of label chips.
                    JSONObject employInfo = dataObj.getJSONObject("employInfos");
                    String employTitle = employInfo.getString("title");
                    String employIcon = employInfo.getString("icon");
                    JSONArray employList = employInfo.getJSONArray("list");
                    mTvEmployTitle.setText(" {" + employIcon + " 18sp} " + employTitle + " ");
                    mLlEmployList.removeAllViews();
                    for (int i = 0; i < employList.size(); i++) {
                        final JSONObject employObj = employList.getJSONObject(i);
                        String jobName = employObj.getString("jobName");
                        String city = employObj.getString("city");
                        String experience = employObj.getString("experience");
                        String educational = employObj.getString("educational");
                        JSONArray labelArray = employObj.getJSONArray("labels");
                        String companyName = employObj.getString("companyName");
                        String salary = employObj.getString("salary");
                        String createTime = employObj.getString("createTime");
                        // Joins the non-empty fields with " | ": city "A", empty experience,
                        // educational "B" and company "C" give "A | B | C" once the trailing
                        // separator is cut below. If all four are empty the string stays "".
                        String require = "";
                        if (!TextUtils.isEmpty(city)) {
                            require += city + " | ";
                        }
                        if (!TextUtils.isEmpty(experience)) {
                            require += experience + " | ";
                        }
                        if (!TextUtils.isEmpty(educational)) {
                            require += educational + " | ";
                        }
                        if (!TextUtils.isEmpty(companyName)) {
                            require += companyName + " | ";
                        }
                        // Removes only the last " | ", which every non-empty result ends with
                        // because each appended field carries its own separator.
                        if (require.endsWith(" | ")) {
                            require = require.substring(0, require.lastIndexOf(" | "));
                        }
                        View employItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_employ_card, null);
                        AppCompatTextView tv_employ_name = employItem.findViewById(R.id.tv_employ_name);
                        AppCompatTextView tv_salary = employItem.findViewById(R.id.tv_salary);
                        AppCompatTextView tv_require = employItem.findViewById(R.id.tv_require);
                        AppCompatTextView tv_create_time = employItem.findViewById(R.id.tv_create_time);
                        AppCompatTextView tv_company_name = employItem.findViewById(R.id.tv_company_name);
                        View corner_view = employItem.findViewById(R.id.corner_view);
                        //Change background color
                        GradientDrawable drawable = (GradientDrawable) corner_view.getBackground().mutate();
                        // A new random color is drawn for each card on each refresh, so the corner
                        // colors change every time the list is rebuilt.
                        drawable.setColor(Color.parseColor(ColorUtils.getRandColorCode()));
                        tv_employ_name.setText(jobName);
                        tv_salary.setText(salary);
                        tv_require.setText(require);
                        tv_create_time.setText(createTime);
                        tv_company_name.setText(companyName);
                        TagFlowLayout employLabels = employItem.findViewById(R.id.tfl_labels);
                        // Copies the JSON label array into a List of strings for the tag adapter;
                        // an empty array gives an empty chip row.
                        List<String> labels = new ArrayList<>();
                        for (int j = 0; j < labelArray.size(); j++) {
                            labels.add(labelArray.getString(j));
                        }
                        // The adapter inflates one chip per label and sets only its text; chips
                        // have no click handler of their own.
                        employLabels.setAdapter(new TagAdapter<String>(labels) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                View item = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_employ_label, null);
                                AppCompatTextView tv_label = item.findViewById(R.id.tv_employ_label);
                                tv_label.setText(s);
                                return item;
                            }
                        });
                        // Cards are laid out full width with margins that total 1 dp between
                        // neighbours: each side gives 0.5 dp, and the outer edges of the list get
                        // a full 1 dp.
                        LinearLayoutCompat.LayoutParams lp =
                                new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // First card: 1 dp top, 0.5 dp bottom; last card: 0.5 dp top, 1 dp bottom;
                        // others: 0.5 dp on both sides. A list of one card takes the first-card
                        // branch, so its bottom margin is 0.5 dp.
                        if (i == 0) {
                            lp.topMargin = DimenUtil.dp2px(getBaseActivity(), 1);
                            lp.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                        } else if (i == employList.size() - 1) {
                            lp.topMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                            lp.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 1);
                        } else {
                            lp.topMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                            lp.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                        }
                        mLlEmployList.addView(employItem, lp);
                        // Tapping a card forwards the whole employ entry as JSON text, so the
                        // detail screen gets fields this card does not show.
                        employItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", employObj.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.EMPLOY_JOB_DETAIL, bundle);
                                }
                            }
                        });

                    }

                    // Apply cards list people with name, salary, sex, age, education, city and a
                    // formatted date; unlike the other cards, tapping one makes a network call
                    // before navigating.
                    JSONObject applyObj = dataObj.getJSONObject("applyInfos");
                    String applyIcon = applyObj.getString("icon");
                    final String applyTitle = applyObj.getString("title");
                    JSONArray applyList = applyObj.getJSONArray("list");
                    mTvApplyTitle.setText(" {" + applyIcon + " 18sp} " + applyTitle + " ");
                    mLlApplyList.removeAllViews();
                    for (int i = 0; i < applyList.size(); i++) {
                        final JSONObject applyObject = applyList.getJSONObject(i);
                        // Kept final because the click handler sends it as jobsId in the detail
                        // query.
                        final String id = applyObject.getString("id");
                        String applyName = applyObject.getString("applyName");
                        String sex = applyObject.getString("sex");
                        String age = applyObject.getString("age");
                        final String educational = applyObject.getString("educational");
                        String city = applyObject.getString("city");
                        String createTime = applyObject.getString("createTime");
                        String salary = applyObject.getString("salary");
                        View applyItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_apply_card, null);
                        AppCompatTextView tv_apply_name = applyItem.findViewById(R.id.tv_apply_name);
                        AppCompatTextView tv_apply_salary = applyItem.findViewById(R.id.tv_apply_salary);
                        AppCompatTextView tv_apply_sex = applyItem.findViewById(R.id.tv_apply_sex);
                        AppCompatTextView tv_apply_age = applyItem.findViewById(R.id.tv_apply_age);
                        AppCompatTextView tv_apply_educational = applyItem.findViewById(R.id.tv_apply_educational);
                        AppCompatTextView tv_apply_city = applyItem.findViewById(R.id.tv_apply_city);
                        AppCompatTextView tv_apply_create_time = applyItem.findViewById(R.id.tv_apply_create_time);
                        tv_apply_name.setText(applyName);
                        tv_apply_salary.setText(salary);
                        tv_apply_sex.setText(sex);
                        // The age is shown with a fixed text suffix appended, and the city below
                        // with a fixed text prefix.
                        tv_apply_age.setText(age + "岁");
                        tv_apply_educational.setText(educational);
                        tv_apply_city.setText("工作地点:" + city);
                        // Unlike the employ cards, which show createTime as received, this date
                        // goes through TimeUtils.formatDate first.
                        tv_apply_create_time.setText(TimeUtils.formatDate(createTime));
                        // Same 1 dp / 0.5 dp margin scheme as the employ list, so the two lists
                        // look alike.
                        LinearLayoutCompat.LayoutParams lp =
                                new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (i == 0) {
                            lp.topMargin = DimenUtil.dp2px(getBaseActivity(), 1);
                            lp.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                        } else if (i == applyList.size() - 1) {
                            lp.topMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                            lp.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 1);
                        } else {
                            lp.topMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                            lp.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 0.5);
                        }
                        mLlApplyList.addView(applyItem, lp);
                        // On tap, the bundle is built from the card's JSON first, then a detail
                        // query is sent; only its reply decides whether to navigate or show the
                        // VIP popup.
                        applyItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                final Bundle bundle = new Bundle();
                                bundle.putString("data", applyObject.toJSONString());
                                // The listener is checked here, before the request; the reply
                                // handler below calls it again without checking.
                                if (getOnFragmentInteractionListener() != null) {
                                    JSONObject queryObj = new JSONObject();
                                    // The query carries the card's id under "jobsId" and the token
                                    // read at bind time; with no stored token the value sent is
                                    // "".
                                    queryObj.put("jobsId", id);
                                    queryObj.put("token", token);
                                    RequestClass.postApplyDetail(queryObj.toJSONString(), new HttpCallBack() {
                                        @Override
                                        public void onSuccess(String result) {
                                            LoggerUtils.json(TAG, result);
                                            JSONObject resultObj = JSON.parseObject(result);
                                            String code = resultObj.getString("code");
                                            String message = resultObj.getString("message");
                                            if (code.equals("200")) {
                                                // orderValid is read from the top level of the
                                                // reply, not from a data object; "1" forwards with
                                                // code 10, and any other value shows the VIP popup.
                                                String orderValid = resultObj.getString("orderValid");
                                                if (orderValid.equals("1")) {
                                                    getOnFragmentInteractionListener().onFragmentInteraction(10, bundle);
                                                } else {
                                                    // Opens the popup centred over the window that holds
                                                    // the tapped card.
                                                    initVipTipsDialog(v);
                                                }
                                            }
                                        }

                                        // A failed detail request is ignored: nothing is shown and
                                        // no navigation happens.
                                        @Override
                                        public void onFailure(Exception e) {

                                        }
                                    });
                                }
                            }
                        });
                    }

                    // First of four two-column grids that share the same margin rules: 10 dp left
                    // on every cell, 10 dp right on the last column, 2 dp on top of the first row,
                    // and 10 dp below every row except the last, which gets 2 dp.
                    JSONObject shopTransferObj = dataObj.getJSONObject("shopTransfer");
                    String shopTransferTitle = shopTransferObj.getString("title");
                    String shopTransferIcon = shopTransferObj.getString("icon");
                    final JSONArray shopTransferList = shopTransferObj.getJSONArray("list");
                    mTvShopTransfersTitle.setText(" {" + shopTransferIcon + " 18sp} " + shopTransferTitle + " ");
                    mGlShopTransfersList.removeAllViews();
                    for (int i = 0; i < shopTransferList.size(); i++) {
                        final JSONObject object = shopTransferList.getJSONObject(i);
                        String title = object.getString("title");
                        String cost = object.getString("cost");
                        String area = object.getString("area");
                        String image = object.getString("image");
                        View shopListitem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_shop_transfer_card, null);
                        AppCompatImageView iv_shop_transfer_img = shopListitem.findViewById(R.id.iv_shop_transfer_img);
                        AppCompatTextView tv_shop_transfer_title = shopListitem.findViewById(R.id.tv_shop_transfer_title);
                        AppCompatTextView tv_shop_transfer_cost = shopListitem.findViewById(R.id.tv_shop_transfer_cost);
                        AppCompatTextView tv_shop_transfer_area = shopListitem.findViewById(R.id.tv_shop_transfer_area);

                        Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(iv_shop_transfer_img);
                        tv_shop_transfer_title.setText(title);
                        tv_shop_transfer_cost.setText(cost);
                        tv_shop_transfer_area.setText("面积: " + area);

                        // With two columns, item 3 sits in row 1, column 1, and item 4 starts row
                        // 2 in column 0.
                        GridLayout.Spec rowSpec = GridLayout.spec(i / mGlShopTransfersList.getColumnCount(), 1f);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % mGlShopTransfersList.getColumnCount(), 1f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        params.width = 0;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // The last row index is (size - 1) / columns: for 5 items and 2 columns
                        // that is 2, so only item 4 gets the 2 dp bottom margin and items 0 to 3
                        // get 10 dp. For 4 items the last row is 1, so items 2 and 3 get 2 dp.
                        if (i / mGlShopTransfersList.getColumnCount() < (shopTransferList.size() - 1) / mGlShopTransfersList.getColumnCount()) {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        } else {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        // The left margin on every cell plus the right margin on the last column
                        // gives 10 dp at both outer edges and 10 dp between the two columns.
                        params.leftMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        if (i / mGlShopTransfersList.getColumnCount() == 0) {
                            params.topMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        // With two columns this is true for odd indices only, so items 1, 3, 5 and
                        // so on get the right margin.
                        if (i % mGlShopTransfersList.getColumnCount() >= mGlShopTransfersList.getColumnCount() - 1) {
                            params.rightMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        }

                        // Tapping a card forwards the shop transfer entry's JSON under
                        // SHOP_TRANSFER_DETAIL; the devices, new-images and set-aside grids below
                        // use ARTICLE_DETAIL instead.
                        mGlShopTransfersList.addView(shopListitem, params);
                        shopListitem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.SHOP_TRANSFER_DETAIL, bundle);
                                }
                            }
                        });

                    }

                    // New-images grid: same layout rules as the shop transfer grid, each cell
                    // holding an image and a title.
                    JSONObject newImages = dataObj.getJSONObject("newImages");
                    String newImageIcon = newImages.getString("icon");
                    String newImagesTitle = newImages.getString("title");
                    final JSONArray newImagesList = newImages.getJSONArray("list");
                    mTvNewImagesTitle.setText(" {" + newImageIcon + " 18sp} " + newImagesTitle + " ");
                    // Set here rather than in onBindView, but still before the loop's index math
                    // reads it.
                    mGlNewImagesList.setColumnCount(2);
                    mGlNewImagesList.removeAllViews();
                    for (int i = 0; i < newImagesList.size(); i++) {
                        final JSONObject object = newImagesList.getJSONObject(i);
                        String image = object.getString("image");
                        String title = object.getString("title");
                        View newListItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_new_image_card, null);
                        AppCompatImageView iv_new_image = newListItem.findViewById(R.id.iv_new_image);
                        AppCompatTextView tv_new_image_title = newListItem.findViewById(R.id.tv_new_image_title);
                        Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(iv_new_image);
                        tv_new_image_title.setText(title);

                        GridLayout.Spec rowSpec = GridLayout.spec(i / mGlNewImagesList.getColumnCount(), 1f);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % mGlNewImagesList.getColumnCount(), 1f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        params.width = 0;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // Same last-row test as above: for 3 images the last row is (3 - 1) / 2 =
                        // 1, so only item 2 gets the 2 dp bottom margin.
                        if (i / mGlNewImagesList.getColumnCount() < (newImagesList.size() - 1) / mGlNewImagesList.getColumnCount()) {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        } else {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        params.leftMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        if (i / mGlNewImagesList.getColumnCount() == 0) {
                            params.topMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        if (i % mGlNewImagesList.getColumnCount() >= mGlNewImagesList.getColumnCount() - 1) {
                            params.rightMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        }

                        mGlNewImagesList.addView(newListItem, params);
                        newListItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                                }
                            }
                        });
                    }

                    // Education list: the entry at index 0 becomes a large image, every later
                    // entry a text row with title and date, and all of them open ARTICLE_DETAIL
                    // with their JSON.
                    JSONObject educationObj = dataObj.getJSONObject("educations");
                    String educationTitle = educationObj.getString("title");
                    String educationIcon = educationObj.getString("icon");
                    final JSONArray educationList = educationObj.getJSONArray("list");

                    mTvEducationTitle.setText(" {" + educationIcon + " 18sp} " + educationTitle + " ");
                    mLlEducationList.removeAllViews();
                    for (int i = 0; i < educationList.size(); i++) {
                        final JSONObject object = educationList.getJSONObject(i);
                        String educationImage = object.getString("image");
                        String educationTextTitle = object.getString("title");
                        String createTime = object.getString("createTime");
                        View educationItem;
                        // The first entry is shown as an image, the rest as text rows
                        if (i < 1) {
                            educationItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_education_img, null);
                            AppCompatImageView iv_edcation_image = educationItem.findViewById(R.id.iv_edcation_image);
                            Glide.with(getBaseActivity()).load(educationImage).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(iv_edcation_image);
                            // Added without layout params, so the item keeps whatever defaults the
                            // list applies for views inflated without a parent; the employ and
                            // apply cards instead get explicit margins.
                            mLlEducationList.addView(educationItem);
                        } else {
                            educationItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_education_text, null);
                            AppCompatTextView tv_education_title = educationItem.findViewById(R.id.tv_education_title);
                            AppCompatTextView tv_education_create_time = educationItem.findViewById(R.id.tv_education_create_time);
                            tv_education_title.setText(educationTextTitle);
                            tv_education_create_time.setText(createTime);
                            mLlEducationList.addView(educationItem);
                        }
                        // Attached after the branch so the image item and the text rows share one
                        // handler.
                        educationItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                                }
                            }
                        });

                    }

                    // Device grid: same two-column layout rules as the shop transfer grid, each
                    // cell with an image, title and description.
                    JSONObject deviceObj = dataObj.getJSONObject("devices");
                    String deviceIcon = deviceObj.getString("icon");
                    String deviceTitle = deviceObj.getString("title");
                    final JSONArray deviceList = deviceObj.getJSONArray("list");
                    mTvDevicesTitle.setText(" {" + deviceIcon + " 18sp} " + deviceTitle + " ");
                    mGlDevicesList.removeAllViews();
                    for (int i = 0; i < deviceList.size(); i++) {
                        final JSONObject object = deviceList.getJSONObject(i);
                        String title = object.getString("title");
                        String desc = object.getString("desc");
                        String image = object.getString("image");
                        View deviceItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_device_card, null);
                        AppCompatImageView iv_device_img = deviceItem.findViewById(R.id.iv_device_img);
                        AppCompatTextView tv_device_title = deviceItem.findViewById(R.id.tv_device_title);
                        AppCompatTextView tv_device_desc = deviceItem.findViewById(R.id.tv_device_desc);

                        Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(iv_device_img);
                        tv_device_title.setText(title);
                        tv_device_desc.setText(desc);

                        GridLayout.Spec rowSpec = GridLayout.spec(i / mGlDevicesList.getColumnCount(), 1f);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % mGlDevicesList.getColumnCount(), 1f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        params.width = 0;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (i / mGlDevicesList.getColumnCount() < (deviceList.size() - 1) / mGlDevicesList.getColumnCount()) {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        } else {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        params.leftMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        if (i / mGlDevicesList.getColumnCount() == 0) {
                            params.topMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        if (i % mGlDevicesList.getColumnCount() >= mGlDevicesList.getColumnCount() - 1) {
                            params.rightMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        }

                        mGlDevicesList.addView(deviceItem, params);
                        deviceItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                                }
                            }
                        });

                    }

                    // Set-aside grid: same layout rules again, each cell with an image, title,
                    // location and price.
                    JSONObject setAsideObj = dataObj.getJSONObject("setAside");
                    String setAsideIcon = setAsideObj.getString("icon");
                    String setAsideTitle = setAsideObj.getString("title");
                    final JSONArray setAsideList = setAsideObj.getJSONArray("list");
                    mTvSetAsidesTitle.setText(" {" + setAsideIcon + " 18sp} " + setAsideTitle + " ");
                    mGlSetAsideList.removeAllViews();
                    for (int i = 0; i < setAsideList.size(); i++) {
                        // Not declared final, but the click handler can still capture it because
                        // it is never reassigned.
                        JSONObject object = setAsideList.getJSONObject(i);
                        String title = object.getString("title");
                        String price = object.getString("price");
                        String city = object.getString("city");
                        String image = object.getString("image");
                        View setAsideItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_set_aside_card, null);
                        AppCompatImageView iv_set_aside_img = setAsideItem.findViewById(R.id.iv_set_aside_img);
                        AppCompatTextView tv_set_aside_title = setAsideItem.findViewById(R.id.tv_set_aside_title);
                        IconTextView tv_set_aside_loc = setAsideItem.findViewById(R.id.tv_set_aside_loc);
                        AppCompatTextView tv_set_aside_price = setAsideItem.findViewById(R.id.tv_set_aside_price);

                        Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(iv_set_aside_img);
                        tv_set_aside_title.setText(title);
                        // Iconify markup puts a location icon in front of the city; the icon name
                        // must exist in a registered icon module for it to render.
                        tv_set_aside_loc.setText("{icon-location} " + city);
                        tv_set_aside_price.setText(price);
                        GridLayout.Spec rowSpec = GridLayout.spec(i / mGlSetAsideList.getColumnCount(), 1f);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % mGlSetAsideList.getColumnCount(), 1f);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        params.width = 0;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (i / mGlSetAsideList.getColumnCount() < (setAsideList.size() - 1) / mGlSetAsideList.getColumnCount()) {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        } else {
                            params.bottomMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        params.leftMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        if (i / mGlSetAsideList.getColumnCount() == 0) {
                            params.topMargin = DimenUtil.dp2px(getBaseActivity(), 2);
                        }
                        if (i % mGlSetAsideList.getColumnCount() >= mGlSetAsideList.getColumnCount() - 1) {
                            params.rightMargin = DimenUtil.dp2px(getBaseActivity(), 10);
                        }

                        mGlSetAsideList.addView(setAsideItem, params);
                        setAsideItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                                }
                            }
                        });


                    }

                    // Software list follows the same first-image-then-text pattern as the
                    // education list, but adds the view once after the branch instead of inside
                    // each branch.
                    JSONObject softwareObj = dataObj.getJSONObject("software");
                    String softwareIcon = softwareObj.getString("icon");
                    String softwareTitle = softwareObj.getString("title");
                    final JSONArray softwareList = softwareObj.getJSONArray("list");
                    mTvSoftWaresTitle.setText(" {" + softwareIcon + " 18sp} " + softwareTitle + " ");
                    mLlSoftWareList.removeAllViews();
                    for (int i = 0; i < softwareList.size(); i++) {
                        final JSONObject object = softwareList.getJSONObject(i);
                        String sTitle = object.getString("title");
                        String sCreateTime = object.getString("createTime");
                        String image = object.getString("image");
                        View softwareItem;
                        // Only the first entry's image is loaded; its title and date are read but
                        // not shown.
                        if (i < 1) {
                            softwareItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_software_img, null);

                            AppCompatImageView iv_software_image = softwareItem.findViewById(R.id.iv_software_image);
                            Glide.with(getBaseActivity()).load(image).apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image)).into(iv_software_image);

                        } else {
                            softwareItem = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_software_text, null);

                            AppCompatTextView tv_software_title = softwareItem.findViewById(R.id.tv_software_title);
                            AppCompatTextView tv_software_create_time = softwareItem.findViewById(R.id.tv_software_create_time);
                            tv_software_title.setText(sTitle);
                            tv_software_create_time.setText(sCreateTime);

                        }
                        mLlSoftWareList.addView(softwareItem);
                        softwareItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toJSONString());
                                if (getOnFragmentInteractionListener() != null) {
                                    getOnFragmentInteractionListener().onFragmentInteraction(IndexTabFragment.ARTICLE_DETAIL, bundle);
                                }
                            }
                        });


                    }
                }

            }

            // On a network failure the error is logged and the indicator closes after the same
            // 2000 ms delay, marked as failed; the sections keep their previous content.
            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG, e);
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }


    //Show the VIP prompt popup
    private void initVipTipsDialog(View rootView) {
        // Builds a new popup on each call and stores it in mPopWindow, fades the window behind it,
        // and restores the window when the popup is dismissed by any route: the cancel button, the
        // confirm button or an outside touch.
        final View contentView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.dialog_vip_tips, null);
        // Sized to its content; inflated without a parent, so only the popup's own size applies to
        // the layout's root.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // No background drawable, so the inflated layout draws the popup's whole look itself.
        mPopWindow.setBackgroundDrawable(null);
        // Focusable so the popup takes key and touch focus while it is shown; outside touches are
        // allowed to reach it.
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        //Show the popup centered over the given view's window
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Attached after showing; this still works because dismissal happens later, and every
        // dismissal, button or outside touch, puts the window alpha back to 1.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackgroud(1f);
            }
        });
        //Make the background gray
        darkenBackgroud(0.5f);
        // The cancel and confirm views are wired below; the phone number view is looked up but
        // nothing is set on it.
        TextView qx = contentView.findViewById(R.id.qx);
        TextView qd = contentView.findViewById(R.id.qd);
        TextView phoneNum = contentView.findViewById(R.id.phoneNum);


        // Cancel only dismisses; the dismiss listener then restores the window.
        qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        // Confirm opens the VIP screen through the hosting activity and then dismisses, so the
        // fade is cleared even while the new screen is coming in.
        qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().start(new VIP_Fragment());
                mPopWindow.dismiss();
            }
        });
    }

    //Gray background
    private void darkenBackgroud(Float alpha) {
        // Sets the alpha of the activity's whole window: 0.5f while the popup is open makes the
        // page behind half transparent, and 1f restores it. The changed params only take effect
        // through setAttributes at the end.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        //An alpha of 1.0 restores the normal background
        lp.alpha = alpha;
        //Dim everything behind the window
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // getAttributes hands back the params but does not apply edits to them; this call is what
        // applies the new alpha and the flag to the window.
        getActivity().getWindow().setAttributes(lp);
    }
}
