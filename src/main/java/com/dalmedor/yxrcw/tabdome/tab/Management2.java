/*
 * Shows a paged list of article comments (request type 2) and lets the user reply to one, switch
 * whether one is displayed, or select several and delete them in one request. onBindView finds the
 * views, attaches the adapter and listeners, and starts the first load through initData, which
 * replaces mComments with page 1. loadMoreData appends later pages while the server's nextPage
 * value is non-zero. Selection is kept as a flag on each Managemrnt2_Model in mComments. The item
 * click, select-all and delete handlers read or write that flag and then hand the list back to the
 * adapter with setNewData. setEditable shows the bottom bar for bulk actions, and while it is on
 * the reply and display buttons do nothing.
 */
package com.dalmedor.yxrcw.tabdome.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.Their.Management2_Aapter;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.model.Managemrnt2_Model;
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

public class Management2 extends BaseTopItemFragment {
    private static final String TAG = "Management2";
    private LinearLayout mLlBottomBar;
    private TextView mBtnSelectAll;
    private ImageView iv_generations;
    private TextView tv_delete,txt;
    private RecyclerView mRvList;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Backing list for the adapter. Every handler casts its entries to Managemrnt2_Model, so no
     * other MultiItemEntity type should be added to it.
     */
    private List<MultiItemEntity> mComments = new ArrayList<>();
    /**
     * Login token sent in the body of every request this page makes.
     */
    private String token =null;
    private Management2_Aapter mAdapter;
    private String title;
    private  boolean mAllSelected = false;//全选标记
    /**
     * Comma-joined comment ids, rebuilt by the delete handler from the selection flags just before
     * it sends them.
     */
    private String commentIds="";
    @Override
    public Object setLayout() {
        return R.layout.management4;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mLlBottomBar =view.findViewById(R.id.ll_bottom_bar);
        mBtnSelectAll =view.findViewById(R.id.btn_select_all);
        iv_generations =view.findViewById(R.id.iv_generations);
        tv_delete=view.findViewById(R.id.tv_delete);
        mRvList = view.findViewById(R.id.rv_list14);
        mRefreshLayout =view.findViewById(R.id.refreshLayout);

        // Defaults to an empty string when nothing is stored, and requests then carry that empty
        // token.
        token = SharedPrefrenceUtils.getString(getContext(), "token", "");

        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts on this list instance; any later reassignment of mComments must also
        // be passed to setNewData, or click positions index a different list from the one shown.
        mAdapter = new Management2_Aapter(getContext(), mComments);
        // Starts outside bulk-edit mode, so the reply and display buttons respond until
        // setEditable(true) is called.
        mAdapter.setEditable(false);
        mRvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((Managemrnt2_Model) mComments.get(position)).setSelected(!((Managemrnt2_Model) mComments.get(position)).isSelected());
                mAdapter.setNewData(mComments);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, int position) {
                LoggerUtils.d(TAG,position);
                // Reply and display act only outside bulk-edit mode. In edit mode a child click is
                // only logged.
                if (!mAdapter.isEditable()){
                    int id=view.getId();
                    switch (id){
                        case R.id.tv_reply:
                        {

                            LoggerUtils.d(TAG, "回复,"+position);
                            // Inflated without a parent because the AlertDialog attaches the view
                            // itself.
                            View v= LayoutInflater.from(getBaseActivity()).inflate(R.layout.imte_reply,null);
                            final EditText meditText=v.findViewById(R.id.mreply);
                            new AlertDialog.Builder(getBaseActivity())
                                    .setTitle("请输入回复内容")
                                    .setView(v)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The text is read when OK is pressed, and an empty
                                            // reply is sent as-is with no check.
                                            String et=meditText.getText().toString();
                                            JSONObject jsonObject1=new JSONObject();
                                            jsonObject1.put("token",token);
                                            // The position captured at click time is looked up
                                            // only when OK is pressed, so it indexes whatever
                                            // mComments holds at that moment.
                                            jsonObject1.put("commentArticleId",((Managemrnt2_Model) mComments.get(position)).getId());
                                            jsonObject1.put("replyContent",et);
                                            RequestClass.postReplyComment(jsonObject1.toJSONString(), new HttpCallBack() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    JSONObject jsonObject= JSON.parseObject(s);
                                                    String code=jsonObject.getString("code");
                                                    String message=jsonObject.getString("message");
                                                    // Both outcomes show the server's message, so the
                                                    // user sees the server's own success or error text.
                                                    if(code.equals("200")){
                                                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Exception e) {

                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create()
                                    .show();
                        }
                        break;
                        case R.id.tv_display: {
                            LoggerUtils.d(TAG, "显示," + position);
                            // The clicked child is passed in as view, and findViewById on a view
                            // returns that view itself when its id matches, so textView is the
                            // tapped button.
                            TextView textView = view.findViewById(R.id.tv_display);
                            String texts = textView.getText().toString();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("token", token);
                            jsonObject.put("id", ((Managemrnt2_Model) mComments.get(position)).getId());
                            // Example: a button reading "显示" sends value 0 and changes to "不显示".
                            // Any other label sends value 1 and changes to "显示".
                            if (texts.equals("显示")) {
                                textView.setText("不显示");
                                jsonObject.put("value", 0);
                            } else {
                                textView.setText("显示");
                                jsonObject.put("value", 1);
                            }
                            // The label has already been switched before this request is sent, and
                            // neither callback changes it back.
                            RequestClass.postChangeAudit(jsonObject.toJSONString(), new HttpCallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    JSONObject jsonObject1 = JSON.parseObject(s);
                                    String code = jsonObject1.getString("code");
                                    String message = jsonObject1.getString("message");
                                    if (code.equals("200")) {
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
                        }
                          break;
                    }
                }
            }
        });
        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAllSelected drives both the button text and the xz1/xz2 icon; selecting all sets
                // it true, the next press clears every selection and sets it false.
                if (!mAllSelected){
                    mBtnSelectAll.setText("全不选");
                    for (int i=0;i<mComments.size();i++){
                        ((Managemrnt2_Model) mComments.get(i)).setSelected(true);
                    }
                    // The delete handler rebuilds commentIds from the selection flags, so the
                    // value left here is not what a delete sends.
                    commentIds="";
                    Drawable drawable1=getResources().getDrawable(R.drawable.xz1);
                    iv_generations.setImageDrawable(drawable1);
                    mAllSelected=true;
                }else {
                    mBtnSelectAll.setText("全选");
                    for (int i=0;i<mComments.size();i++){
                        ((Managemrnt2_Model) mComments.get(i)).setSelected(false);
                        commentIds=((Managemrnt2_Model) mComments.get(i)).getId()+","+commentIds;
                    }
                    Drawable drawable2=getResources().getDrawable(R.drawable.xz2);
                    iv_generations.setImageDrawable(drawable2);
                    mAllSelected=false;
                }
                // Redraws every row so the new selection flags show.
                mAdapter.setNewData(mComments);//刷新数据
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on each press so ids from an earlier press or from select-all never
                // carry over into this request.
                commentIds="";
                // Collects the unselected items. It becomes the displayed list only after the
                // server confirms the delete.
                final List<MultiItemEntity> remainingComments=new ArrayList<>();
                for (int i=0;i<mComments.size();i++){
                    Managemrnt2_Model model=(Managemrnt2_Model) mComments.get(i);
                    if (model.isSelected()){
                        commentIds=commentIds+model.getId()+",";
                        }else {
                        remainingComments.add(model);
                    }
                }
                // Example: selected ids 3 and 7 build "3,7," and trimming the last comma gives
                // "3,7".
                if (commentIds.endsWith(",")){
                    commentIds=commentIds.substring(0,commentIds.lastIndexOf(","));
                }
                // With nothing selected no request is made and the user is asked to pick items.
                if (TextUtils.isEmpty(commentIds)){
                    Toast.makeText(getBaseActivity(), "请选择需要删除的选项！", Toast.LENGTH_SHORT).show();
                }else {
                    final JSONObject jsonObject=new JSONObject();
                    jsonObject.put("token",token);
                    jsonObject.put("commentIds",commentIds);
                    RequestClass.postDeleteArticleComment(jsonObject.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String s) {
                            JSONObject jsonObject1=JSON.parseObject(s);
                            String code=jsonObject1.getString("code");
                            String message=jsonObject1.getString("message");
                            if (code.equals("200")){
                                // The field and the adapter are switched to the same new list, so
                                // later position lookups in the click handlers stay aligned.
                                mComments=remainingComments;
                                mAdapter.setNewData(remainingComments);
                                Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    });

                }
            }
        });
        // Adds a 20dp gap in colour #edf0f5 between rows.
        mRvList.addItemDecoration(BaseDecoration.create(Color.parseColor("#edf0f5"), DimenUtil.dp2px(getContext(), 20),false));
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

    /**
     * 1-based page number of the most recent page request, reset to 1 by every refresh.
     */
    private int mStart = 1;
    /**
     * Server's nextPage value from the last response. loadMoreData treats 0 as no further page,
     * and it stays 0 until the first response arrives.
     */
    private int mNextPage = 0;
    private void loadMoreData() {
        // With no next page, load-more is finished with noMoreData set and no request is sent.
        if (mNextPage == 0) {
            mRefreshLayout.finishLoadMore(2000, true, true);
        } else {
            // Advanced before the request and stepped back in onFailure, so a failed load asks for
            // the same page next time.
            mStart++;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("type", 2);
            jsonObject.put("start", mStart + "");
            jsonObject.put("pageSize", 10);
            RequestClass.postManagement(jsonObject.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String s) {
                    // Finished before parsing, so the spinner stops even when the body reports a
                    // non-200 code.
                    mRefreshLayout.finishLoadMore(2000, true, false);
                    JSONObject jsonObject1 = JSON.parseObject(s);
                    String code = jsonObject1.getString("code");
                    // fastjson's getIntValue gives 0 when the field is missing, which ends paging.
                    mNextPage = jsonObject1.getIntValue("nextPage");
                    String message = jsonObject1.getString("message");
                    if ("200".equals(code)) {
                         JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                         JSONArray jsonArray = jsonObject2.getJSONArray("commentArticleList");
                         for(int i=0;i<jsonArray.size();i++){
                           JSONObject  jsonObject3=jsonArray.getJSONObject(i);
                           String id= jsonObject3.getString("id");
                           String name=jsonObject3.getString("id");
                           String createTime=jsonObject3.getString("createTime");
                           String content= jsonObject3.getString("content");
                           String lyr=jsonObject3.getString("lyr");
                           Managemrnt2_Model managemrnt2_model=new Managemrnt2_Model();
                           managemrnt2_model.setId(id);
                           managemrnt2_model.setName2(name);
                           managemrnt2_model.setNr2(content);
                           managemrnt2_model.setPlr2(lyr);
                           managemrnt2_model.setSj2(createTime);
                           // Appends to the current list, so items already loaded and their
                           // selection flags are kept.
                           mComments.add(managemrnt2_model);
                         }
                         mAdapter.setNewData(mComments);
                    } else if ("500".equals(code)) {
                        Toast.makeText(getContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Example: a failed request for page 2 sets mStart back to 1, so the next pull
                    // asks for page 2 again. It never drops below 1.
                    if (mStart > 1) {
                        mStart--;
                    }
                    mRefreshLayout.finishLoadMore(2000, false, false);
                }
            });
        }

    }

    private void initData() {
        // A refresh always restarts at page 1.
        mStart = 1;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("type", 2);
        jsonObject.put("start", mStart + "");
        jsonObject.put("pageSize", 10);
        RequestClass.postManagement(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                mRefreshLayout.finishRefresh(2000, true);
                JSONObject jsonObject1 = JSON.parseObject(s);
                String code = jsonObject1.getString("code");
                mNextPage = jsonObject1.getIntValue("nextPage");
                String message= jsonObject1.getString("message");
                if ("200".equals(code)) {
                    JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                    JSONArray jsonArray = jsonObject2.getJSONArray("commentArticleList");
                    // A fresh list replaces the old one, so earlier pages and all selection flags
                    // are dropped. It is passed to setNewData below to keep the adapter in step.
                    mComments = new ArrayList<>();
                    for(int i=0;i<jsonArray.size();i++){
                        JSONObject  jsonObject3=jsonArray.getJSONObject(i);
                        String id= jsonObject3.getString("id");
                        String name=jsonObject3.getString("id");
                        String createTime=jsonObject3.getString("createTime");
                        String content= jsonObject3.getString("content");
                        String lyr=jsonObject3.getString("lyr");
                        Managemrnt2_Model managemrnt2_model=new Managemrnt2_Model();
                        managemrnt2_model.setId(id);
                        managemrnt2_model.setName2(name);
                        managemrnt2_model.setNr2(content);
                        managemrnt2_model.setPlr2(lyr);
                        managemrnt2_model.setSj2(createTime);
                        mComments.add(managemrnt2_model);
                    }
                    mAdapter.setNewData(mComments);
                } else if ("500".equals(code)) {
                    Toast.makeText(getContext(), message,
                            Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Exception e) {
                mRefreshLayout.finishRefresh(2000, false);
            }
        });
    }

    /**
     * 批量编辑
     *
     * @param editable if true enable
     */
    public void setEditable(boolean editable) {
        // The bottom bar holding select-all and delete is shown only in edit mode.
        if (editable) {
            mLlBottomBar.setVisibility(View.VISIBLE);
        } else {
            mLlBottomBar.setVisibility(View.GONE);
        }
        mAdapter.setEditable(editable);
    }

    /**
     * The adapter holds the edit state, and this page keeps no copy of it.
     */
    public boolean isEditable() {
        return mAdapter.isEditable();
    }
}
