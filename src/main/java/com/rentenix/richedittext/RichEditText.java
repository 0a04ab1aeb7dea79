/*
 * Compound view that inflates an editor and a horizontally scrolling formatting toolbar, and reads
 * size, color, padding, placeholder and editability from XML attributes. It wires every button it
 * looks up to a call on the editor. All setup happens in the three-argument constructor, which the
 * other two reach by passing null attributes and a zero default style. The color and image buttons
 * do not change the editor themselves; they call the host through OnRichTextEditListener, and the
 * host applies its choice with setTextColor or insertImage. The chosen text color is kept in a
 * field and reapplied whenever the editor reports a decoration state change.
 */
package com.rentenix.richedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import java.util.List;

public class RichEditText extends LinearLayoutCompat{

    /** ---------------------- 常量/全局变量 ---------------------- **/
    private static final String TAG = "RichEditText";

    /**
     * Last color chosen through setTextColor. It starts at #333333 whatever edit_text_color is set
     * in XML, so the first decoration change before any setTextColor call applies #333333.
     */
    private int mCurrentTextColor = Color.parseColor("#333333");
    private int mCurrentTextBgColor = Color.WHITE;


    /** ---------------------- 工具变量/成员变量 ---------------------- **/
    private Context mContext;

    /**
     * Holds the toolbar; it is shown only when the view is editable.
     */
    private HorizontalScrollView mHsvDecoration;

    /**
     * Editor taken from the inflated layout; every toolbar action and every public getter or
     * setter below delegates to whichever editor this field holds.
     */
    private RichEditor mRichEditor;

    private ImageButton mActionUndo;
    private ImageButton mActionRedo;
    private ImageButton mActionBold;
    private ImageButton mActionItalic;
    private ImageButton mActionSubscript;
    private ImageButton mActionSuperscript;
    private ImageButton mActionStrikethrough;
    private ImageButton mActionUnderline;
    private ImageButton mActionHeading1;
    private ImageButton mActionHeading2;
    private ImageButton mActionHeading3;
    private ImageButton mActionHeading4;
    private ImageButton mActionHeading5;
    private ImageButton mActionHeading6;
    private ImageButton mActionTxtColor;
    private ImageButton mActionIndent;
    private ImageButton mActionOutdent;
    private ImageButton mActionAlignLeft;
    private ImageButton mActionAlignCenter;
    private ImageButton mActionAlignRight;
    private ImageButton mActionBlockquote;
    private ImageButton mActionInsertBullets;
    private ImageButton mActionInsertNumbers;
    private ImageButton mActionInsertImage;
    private ImageButton mActionInsertLink;
    private ImageButton mActionInsertCheckbox;

    /**
     * 编辑区域高度
     */
    private int mEditHeight;

    /**
     * 编辑区域字体大小
     */
    private int mEditFontSize;

    /**
     * 编辑区域字体颜色
     */
    private int mEditTextColor;

    /** ---------------------- XML Attributes ---------------------- **/
    private String mPlaceHolder;

    /**
     * 编辑区域内边距
     */
    private int mEditPadding;

    /**
     * 是否可编辑
     */
    private boolean mEditable;

    /**
     * 是否启用编辑功能图标
     */
    private boolean mSupportDecoration;

    /** ---------------------- 其他变量 ---------------------- **/
    private OnRichTextEditListener onRichTextEditListener;

