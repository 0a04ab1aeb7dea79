/*
 * Shows a resume layout with a back arrow that calls pop(). init binds thirteen text views and
 * copies each one's current text into a matching string field. The copy happens only once per
 * bind, so the strings reflect what the views held at that moment.
 */
package com.dalmedor.yxrcw.Fragments.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.bottom.BaseBottomItemFragment;

public class NotesFragment extends BaseBottomItemFragment {

    private TextView mnj;
    private TextView msf;
    private TextView mgzjy;
    private TextView mdh;
    private TextView mqq;
    private TextView mxl;
    private TextView mzylb;
    private TextView mgzdd;
    private TextView mdqzz;
    private TextView mqwgzdd;
    private TextView mqwyx;
    private TextView mqwgzxz;
    private TextView mzwpj;
    private ImageView mReturn;

    /**
     * Each string pairs with the text view of the same suffix and is filled only in init.
     */
    private String srnj;
    private String srsf;
    private String srgzjy;
    private String srdh;
    private String srqq;
    private String srxl;
    private String srzylb;
    private String srgzdd;
    private String srdqzz;
    private String srqwgzdd;
    private String srqwyx;
    private String srqwgzxz;
    private String srzwpj;


    @Override
    public Object setLayout() {
        return R.layout.fragment_resume;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // init runs on every bind, so the view references and text snapshots are refreshed
        // whenever the view is rebuilt.
        init(rootView);
    }



    private void init(View view){

        mReturn = view.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mnj = view.findViewById(R.id.nj);
        msf = view.findViewById(R.id.sf);
        mgzjy = view.findViewById(R.id.gzjy);
        // The field mdh reads the view with id idh, unlike the other pairs, which share their
        // suffix with the id.
        mdh = view.findViewById(R.id.idh);
        mqq = view.findViewById(R.id.qq);
        mxl = view.findViewById(R.id.xl);
        mzylb = view.findViewById(R.id.zylb);
        mgzdd = view.findViewById(R.id.gzdd);
        mdqzz = view.findViewById(R.id.dqzz);
        mqwgzdd = view.findViewById(R.id.qwgzdd);
        mqwyx = view.findViewById(R.id.qwyx);
        mqwgzxz = view.findViewById(R.id.qwgzxz);
        mzwpj = view.findViewById(R.id.zwpj);


        // These copies are taken right after lookup, before any user input. Later edits to the
        // views do not reach these fields unless init runs again.
        srnj = mnj.getText().toString();
        srsf = msf.getText().toString();
        srgzjy = mgzjy.getText().toString();
        srdh = mdh.getText().toString();
        srqq = mqq.getText().toString();
        srxl = mxl.getText().toString();
        srzylb = mzylb.getText().toString();
        srgzdd = mgzdd.getText().toString();
        srdqzz = mdqzz.getText().toString();
        srqwgzdd = mqwgzdd.getText().toString();
        srqwyx = mqwyx.getText().toString();
        srqwgzxz = mqwgzxz.getText().toString();
        srzwpj = mzwpj.getText().toString();


    }

}
