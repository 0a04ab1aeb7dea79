/*
 * Hosts MyPublishManagerFragment in fl_container beneath a header with an editor button and a back
 * button. The editor button asks the manager which page index is showing and flips edit mode on
 * the child fragment of that type, using the same 0–6 order in which the manager adds its pages.
 * displayEditor and hideEditor let the manager show or hide that button as pages change.
 */
package com.dalmedor.yxrcw.tabdome.fag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.joanzapata.iconify.widget.IconTextView;

public class MyPublishFragment extends YXFragment {

    private IconTextView Itv_editor;
    private ImageView mReturn;

    @Override
    public Object setLayout() {
        return R.layout.fragment_my_publish;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // Loaded before the listeners are set, because the editor click looks this child up again
        // by class.
        loadRootFragment(R.id.fl_container,new MyPublishManagerFragment());
        Itv_editor = rootView.findViewById(R.id.editor);
        Itv_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the manager loaded above being attached when the button is pressed.
                MyPublishManagerFragment fragment = findChildFragment(MyPublishManagerFragment.class);
                int currentFragment = fragment.getmCurrentFragment();
                // Each case must match the manager's addItem order; an index outside 0–6 matches
                // no case and the press does nothing.
                switch (currentFragment){
                    case 0:
                        // The lookup may return null when that page has not been created yet, in
                        // which case the press does nothing.
                        MyRecruitmentFragment recruitmentFragment = findChildFragment(MyRecruitmentFragment.class);
                        if(recruitmentFragment!=null){
                            // Toggles rather than sets, so consecutive presses alternate the page
                            // between editing and viewing.
                            recruitmentFragment.setEditable(!recruitmentFragment.isEditable());
                        }
                        break;

                    case 1:
                        MyShopTransferFragment shopTransferFragment = findChildFragment(MyShopTransferFragment.class);
                        if(shopTransferFragment!=null){
                            shopTransferFragment.setEditable(!shopTransferFragment.isEditable());
                        }
                        break;

                    case 2:
                        MyDeviceFragment deviceFragment = findChildFragment(MyDeviceFragment.class);
                        LoggerUtils.d("myDeviceFragment",deviceFragment);
                        if(deviceFragment!=null){
                            deviceFragment.setEditable(!deviceFragment.isEditable());
                        }
                        break;

                    case 3:
                        MyNewsFragment newsFragment = findChildFragment(MyNewsFragment.class);
                        if(newsFragment!=null){
                            newsFragment.setEditable(!newsFragment.isEditable());
                        }
                        break;

                    case 4:
                        MySetAsideFragment setAsideFragment = findChildFragment(MySetAsideFragment.class);
                        if(setAsideFragment!=null){
                            setAsideFragment.setEditable(!setAsideFragment.isEditable());
                        }
                        break;

                    case 5:
                        MySoftwareFragment softwareFragment = findChildFragment(MySoftwareFragment.class);
                        if(softwareFragment!=null){
                            softwareFragment.setEditable(!softwareFragment.isEditable());
                        }
                        break;
                    case 6:
                        MyEducationFragment educationFragment = findChildFragment(MyEducationFragment.class);
                        if(educationFragment!=null){
                            educationFragment.setEditable(!educationFragment.isEditable());
                        }
                        break;
                }
            }
        });
        mReturn = (ImageView) rootView.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and the pages it hosts.
                pop();
            }
        });
    }
    //实现显示的效果
    public void displayEditor(){
        Itv_editor.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of displayEditor; GONE also frees the button's space in the header.
     */
    public void hideEditor(){
        Itv_editor.setVisibility(View.GONE);
    }


}
