/*
 * Media player for one item at a time, stacking a video view under an image view and showing
 * whichever matches the item's type. setMedia is the entry point: images rotate through their URLs
 * on imageHandler, one per duration, by calling setMedia again, while videos play through a local
 * caching proxy, looping a single URL or advancing on completion. When the paired layout
 * configuration has a usable sync time, videoHandler restarts the item from its first URL after
 * that offset. setWall resizes the hosting window to a whole wall grid and shifts this view by its
 * grid position, while showImage and hide take over the display outside that cycle.
 */
package co.lorlevan.skiplino.branch.tv.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.lorlevan.skiplino.branch.tv.Activities.FullscreenLayout;

import app.date.DateUtils;
import app.date.LayoutUtils;
import app.device.DeviceAuth;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.SyncResponse;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.danikula.videocache.HttpProxyCacheServer;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MediaView extends RelativeLayout {

    MediaVideoView videoView;
    ImageView imageView;
    Handler imageHandler = new Handler();
    /**
     * Holds the pending sync restart for either media type; setMedia, showImage and
     * onDetachedFromWindow clear it.
     */
    Handler videoHandler = new Handler();
    /**
     * Index of the next image URL to load; setImage wraps it to 0 after the last URL and
     * playMediaItem resets it.
     */
    int imageIndex = 0;
    /**
     * Index of the video URL now playing; playNextVideo advances it with wrap-around.
     */
    int videoIndex = 0;

    public MediaView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        initViews();
    }

    /**
     * AspectFill crops, AspectFit fits inside and ScaleToFill stretches; any other mode falls back
     * to FIT_CENTER, while a null mode throws NullPointerException at the switch.
     */
    private ImageView.ScaleType toScaleType(SyncResponse.ScaleMode scaleMode) {
        switch (scaleMode){
            case AspectFill:
                return ImageView.ScaleType.CENTER_CROP;
            case AspectFit:
                return ImageView.ScaleType.FIT_CENTER;
            case ScaleToFill:
                return ImageView.ScaleType.FIT_XY;
        }

        return ImageView.ScaleType.FIT_CENTER;
    }

    private MediaVideoView.VideoScaleType toGlideScaleType(SyncResponse.ScaleMode scaleMode) {
        switch (scaleMode){
            case AspectFill:
                return MediaVideoView.VideoScaleType.CENTER_CROP;
            case AspectFit:
                return MediaVideoView.VideoScaleType.FIT_CENTER;
            case ScaleToFill:
                return MediaVideoView.VideoScaleType.FIT_XY;
        }

        return MediaVideoView.VideoScaleType.FIT_CENTER;
    }

    /**
     * Going back through setMedia re-checks visibility and the sync time on every image tick.
     */
    private void repeatMedia(SyncResponse.MediaItem mediaItem) {
        setMedia(mediaItem);
    }

    /**
     * Wraps video URLs so playback goes through HttpProxyCacheServer's local cache; a new server
     * object is made on each call.
     */
    private HttpProxyCacheServer getProxy(){
        return new HttpProxyCacheServer(getContext());
    }

    private String getSyncTime () {
        // Reads the stored pairing data, parses it as a LayoutConfiguration and takes the layout's
        // sync time string.
        String syncTimeString = ((LayoutConfiguration)DisplayConfig.fromJsonTyped(DeviceAuth.getPair(getContext()).toString(), LayoutConfiguration.class).getConfigurations()).getLayout().getSyncTime();

        // A missing or unparsable sync time, or one whose offset from now is negative, yields
        // null, so no restart is scheduled.
        if ( syncTimeString == null || DateUtils.parseIsoDate(syncTimeString) == null) return null;
        if (getTimeOffset(syncTimeString) < 0) return null;

        return syncTimeString;
    }

    private void playMediaItem(SyncResponse.MediaItem mediaItem) {
        // Both branches reset their index to 0, so a sync restart begins at the first URL.
        if (mediaItem.getType().equals(SyncResponse.MediaType.Image)) {
            imageIndex = 0;
            setImage(mediaItem);
        } else {
            videoIndex = 0;
            videoView.setVideoPath(getProxy().getProxyUrl(mediaItem.getUrls().get(videoIndex)));
            videoView.seekTo(0);
        }
    }

    private void playNextVideo(SyncResponse.MediaItem mediaItem, MediaPlayer mediaPlayer) {
        // Wraps after the last URL; with three URLs the order is 0, 1, 2, 0.
        videoIndex++;
        if (videoIndex == mediaItem.getUrls().size()) videoIndex = 0;

        videoView.setVideoPath(getProxy().getProxyUrl(mediaItem.getUrls().get(videoIndex)));
        videoView.start();
    }

    private void positionView(int column, int row) {
        // The int cast applies to the screen size before multiplying. For example, column 2 on a
        // 1920 width gives x = -dpToPx(3840).
        setX(- LayoutUtils.dpToPx(getContext(), (int) LayoutUtils.getScreenWidthDp(getContext()) * column));
        setY(- LayoutUtils.dpToPx(getContext(), (int) LayoutUtils.getScreenHeightDp(getContext()) * row));
    }

    private void resizeWindow(int wallWidth, int wallHeight) {
        Context ctx = getContext();
        // Only a FullscreenLayout host is resized; in any other context the window is left as it
        // is.
        if (ctx instanceof FullscreenLayout){
            WindowManager.LayoutParams layoutParams = ((FullscreenLayout)getContext()).getWindow().getAttributes();
            // Wall sizes arrive in dp and are converted to pixels for the window attributes.
            layoutParams.height = LayoutUtils.dpToPx(ctx, wallHeight);
            layoutParams.width = LayoutUtils.dpToPx(ctx, wallWidth);
            ((FullscreenLayout)getContext()).getWindow().setAttributes(layoutParams);
        }
    }

    private void applyWallLayout(int rows, int columns, int column, int row){
        // The window spans the whole grid. For example, 2 columns by 3 rows of 1920x1080 passes
        // 3840x3240 before dpToPx.
        resizeWindow((int) LayoutUtils.getScreenWidthDp(getContext()) * columns,(int) LayoutUtils.getScreenHeightDp(getContext()) * rows);
        positionView(column, row);
    }

    private long getTimeOffset(String date){
        // Gives the milliseconds DateUtils.millisBetween reports from now to the parsed time;
        // setMedia uses it as the restart delay and getSyncTime rejects negative results.
        Calendar newTime = DateUtils.toCalendar(DateUtils.parseIsoDate(date));
        newTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DateUtils.millisBetween(new Date(), newTime.getTime());
    }

    private void setImage (SyncResponse.MediaItem mediaItem) {
        imageView.setScaleType(toScaleType(mediaItem.getGravity()));
        // These options become the defaults of the application-context request manager, so they
        // also apply to later loads through that manager, including those from showImage.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform()
                .priority(Priority.IMMEDIATE);
        // Loads the URL at the current index before the index advances; an index past a shorter
        // new list starts it from its first URL.
        if (imageIndex >= mediaItem.getUrls().size()) imageIndex = 0;
        Glide.with(getContext().getApplicationContext()).applyDefaultRequestOptions(options).load(mediaItem.getUrls().get(imageIndex)).into(imageView);

        imageIndex++;
        // With three URLs, successive ticks load 0, 1, 2 and then 0 again.
        if (imageIndex == mediaItem.getUrls().size()) imageIndex = 0;

        // Dropping the earlier callback first leaves one rotation timer pending; the next tick
        // comes after getDuration milliseconds.
        imageHandler.removeCallbacksAndMessages(null);
        imageHandler.postDelayed(() -> repeatMedia(mediaItem), mediaItem.getDuration());
    }

    private void setVideo(SyncResponse.MediaItem mediaItem) {
        // Guards against an index left over from a longer URL list.
        if (videoIndex >= mediaItem.getUrls().size()) videoIndex = 0;
        String videoUrl = mediaItem.getUrls().get(videoIndex);

        String videoSrc = getProxy().getProxyUrl(videoUrl);

        videoView.setScaleType(toGlideScaleType(mediaItem.getGravity()));
        // Runs once the player is ready: muted items get zero volume on both channels, and a
        // single-URL item loops instead of advancing.
        videoView.setOnPreparedListener(mp -> {
            if (mediaItem.isMuted()) {
                mp.setVolume(0, 0);
            }

            if (mediaItem.getUrls().size() == 1)
            {
                mp.setLooping(true);
            }
        });

        // With several URLs the completion callback moves to the next one; a single URL relies on
        // the looping set when prepared.
        if (mediaItem.getUrls().size() > 1)
            videoView.setOnCompletionListener(mediaPlayer -> playNextVideo(mediaItem, mediaPlayer));

        // Returning true reports every playback error as handled.
        videoView.setOnErrorListener((mp, what, extra) -> true);

        videoView.setVideoPath(videoSrc);
        videoView.start();
    }

    /**
     * Shows one URL with CENTER_CROP after stopping the video, the image timer and any pending
     * sync restart. A null URL clears the image.
     */
    public void showImage(String url){
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        videoView.stopVideo();
        imageHandler.removeCallbacksAndMessages(null);
        videoHandler.removeCallbacksAndMessages(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url != null)
            Glide.with(getContext().getApplicationContext()).load(url).into(imageView);
        else imageView.setImageDrawable(null);
    }

    public void hide(){
        setVisibility(GONE);
        videoView.stopVideo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The image rotation and the sync restart end with the screen that shows them.
        imageHandler.removeCallbacksAndMessages(null);
        videoHandler.removeCallbacksAndMessages(null);
    }

    public void initViews(){
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, -1);

        videoView = new MediaVideoView(getContext());
        videoView.setLayoutParams(params);

        imageView = new ImageView(getContext());
        imageView.setLayoutParams(params);

        addView(videoView);
        // Added last, the image view draws above the video view.
        addView(imageView);
    }

    public void setMedia(SyncResponse.MediaItem mediaItem){
        if (mediaItem.getType().equals(SyncResponse.MediaType.Image)){
            imageView.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
            setImage(mediaItem);
        }
        else
        {
            imageView.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            // Stops the image rotation so its callback cannot switch back to an image while the
            // video plays.
            imageHandler.removeCallbacksAndMessages(null);
            setVideo(mediaItem);
        }

        // When a sync time is usable, any earlier restart is replaced by one that reruns
        // playMediaItem after getTimeOffset milliseconds; for example an offset of 30000 fires 30
        // seconds later.
        if (getSyncTime() != null) {
            videoHandler.removeCallbacksAndMessages(null);
            videoHandler.postDelayed(() -> this.playMediaItem(mediaItem), getTimeOffset(getSyncTime()));
        }
    }

    public void setWall(SyncResponse.Campaign.WallOptions wall) {
        if(wall == null)
        {
            // No wall means a single screen: a 1 by 1 grid at column 0, row 0, so the window is
            // one screen and the view is not shifted.
            applyWallLayout(1, 1,0,0);
            return;
        }

        // Position columns and rows become the tile's column and row; for example a 3-row,
        // 2-column wall at column 1, row 2 on a 1920x1080 dp screen gets a 3840x3240 window and a
        // shift of one screen width left and two screen heights up.
        applyWallLayout(wall.getDimensions().getRows(), wall.getDimensions().getColumns(), wall.getPosition().getColumns(), wall.getPosition().getRows());
    }
}
