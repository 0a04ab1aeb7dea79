package com.dalmedor.yxrcw.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.Random;

/**
 * Local picture captcha. build() always returns the same instance, so the code drawn by into() can
 * be read back through a later build().getCode().
 */
public class RxCaptcha {

    public enum TYPE {
        NUMBER, CHARS
    }

    private static final String NUMBERS = "0123456789";
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static RxCaptcha sInstance;

    private final Random mRandom = new Random();
    private int mBackColor = Color.WHITE;
    private int mCodeLength = 4;
    private int mFontSize = 60;
    private int mLineNumber = 2;
    private int mWidth = 200;
    private int mHeight = 70;
    private TYPE mType = TYPE.NUMBER;
    private String mCode = "";

    private RxCaptcha() {
    }

    public static RxCaptcha build() {
        if (sInstance == null) {
            sInstance = new RxCaptcha();
        }
        return sInstance;
    }

    public RxCaptcha backColor(int backColor) {
        mBackColor = backColor;
        return this;
    }

    public RxCaptcha codeLength(int codeLength) {
        mCodeLength = codeLength;
        return this;
    }

    public RxCaptcha fontSize(int fontSize) {
        mFontSize = fontSize;
        return this;
    }

    public RxCaptcha lineNumber(int lineNumber) {
        mLineNumber = lineNumber;
        return this;
    }

    public RxCaptcha size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public RxCaptcha type(TYPE type) {
        mType = type;
        return this;
    }

    /**
     * Makes a new random code, draws it with random noise lines and shows it in the ImageView.
     */
    public void into(ImageView imageView) {
        String source = mType == TYPE.CHARS ? CHARS : NUMBERS;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < mCodeLength; i++) {
            code.append(source.charAt(mRandom.nextInt(source.length())));
        }
        mCode = code.toString();

        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mBackColor);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(mFontSize);
        paint.setFakeBoldText(true);
        float cellWidth = (float) mWidth / mCodeLength;
        float baseline = (mHeight - paint.ascent() - paint.descent()) / 2f;
        for (int i = 0; i < mCodeLength; i++) {
            String c = String.valueOf(mCode.charAt(i));
            paint.setColor(randomColor());
            paint.setTextSkewX((mRandom.nextFloat() - 0.5f) * 0.6f);
            float x = cellWidth * i + (cellWidth - paint.measureText(c)) / 2f;
            float y = baseline + (mRandom.nextFloat() - 0.5f) * mHeight * 0.2f;
            canvas.drawText(c, x, y, paint);
        }
        paint.setTextSkewX(0);

        paint.setStrokeWidth(2);
        for (int i = 0; i < mLineNumber; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(mRandom.nextInt(mWidth), mRandom.nextInt(mHeight),
                    mRandom.nextInt(mWidth), mRandom.nextInt(mHeight), paint);
        }

        imageView.setImageBitmap(bitmap);
    }

    public String getCode() {
        return mCode;
    }

    private int randomColor() {
        return Color.rgb(mRandom.nextInt(200), mRandom.nextInt(200), mRandom.nextInt(200));
    }
}
