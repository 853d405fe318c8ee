/*
 * Shows a paired layout configuration as a full-screen screen of media and a news bar, and closes
 * itself when the configuration no longer fits. onCreate parses the pairing JSON from the intent
 * into response, rotates the root layout if the options ask for it, and passes the layout to
 * applyData. applyData takes one of two paths. A non-FullScreen layout shows the campaign's idle
 * media and news once and starts the one-second checkExpiry loop. A FullScreen layout starts the
 * one-second refreshMedia loop, which redraws only when the active campaign changes. Pair events
 * reload response, socket ticket messages close non-FullScreen layouts, and onDestroy stops both
 * loops and the socket subscription.
 */
package co.lorlevan.skiplino.branch.tv.Activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.app.GlideRequestBuilder;
import co.lorlevan.skiplino.branch.tv.app.GlideUtils;
import co.lorlevan.skiplino.branch.tv.views.MediaView;

import app.bus.RxBus;
import app.date.LayoutUtils;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.SyncResponse;
import app.display.model.TicketType;
import app.event.PairEvent;
import app.model.settings.ApiResponse;
import app.websocket.WebSocketClient;

public class FullscreenLayout extends BaseActivity {

    /**
     * Read from the isScreenSaver intent extra in onCreate, and false when the extra is missing.
     */
    public boolean screenSaver = false;

    /**
     * True when the layout type is FullScreen. It picks the refreshMedia loop over the one-time
     * setup in applyData, and in handleReady it decides whether the screen stays open.
     */
    private boolean fullScreen;
    /**
     * Campaign last drawn by refreshMedia, and null before the first tick or when no campaign is
     * active. Its entity id is compared on each tick so that media and news are rebuilt only on a
     * change.
     */
    private SyncResponse.Campaign currentItem;
    /**
     * Drives the checkExpiry loop and is created on the thread that builds the activity, so posted
     * ticks run on that thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Drives the refreshMedia loop; it is kept apart from uiHandler so that clearing one loop
     * leaves the other running.
     */
    private Handler retryHandler = new Handler();

    @BindView(R.id.activityLayout)
    RelativeLayout activityLayout;

    @BindView(R.id.mediaView)
    MediaView mediaView;

    @BindView(R.id.newsLayout)
    LinearLayout newsBarLayout;

    @BindView(R.id.tvNews)
    TextView tvNews;

    /**
     * Pairing configuration parsed in onCreate and replaced on each pair event. Every layout read
     * in this class goes through it, so both loops see the latest data on their next tick.
     */
    protected DisplayConfig<LayoutConfiguration> response;

    // polls every second and closes the screen once there is no campaign left
    private void checkExpiry() {
        // The next tick is posted before the checks so that the removeCallbacksAndMessages calls
        // below also cancel it and end the loop.
        uiHandler.postDelayed(() -> checkExpiry(), 1000);

        // A missing configuration stops polling but leaves the screen open.
        if (response == null || response.getConfigurations() == null || response.getConfigurations().getLayout() == null) {
            uiHandler.removeCallbacksAndMessages(null);
            return;
        }

        // While a campaign is active the method returns normally and the tick posted above keeps
        // the loop running.
        if (response.getConfigurations().getLayout().getActiveCampaign() == null) {
            uiHandler.removeCallbacksAndMessages(null);
            finish();
            return;
        }
    }

    private void subscribeLayoutEvents() {
        // Each pair event reloads the stored pairing through handleReady.
        RxBus.subscribe(this, PairEvent.class, pairEvent -> {
            handleReady(pairEvent);
        });
        // Messages on the devices/tickets topic go to onTicketsUpdate, and the subscription is
        // bound to this activity, which onDestroy passes to unregister.
        WebSocketClient.getInstance()
            .bind(this)
            .subscribeNamed("devices/tickets", (topic, message) -> onTicketsUpdate(topic, message));
    }

    private void handleReady(PairEvent pairEvent) {
        // Only a non-null pairing is applied. A FullScreen layout reopens the paired screen and
        // reapplies the layout, and any other type closes this screen.
        response = restorePairData();
        if (response != null) {
            if (fullScreen) {
                SyncResponse syncResponse = response.getConfigurations().getLayout();
                openPairedScreen(response);
                applyData(syncResponse);
            } else {
                finish();
            }
        }
    }

