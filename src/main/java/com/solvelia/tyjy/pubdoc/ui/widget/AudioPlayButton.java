/*
 * An ImageButton that animates a three-frame background while audio plays and can draw itself
 * rotated by a settable angle. startAudio posts MSG_AUDIO_START, and each time handleMessage
 * receives it, it shows the current frame, advances the frame index and posts the message again
 * after 500 ms. stopAudio breaks this loop by removing the pending message. The mPlaying flag
 * makes repeated start or stop calls do nothing.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.HandlerCallback;
import com.solvelia.tyjy.pubdoc.util.NormalHandler;

public class AudioPlayButton extends ImageButton implements HandlerCallback {
    private static final int MSG_AUDIO_START = 1;

    /**
     * Built with this view as its HandlerCallback. The animation loop sends MSG_AUDIO_START
     * through it and handles that message in handleMessage below.
     */
    protected NormalHandler<HandlerCallback> mHandler = new NormalHandler<HandlerCallback>(this);

    private boolean mPlaying;
    private int mImageIndex;
    private float mRotateDegree;

    public AudioPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayButton(Context context) {
        this(context, null);
    }

    /**
     * The index is reset after the message is sent. When this is called on the handler's own
     * thread, the message is handled only after this method returns, so the first frame shown is
     * ic_audio_play1.
     */
    public void startAudio() {
        if (!mPlaying) {
            mPlaying = true;
            mHandler.sendEmptyMessage(MSG_AUDIO_START);
            mImageIndex = 0;
        }
    }

    /**
     * Removing the pending message ends the self-rescheduling loop. ic_audio_play3 is then left as
     * the resting image.
     */
    public void stopAudio() {
        if (mPlaying) {
            mPlaying = false;
            mHandler.removeMessages(MSG_AUDIO_START);
            setBackgroundResource(R.drawable.ic_audio_play3);
        }
    }

    /**
     * This does not invalidate the view, so the new angle appears only on the next draw.
     */
    public void setRotateDegree(float rotateDegree) {
        mRotateDegree = rotateDegree;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // rotate around the view's centre before drawing
        canvas.rotate(mRotateDegree, getWidth() / 2, getHeight() / 2);
        super.draw(canvas);
        canvas.restore();
    }

    /**
     * Indexes 0, 1 and 2 map to the three frames. Any other value falls back to ic_audio_play1.
     */
    private int getImageResourceId() {
        int resId = R.drawable.ic_audio_play1;
        switch (mImageIndex) {
            case 0:
                resId = R.drawable.ic_audio_play1;
                break;
            case 1:
                resId = R.drawable.ic_audio_play2;
                break;
            case 2:
                resId = R.drawable.ic_audio_play3;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUDIO_START:
                setBackgroundResource(getImageResourceId());
                // The index cycles 0 → 1 → 2 → 0. At 500 ms per frame, one full cycle takes 1.5
                // seconds.
                mImageIndex++;
                mImageIndex = mImageIndex > 2 ? 0 : mImageIndex;
                // Each frame schedules the next one, so the loop runs until stopAudio removes the
                // pending message.
                mHandler.sendEmptyMessageDelayed(MSG_AUDIO_START, 500);
                break;
        }
    }
}
