/*
 * Hosts a bottom tab bar. The subclass supplies an ordered map of tab entries to fragments and the
 * starting index. onCreate splits the map into two parallel lists, so index i is the same tab in
 * both lists and in bottom bar child i. onBindView inflates one item per tab, tags it with its
 * index and loads every tab fragment, showing only the starting one. Clicks and switchTab recolor
 * the items and show or hide fragments by index. Back presses are taken by a key listener, and two
 * presses within 2 s finish the activity.
 */
package com.dalmedor.yxrcw.base.bottom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 底部构建主Fragment父类
 */
public abstract class BaseBottomFragment extends YXFragment implements View.OnClickListener, View.OnKeyListener {


    /**
     * Filled in onBindView; its child at position i is the item for tab i.
     */
    LinearLayoutCompat mBottomBar;
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime = 0;
    /**
     * Window in milliseconds for the second back press.
     */
    private static final int EXIT_TIME = 2000;
    /**
     * TAB_ENTRIES and ITEM_DELEGATES are filled from ITEMS in insertion order and must stay the
     * same length and order.
     */
    private final List<BottomTabEntry> TAB_ENTRIES = new ArrayList<>();
    private final List<BaseBottomItemFragment> ITEM_DELEGATES = new ArrayList<>();
    private final LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> ITEMS = new LinkedHashMap<>();
    private static final String TAG = "BaseBottomFragment";
    /**
     * Index of the tab whose fragment is now shown; the next switch hides it.
     */
    private int mCurrentFragment = 0;
    /**
     * Starting tab. It should lie in 0..size-1; otherwise no item is colored as selected, and the
     * first switch's get(mCurrentFragment) throws IndexOutOfBoundsException.
     */
    private int mIndexFragment = 0;

    /**
     * 通过此函数返回需要填充的布局
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_base_bottom;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setItems, so the index cannot depend on the items built below.
        mIndexFragment = setIndexFragment();
        mCurrentFragment = mIndexFragment;
        LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> items = setItems(ItemBuilder.builder());
        // Copies the builder's map, so later changes to that map do not reach this fragment.
        ITEMS.putAll(items);

        // Example: entries A, B and C with fragments fa, fb and fc give TAB_ENTRIES [A, B, C] and
        // ITEM_DELEGATES [fa, fb, fc].
        for (Map.Entry<BottomTabEntry, BaseBottomItemFragment> item : ITEMS.entrySet()) {
            final BottomTabEntry key = item.getKey();
            final BaseBottomItemFragment value = item.getValue();
            TAB_ENTRIES.add(key);
            ITEM_DELEGATES.add(value);
        }
    }

    /**
     * 在此绑定当前自己的布局
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        setSwipeBackEnable(false); //禁止滑动返回
        mBottomBar = view.findViewById(R.id.bottom_bar);
        final int size = ITEMS.size();
        for (int i = 0; i < size; i++) {
            // With mBottomBar as root, each inflated item is appended to it, so getChildAt(i)
            // below is the item just added. The bar must start empty, and the item's root must be
            // a RelativeLayout whose first child is an IconTextView.
            LayoutInflater.from(getContext()).inflate(R.layout.bottom_item_icon_text_layout, mBottomBar);//根据资源文件生成View(生成的View可以和LinearLayout属性一一对应)
            final BottomTabEntry bottomTabBean = TAB_ENTRIES.get(i);
            final RelativeLayout itemContainer = (RelativeLayout) mBottomBar.getChildAt(i);
            // onClick reads this tag back as the tab index.
            itemContainer.setTag(i);
            final IconTextView itemIcon = (IconTextView) itemContainer.getChildAt(0);
            // Every item starts unselected, and only the starting tab is then recolored.
            itemIcon.setTextColor(bottomTabBean.getUnSelectedTextColor());
            itemIcon.setText(bottomTabBean.getTitle());
            itemContainer.setOnClickListener(this);
            if (i == mIndexFragment) {
                itemIcon.setTextColor(bottomTabBean.getSelectedTextColor());
            }
        }
        // All tab fragments are added at once; only mIndexFragment is shown and the rest start
        // hidden. After a restore the fragment manager has brought them back, in the order they
        // were added, so those are taken up in place of the new ones (two tabs may share a class).
        if (savedInstanceState == null) {
            loadMultipleRootFragment(R.id.bottom_item_delegate_container, mIndexFragment, ITEM_DELEGATES.toArray(new ISupportFragment[size]));
        } else {
            for (int i = 0; i < size; i++) {
                ITEM_DELEGATES.set(i, (BaseBottomItemFragment) getChildFragmentManager().getFragments().get(i));
                // The tab that was showing stays shown, so it is the one the next switch hides.
                if (!ITEM_DELEGATES.get(i).isHidden()) {
                    mCurrentFragment = i;
                }
            }
        }
    }

    /**
     * 还原当前的状态
     */
    private void reset() {
        // Walks the bar's children, so there must be a tab entry for each child.
        final int count = mBottomBar.getChildCount();
        for (int i = 0; i < count; i++) {
            final BottomTabEntry bottomTabBean = TAB_ENTRIES.get(i);
            final RelativeLayout itemContainer = (RelativeLayout) mBottomBar.getChildAt(i);
            final IconTextView itemIcon = (IconTextView) itemContainer.getChildAt(0);
            itemIcon.setTextColor(bottomTabBean.getUnSelectedTextColor());
        }
    }