    private void onTicketsUpdate(String topic, String data) {
        // The message is parsed only to check that it carries data; its content is not used here.
        ApiResponse<TicketType.TicketMessage> msgResponse = ApiResponse.fromJson(
            data,
            TicketType.TicketMessage.class);
        SyncResponse syncResponse = response.getConfigurations().getLayout();
        // Only a non-FullScreen layout closes when a ticket message with data arrives.
        if (msgResponse != null && msgResponse.getData() != null && !syncResponse.getLayoutType()
            .equals(SyncResponse.LayoutType.FullScreen)) {
            finish();
        }
    }

    // swaps the layout size and moves it so that the rotated layout fills the screen
    private void updateLayoutSize() {
        // Width and height are truncated to whole dp before conversion. Example at density 1 on
        // 1920x1080: the layout is 1080x1920, topPadding = (1920 - 1080) / 2 = 420, so X becomes
        // 420 and Y becomes -420.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        // The screen width feeds the height and the screen height feeds the width, which swaps the
        // axes for the rotated layout.
        final float height = LayoutUtils.getScreenWidthDp(this);
        final float width = LayoutUtils.getScreenHeightDp(this);
        params.width = LayoutUtils.dpToPx(this, (int) width);
        params.height = LayoutUtils.dpToPx(this, (int) height);
        int topPadding = (LayoutUtils.dpToPx(this, (int) height) - LayoutUtils
            .dpToPx(this, (int) width)) / 2;

        // Shifting right and up by half the size difference centres the swapped layout over the
        // screen while it is rotated around its own centre.
        activityLayout.setX(topPadding);
        activityLayout.setY(-topPadding);

        activityLayout.setLayoutParams(params);
    }

    private void showMedia(SyncResponse.MediaItem medium) {
        if (medium != null) {
            mediaView.setMedia(medium);
            // currentItem must already be set, since the wall option comes from it; refreshMedia
            // assigns it before calling here.
            mediaView.setWall(currentItem.getOptions().getWall());
        } else {
            final SyncResponse syncResponse = response.getConfigurations().getLayout();
            mediaView.showImage(syncResponse.getOptions().getDefaultMedia());
        }
    }

