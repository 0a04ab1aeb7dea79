/*
 * Lets the user write a new news article, or edit an existing one, with a title, a rich HTML body
 * and one thumbnail, then submits it to the server. onBindView wires the views and, when an
 * article id arrives in the arguments, first loads that article into the form. A thumbnail pick
 * comes back through onActivityResult, which base64-encodes it on a worker thread and uploads it
 * through the recursive uploadImages, then posts UPLOAD_FINISH to mHandler to refresh the grid.
 * Images inserted into the body go through uploadRichImage instead. mUploadType, set just before
 * each picker launch, tells onActivityResult which of the two flows a result belongs to.
 */
package com.dalmedor.yxrcw.Fragments.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.ColorPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.adapter.ImgListAdapter;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.base.decoration.BaseDecoration;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.DimenUtil;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.PhotoUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.rentenix.richedittext.RichEditText;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends YXFragment {
    private static final String TAG = "NewsFragment";
    private Context mContext;
    private ImageView mReturn;
    private TextView mTvPageTitle;
    private EditText mtitle;
    private Button mBtnPublish;

    @Override
    public Object setLayout() {
        return R.layout.fragment_news;
    }



    /**
     * Read from shared preferences in onBindView and sent with every request this screen makes.
     */
    private String token=null;
    /**
     * Taken from the "data" argument; empty or null means a new article, anything else puts the
     * screen in edit mode.
     */
    private String mArticleId;
    private String mimage;
    private RichEditText mRetContent;
    private RecyclerView mRvImgs;
    /**
     * Strings shown by the image grid: a loaded server path in edit mode, or data: URIs after a
     * new pick.
     */
    private List<String> mImgList = new ArrayList<>();
    /**
     * Kept parallel to mImgList so that a grid position indexes the same image for preview.
     */
    private List<LocalMedia> mLocalMediaList = new ArrayList<>();
    private ImgListAdapter mImgsAdapter;
    /**
     * Server paths returned by uploads; on publish only the first entry becomes the thumbnail.
     */
    private List<String> mUploadResultPathList=new ArrayList<>();
    private KProgressHUD hud;
    /**
     * Thumbnail path sent on publish; empty means no thumbnail, which blocks publishing.
     */
    private String img="";
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        mContext= rootView.getContext();
        mReturn=rootView.findViewById(R.id.return1);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mtitle=rootView.findViewById(R.id.title);
        mRetContent = rootView.findViewById(R.id.ret_content);
        mBtnPublish=rootView.findViewById(R.id.button_xwfb);
        mTvPageTitle=rootView.findViewById(R.id.bt);
        token= SharedPrefrenceUtils.getString(mContext,"token",null);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        mArticleId=getArguments().getString("data");
        mRvImgs=rootView.findViewById(R.id.rv_imgs);

        // Edit mode: fetch the stored article before the user can change it.
        if (!TextUtils.isEmpty(mArticleId)){
            mBtnPublish.setText("修改");
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("token",token);
            jsonObject.put("articleId",mArticleId);
            jsonObject.put("type",1);
            RequestClass.postSaveUpdateArticlePage(jsonObject.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String s) {
                    JSONObject json= JSON.parseObject(s);
                    String code=json.getString("code");
                    String message=json.getString("message");
                    if (code.equals("200")) {
                        JSONObject article=json.getJSONObject("article");
                        mtitle.setText(article.getString("title"));
                        img=article.getString("image");
                        mRetContent.setHtmlText(article.getString("content"));
                        // The loaded image goes into all three lists so that index 0 lines up for
                        // preview and publish can reuse it without a new upload.
                        mImgList.add(img);
                        LocalMedia localMedia=new LocalMedia();
                        localMedia.setPath(img);
                        mLocalMediaList.add(localMedia);
                        mUploadResultPathList.add(img);
                        mImgsAdapter.setDatas(mImgList);
                    } else {//失败
                        Toast.makeText(getBaseActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            mBtnPublish.setText("发布");
        }
        // Three-column grid with 5dp spacing; the 00 alpha in the colour string makes the spacing
        // transparent.
        mRvImgs.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvImgs.addItemDecoration(BaseDecoration.create(Color.parseColor("#00f2f2f2"), DimenUtil.dp2px(getBaseActivity(), 5), true));
        mImgsAdapter = new ImgListAdapter(getBaseActivity(), mImgList);
        mRvImgs.setAdapter(mImgsAdapter);
        mImgsAdapter.setOnItemClickListener(new ImgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Preview reads mLocalMediaList, so this depends on it staying in step with the
                // grid list.
                PictureSelector.create(NewsFragment.this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(position, mLocalMediaList);
            }

            @Override
            public void onAddImage() {
                LoggerUtils.d(TAG,"选择相册");
                // Set before the picker opens so that onActivityResult sends the result to the
                // thumbnail upload.
                mUploadType = UPLOAD_THUMB;
                PhotoUtils.selectSinglePhoto(NewsFragment.this, 9, 5);
            }

            @Override
            public void onDeleteImage(int index) {
                // Removing the same index from both lists keeps them parallel.
                mImgList.remove(index);
                mLocalMediaList.remove(index);
                // Clearing the upload results and img means publishing now asks for a new
                // thumbnail.
                mUploadResultPathList.clear();
                img="";
                mImgsAdapter.notifyItemChanged(index);
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order (title, body, thumbnail); the first one that fails shows a
                // toast and stops the submit.
                if (TextUtils.isEmpty(mtitle.getText())){
                    Toast.makeText(mContext, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mRetContent.getHtmlText())){
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mUploadResultPathList!=null&&mUploadResultPathList.size()>0){
                    // Removes every match of RequestClass.HOST so the server gets a relative path;
                    // for example, HOST + "/a.png" becomes "/a.png".
                    img=mUploadResultPathList.get(0).replaceAll(RequestClass.HOST,"");
                }

                if (TextUtils.isEmpty(img)) {
                    Toast.makeText(mContext, "请上传缩略图", Toast.LENGTH_SHORT).show();
                    return ;
                }

                JSONObject jsonObject=new JSONObject();
                jsonObject.put("token",token);
                jsonObject.put("type",1);
                jsonObject.put("title",mtitle.getText().toString());
                jsonObject.put("img",img);
                // mArticleId is null or empty for a new article. The same request then creates rather
                // than updates.
                jsonObject.put("articleId",mArticleId);
                JSONObject contentJson=new JSONObject();
                contentJson.put("content",mRetContent.getHtmlText());
                // The HTML body is sent as its own JSON string, separate from the other fields.
                RequestClass.postReleaseInformation(jsonObject.toJSONString(), contentJson.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject json= JSON.parseObject(s);
                        String code=json.getString("code");
                        String message=json.getString("message");
                        // On a "200" code the screen closes; any other code shows the server
                        // message.
                        if (code.equals("200")) {
                            //成功
                            pop();
                        } else {//失败

                            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });

        // Callbacks from the rich editor's toolbar: a colour picker for the text, and image
        // insertion.
        mRetContent.setOnRichTextEditListener(new RichEditText.OnRichTextEditListener() {
            @Override
            public void onChangeTextColor() {
                ColorPicker picker = new ColorPicker(getBaseActivity());
                picker.setOnColorPickListener(new ColorPicker.OnColorPickListener() {

                    @Override
                    public void onColorPicked(int pickedColor) {
                        mRetContent.setTextColor(pickedColor);
                    }
                });
                picker.show();
            }

            @Override
            public void onInsertImage() {
                // Sends the picker result to uploadRichImage rather than the thumbnail flow.
                mUploadType = UPLOAD_RICH;
                PhotoUtils.selectSinglePhoto(NewsFragment.this, 6, 5);
            }
        });
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. It
     * receives the end of an upload chain that was started from a worker thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // mImgList has been replaced in onActivityResult, so setDatas hands the adapter the
            // new list before the progress dialog closes.
            if (msg.what == UPLOAD_FINISH) {
                mImgsAdapter.setDatas(mImgList);
                hud.dismiss();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            LoggerUtils.d(TAG,"选择相册完成");
            // 图片选择结果回调
            if (resultCode == Activity.RESULT_OK){
                switch (mUploadType) {
                    case UPLOAD_THUMB:
                        // Shown here and dismissed only when mHandler receives UPLOAD_FINISH.
                        hud = KProgressHUD.create(getBaseActivity())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .show();
                        // Both lists are replaced rather than appended to, so a new pick discards
                        // the previous thumbnail.
                        mLocalMediaList = PictureSelector.obtainMultipleResult(data);
                        mImgList = new ArrayList<>();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> base64List = new ArrayList<>();
                                for (int i = 0;i<mLocalMediaList.size();i++) {
                                    LocalMedia localMedia = mLocalMediaList.get(i);
                                    // Each file is encoded twice: once with a data URI prefix so
                                    // the grid can display it, once raw for the upload body.
                                    mImgList.add("data:image/png;base64,"+PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                    base64List.add(PhotoUtils.fileToBase64(localMedia.getCompressPath()));
                                }
                                // Reset before uploading so that publish sees only the paths from
                                // this pick.
                                mUploadResultPathList = new ArrayList<>();
                                uploadImages(base64List,0);
                            }
                        }).start();
                        break;
                    case UPLOAD_RICH:
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList != null && selectList.size() > 0) {
                            // Only the first selected image is uploaded and inserted into the
                            // body.
                            uploadRichImage(PhotoUtils.fileToBase64(selectList.get(0).getCompressPath()));
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Uploads one base64 image under obj "rich". On a "200" response it inserts HOST plus the
     * returned path into the editor; other codes show a toast, and failures are only logged.
     */
    private void uploadRichImage(String base64Str) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("obj","rich");
        jsonObject.put("type","image");
        jsonObject.put("annex",base64Str);
        RequestClass.postUploadImage(jsonObject.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                JSONObject resultObj = JSON.parseObject(s);
                String code = resultObj.getString("code");
                String msg = resultObj.getString("message");

                if (!"200".equals(code)) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // annexJson arrives as a JSON string inside the response and is parsed a second
                // time.
                JSONObject annexJson = JSON.parseObject(resultObj.getString("annexJson"));
                String imgResultPath = annexJson.getString("path");
                // Prefixing HOST gives the editor a full URL it can load.
                mRetContent.insertImage(RequestClass.HOST+imgResultPath);
                LoggerUtils.d(TAG,RequestClass.HOST+imgResultPath);
            }

            @Override
            public void onFailure(Exception e) {
                LoggerUtils.d(TAG,e);
            }
        });
    }

    /**
     * Uploads images one at a time: each callback starts the request for index + 1, so requests
     * never overlap. Failures are logged and skipped, so with three images where the second fails,
     * mUploadResultPathList ends with two paths and UPLOAD_FINISH is still sent. An empty list
     * sends UPLOAD_FINISH at once.
     */
    private void uploadImages(List<String > base64List,int index) {
        if (index < base64List.size()) {
            JSONObject jsonObject = new JSONObject();
            // The obj value "resume" sets these apart from the "rich" uploads made by
            // uploadRichImage.
            jsonObject.put("obj","resume");
            jsonObject.put("type","image");
            jsonObject.put("annex",base64List.get(index));
            RequestClass.postUploadImage(jsonObject.toJSONString(), new HttpCallBack() {
                @Override
                public void onSuccess(String s) {
                    JSONObject resultObj = JSON.parseObject(s);
                    String code = resultObj.getString("code");
                    String msg = resultObj.getString("message");

                    if (!"200".equals(code)) {
                        // A non-200 code goes through the same path as a network failure, so it is
                        // logged and the chain continues.
                        onFailure(new Exception(msg));
                        return;
                    }
                    JSONObject annexJson = JSON.parseObject(resultObj.getString("annexJson"));
                    String imgResultPath = annexJson.getString("path");
                    mUploadResultPathList.add(imgResultPath);
                    uploadImages(base64List,index+1);
                }

                @Override
                public void onFailure(Exception e) {
                    LoggerUtils.d(TAG,e);
                    uploadImages(base64List,index+1);
                }
            });
        } else {
            LoggerUtils.d(TAG,"头像上传完成");
            // Reached once index passes the end of the list; the handler then updates the grid and
            // closes the dialog.
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
        }
    }

    /**
     * UPLOAD_FINISH is the handler message code; the other two values mark which picker flow is
     * pending.
     */
    public static final int UPLOAD_FINISH = 0x6b;
    public static final int UPLOAD_THUMB = 0x6c;
    public static final int UPLOAD_RICH = 0x6d;
    /**
     * Defaults to the thumbnail flow until onInsertImage switches it to UPLOAD_RICH.
     */
    private int mUploadType = UPLOAD_THUMB;
}
