/*
 * Shows the ticket list rotated on screen, optionally beside media. onCreateView loads the data
 * store from the pair argument and builds the adapter, subscribing it to "devices/tickets" socket
 * messages. It then calls applySettings, which configures the adapter and rotation and posts
 * layoutRotated. That step resizes and shifts the layout, then posts updateRowHeights, which hands
 * the list's height to the adapter. onDeviceEvent reruns the same settings on the existing
 * adapter, so listed tickets survive a configuration change.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters.ModernTicketsAdapter;
import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.views.MediaView;

import app.model.settings.ApiResponse;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.SyncResponse;
import app.display.model.TicketType;
import app.websocket.WebSocketClient;
import app.date.LayoutUtils;

public class VerticalTicketsFragment extends TicketBaseFragment {

    /**
     * The pair string is stored under "mDevicePair", where onCreateView reads it back.
     */
    public static VerticalTicketsFragment newInstance(String devicePair) {
        VerticalTicketsFragment verticalTicketsFragment = new VerticalTicketsFragment();
        Bundle args = new Bundle();
        args.putString("mDevicePair", devicePair);
        verticalTicketsFragment.setArguments(args);
        return verticalTicketsFragment;
    }

    /**
     * Rebuilds the data store from the event's string form before reapplying, so applySettings
     * reads the new layout.
     */
    public void onDeviceEvent(DisplayConfig<LayoutConfiguration> broadcastObject) {
        initDataStore(broadcastObject.toString());
        refreshNews();
        applySettings(getContext());
    }

    /**
     * The service column and highlighting are fixed here; only the layout type varies. It decides
     * whether media is shown and, later, the row divisor.
     */
    public void applySettings(Context context) {
        SyncResponse syncObj = dataStore.getConfigurations().getLayout();
        SyncResponse.DisplayOptions headerInfo = syncObj.getOptions();
        boolean isMedia = syncObj.getLayoutType().equals(SyncResponse.LayoutType.VerticalMedia);

        // Update the header and set the adapted
        modernTicketsAdapter.updateHeader(dataStore.getConfigurations().getLayout());
        modernTicketsAdapter.setHideService(false);
        modernTicketsAdapter.setHighlightEnabled(true);

        setTicketsAdapter(modernTicketsAdapter);
        activityLayout.setVisibility(View.VISIBLE);
        activityLayout.setRotation(headerInfo.getRotationDegrees());

        // Posted so the resize runs after the rotation and visibility changes are queued on the
        // view.
        activityLayout.post(() -> layoutRotated(context, isMedia));
        MediaView mediaView = this.mediaView;
        if (!isMedia) {
            mediaView.hide();
        } else {
            mediaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_vertical_layout, container, false);
        // Assumes creation through newInstance; without arguments getArguments returns null here.
        initDataStore(getArguments().getString("mDevicePair"));

        // inject all the views for this activity
        ButterKnife.bind(this, view);

        if (getContext() != null) {

            refreshNews();
            applyTheme(true);
            applyHeaderLayout(true);

            bindHeader();

            // Setup the adapter
            setupAdapter();
            // setupAdapter must run before applySettings, which dereferences modernTicketsAdapter.
            initServices();
            applySettings(getContext());
        }

        return view;
    }

    private void setupAdapter() {
        // Each call creates a fresh adapter and registers another subscription; every parsed
        // message goes to enqueueTicket.
        modernTicketsAdapter = new ModernTicketsAdapter();
        WebSocketClient.getInstance()
            .bind(this)
            .subscribeNamed("devices/tickets", (action, res) -> onTicketsReceived(action, res));
    }

    private void onTicketsReceived(String action, String res) {
        // Messages that fail to parse or carry no data are dropped.
        ApiResponse<TicketType.TicketMessage> tickes = ApiResponse.fromJson(res, TicketType.TicketMessage.class);

        if (tickes != null && tickes.getData() != null) {
            TicketType.TicketMessage ticket = tickes.getData();
            ticket.initIsoLanguage();
            modernTicketsAdapter.enqueueTicket(ticket);
        }
    }

    private void updateRowHeights(boolean isMedia) {
        modernTicketsAdapter.setViewportHeight(rvTickets.getHeight());
        if (isMedia) {
            // Example: a list 1400 px high gives rows of 200 with media, so 7 rows including the
            // header, or 100 without media, so 14 rows. Because setItemHeight also sets rowHeight,
            // the cap works out to about height / (height / divisor).
            modernTicketsAdapter.setItemHeight(rvTickets.getHeight() / 7);
        } else {
            modernTicketsAdapter.setItemHeight(rvTickets.getHeight() / 14);
        }
    }

    /**
     * Sizes the layout to screen height by width, then shifts it by half the difference so the
     * rotated view fills the screen. With a height of 1080 and a width of 1920, margin is 420, so X
     * is 420 and Y is -420.
     */
    private void layoutRotated(Context context, boolean isMedia) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
        lp.width = (int) LayoutUtils.dpToPx(context, (int) LayoutUtils.getScreenHeightDp(context));
        lp.height = (int) LayoutUtils.dpToPx(context, (int) LayoutUtils.getScreenWidthDp(context));

        int margin = (int) (LayoutUtils.dpToPx(context, (int) LayoutUtils.getScreenWidthDp(context)) - LayoutUtils.dpToPx(context, (int) LayoutUtils.getScreenHeightDp(context))) / 2;
        activityLayout.setX(margin);
        activityLayout.setY((-margin));

        activityLayout.setLayoutParams(lp);
        rvTickets.setVisibility(View.VISIBLE);

        // Posted again so rvTickets reports the size it gets from the new layout params.
        rvTickets.post(() -> updateRowHeights(isMedia));
    }
}
