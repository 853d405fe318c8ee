/*
 * Runs a ticket display board: it fills the header, media area and news bar from a layout
 * configuration, and it calls out each ticket that arrives on the "devices/tickets" socket topic.
 * Tickets wait in pendingTickets and are announced one at a time, with a chime from soundPool and
 * then speech from tts, or a ClipPlayer clip for Arabic. A retry loop waits until both the speech
 * engine and the clip queue are idle. Two handlers hold the timers: handler for the screen-saver
 * countdown and newsHandler for the one-second campaign poll. The order of calls matters:
 * initDataStore must run before bindHeader, refreshNews or any ticket, initServices must create
 * tts before tickets arrive, and the views must be bound before any theme or layout method runs.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import co.lorlevan.skiplino.branch.tv.Activities.FullscreenLayout;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters.ModernTicketsAdapter;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters.TicketsAdapter;
import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.app.GlideRequestBuilder;
import co.lorlevan.skiplino.branch.tv.app.GlideUtils;
import co.lorlevan.skiplino.branch.tv.views.MediaView;
import co.lorlevan.skiplino.branch.tv.widgets.WrapContentLinearLayoutManager;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.orhanobut.logger.Logger;

import app.tts.ClipPlayer;
import app.model.settings.ApiResponse;
import app.model.settings.Theme;
import app.display.model.DeviceGroup;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.SyncResponse;
import app.display.model.TicketType;
import app.device.DeviceAuth;
import app.websocket.WebSocketClient;
import app.date.LayoutUtils;
import app.date.ImageTinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class TicketBaseFragment extends Fragment {

    /**
     * The view fields are filled by TicketBaseFragment_ViewBinding, and each one is required, so
     * binding fails if the inflated layout lacks any of these ids.
     */
    @BindView(R.id.activityLayout)
    RelativeLayout activityLayout;

    @BindView(R.id.rvTickets)
    RecyclerView rvTickets;

    @BindView(R.id.mediaView)
    MediaView mediaView;

    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;

    @BindView(R.id.tvCompany)
    TextView tvCompany;

    @BindView(R.id.ivLogo)
    ImageView ivLogo;

    @BindView(R.id.tcTime)
    TextClock tcTime;

    @BindView(R.id.newsLayout)
    LinearLayout newsBarLayout;

    @BindView(R.id.tvNews)
    TextView tvNews;

    @BindView(R.id.ivPowered)
    ImageView imgPoweredBy;

    /**
     * Created in initServices. onDestroy and onPause check it for null, but the ticket path uses
     * it directly.
     */
    protected TextToSpeech tts;
    protected SoundPool soundPool;
    /**
     * This id comes from SoundPool.load and is only played once soundLoaded has become true.
     */
    protected int soundId;
    /**
     * The campaign that refreshNews last applied. The next poll compares it with the current one
     * by entity id and by media URL list.
     */
    protected SyncResponse.Campaign currentNewsItem;
    /**
     * Carries only the screen-saver launch. removeCallbacksAndMessages(null) on it cancels that
     * launch, while the ticket retry loop uses its own Handler.
     */
    protected Handler handler = new Handler();

    private final Handler newsHandler = new Handler();
    protected boolean soundLoaded = false;
    /**
     * Set to false while a ticket retry loop is running, so that tickets arriving during speech do
     * not start a second loop. The loop sets it back to true once the queue is empty.
     */
    protected boolean readyToSpeak = true;
    /**
     * A first-in, first-out queue: speakTicket announces index 0 and removes it when it finishes.
     */
    protected ArrayList<TicketType.TicketMessage> pendingTickets = new ArrayList<>();

    public ModernTicketsAdapter modernTicketsAdapter;
    public TicketsAdapter ticketsAdapter;

    protected Theme.ThemeColors theme;
    protected DisplayConfig<LayoutConfiguration> dataStore;

    /**
     * Every utterance from this fragment uses the same id, taken from the instance hash.
     */
    protected final String utteranceId = hashCode() + "";

    //region SCREEN SAVER

    private void openScreenSaver() {
        // The whole configuration is passed to the full-screen activity as its toString form, with
        // the screen-saver flag set.
        startActivity(new Intent(getContext(), FullscreenLayout.class)
                                      .putExtra("isScreenSaver", true)
                                      .putExtra("INTENT_PAIR_DATA", dataStore.toString()));
    }

    private void resetScreenSaverTimer() {
        // With no configuration or layout there is no idle settings object, so the countdown is
        // neither cancelled nor started.
        if (dataStore == null || dataStore.getConfigurations() == null || dataStore.getConfigurations().getLayout() == null) {
            return;
        }

        SyncResponse layout = dataStore.getConfigurations().getLayout();

        if (layout.getActiveCampaign() != null) {
            SyncResponse.IdleMedia screenSaver = layout.getActiveCampaign().getOptions().getIdle();
            if (screenSaver != null && screenSaver.isActive()) {
                // Any pending launch is cancelled first, so each call restarts the countdown. For
                // example, with a delay of 60000 the screen saver opens 60 s after the last ticket
                // or campaign change.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> openScreenSaver(), screenSaver.getDelay());
            }
        }
    }

    //endregion

    private List<Voice> getVoicesForLanguage(String lang) {
        // Matches on the language code only, so "en" collects every English voice whatever its
        // country. The list follows the Set's iteration order, and speakTicket indexes into that
        // order.
        List<Voice> requiredVoice = new ArrayList<>();
        Set<Voice> voices = tts.getVoices();
        for (Voice v : voices) {
            Locale voiceLocale = v.getLocale();
            if (voiceLocale.getLanguage().equals(lang)) {
                requiredVoice.add(v);
            }
        }
        return requiredVoice;
    }

    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // After a successful init the engine defaults to English. An unsupported result or a
            // failed init is only logged.
            int result = tts.setLanguage(Locale.ENGLISH);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Logger.t("TicketBaseFragment").w("TextToSpeech - This Language is not supported");
            }
        } else {
            Logger.t("TicketBaseFragment").e("TextToSpeech - Initialization Failed!");
        }
    }

    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        // Set on any load-complete callback, whatever its status. Until then speakTicket skips the
        // chime.
        soundLoaded = true;
    }

    private void onTicketReceived(String topic, String data) {

        // A response that cannot be parsed, or has no data, is ignored and does not reset the
        // screen-saver timer.
        ApiResponse<TicketType.TicketMessage> apiResponse = ApiResponse.fromJson(data,TicketType.TicketMessage.class);

        //success
        if (apiResponse != null && apiResponse.getData() != null) {

            // Each valid ticket restarts the screen-saver countdown.
            resetScreenSaverTimer();

            TicketType.TicketMessage ticket = apiResponse.getData();
            // Fills the ISO language that speakTicket later passes to setLanguage.
            ticket.initIsoLanguage();
            pendingTickets.add(ticket);

            // When nothing is playing, the head of the queue is spoken at once. It may be an older
            // ticket that is still waiting, not the one that just arrived.
            if (!tts.isSpeaking() && ClipPlayer.pendingPlayers.isEmpty()) {
                speakTicket(pendingTickets.get(0));
            } else {
                // Only one polling loop runs at a time; later tickets just join pendingTickets.
                if (readyToSpeak) {
                    readyToSpeak = false;
                    Handler handler = new Handler();
                    // retry every 500 ms until the speech engine and clip queue are idle
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Speaks at most one ticket per idle tick. For example, if three
                            // tickets arrive during speech, they go out on successive idle ticks,
                            // and the loop ends at the first idle tick that finds the queue empty.
                            if (!tts.isSpeaking() && ClipPlayer.pendingPlayers.isEmpty()) {
                                if (pendingTickets.isEmpty()) {
                                    readyToSpeak = true;
                                    return;
                                }
                                speakTicket(pendingTickets.get(0));
                            }
                            // The loop reschedules itself after every tick, including one that
                            // spoke, and stops only through the empty-queue return.
                            handler.postDelayed(this, 500);
                        }
                    }, 500);
                }
            }
        }
    }

    protected void speakTicket(TicketType.TicketMessage ticket) {
        boolean playVoice = true;
        boolean playChime = true;

        // Voice and chime both default to on. The ticket's group id is looked up among the
        // configured device groups, and the first match with screen options overrides the two
        // flags.
        if (ticket.getGroupOfServices() != null && ticket.getGroupOfServices().getEntityId() != null) {
            DeviceGroup deviceGroup = null;

            for (DeviceGroup group : dataStore.getConfigurations().getGroups()) {

                if (ticket.getGroupOfServices().getEntityId().equals(group.getEntityId())) {
                    deviceGroup = group;
                }

                // The check sits inside the loop, so it breaks at the first matching group.
                if (deviceGroup != null) {
                    DeviceGroup.ScreenOptions screenOptions = deviceGroup.getScreenOptions();
                    if (screenOptions != null) {
                        playVoice = screenOptions.isVoice();
                        playChime = screenOptions.isPeep();
                    }
                    break;
                }

            }
        }

        // Plays at a quarter of full volume on both channels, with priority 1, no looping and
        // normal rate.
        if (playChime && soundLoaded) {
            //play a sound
            soundPool.play(soundId, 0.25f, 0.25f, 1, 0, 1f);
        }

        if (playVoice) { //play voice of ticket
            // Queues 1500 ms of silence ahead of the speech, so the words follow the chime.
            tts.playSilentUtterance(1500, TextToSpeech.QUEUE_ADD, null);
            // Only the non-Arabic branch uses this availability result.
            int result = tts.isLanguageAvailable(new Locale(ticket.getLanguage()));
            // Arabic is queued as a ClipPlayer built from ClipPlayer.language and the speech text.
            // When the chime played, the clip is added 1500 ms later. If building the clip throws,
            // the ticket is spoken in English from its toString form.
            if (ticket.getLanguage().equals("ar")) {
                if (playChime && soundLoaded) {
                     new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ClipPlayer.pendingPlayers.add(new ClipPlayer(ClipPlayer.language, ticket.getSpeechText(), getContext()));
                            } catch (Exception e) {
                                Bundle params = new Bundle();
                                // On devices whose model name contains "AFT", the utterance volume
                                // is 0.65 and the engine rate is 0.75.
                                if (Build.MODEL.contains("AFT")) {
                                    params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.65f);
                                    tts.setSpeechRate(0.75f);
                                }
                                // Both the ticket and the engine are switched to English before
                                // the fallback speech is queued.
                                ticket.setLanguage("en");
                                tts.setLanguage(Locale.ENGLISH);
                                tts.speak(ticket.toString(), TextToSpeech.QUEUE_ADD, params, utteranceId);
                            }
                        }
                    },1500);
                } else {
                    try {
                        ClipPlayer.pendingPlayers.add(new ClipPlayer(ClipPlayer.language, ticket.getSpeechText(), getContext()));
                    } catch (Exception e) {
                        Bundle params = new Bundle();
                        if (Build.MODEL.contains("AFT")) {
                            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.65f);
                            tts.setSpeechRate(0.75f);
                        }
                        ticket.setLanguage("en");
                        tts.setLanguage(Locale.ENGLISH);
                        tts.speak(ticket.toString(), TextToSpeech.QUEUE_ADD, params, utteranceId);
                    }
                }
            } else {
                // When the engine lacks the ticket's language, the ticket is spoken in English
                // with no extra parameters.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ticket.setLanguage("en");
                    tts.setLanguage(Locale.ENGLISH);
                    tts.speak(ticket.toString(), TextToSpeech.QUEUE_ADD, null, utteranceId);
                } else {
                    // The locale is built from the ISO language, while the voice lookup below
                    // matches on getLanguage.
                    tts.setLanguage(new Locale(ticket.getIsoLanguage()));
                    if (ticket.getVoice() != null) {
                        // A voice index of -1 means no chosen voice: the rate becomes 0.7 and the
                        // pitch is left as it was. Any other index applies the ticket's own pitch
                        // and rate.
                        if (ticket.getVoice().getIndex() != -1) {

                            tts.setPitch(ticket.getVoice().getPitch());
                            tts.setSpeechRate(ticket.getVoice().getRate());

                        } else {
                            tts.setSpeechRate(0.7f);
                        }
                        // A voice is set only when the index lies inside the matching voices list.
                        // For example, index 2 with two English voices is skipped and the current
                        // voice stays.
                        if (ticket.getVoice().getIndex() != -1 && ticket.getVoice().getIndex() < getVoicesForLanguage(ticket.getLanguage()).size()
                                && (getVoicesForLanguage(ticket.getLanguage()) != null &
                                ticket.getVoice().getIndex() >= 0)) {

                            tts.setVoice(getVoicesForLanguage(ticket.getLanguage()).get(ticket.getVoice().getIndex()));
                        }
                    }
                    Bundle params = new Bundle();
                    // This override runs after the ticket's rate is applied, so on these devices
                    // 0.75 wins.
                    if (Build.MODEL.contains("AFT")) {
                        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.65f);
                        tts.setSpeechRate(0.75f);
                    }
                    // The configured speech text is used when it is non-empty, and ticket.toString
                    // otherwise.
                    tts.speak(ticket.getSpeechText() != null && !ticket.getSpeechText().isEmpty() ? ticket.getSpeechText() : ticket.toString(), TextToSpeech.QUEUE_ADD, params, utteranceId);
                }
            }
        }

        // The head is removed whether or not anything was played, so a ticket whose group turns
        // off both voice and chime is used up silently. Speech is queued, so removal does not wait
        // for it to finish.
        pendingTickets.remove(0);
    }

    /**
     * Inverted, the header takes the primary color with primary-text-colored title. Otherwise it
     * matches the page background and the title uses the primary color. The powered-by logo is
     * tinted against the background.
     */
    protected void applyTheme(boolean headerInverted) {
        theme = DeviceAuth.getTheme(getContext()).getColors();

        activityLayout.setBackgroundColor(theme.getBgColorValue());
        if(headerInverted) {
            rlHeader.setBackgroundColor(theme.getPrimaryColorValue());
            tvCompany.setTextColor(theme.getPrimaryTextColorValue());
        } else {
            rlHeader.setBackgroundColor(theme.getBgColorValue());
            tvCompany.setTextColor(theme.getPrimaryColorValue());
        }
        tcTime.setTextColor(theme.getPrimaryTextColorValue());

        showPoweredBy(theme.getBgColorValue());
    }

    /**
     * Without a bottom image, a 60 dp logo is centered with the title beneath it and the clock
     * hidden. With one, a 42 dp logo sits at the start with the title vertically centered after
     * it. setMargins takes pixels, so those margins do not scale with density.
     */
    protected void applyHeaderLayout(boolean havingBottomImage) {
        if (!havingBottomImage) {
            RelativeLayout.LayoutParams rlImageParams =
                    new RelativeLayout.LayoutParams(LayoutUtils.dpToPx(getContext(), 60), LayoutUtils.dpToPx(getContext(), 60));
            rlImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlImageParams.setMargins(0, 0, 0, 0);
            ivLogo.setLayoutParams(rlImageParams);

            RelativeLayout.LayoutParams tvCompanyParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvCompanyParams.addRule(RelativeLayout.BELOW, ivLogo.getId());
            tvCompanyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, ivLogo.getId());
            tvCompanyParams.setMargins(0, 10, 0, 5);
            tvCompany.setLayoutParams(tvCompanyParams);

            tcTime.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams rlImageParams =
                    new RelativeLayout.LayoutParams(LayoutUtils.dpToPx(getContext(), 42), LayoutUtils.dpToPx(getContext(), 42));
            rlImageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            rlImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rlImageParams.setMargins(10, 10, 10, 10);

            RelativeLayout.LayoutParams tvCompanyParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvCompanyParams.addRule(RelativeLayout.END_OF, this.ivLogo.getId());
            tvCompanyParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tvCompanyParams.setMargins(30, 0, 0, 0);

            ivLogo.setLayoutParams(rlImageParams);
            tvCompany.setLayoutParams(tvCompanyParams);
        }
    }

    protected void showMedia(SyncResponse.MediaItem mediaItem) {
        if (mediaItem != null) {
         this.mediaView.setMedia(mediaItem);
        } else {
            // A null item falls back to the layout's default media.
            SyncResponse layout = dataStore.getConfigurations().getLayout();
            this.mediaView.showImage(layout.getOptions().getDefaultMedia());
        }
    }

    protected void showNewsBar(TicketType.TicketTextBuilder ticketTextBuilder, String imageUrl, boolean leftToRight) {
        newsBarLayout.setVisibility(View.VISIBLE);
        tvNews.setTextColor(ticketTextBuilder.getPrimaryTextColor());
        // The icon is requested at the news text's line height so that it fits inline.
        final int mHeight = tvNews.getLineHeight();
        GlideRequestBuilder<Drawable> requestBuilder =
                GlideUtils.getRequests(getContext()).asDrawable().load(imageUrl);
        requestBuilder.applyPlaceholder();
        requestBuilder.setErrorResource(R.drawable.ic_logo_placeholder);
        requestBuilder.overrideSize(mHeight);

        requestBuilder.into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable iconDrawable, Transition<? super Drawable> transition) {
                iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                // The loaded icon keeps its own intrinsic size inside the text.
                tvNews.setText(ticketTextBuilder.spannableWithIcon(iconDrawable));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (placeholder != null) {
                    // A placeholder is scaled to the line height and keeps its aspect ratio. For
                    // example, a 200×100 drawable with a 40 px line becomes 80×40.
                    float aspectRatio = (float) placeholder.getIntrinsicWidth() / placeholder.getIntrinsicHeight();
                    placeholder.setBounds(0, 0, Math.round(mHeight * aspectRatio), mHeight);
                }
                tvNews.setText(ticketTextBuilder.spannableWithIcon(placeholder));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The error image stands in for the icon, so the news still shows.
                onLoadCleared(errorDrawable);
            }
        });
        // The marquee is started, and the bar colored, only when the text builder has messages.
        if(ticketTextBuilder.hasMessages()) {
            tvNews.setSelected(true);
            newsBarLayout.setBackgroundColor(ticketTextBuilder.getPrimaryColor());
        }
        tvNews.setTextDirection(leftToRight ? View.TEXT_DIRECTION_LTR : View.TEXT_DIRECTION_RTL);
    }

    protected void showPoweredBy(int color) {
        ImageTinter tinnedLogo = ImageTinter.create(getContext());
        tinnedLogo.withDrawableRes(R.drawable.ic_powered);
        // White on a dark background and black on a light one.
        tinnedLogo.withColor(isDarkColor(color) ? Color.WHITE : Color.BLACK);
        tinnedLogo.tint();
        tinnedLogo.into(imgPoweredBy);
    }

    protected void setTicketsAdapter(RecyclerView.Adapter ticketsAdapter) {
        // Reusing the attached adapter is a no-op. Switching adapters also installs a fresh layout
        // manager.
        if (ticketsAdapter == this.rvTickets.getAdapter()) {
            return;
        }
        this.rvTickets.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        this.rvTickets.setAdapter(ticketsAdapter);
    }

    public void initDataStore(String data) {
        // Must run before any method that reads dataStore.
        this.dataStore = DisplayConfig.fromJsonTyped(data,LayoutConfiguration.class);
    }

    /**
     * Reschedules itself every 1000 ms before doing anything else, so polling continues even on
     * the early return. It runs on its own Handler, so clearing `handler` does not stop it; a new
     * call replaces the pending one, and onDestroy ends the loop.
     */
    protected void refreshNews() {
        newsHandler.removeCallbacksAndMessages(null);
        newsHandler.postDelayed(this::refreshNews,1000);
        // Change detection below uses the active campaign's id and media URL list.
        SyncResponse layout = dataStore.getConfigurations().getLayout();

        //if a change in campaign or its media detected
        if (currentNewsItem == null || layout.getActiveCampaign() == null || !layout.getActiveCampaign().getEntityId().equals(currentNewsItem.getEntityId())
                || !Objects.equals(mediaUrls(layout.getActiveCampaign()), mediaUrls(currentNewsItem))) {

            // While no campaign is active, currentNewsItem stays null, so every tick comes back
            // here, shows the default media again, cancels the screen saver and hides the news
            // bar.
            currentNewsItem = layout.getActiveCampaign();
            if(currentNewsItem == null){
                mediaView.showImage(layout.getOptions().getDefaultMedia());
                handler.removeCallbacksAndMessages(null);
                newsBarLayout.setVisibility(View.GONE);
                return;
            }

            if (currentNewsItem.getOptions().getMedia() != null) {
                showMedia(currentNewsItem.getOptions().getMedia());
            }



            resetScreenSaverTimer();
            // The logo value is preferred, and the company name is the load source when there is
            // none.
            String imageUrl = layout.getOptions().getLogo() != null && layout.getOptions().getLogo().getValue() != null ?
                                      layout.getOptions().getLogo().getValue() :
                                      dataStore.getCompany().getName();
            // Read again from the layout, so it is the same campaign just stored in
            // currentNewsItem.
            SyncResponse.NewsBar newsBar = layout.getActiveCampaign().getOptions().getNewsBar();
            if (newsBar != null && newsBar.isActive()) {
                showNewsBar(new TicketType.TicketTextBuilder(getContext(), newsBar.getText()), imageUrl, newsBar.isLeftToRight());
            } else {
                hideNewsBar();
            }
        }
    }

    private static List<String> mediaUrls(SyncResponse.Campaign campaign) {
        // Returns null for a campaign without media. Objects.equals treats two nulls as equal, so
        // two campaigns without media count as unchanged.
        return campaign.getOptions().getMedia() == null ? null : campaign.getOptions().getMedia().getUrls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //clear up TextToSpeech
        if (tts != null) {
            // Once shut down, the engine cannot be reused; only a new initServices creates one.
            tts.stop();
            tts.shutdown();
        }
        // The chime, the news loop and a pending screen saver end with the board.
        if (soundPool != null) {
            soundPool.release();
        }
        newsHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    protected void hideNewsBar() {
        newsBarLayout.setVisibility(View.GONE);
    }

    protected void bindHeader() {
        SyncResponse layout = dataStore.getConfigurations().getLayout();
        SyncResponse.DisplayOptions options = layout.getOptions();
        // Stays empty when the logo is inactive, and that empty value is also what the news bar
        // receives.
        String img = "";
        boolean loadLogo = true;

        // With no logo option, the company name becomes the image source. An inactive logo hides
        // the view and skips loading, and an active one loads its value and shows the header.
        if (options.getLogo() != null) {
            if (!options.getLogo().isActive()) {
                ivLogo.setVisibility(View.GONE);
                img = "";
                loadLogo = false;
            } else {
                img = options.getLogo().getValue();
                rlHeader.setVisibility(View.VISIBLE);
            }
        } else {
            img = dataStore.getCompany().getName();
        }
        if (loadLogo) {
            ivLogo.setVisibility(View.VISIBLE);
            GlideRequestBuilder<Drawable> requests =
                    GlideUtils.getRequests(this).load(img);
            requests.applyPlaceholder();
            requests.setPlaceholder(R.drawable.ic_logo_placeholder);
            requests.into(ivLogo);
        }

        // With no title option, the display label is used. An inactive title is hidden.
        if (options.getTitle() != null) {
            if (!options.getTitle().isActive()) {
                this.tvCompany.setVisibility(View.GONE);
            } else {
                rlHeader.setVisibility(View.VISIBLE);
                this.tvCompany.setVisibility(View.VISIBLE);
                this.tvCompany.setText(options.getTitle().getValue());
            }
        } else {
            this.tvCompany.setText(dataStore.getLabel());
        }

        // The listener stays registered, so every layout pass that finds more than one line
        // shrinks the text by 2 px. For example, 30 px text that wraps goes to 28, 26 and so on
        // until it fits on one line.
        tvCompany.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tvCompany.getLineCount() > 1) {
                    tvCompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvCompany.getTextSize() - 2);
                }
            }
        });

        // News Bar if Available
        SyncResponse.NewsBar newsBar = null;
        if (layout.getActiveCampaign() != null) {
            newsBar = layout.getActiveCampaign().getOptions().getNewsBar();
        }
        if (newsBar != null && newsBar.isActive()) {
            showNewsBar(new TicketType.TicketTextBuilder(getContext(), newsBar.getText()), img, newsBar.isLeftToRight());
        } else {
            hideNewsBar();
        }

        // An active screen saver only has its pending launch cancelled here; resetScreenSaverTimer
        // is what starts the countdown.
        if (layout.getActiveCampaign() != null) {
            SyncResponse.IdleMedia screenSaver = layout.getActiveCampaign().getOptions().getIdle();
            if (screenSaver != null && screenSaver.isActive()) {

                handler.removeCallbacksAndMessages(null);
            }
        }

        if (options.getClock() != null) {
            if (!options.getClock().isActive()) {
                this.tcTime.setVisibility(View.GONE);
            } else {
                this.tcTime.setVisibility(View.VISIBLE);
            }
            String clockFormat;
            // H12 shows "03:05 PM" and anything else shows "15:05". Both formats are set, so the
            // device's 12/24-hour setting does not change it.
            if(options.getClock().getValue().equals(SyncResponse.ClockFormat.H12)) {
                clockFormat = "hh:mm a";
            } else {
                clockFormat = "HH:mm";
            }
            this.tcTime.setFormat24Hour(clockFormat);
            this.tcTime.setFormat12Hour(clockFormat);
        } else {
            this.tcTime.setVisibility(View.GONE);
        }
    }

    protected void initServices() {
        // The engine initializes asynchronously, and onTtsInit sets English when it is ready. The
        // rate of 0.7 applies until a ticket changes it.
        tts = new TextToSpeech(getContext(), (int status) -> onTtsInit(status));
        tts.setSpeechRate(0.7f);
        // Up to 8 sounds may play at once. The chime is loaded from a raw resource, and the load
        // listener flips soundLoaded.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(8)
                .build();
        soundPool.setOnLoadCompleteListener((SoundPool sound, int sampleId, int status) -> onSoundLoaded(sound, sampleId, status));
        soundId = soundPool.load(getContext(), R.raw.sound_of_doorbell, 1);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        //Ticket subscription
        WebSocketClient.getInstance().bind(this)
                .subscribeNamed("devices/tickets", (topic, data) -> this.onTicketReceived(topic, data));
    }

    /**
     * Computes luma with the 0.299, 0.587 and 0.114 weights scaled to 0–1, and calls the color
     * dark when luma is at most 0.5. Grey 127 gives about 0.498 and counts as dark, while grey 128
     * gives about 0.502 and counts as light.
     */
    protected boolean isDarkColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        double luma = ((0.299 * red + 0.587 * green + 0.114 * blue) / 255);
        return 1 - luma >= 0.5;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Drops queued clips and stops speech but keeps the engine alive, unlike onDestroy, which shuts
        // it down.
        if (ClipPlayer.pendingPlayers != null && !ClipPlayer.pendingPlayers.isEmpty()) {
            // The first player releases itself when its clips end; the waiting ones are released here.
            for (ClipPlayer waiting : ClipPlayer.pendingPlayers.subList(1, ClipPlayer.pendingPlayers.size())) {
                waiting.player.release();
            }
            // Empties the shared static queue, the head included.
            ClipPlayer.pendingPlayers.removeAll(ClipPlayer.pendingPlayers);
        }

        if (tts != null) {
            tts.stop();
        }

        if (dataStore == null) {
            return;
        }

        dataStore.getConfigurations().getLayout().getActiveCampaign();
    }
}