    private void showNews(TicketType.TicketTextBuilder textBuilder, String defaultIconLink,
        boolean isLeftToRight) {
        // show the bar and set the text color
        newsBarLayout.setVisibility(View.VISIBLE);
        tvNews.setTextColor(textBuilder.getPrimaryTextColor());
        // The text line height sets the icon size so that the icon matches the news text.
        final int iconHeight = tvNews.getLineHeight();

        //load icon
        GlideRequestBuilder<Drawable> request = GlideUtils.getRequests(getApplicationContext())
            .asDrawable().load(defaultIconLink);
        request.applyPlaceholder();
        request.setErrorResource(R.drawable.ic_logo_placeholder);
        request.overrideSize(iconHeight);
        // Each callback below sets the news text, with some drawable passed to spannableWithIcon
        // as the icon.
        request.into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource,
                Transition<? super Drawable> transition) {
                // The loaded image takes its intrinsic size as bounds, because a drawable inside a
                // span needs bounds to draw.
                resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                tvNews.setText(textBuilder.spannableWithIcon(resource));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (placeholder != null) {
                    // Placeholders are scaled to the line height at their aspect ratio; for
                    // example, 200x100 with a line height of 40 gives ar 2.0 and bounds of 80x40.
                    float ar = placeholder.getIntrinsicWidth() * 1.0f / placeholder
                        .getIntrinsicHeight();
                    placeholder.setBounds(0, 0, Math.round(iconHeight * ar), iconHeight);
                }

                // The text is set even when no placeholder is given, with null passed as the icon.
                tvNews.setText(textBuilder.spannableWithIcon(placeholder));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The error image stands in for the icon, so the news still shows.
                onLoadCleared(errorDrawable);
            }
        });
        // Selection lets a marquee-ellipsized TextView scroll, and the bar colour is set only when
        // there are messages.
        if (textBuilder.hasMessages()) {
            tvNews.setSelected(true);
            newsBarLayout.setBackgroundColor(textBuilder.getPrimaryColor());
        }
        tvNews.setTextDirection(isLeftToRight ? View.TEXT_DIRECTION_LTR : View.TEXT_DIRECTION_RTL);
    }

    private void applyData(SyncResponse syncResponse) {
        // Non-FullScreen layouts are set up once here, while FullScreen layouts are handled by the
        // refreshMedia loop.
        if (!fullScreen) {
            // Without a campaign the expiry check closes the screen.
            if (syncResponse.getActiveCampaign() == null) {
                checkExpiry();
                return;
            }
            // customize mediaView layer
            mediaView.setMedia(syncResponse.getActiveCampaign().getOptions().getIdle().getMedia());

            // The branch logo is used only when there is no icon value.
            String iconUrl =
                syncResponse.getOptions().getLogo() != null && syncResponse.getOptions().getLogo().getValue() != null ? (String) syncResponse.getOptions().getLogo().getValue() : response
                    .getCompany().getLogo();

            // When the news bar is missing or inactive, the bar is hidden.
            final SyncResponse.NewsBar newsBar = syncResponse.getActiveCampaign().getOptions().getNewsBar();
            if (newsBar != null && newsBar.isActive()) {
                final TicketType.TicketTextBuilder textBuilder = new TicketType.TicketTextBuilder(
                    this, newsBar.getText());
                showNews(textBuilder, iconUrl, newsBar.isLeftToRight());
            } else {
                hideNews();
            }
            // Started for every non-FullScreen layout that has a campaign, so the screen closes
            // once the campaign goes away.
            checkExpiry();
        } else {
            refreshMedia();
        }

    }

    protected void hideNews() {
        newsBarLayout.setVisibility(View.GONE);
    }

    /**
     * Reschedules itself every second. The loop stops on the first tick after the activity starts
     * finishing, or when onDestroy clears retryHandler.
     */
    protected void refreshMedia() {
        // Checked before posting, so a finishing activity gets no further tick.
        if (isFinishing()) {
            retryHandler.removeCallbacksAndMessages(null);
            return;
        }
        retryHandler.postDelayed(this::refreshMedia, 1000);

        final SyncResponse syncResponse = response.getConfigurations().getLayout();

        // nothing to do while the same campaign is still running
        if (currentItem != null && syncResponse.getActiveCampaign() != null && syncResponse.getActiveCampaign().getEntityId().equals(currentItem.getEntityId())) {
            return;
        }
        // The new campaign, or null, is stored before drawing. A null campaign never matches, so
        // the default image is shown again on every tick.
        currentItem = syncResponse.getActiveCampaign();

        if (currentItem == null) {
            mediaView.showImage(syncResponse.getOptions().getDefaultMedia());
            newsBarLayout.setVisibility(View.GONE);
            return;
        }

        // Without campaign media the view keeps what it showed before, but the news bar is still
        // updated below.
        if (currentItem.getOptions().getMedia() != null) {
            showMedia(currentItem.getOptions().getMedia());
        }

        // icon source
        String iconUrl =
            syncResponse.getOptions().getLogo() != null ? (String) syncResponse.getOptions().getLogo().getValue() : response.getCompany()
                .getLogo();

        // update News bar
        final SyncResponse.NewsBar newsBar = syncResponse.getActiveCampaign().getOptions().getNewsBar();
        if (newsBar != null && newsBar.isActive()) {
            final TicketType.TicketTextBuilder textBuilder = new TicketType.TicketTextBuilder(
                this, newsBar.getText());
            showNews(textBuilder, iconUrl, newsBar.isLeftToRight());
        } else {
            hideNews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_layout);
        // Views must be bound before subscribeLayoutEvents and applyData use them.
        ButterKnife.bind(this);
        subscribeLayoutEvents();
        offlineButton = findViewById(R.id.offlineBtn);
        // The intent must carry extras, and missing pairing data becomes an empty string before
        // parsing.
        final String pairData = getIntent().getExtras().getString("INTENT_PAIR_DATA", "");
        screenSaver = getIntent().getExtras().getBoolean("isScreenSaver", false);
        response = DisplayConfig.fromJsonTyped(pairData, LayoutConfiguration.class);
        final SyncResponse syncResponse = response.getConfigurations().getLayout();

        SyncResponse.DisplayOptions options = syncResponse.getOptions();
        fullScreen = syncResponse.getLayoutType().equals(SyncResponse.LayoutType.FullScreen);
        // initialize view properties
        activityLayout.setVisibility(View.VISIBLE);
        // The rotation comes from the display options, and any non-zero value triggers
        // updateLayoutSize.
        activityLayout.setRotation(options.getRotationDegrees());
        // check if need to rotate
        if (activityLayout.getRotation() != 0) {
            // Posted to the view's message queue, so the size change runs after onCreate returns.
            activityLayout.post(() -> updateLayoutSize());
        }
        //apply data
        applyData(syncResponse);
    }

    @Override
    protected void onDestroy() {
        // Both loops stop here, also when the system destroys the screen without finishing it.
        uiHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        // Removes the socket subscription tied to this activity.
        WebSocketClient.getInstance().unregister(this);

        super.onDestroy();
    }
}