    /**
     * 点中对应的title时的回调事件，TAB可切换时切换到对应的界面，之后回调onTabClick
     */
    @Override
    public void onClick(View v) {
        // Unboxes the Integer index set in onBindView.
        final int tag = (int) v.getTag();
        final BottomTabEntry entry = TAB_ENTRIES.get(tag);
        // A tab that cannot switch keeps the current colors and page, but onTabClick below is
        // still called.
        if (entry.isCanSwitch()) {
            reset();
            final RelativeLayout item = (RelativeLayout) v;
            final IconTextView itemIcon = (IconTextView) item.getChildAt(0);
            itemIcon.setTextColor(entry.getSelectedTextColor());
            // Example: tab 0 is showing and tab 2 is clicked, so fc is shown, fa is hidden and
            // mCurrentFragment becomes 2.
            showHideFragment(ITEM_DELEGATES.get(tag), ITEM_DELEGATES.get(mCurrentFragment));
            mCurrentFragment = tag;
        }
        // Called for every click, after any switch.
        onTabClick(v, tag);
    }

    /**
     * 切换到指定位置的TAB
     */
    public void switchTab(int tag) {
        // Unlike onClick, this ignores canSwitch. tag must be a valid index.
        reset();
        final BottomTabEntry entry = TAB_ENTRIES.get(tag);
        final RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(tag);
        final IconTextView itemIcon = (IconTextView) item.getChildAt(0);
        itemIcon.setTextColor(entry.getSelectedTextColor());
        showHideFragment(ITEM_DELEGATES.get(tag), ITEM_DELEGATES.get(mCurrentFragment));
        mCurrentFragment = tag;
    }

    /**
     * 此函数为接受点击事件改变监听
     *
     * @param v    点击视图
     * @param type 跳转位置
     */
    public void onTabClick(View v, int type) {

    }

    /**
     * 通过此方法在显示的时候在设置当前的视图
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //拦截返回键事件
        LoggerUtils.d(TAG, "走到这了");
        // Null when the view has not been created, in which case nothing is registered.
        View view = getView();
        if (view != null) {
            //设置当前焦点
            view.setFocusableInTouchMode(true);
            // The view must be focusable and focused to receive key events. Running this each time
            // the fragment becomes visible means back is caught again after returning from another
            // page.
            view.requestFocus();
            view.setOnKeyListener(this);
        }
    }

    /**
     * 此为监听回退事件的监听函数
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so the key release of the same press is not counted as a second
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //大于2秒则重置退出状态
            if (System.currentTimeMillis() - mExitTime > EXIT_TIME) {
                // Example: a press at 10000 ms with mExitTime 0 is 10000 ms later, more than 2000,
                // so the toast shows and mExitTime becomes 10000. A press at 11500 is 1500 later
                // and finishes the activity. A press at 12500 would be 2500 later and show the
                // toast again.
                Toast.makeText(getContext(), "双击退出" + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                getBaseActivity().finish();
            }
            // Consumes the back key so it does not trigger the default back handling.
            return true;
        }
        // Other keys and key releases pass through.
        return false;
    }

    /**
     * 设置当前显示的fragment
     */
    public abstract int setIndexFragment();

    /**
     * 设置要显示的TAB
     */
    public abstract LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> setItems(ItemBuilder builder);
}
