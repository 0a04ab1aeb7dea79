/*
 * Hosts a Management_data fragment in fl_container and adds two buttons: a return button that pops
 * this fragment, and an editor button that reads isEditable from the child fragment of type
 * Management2 and passes back the opposite value. displayEditor and hideEditor show or remove the
 * editor button through Itv_editor, which is set in onBindView, so they work only after binding.
 */
package com.dalmedor.yxrcw.tabdome.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.joanzapata.iconify.widget.IconTextView;

public class Management extends YXFragment {

    private IconTextView Itv_editor;
    private ImageView mReturn;

    @Override
    public Object setLayout() {
        return R.layout.fragment_management;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        loadRootFragment(R.id.fl_container, new Management_data());
        Itv_editor = rootView.findViewById(R.id.editor);

        Itv_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Management2 childFragment = findChildFragment(Management2.class);
                childFragment.setEditable(!childFragment.isEditable());
            }
        });

        mReturn = rootView.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });


    }


    /**
     * 显示编辑按钮
     */
    public void displayEditor() {
        Itv_editor.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏编辑按钮
     */
    public void hideEditor() {
        // GONE takes the button out of the layout so it leaves no empty space, unlike INVISIBLE.
        Itv_editor.setVisibility(View.GONE);
    }


}