    /** ---------------------- 构造函数 ---------------------- **/
    public RichEditText(Context context) {
        this(context, null);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the attributes are read first, the layout is inflated and views are looked up
     * next, and only then are the editor and listeners configured, because those steps use both
     * the attribute values and the views.
     */
    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RichEditText, defStyleAttr, 0);
        // The defaults are raw pixels, 100 for height and 16 for font size, used when the
        // attribute is absent. A dimension given in dp is converted and truncated, so 16dp on a
        // 3.0-density screen arrives here as 48.
        mEditHeight = ta.getDimensionPixelOffset(R.styleable.RichEditText_edit_height, 100);
        mEditFontSize = ta.getDimensionPixelOffset(R.styleable.RichEditText_edit_font_size, 16);
        mEditTextColor = ta.getColor(R.styleable.RichEditText_edit_text_color, Color.parseColor("#333333"));
        mEditPadding = ta.getDimensionPixelOffset(R.styleable.RichEditText_padding, 0);
        mPlaceHolder = ta.getString(R.styleable.RichEditText_place_holder);
        // Editability defaults to false, so without this attribute the editor rejects input and
        // the toolbar is hidden.
        mEditable = ta.getBoolean(R.styleable.RichEditText_editable, false);
        mSupportDecoration = ta.getBoolean(R.styleable.RichEditText_support_decoration, false);

        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Attaching to this view puts the layout's children directly inside this vertical layout.
        // Each id looked up below must exist in it, or findViewById returns null and the later
        // setOnClickListener call throws in the constructor.
        inflater.inflate(R.layout.widget_rich_edittext, this, true);

        /** 初始化控件 **/
        mHsvDecoration = findViewById(R.id.hsv_decoration);

        mRichEditor = findViewById(R.id.editor);
        mActionUndo = findViewById(R.id.action_undo);
        mActionRedo = findViewById(R.id.action_redo);
        mActionBold = findViewById(R.id.action_bold);
        mActionItalic = findViewById(R.id.action_italic);
        mActionSubscript = findViewById(R.id.action_subscript);
        mActionSuperscript = findViewById(R.id.action_superscript);
        mActionStrikethrough = findViewById(R.id.action_strikethrough);
        mActionUnderline = findViewById(R.id.action_underline);
        mActionHeading1 = findViewById(R.id.action_heading1);
        mActionHeading2 = findViewById(R.id.action_heading2);
        mActionHeading3 = findViewById(R.id.action_heading3);
        mActionHeading4 = findViewById(R.id.action_heading4);
        mActionHeading5 = findViewById(R.id.action_heading5);
        mActionHeading6 = findViewById(R.id.action_heading6);
        mActionTxtColor = findViewById(R.id.action_txt_color);
        mActionIndent = findViewById(R.id.action_indent);
        mActionOutdent = findViewById(R.id.action_outdent);
        mActionAlignLeft = findViewById(R.id.action_align_left);
        mActionAlignCenter = findViewById(R.id.action_align_center);
        mActionAlignRight = findViewById(R.id.action_align_right);
        mActionInsertBullets = findViewById(R.id.action_insert_bullets);
        mActionInsertNumbers = findViewById(R.id.action_insert_numbers);
        mActionInsertImage = findViewById(R.id.action_insert_image);

        /** RichEditor 初始化基础属性 **/
        mRichEditor.setEditorFontSize(mEditFontSize);
        mRichEditor.setEditorFontColor(mEditTextColor);
        // The same padding value is applied to all four sides.
        mRichEditor.setPadding(mEditPadding, mEditPadding, mEditPadding, mEditPadding);
        mRichEditor.setInputEnabled(mEditable);
        // Height and placeholder are applied only when editable; a read-only view keeps the
        // editor's own height and shows no placeholder.
        if (mEditable) {
            /** RichEditor 初始化可编辑属性 **/
            mRichEditor.setEditorHeight(mEditHeight);
            mRichEditor.setPlaceholder(mPlaceHolder);
            mHsvDecoration.setVisibility(VISIBLE);
        }
        else {
            mHsvDecoration.setVisibility(GONE);
        }

        // The URL points into the app's assets folder, so the stylesheet must be packaged as
        // assets/rich.css.
        mRichEditor.loadCSS("file:///android_asset/rich.css");

