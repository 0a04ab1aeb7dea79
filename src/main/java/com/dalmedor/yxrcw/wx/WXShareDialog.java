package com.dalmedor.yxrcw.wx;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmedor.yxrcw.R;

/**
 * Share choice dialog: WeChat chat (position 0) or WeChat timeline (position 1). The clicked row
 * and its position go to the OnItemClickListener; the listener decides whether to dismiss.
 */
public class WXShareDialog extends DialogFragment {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wx_share, container, false);
        bindItem(view.findViewById(R.id.ll_share_to_wx), 0);
        bindItem(view.findViewById(R.id.ll_share_to_timeline), 1);
        return view;
    }

    private void bindItem(View item, final int position) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }
}
