/*
 * Draws a coloured block of water filling the bottom of the view up to mWaterLevel, with an
 * animated sine wave on its surface. startWave sets mStarted and posts message 0 to a Handler,
 * which invalidates the view and posts itself again every 60 ms while the flag is set. Each onDraw
 * adds one to mOffset, which shifts the wave's phase and makes it move. stopWave clears the flag
 * and removes pending messages, ending the loop. Nothing is drawn until the animation is started
 * and onSizeChanged has given a nonzero size, and only mOffset is kept across instance-state
 * saves.
 */
package com.calnotix.ocr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.calnotix.ocr.R;

/**
 * @description 波动小球view
 */
public class WaterWaveView extends View {
    private Context mContext;
    private Paint flowPaint;
    private Paint leftPaint;
    /** 绘制时的画笔对象 */
    private Paint mWavePaint;
    // 圈的颜色
    private int mCircleColor = Color.WHITE;

    private Path mPath; // 用于画正弦曲线
    // 振幅
    private float mAmplitude;
    // 角速度
    private final float mFrequency = 0.033f;
    // 初相
    private long mOffset = 0;


    private int mViewWidth;
    private int mViewHeight;
    // 透明度
    private int mAlpha = 80;
    // 是否开始
    private boolean mStarted = false;

    // 刷新界面
    private Handler mHandler;
    /** 当前波动水面y坐标占view总高度的比例 */
    private float mWaterLevel;


    public WaterWaveView(Context context) {
        super(context);
        this.mAmplitude = 10.0f;
        this.mWaterLevel = 0.0f;
        mContext = context;
        init(context);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mAmplitude = 10.0f;
        this.mWaterLevel = 0.0f;
        mContext = context;
        init(context);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mAmplitude = 10.0f;
        this.mWaterLevel = 0.0f;
        mContext = context;
        init(context);
    }

    /**
     * 设置现在水面的水平比例
     *
     * @param waterLevel
     */
    public void setmWaterLevel(float waterLevel) {
        // The view is not invalidated here, so the new level shows at the next redraw, within 60
        // ms while the wave is running.
        this.mWaterLevel = waterLevel;
    }

    private void init(Context context) {
        flowPaint = new Paint();
        flowPaint.setColor(mCircleColor);
        flowPaint.setStyle(Paint.Style.FILL);
        flowPaint.setAntiAlias(true);
        flowPaint.setTextSize(36);


        leftPaint = new Paint();
        leftPaint.setColor(mCircleColor);
        leftPaint.setStyle(Paint.Style.FILL);
        leftPaint.setAntiAlias(true);
        leftPaint.setTextSize(36);


        // 实例化波动曲线的画笔对象
        mWavePaint = new Paint();
        mWavePaint.setStrokeWidth(1);
        // One paint draws both the block and the wave columns, so they join as a single colour.
        mWavePaint.setColor(getResources().getColor(R.color.main_bg));
        mWavePaint.setAlpha(mAlpha);

        mPath = new Path();

        // 实例化画图时的Handler
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 is used; it drives the redraw loop.
                if (msg.what == 0) {
                    invalidate();
                    // 如果开始则一直刷新画布，这里是利用Handler消息机制来制造无限重绘的效果
                    if (mStarted) {
                        mHandler.sendEmptyMessageDelayed(0, 60L);
                    }
                }
            }
        };
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec, true);
        int height = measure(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    /**
     * Works out one dimension from its MeasureSpec. EXACTLY takes the given size, and UNSPECIFIED
     * takes the suggested minimum plus padding.
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result = 0;
        int size = 0; // 获取图形的宽或高size
        int padding = 0; // 获取内边距和
        int mode = MeasureSpec.getMode(measureSpec);
        size = MeasureSpec.getSize(measureSpec);
        if (isWidth) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
                result += padding;
                // Under AT_MOST the width takes the larger of minimum+padding and the offered
                // size, so it fills the offered width. The height takes the smaller, so it stays
                // within the limit.
                result = isWidth ? Math.max(result, size) : Math.min(result, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
                result += padding;
                break;
        }
        return result;
    }

    /**
     * 视图大小改变时保存视图的宽和高。
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mViewWidth = w;
        this.mViewHeight = h;
    }

    // 这里会一致调用绘图方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // If the wave is stopped or the size is not known yet, the method returns before any water
        // or wave is drawn.
        if (!mStarted || mViewWidth == 0 || mViewHeight == 0) {
            canvas.drawRect(new RectF(0, mViewHeight, mViewWidth, mViewHeight), mWavePaint);
            return;
        }

        canvas.save();
        //画背景,由纯色变成波浪形
        canvas.drawRect(new RectF(0, mViewHeight * (1 - mWaterLevel), mViewWidth, mViewHeight), mWavePaint);


        //动画
        if (mOffset >= 8388607L) {
            mOffset = 0;
        }
        // 每次onDraw重绘都会移动这些像素,产生了波浪形的动画
        mOffset += 1;
        // 水面线的起始坐标
        float baseLineY = mViewHeight * (1 - mWaterLevel) - mAmplitude;
        // 水面起始点x坐标
        float left = mViewWidth / 4 - mViewWidth;
        //画浪
        // 开始绘制正弦函数曲线
        int startX;
        int endX;
        // With width 400 the columns run from −200 to 600, half a width beyond each edge. At a
        // level of 0.5 or below the range grows by one amplitude on each side.
        if (mWaterLevel > 0.5f) {
            startX = (int) (mViewWidth / 4 + left);
            endX = (int) (mViewWidth / 2 + mViewWidth / 4 - left);
        } else {
            startX = (int) (mViewWidth / 4 + left - mAmplitude);
            endX = (int) (mViewWidth / 2 + mViewWidth / 4 - left + mAmplitude);
        }


        // Each x gets one vertical line from the curve down to the block's top, which fills the
        // area under the wave.
        for (int i = startX; i < endX; i++) {
            int y = (int) (baseLineY - mAmplitude
                    * Math.sin((i + mOffset * width * mFrequency) * 2f * Math.PI / width));

            canvas.drawLine(i, y, i, (int) (baseLineY + mAmplitude), mWavePaint);
        }
        canvas.restore();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        WaterWaveView.SavedState ss = new WaterWaveView.SavedState(superState);
        ss.offset = (int) mOffset;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state built by onSaveInstanceState above.
        WaterWaveView.SavedState ss = (WaterWaveView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mOffset = ss.offset;
    }

    static class SavedState extends BaseSavedState {
        int offset;

        /**
         * Constructor called from {@link WaterWaveView#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            offset = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(offset);
        }

        public static final Parcelable.Creator<WaterWaveView.SavedState> CREATOR
                = new Parcelable.Creator<WaterWaveView.SavedState>() {
            public WaterWaveView.SavedState createFromParcel(Parcel in) {
                return new WaterWaveView.SavedState(in);
            }

            public WaterWaveView.SavedState[] newArray(int size) {
                return new WaterWaveView.SavedState[size];
            }
        };
    }

    /*
     * Called when we are attached to the view hierarchy.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is drawn in software while it is attached.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /*
     * Called when we are detached from the view hierarchy.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 开始波动动画
     */
    public void startWave() {
        // A repeated call while running is ignored. A new start resets the phase to zero and
        // begins the redraw loop.
        if (!mStarted) {
            mOffset = 0;
            mStarted = true;
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 停止波动动画
     */
    public void stopWave() {
        if (mStarted) {
            mOffset = 0;
            mStarted = false;
            // Removing queued messages stops the loop even if a redraw was already posted.
            mHandler.removeMessages(0);
        }
    }
}