        //设置状态改变监听
        mRichEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            // The color applied is read from the field when the event fires, so a later
            // setTextColor call changes what every following state change reapplies.
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                // 状态变化后重新应用当前字体颜色
                mRichEditor.setTextColor(mCurrentTextColor);
            }
        });

        // Undo and redo act on the editor's own history; this view keeps no history of its own.
        mActionUndo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.undo();
            }
        });

        mActionRedo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.redo();
            }
        });

        mActionBold.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setBold();
            }
        });

        mActionItalic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setItalic();
            }
        });

        mActionSubscript.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setSubscript();
            }
        });

        mActionSuperscript.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setSuperscript();
            }
        });

        mActionStrikethrough.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setStrikeThrough();
            }
        });

        mActionUnderline.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setUnderline();
            }
        });

        // The six heading buttons differ only in the fixed level passed, 1 to 6.
        mActionHeading1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setHeading(1);
            }
        });

        mActionHeading2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setHeading(2);
            }
        });

        mActionHeading3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setHeading(3);
            }
        });

        mActionHeading4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setHeading(4);
            }
        });

        mActionHeading5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setHeading(5);
            }
        });

        mActionHeading6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setHeading(6);
            }
        });


        // With no listener set, tapping the color button does nothing; the host picks a color and
        // applies it through setTextColor.
        mActionTxtColor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRichTextEditListener != null) {
                    onRichTextEditListener.onChangeTextColor();
                }
            }
        });

        mActionIndent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setIndent();
            }
        });

        mActionOutdent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setOutdent();
            }
        });

        mActionAlignLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setAlignLeft();
            }
        });

        mActionAlignCenter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setAlignCenter();
            }
        });

        mActionAlignRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setAlignRight();
            }
        });

        mActionInsertBullets.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setBullets();
            }
        });

        mActionInsertNumbers.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRichEditor.setNumbers();
            }
        });

        // With no listener set, tapping the image button does nothing; the host can supply the
        // picture later through insertImage.
        mActionInsertImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRichTextEditListener != null) {
                    onRichTextEditListener.onInsertImage();
                }
            }
        });
    }

    /** ---------------------- setter方法GET/SET方法 ---------------------- **/
    public void setTextColor(int color) {
        // Stored first so that the decoration-change listener reapplies this color after the next
        // cursor or state change; for example, after setTextColor(Color.RED), moving the cursor
        // reapplies red.
        mCurrentTextColor = color;
        mRichEditor.setTextColor(color);
    }

    public void setBgColor(int color) {
        mCurrentTextBgColor = color;
        mRichEditor.setTextBackgroundColor(color);
    }

    public void insertImage(String url) {
        // Every inserted image gets the same fixed alt text, "image".
        mRichEditor.insertImage(url, "image");
    }

    /**
     * Replaces the editor content with the given HTML; getHtmlText reads it back from the same
     * editor.
     */
    public void setHtmlText(String html) {
        mRichEditor.setHtml(html);
    }

    public String getHtmlText() {
        return mRichEditor.getHtml();
    }

    public OnRichTextEditListener getOnRichTextEditListener() {
        return onRichTextEditListener;
    }

    public void setOnRichTextEditListener(OnRichTextEditListener onRichTextEditListener) {
        this.onRichTextEditListener = onRichTextEditListener;
    }

    public void setUrlLoadingListener(RichEditor.OnLoadingListener onLoadingListener) {
        mRichEditor.setOnLoadingListener(onLoadingListener);
    }

    public RichEditor getmRichEditor() {
        return mRichEditor;
    }

    /**
     * Only the field changes. The click handlers read this field at click time, so they act on the
     * new editor, but the attribute settings, CSS, decoration listener and layout placement made
     * in the constructor stay on the original editor.
     */
    public void setmRichEditor(RichEditor mRichEditor) {
        this.mRichEditor = mRichEditor;
    }

    /** ---------------------- 对外部提供监听事件 ---------------------- **/
    public interface OnRichTextEditListener {

        /**
         * 当点击改变字体颜色时回调该函数
         */
        void onChangeTextColor();

        /**
         * 当点击插入图片时回调该函数
         */
        void onInsertImage();
    }

}
