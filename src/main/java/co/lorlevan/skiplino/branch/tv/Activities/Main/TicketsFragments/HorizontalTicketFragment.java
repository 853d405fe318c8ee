/*
 * Drives a TV screen that lists called tickets and, in some layouts, highlights the newest call in
 * a panel beside or above the list. onCreateView loads stored settings, binds views, builds two
 * list adapters and subscribes to the devices/tickets socket topic. refreshDisplay then reads the
 * stored layout and picks which views show and which adapter feeds the list. Each socket message
 * becomes a ticket, is routed into the adapters' queues according to inHighlight and the ticket on
 * show, and is then written into the panel with a blinking colour animation. Row heights are set
 * in posted callbacks, so they come from measured view sizes.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters.ModernTicketsAdapter;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters.TicketsAdapter;
import co.lorlevan.skiplino.branch.tv.app.GlideRequestBuilder;
import co.lorlevan.skiplino.branch.tv.app.GlideUtils;

import app.model.settings.ApiResponse;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.SyncResponse;
import app.display.model.TicketType.TicketMessage;
import app.websocket.WebSocketClient;
import app.device.DeviceAuth;
import app.model.settings.Theme;
import app.date.LayoutUtils;

public class HorizontalTicketFragment extends TicketBaseFragment {

    /**
     * Set by refreshDisplay for the four Modern layout types; it decides which adapter and header
     * style are used.
     */
    private boolean modernLayout = false;


    /**
     * Set only by applySplitLayout and cleared at the start of applyDisplayConfig; it switches the
     * socket handler to its recall-aware path.
     */
    private boolean inHighlight = false;
    /**
     * Holds the ticket now in the panel; it stays null until the first socket message arrives.
     */
    private TicketMessage currentTicket = null;
    private Theme.ThemeColors themeColors;
    @BindView(R.id.secondLayout)
    LinearLayout secondLayout;
    @BindView(R.id.llCurrentTicket)
    LinearLayout llCurrentTicket;
    @BindView(R.id.llParent)
    LinearLayout llParent;

    @BindView(R.id.llCurrent)
    LinearLayout llCurrent;
    @BindView(R.id.llDesk)
    LinearLayout llDesk;
    @BindView(R.id.llService)
    LinearLayout llService;

    @BindView(R.id.tvTicket)
    TextView tvTicket;
    @BindView(R.id.tvDesk)
    TextView tvDesk;
    @BindView(R.id.tvService)
    TextView tvService;
    @BindView(R.id.tvLblCurrent)
    TextView tvLblCurrent;
    @BindView(R.id.tvLblDesk)
    TextView tvLblDesk;
    @BindView(R.id.ticketSeparator)
    View ticketSeparator;
    @BindView(R.id.deskSeparator)
    View deskSeparator;
    @BindView(R.id.serviceSeparator)
    View serviceSeparator;

    /**
     * Fades the text from startColor to endColor and back. Each pass takes 500 ms, and one run
     * plus 5 repeats in REVERSE mode gives six passes over 3 seconds. The sixth pass runs
     * backwards, so the text ends on startColor.
     */
    private void animateTextColor(TextView textView, int startColor, int endColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(500);
        colorAnimation.setRepeatCount(5);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);

        colorAnimation.addUpdateListener(animator -> {
            int animatedValue = (int) animator.getAnimatedValue();
            textView.setTextColor(animatedValue);
        });

        colorAnimation.start(); // Start the animation
    }


    /**
     * Must run after ButterKnife.bind and before refreshDisplay, which hands one of these adapters
     * to the list. Every message goes to both adapters, so the classic and modern lists stay in
     * step whichever one is attached.
     */
    private void initAdapters() {
        modernTicketsAdapter = new ModernTicketsAdapter();
        ticketsAdapter = new TicketsAdapter();

        WebSocketClient
                .getInstance()
                .bind(this)
                .subscribeNamed("devices/tickets", (topic, message) -> {

                    final ApiResponse<TicketMessage> response = ApiResponse.fromJson(message, TicketMessage.class);
                    // Messages that don't parse or carry no data are dropped without touching the
                    // panel or the lists.
                    if (response == null || response.getData() == null) {
                        return;
                    }
                    TicketMessage newTicket = response.getData();
                    newTicket.initIsoLanguage();
                    // Outside a highlight layout the new ticket goes straight into both lists and
                    // older entries for its desk are pruned. In a highlight layout the first
                    // ticket, with currentTicket still null, only fills the panel because nothing
                    // is leaving it yet.
                    if (!inHighlight || currentTicket == null) {
                        if (!inHighlight) {
                            modernTicketsAdapter.enqueueTicket(newTicket);
                            ticketsAdapter.enqueueTicket(newTicket);
                            modernTicketsAdapter.removeDuplicateByDesk(newTicket);
                            ticketsAdapter.removeSameDesk(newTicket);
                        }
                    } else {

                        // A recalled ticket, already queued or the one now shown, is removed from
                        // the modern list because it reappears in the panel; a different ticket
                        // leaving the panel goes into the lists, by listLeavingTicket's rule.
                        if (modernTicketsAdapter.isQueued(newTicket) || currentTicket.getEntityId().equals(newTicket.getEntityId())) {
                            modernTicketsAdapter.removeTicket(newTicket);
                            // A recall of the ticket already on show leaves the lists alone; only
                            // a different, queued ticket pushes the current one out.
                            if (!currentTicket.getEntityId().equals(newTicket.getEntityId())) {
                                listLeavingTicket(newTicket);
                            }
                        } else {

                            listLeavingTicket(newTicket);

                            modernTicketsAdapter.removeDuplicateByDesk(newTicket);
                            ticketsAdapter.removeSameDesk(newTicket);
                        }
                    }


                    // Runs for every parsed message, so the panel and currentTicket always hold
                    // the latest call, even in layouts where the panel is hidden.
                    showCurrentTicket(newTicket);


                });

    }


    /**
     * Queues the ticket leaving the panel, which is currentTicket and not the argument. It is
     * skipped only when the ticketHistory option is "byDesk" and both tickets share a desk. For
     * example, current at desk 3 and new at desk 3 with byDesk drops it, while a new ticket at
     * desk 4 queues it. It reads syncResponse, so refreshDisplay must have stored one first.
     */
    private void listLeavingTicket(TicketMessage newTicket) {
        if(!currentTicket.getDesk().getEntityId().equals(newTicket.getDesk().getEntityId()) || !syncResponse.getOptions().getTicketHistory().equals("byDesk")){
            modernTicketsAdapter.enqueueTicket(currentTicket);
            ticketsAdapter.enqueueTicket(currentTicket);
        }
    }

    /**
     * Heights are read from the measured list, so these run through post after layout; called
     * earlier they would pass 0.
     */
    private void updateModernViewport() {
        modernTicketsAdapter.setViewportHeight(rvTickets.getHeight());
    }


    private void updateTicketsContainerHeight() {

        ticketsAdapter.setContainerHeight(rvTickets.getHeight());

    }

    /**
     * Calcola l'altezza in base al mediaView se e layoutType include media
     * mediaView.getHeight()/7
     */
    private void updateItemHeightFromMedia() {
        // With a 700 px media view each row gets 100 px, so seven rows match the media height.
        modernTicketsAdapter.setItemHeight(mediaView.getHeight() / 7);

    }

    /**
     * Calcola l'altezza in base all'altezza della lista se layoutType è solo senza media
     * rvTickets.getHeight() / 7
     */
    private void updateItemHeightFromTickets() {

        // For example, an 840 px list gives 120 px rows.
        modernTicketsAdapter.setItemHeight(rvTickets.getHeight() / 7);
    }


    /**
     * Picks the view arrangement from the layout type. ModernQuarterMedia sets both flags (media
     * plus a side-by-side panel), ModernHalfMedia gives media only, and
     * ModernCurrentTicketHighlight gives a vertically stacked panel. Plain Modern shows just the
     * list with the service column, and non-modern types fall back to the classic adapter.
     */
    private void applyDisplayConfig(SyncResponse syncResponse) {

        boolean showMedia = syncResponse.getLayoutType().equals(SyncResponse.LayoutType.ModernHalfMedia) ||
                syncResponse.getLayoutType().equals(SyncResponse.LayoutType.ModernQuarterMedia);

        boolean showCurrentTicket = syncResponse.getLayoutType().equals(SyncResponse.LayoutType.ModernCurrentTicketHighlight) ||
                syncResponse.getLayoutType().equals(SyncResponse.LayoutType.ModernQuarterMedia);

        rvTickets.setVisibility(View.VISIBLE);

        rvTickets.post(this::updateModernViewport);
        rvTickets.post(this::updateTicketsContainerHeight);

        /**
         * UPDATE LABEL DESK AND LABEL TICKET
         */
        SyncResponse.DisplayOptions displayOptions = syncResponse.getOptions();

        // Labels keep their layout defaults when the options or a label are null.
        if (displayOptions != null) {
            if (displayOptions.getTicketLabel() != null) {
                tvLblCurrent.
                        setText(
                                displayOptions.
                                        getTicketLabel()
                        );

            }
            if (displayOptions.getDeskLabel() != null) {
                tvLblDesk.
                        setText(
                                displayOptions.getDeskLabel()
                        );
            }
        }
        /**
         * FINE UPDATE LABEL DESK AND LABEL TICKET
         */


        modernTicketsAdapter.updateHeader(syncResponse);
        ticketsAdapter.setQueueInfo(syncResponse);
        setTicketsAdapter(modernTicketsAdapter);
        // Reset before a layout is chosen, so a switch away from a panel layout sends tickets back
        // down the simple path.
        inHighlight = false;

        if (modernLayout) {
            setTicketsAdapter(modernTicketsAdapter);
        }

        // Every layout's panel takes the called ticket, so every layout needs the colours.
        themeColors = DeviceAuth.getTheme(getContext()).getColors();
        if (showCurrentTicket) {
            // The primary colour tints the labels and separators and the accent colour tints the
            // values; other layouts keep the layout's own colours on these views.
            applyThemeColors((themeColors = DeviceAuth.getTheme(getContext()).getColors()).getPrimaryColorValue(), themeColors.getAccentColorValue());
        }
        applyHeaderLayout(modernLayout);
        if (!modernLayout) {
            showTicketsOnly();
        } else {
            if (showMedia && showCurrentTicket) {
                showMediaLayout();
                applySplitLayout(false);
            } else if (showMedia) {
                showMediaOnly();
                mediaView.post(this::updateItemHeightFromMedia);
            } else if (showCurrentTicket) {
                showCurrentTicketLayout();
                applySplitLayout(true);
            } else {
                showTicketsWithoutSecond();
                rvTickets.post(this::updateItemHeightFromTickets);
            }
        }
        // Revealed only after all visibility and adapter choices are made.
        activityLayout.setVisibility(View.VISIBLE);

    }


    /**
     * The pair string is read back by onCreateView under the same key.
     */
    public static HorizontalTicketFragment newInstance(String mDevicePair) {
        HorizontalTicketFragment f = new HorizontalTicketFragment();
        Bundle args = new Bundle();
        args.putString("mDevicePair", mDevicePair);
        f.setArguments(args);
        return f;
    }

    private void showTicketsOnly() {
        rvTickets.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        mediaView.hide();
        // Swaps in the classic adapter, overriding the modern one set earlier in
        // applyDisplayConfig.
        setTicketsAdapter(ticketsAdapter);

    }

    /**
     * Recording currentTicket here lets the socket handler tell recalls from new calls. This needs
     * themeColors, which applyDisplayConfig sets.
     */
    private void showCurrentTicket(TicketMessage ticketMessage) {

        currentTicket = ticketMessage;

        animateTextColor(tvTicket, themeColors.getAccentColorValue(), themeColors.getActiveColorValue());
        animateTextColor(tvDesk, themeColors.getAccentColorValue(), themeColors.getActiveColorValue());
        animateTextColor(tvService, themeColors.getAccentColorValue(), themeColors.getActiveColorValue());

        tvTicket.setText(
                ticketMessage.getTicketNumber()
        );
        tvDesk.setText(
                ticketMessage
                        .getDesk()
                        .getName()
        );
        tvService.setText(
                ticketMessage.
                        getService()
        );


    }

    private void applyThemeColors(int labelColor, int valueColor) {
        tvTicket.setTextColor(valueColor);
        tvDesk.setTextColor(valueColor);
        tvService.setTextColor(valueColor);
        tvLblCurrent.setTextColor(labelColor);
        tvLblDesk.setTextColor(labelColor);
        ticketSeparator.setBackgroundColor(labelColor);
        deskSeparator.setBackgroundColor(labelColor);
        serviceSeparator.setBackgroundColor(labelColor);
    }
    /**
     * The panel row takes 0.75 of the height and the service row 0.25. Vertical stacks ticket and
     * desk at 0.4 each. Horizontal puts them side by side at 0.6 and 0.4, with a margin of 50 on
     * the ticket block.
     */
    private void applySplitLayout(boolean vertical) {

        inHighlight = true;

        if (vertical) {
            llParent.setOrientation(LinearLayout.VERTICAL);
            LayoutUtils.applyLinearParams(llParent, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.75f);
            LayoutUtils.applyLinearParamsWithMargins(llCurrent, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f, 0, 0, 0, 0);
            LayoutUtils.applyLinearParams(llDesk, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f);
        } else {
            llParent.setOrientation(LinearLayout.HORIZONTAL);
            LayoutUtils.applyLinearParams(llParent, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.75f);
            LayoutUtils.applyLinearParamsWithMargins(llCurrent, 0, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f, 0, 0, 50, 0);
            LayoutUtils.applyLinearParams(llDesk, 0, ViewGroup.LayoutParams.MATCH_PARENT, 0.4f);

        }

        LayoutUtils.applyLinearParams(llService, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.25f);

        // Aggiorna dopo che il layout è stato applicato
        llParent.post(() -> postItemHeight(vertical));

    }

    private void postItemHeight(boolean vertical) {

        // Row height follows the panel: a 600 px llParent gives 100 px rows when stacked (divided
        // by 6) or 200 px side by side (divided by 3).
        int height = vertical ? llParent.getHeight() / 6 : llParent.getHeight() / 3;

        rvTickets.post(() ->
                applyItemHeight(
                        height
                )
        );

    }

    private void applyItemHeight(int itemHeight) {


        modernTicketsAdapter.setItemHeight(itemHeight);
        // The root view is revealed only once the row height is known, as the last step of the
        // double post.
        activityLayout.setVisibility(View.VISIBLE);

    }

    /**
     * With no company the logo URL is an empty string and the placeholder drawable is shown.
     */
    private void showCompanyHeader() {
        rlHeader.setVisibility(View.VISIBLE);
        applyHeaderLayout(modernLayout);
        String companyLogo = "";
        if (dataStore.getCompany() != null) {
            companyLogo = dataStore.getCompany().getLogo();
        }
        ivLogo.setVisibility(View.VISIBLE);
        GlideRequestBuilder<Drawable> glideBuilder = GlideUtils.getRequests(this).load(companyLogo);
        glideBuilder.applyPlaceholder();
        glideBuilder.setPlaceholder(R.drawable.ic_logo_placeholder);
        glideBuilder.into(ivLogo);

        tvCompany.setVisibility(View.VISIBLE);
        tvCompany.setText(dataStore.getCompany().getName());

    }


    /**
     * Shows the panel and list with no media. The list hides its service column since the panel
     * shows it, and row highlighting is off because the panel plays that role.
     */
    private void showCurrentTicketLayout() {
        rvTickets.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        llCurrentTicket.setVisibility(View.VISIBLE);
        mediaView.hide();
        modernTicketsAdapter.setHideService(true);
        modernTicketsAdapter.setHighlightEnabled(false);
    }

    private void showMediaLayout() {
        rvTickets.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.VISIBLE);
        llCurrentTicket.setVisibility(View.VISIBLE);
        modernTicketsAdapter.setHideService(true);
        modernTicketsAdapter.setHighlightEnabled(false);
    }

    /**
     * There is no panel here, so the list itself highlights rows.
     */
    private void showMediaOnly() {
        rvTickets.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.VISIBLE);
        llCurrentTicket.setVisibility(View.GONE);
        modernTicketsAdapter.setHideService(true);
        modernTicketsAdapter.setHighlightEnabled(true);
    }

    private void showTicketsWithoutSecond() {
        rvTickets.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        modernTicketsAdapter.setHideService(false);
        modernTicketsAdapter.setHighlightEnabled(true);
        mediaView.hide();
    }

    /**
     * Reloads stored settings from the event, then redraws news and layout.
     */
    public void onDeviceEvent(DisplayConfig<LayoutConfiguration> display) {
        initDataStore(display.toString());
        refreshNews();
        refreshDisplay();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private SyncResponse syncResponse;

    /**
     * Leaves the layout untouched when no layout config is stored, but still applies the theme
     * with the previous modernLayout value.
     */
    public void refreshDisplay() {

        if (dataStore.getConfigurations().getLayout() != null) {
            syncResponse = dataStore.getConfigurations().getLayout();
            SyncResponse.DisplayOptions options = syncResponse.getOptions();

            // Type "1" gets the company header and the classic list only, and modernLayout keeps
            // its prior value.
            if (
                    syncResponse
                            .getLayoutType()
                            .equals(
                                    "1"
                            )
            ) {

                showCompanyHeader();
                showTicketsOnly();

            } else {

                // Without options the modern branch skips applyDisplayConfig and only rebinds the
                // header.
                if (options != null) {
                    // True for the four Modern types only; any other type takes the classic path
                    // inside applyDisplayConfig.
                    modernLayout =
                            syncResponse
                                    .getLayoutType()
                                    .equals(
                                            SyncResponse.LayoutType.Modern
                                    ) || syncResponse
                                    .getLayoutType()
                                    .equals(
                                            SyncResponse.LayoutType.ModernCurrentTicketHighlight
                                    ) || syncResponse
                                    .getLayoutType()
                                    .equals(
                                            SyncResponse.LayoutType.ModernHalfMedia
                                    ) || syncResponse
                                    .getLayoutType().equals(
                                            SyncResponse.LayoutType.ModernQuarterMedia
                                    );


                    applyDisplayConfig(
                            syncResponse
                    );
                    refreshNews();
                }
                bindHeader();
            }
        }
        applyTheme(modernLayout);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater
                .inflate(
                        R.layout.activity_modern_tickets,
                        container, false
                );
        // Order matters. The data store must be loaded before refreshDisplay reads it, views must
        // be bound before the adapter and layout code touch them, and adapters must exist before
        // refreshDisplay attaches one.
        initDataStore(
                getArguments()
                        .getString("mDevicePair")
        );
        ButterKnife.bind(this, view);

        initAdapters();
        refreshDisplay();
        initServices();

        return view;
    }


}
