package co.lorlevan.skiplino.branch.tv.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The VideoView MediaView plays campaign videos in, sized by a scale type like an ImageView's.
 */
public class MediaVideoView extends VideoView {

    public enum VideoScaleType {
        CENTER_CROP,
        FIT_CENTER,
        FIT_XY
    }

    private VideoScaleType scaleType = VideoScaleType.FIT_CENTER;
    private int videoWidth;
    private int videoHeight;

    public MediaVideoView(Context context) {
        super(context);
        setOnVideoSizeKnown();
    }

    private void setOnVideoSizeKnown() {
        super.setOnPreparedListener(mp -> onVideoSize(mp.getVideoWidth(), mp.getVideoHeight()));
    }

    private void onVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    public void setScaleType(VideoScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    /**
     * Wraps the caller's listener so the video size is still taken when it is prepared.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> {
            onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            listener.onPrepared(mp);
        });
    }

    public void stopVideo() {
        stopPlayback();
    }

    /**
     * FIT_XY fills the parent; FIT_CENTER fits the whole frame inside it; CENTER_CROP covers it,
     * letting the parent clip the overflow.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (scaleType == VideoScaleType.FIT_XY || videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0) {
            setMeasuredDimension(width, height);
            return;
        }
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        float scale = scaleType == VideoScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        setMeasuredDimension(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
    }
}
