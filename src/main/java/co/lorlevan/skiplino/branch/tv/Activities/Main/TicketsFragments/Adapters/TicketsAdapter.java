/*
 * Shows called tickets in a list whose index 0 is a header row and whose index 1 is the newest
 * ticket. A ticket goes in through enqueueTicket, which drops an equal entry, staggers inserts
 * that arrive close together and then posts addTicketToFront on a Handler. addTicketToFront
 * inserts at index 1 and trims to maxItems. maxItems is recomputed once both the container height
 * and a measured row height are known. The inner holder reads the shared tickets list in bindState
 * and colors each row by position and age: the header, a newest row that pulses, and older rows
 * that fade to a called look 4500 ms after the newest one appeared.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.lorlevan.skiplino.branch.tv.R;

import app.device.DeviceAuth;
import app.model.settings.Theme;
import app.display.model.SyncResponse;
import app.display.model.TicketType;

import java.util.ArrayList;
import java.util.Date;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketsHolder> {
    private ArrayList<TicketType.TicketMessage> tickets;
    private SyncResponse.DisplayOptions queueInfo;
    private int maxItems = 6;
    private int containerHeight = 0;
    private int itemHeight = 0;
    private long lastTicketTime;
    private int pendingCount = 0;

    public TicketsAdapter() {
        tickets = new ArrayList<>();
        // The null entry reserves index 0 for the header; no code reads it, and every loop and
        // lookup of ticket data starts at index 1.
        tickets.add(null);
        queueInfo = null;
    }

    // adds a new ticket below the header row and trims the list to fit
    private void addTicketToFront(TicketType.TicketMessage ticket){
        // createdAt is overwritten with the insertion time, so bindState measures a row's age from
        // when it appeared, not from the ticket's own timestamp.
        ticket.setCreatedAt(new Date());
        tickets.add(1, ticket);
        notifyItemInserted(1);

        // keep only as many rows as fit the container
        if(tickets.size() > maxItems){
            // After one insert the list holds at most maxItems + 1 entries, so removing index
            // maxItems drops the oldest row; with maxItems 6, header plus 6 tickets becomes header
            // plus 5.
            tickets.remove(maxItems);
            notifyItemRemoved(maxItems);
        }
        // Rebinds the rows after the new one so bindState recomputes their age against the new
        // index-1 ticket.
        notifyItemRangeChanged(2, tickets.size() - 1);

        // decrement pending count after insertion
        if(pendingCount > 0) pendingCount--;
    }

    // read the real row height once views are measured
    private void measureItemHeight(TicketsHolder holder){
        // use the root view height
        itemHeight = holder.rootView.getHeight();
        // Trimming runs here as well, because the container height may already be known before the
        // first row has been measured.
        trimToVisible();
    }

    // trim the list so only visible rows remain
    private void trimToVisible(){
        try{
            // Either value still 0 means setContainerHeight or the first measurement has not
            // happened yet; whichever comes second performs the trim.
            if(itemHeight == 0 || containerHeight == 0) return;

            // Integer division, e.g. container 650 px and row 100 px gives 6 rows.
            int rows = (int)Math.floor(containerHeight / itemHeight);
            if(tickets == null || rows <= 0) return;

            if(tickets.size() > rows){
                // remove from the end so the remaining indices stay valid
                for(int i = tickets.size() - 1; i >= rows - 1; i--){
                    tickets.remove(i);
                    notifyItemRemoved(i);
                }
            }
            // Later inserts in addTicketToFront trim against this new count.
            maxItems = rows;
        }catch(Exception e){
            // ignore measurement issues
        }
    }

    @Override
    public int getItemCount() {
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public TicketsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ticket, parent, false);
        return new TicketsHolder(v);
    }

    @Override
    public void onBindViewHolder(TicketsHolder holder, int position) {
        // Position 0 always shows the header labels, whichever ticket data the list holds.
        if (position == 0) {
            // header row uses defaults or custom labels
            holder.cellTicketNo.setText(R.string.ticket);
            holder.cellTicketDesk.setText(R.string.desk);
            holder.cellTicketService.setText(R.string.service);

            // The string resources are set first so any label missing from the display options
            // falls back to the default.
            if (queueInfo != null) {
                if (queueInfo.getTicketLabel() != null)
                    holder.cellTicketNo.setText(queueInfo.getTicketLabel());

                if (queueInfo.getDeskLabel() != null)
                    holder.cellTicketDesk.setText(queueInfo.getDeskLabel());

                if (queueInfo.getServiceLabel() != null)
                    holder.cellTicketService.setText(queueInfo.getServiceLabel());
            }
        } else {

            // marquee scroll for service text
            holder.cellTicketService.setSelected(true);

            // populate data
            holder.cellTicketNo.setText(tickets.get(position).getTicketNumber());
            // Assumes every ticket has a desk; a null desk throws here.
            holder.cellTicketDesk.setText(tickets.get(position).getDesk().getName());
            holder.cellTicketService.setText(tickets.get(position).getService());

        }
        // Selecting the desk cell enables marquee scrolling for long desk names on the header and
        // on ticket rows.
        holder.cellTicketDesk.setSelected(true);

        // Colors are applied after the text, and bindState may start animations or a timer for
        // this row.
        holder.bindState(position);
    }

    // measure row height once, after the row has been laid out
    @Override
    public void onViewAttachedToWindow(TicketsHolder holder){
        if(itemHeight != 0) return;
        // Posting defers the read until after layout, when the height is non-zero; if it still
        // reads 0, the next attach tries again.
        holder.rootView.post(() -> measureItemHeight(holder));
    }

    /** applies the display options of a sync response and refreshes the header row */
    public void setQueueInfo(SyncResponse data) {
        if (data != null) {
            this.queueInfo = data.getOptions();
            // Only the header row shows values from the options, so only index 0 is refreshed.
            notifyItemChanged(0);
        }
    }

    /** allows screen to pass actual content height */
    public void setContainerHeight(int heightPx){
        containerHeight = heightPx;
        trimToVisible();
    }

    public void removeSameDesk(TicketType.TicketMessage t){
        // Requires setQueueInfo to have stored options first. Only in "byDesk" history mode does
        // it remove the first row at index 1 or later whose desk entity id matches the given
        // ticket's desk.
        if(queueInfo.getTicketHistory().equals("byDesk")){
            for(int i = 1; i < tickets.size(); i++){
                if(tickets.get(i).getDesk().getEntityId().equals(t.getDesk().getEntityId())){
                    tickets.remove(i); notifyItemRemoved(i); break;
                }
            }
        }
    }

    /** queues a ticket, staggering inserts that arrive close together by 450ms */
    public void enqueueTicket(final TicketType.TicketMessage ticket) {
        // remove duplicate instance if present
        if(containsTicket(ticket)){
            // contains and indexOf use the same equality, so only the first matching entry is
            // removed.
            int at = tickets.indexOf(ticket);
            // indexOf locates the same entry that contains matched, so the removal index is valid.
            tickets.remove(at);
            notifyItemRemoved(at);
        }

        long now = ticket.getCreatedAtMillis();
        // Example: tickets stamped 1000, 1200 and 1300 ms with lastTicketTime 0 get delays 0, 450
        // (pendingCount 1) and 900 (pendingCount 2); a gap over 450 ms inserts at once without
        // counting.
        int delayMs = (now - lastTicketTime > 450) ? 0 : (++pendingCount * 450);
        lastTicketTime = now;

        // A Handler built with no arguments uses the calling thread's Looper, so this must be
        // called on a thread that has one, normally the main thread, where the insert and notify
        // calls then run.
        new Handler().postDelayed(() -> addTicketToFront(ticket), delayMs);
    }

    /** checks if list already holds this ticket */
    boolean containsTicket(TicketType.TicketMessage ticket) {
        // Relies on TicketMessage's equals; without an override, only the same instance matches.
        return tickets.contains(ticket);
    }

    /** row holder and animations */
    class TicketsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cell_ticket_no)
        TextView cellTicketNo;

        @BindView(R.id.cell_ticket_desk)
        TextView cellTicketDesk;

        @BindView(R.id.cell_ticket_service)
        TextView cellTicketService;

        /**
         * Kept for measuring row height and for the Context used to read the theme.
         */
        private View rootView;

        TicketsHolder(View v) {
            super(v);
            this.rootView = v;
            ButterKnife.bind(this, v);
        }

        // apply animated color across cells
        private void applyBackgroundColor(ValueAnimator animation){
            // ArgbEvaluator yields a boxed Integer color; each cell's background must be a
            // GradientDrawable, or the casts below throw.
            int animatedValue = (int) animation.getAnimatedValue();
            ((GradientDrawable) cellTicketNo.getBackground()).setColor(animatedValue);
            ((GradientDrawable) cellTicketDesk.getBackground()).setColor(animatedValue);
            ((GradientDrawable) cellTicketService.getBackground()).setColor(animatedValue);
        }

        // apply animated stroke across cells
        private void applyStrokeColor(ValueAnimator animation){
            // The stroke width is 2 px on every cell.
            int animatedValue = (int) animation.getAnimatedValue();
            ((GradientDrawable) cellTicketNo.getBackground()).setStroke(2, animatedValue);
            ((GradientDrawable) cellTicketDesk.getBackground()).setStroke(2, animatedValue);
            ((GradientDrawable) cellTicketService.getBackground()).setStroke(2, animatedValue);
        }

        // apply animated text color across cells
        private void applyTextColor(ValueAnimator animation){
            int animatedValue = (int) animation.getAnimatedValue();
            cellTicketNo.setTextColor(animatedValue);
            cellTicketDesk.setTextColor(animatedValue);
            cellTicketService.setTextColor(animatedValue);
        }

        // pulse background color
        private void applyBackgroundPulse(ValueAnimator animation){
            int v = (int) animation.getAnimatedValue();
            ((GradientDrawable) cellTicketNo.getBackground()).setColor(v);
            ((GradientDrawable) cellTicketDesk.getBackground()).setColor(v);
            ((GradientDrawable) cellTicketService.getBackground()).setColor(v);
        }

        // pulse stroke color
        private void applyStrokePulse(ValueAnimator animation){
            int v = (int) animation.getAnimatedValue();
            ((GradientDrawable) cellTicketNo.getBackground()).setStroke(2, v);
            ((GradientDrawable) cellTicketDesk.getBackground()).setStroke(2, v);
            ((GradientDrawable) cellTicketService.getBackground()).setStroke(2, v);
        }

        // pulse text color
        private void applyTextPulse(ValueAnimator animation){
            int v = (int) animation.getAnimatedValue();
            cellTicketNo.setTextColor(v);
            cellTicketDesk.setTextColor(v);
            cellTicketService.setTextColor(v);
        }

        // animate background to target then stay
        void animateBackground(int startColor, int endColor, int durationMillis){
            // ArgbEvaluator interpolates each ARGB channel separately, so the fade passes through
            // mixed colors rather than jumping.
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            anim.setDuration(durationMillis);
            anim.addUpdateListener(this::applyBackgroundColor);
            anim.start();
        }

        // animate stroke then stay
        void animateStroke(int startColor, int endColor, int durationMillis){
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            anim.setDuration(durationMillis);
            anim.addUpdateListener(this::applyStrokeColor);
            anim.start();
        }

        // animate text then stay
        void animateText(int startColor, int endColor, int durationMillis){
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            anim.setDuration(durationMillis);
            anim.addUpdateListener(this::applyTextColor);
            anim.start();
        }

        // pulse background then return to the start color
        void pulseBackground(int startColor, int midColor) {
            // Like the animate methods, this creates a fresh animator on each call, and nothing
            // cancels an earlier one on the same cells.
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, midColor);
            anim.setDuration(500);
            // A repeat count of 5 in REVERSE mode gives 6 passes of 500 ms, 3 s in all. An even
            // number of passes ends on startColor.
            anim.setRepeatCount(5);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.addUpdateListener(this::applyBackgroundPulse);
            anim.start();
        }

        // pulse stroke then return to the start color
        void pulseStroke(int startColor, int midColor){
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, midColor);
            anim.setDuration(500);
            anim.setRepeatCount(5);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.addUpdateListener(this::applyStrokePulse);
            anim.start();
        }

        // pulse text then return to the start color
        void pulseText(int startColor, int midColor){
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, midColor);
            anim.setDuration(500);
            anim.setRepeatCount(5);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.addUpdateListener(this::applyTextPulse);
            anim.start();
        }

        // set background color on all cells
        void setBackgroundColor(int color){
            ((GradientDrawable) cellTicketNo.getBackground()).setColor(color);
            ((GradientDrawable) cellTicketDesk.getBackground()).setColor(color);
            ((GradientDrawable) cellTicketService.getBackground()).setColor(color);
        }

        // set stroke color on all cells
        void setStrokeColor(int color){
            ((GradientDrawable) cellTicketNo.getBackground()).setStroke(2, color);
            ((GradientDrawable) cellTicketDesk.getBackground()).setStroke(2, color);
            ((GradientDrawable) cellTicketService.getBackground()).setStroke(2, color);
        }

        // colors the row by position: header, newest ticket, or older tickets
        public void bindState(final int position){
            // The theme is read on every bind, so a theme change shows up the next time a row is
            // rebound.
            Theme.ThemeColors themeColors = DeviceAuth.getTheme(rootView.getContext()).getColors();

            final int primaryColor = themeColors.getPrimaryColorValue();
            final int primaryTextColor = themeColors.getPrimaryTextColorValue();
            final int activeColor = themeColors.getActiveColorValue();
            final int activeTextColor = themeColors.getActiveTextColorValue();
            final int accentColor = themeColors.getAccentColorValue();
            final int bgColorInt = themeColors.getBgColorValue();

            if(position == 0){
                setBackgroundColor(primaryColor);
                setTextColorAll(primaryTextColor);
                setStrokeColor(primaryTextColor);
            }else if(position == 1){
                setBackgroundColor(activeColor);
                setTextColorAll(activeTextColor);
                setStrokeColor(activeTextColor);

                // The pulse runs once per ticket: marking it inactive keeps later rebinds of index
                // 1 from pulsing again. The pulse ends on activeColor, the same static color set
                // just above.
                if(tickets.get(position).isActive()){
                    pulseBackground(activeColor, bgColorInt);
                    pulseText(activeTextColor, accentColor);
                    pulseStroke(activeTextColor, accentColor);
                    tickets.get(position).markInactive();
                }
            }else{
                // Age relative to the newest row; e.g. newest at 10000 ms and this row at 7000 ms
                // gives 3000.
                long timeDiff = tickets.get(1).getCreatedAtMillis() - tickets.get(position).getCreatedAtMillis();

                // initial state for queued rows
                if(timeDiff < 4500 && !tickets.get(position).isCalled() ){
                    setBackgroundColor(activeColor);
                    setTextColorAll(activeTextColor);
                    setStrokeColor(activeTextColor);

                    // The tick interval equals the total time, so only onFinish does work, on the
                    // position the row had when it was bound.
                    new CountDownTimer(4500 - timeDiff, 4500 - timeDiff){
                        @Override
                        public void onTick(long l) {}

                        @Override
                        public void onFinish() {
                            // The fade runs only if the holder still sits at the position it was
                            // bound for and the ticket is not yet called. The next row must also
                            // be absent or already called, so rows turn called from the bottom up.
                            if(getAdapterPosition() >= 0 && position < tickets.size() &&
                                    !tickets.get(position).isCalled() &&
                                    getAdapterPosition() == position &&
                                    !(position + 1 < tickets.size() && !tickets.get(position + 1).isCalled())
                            ){
                                // Marking the ticket called sends later binds of this ticket to
                                // the static branch below.
                                tickets.get(position).markCalled();
                                // 0 as an ARGB color is fully transparent, so the background fades
                                // out.
                                animateBackground(activeColor, 0, 800);
                                animateText(activeTextColor, accentColor, 800);
                                animateStroke(activeTextColor, accentColor, 800);
                            }
                        }
                    }.start();
                }else{
                    // Rows that are already called, or older than 4500 ms, are marked called and
                    // get the static called colors.
                    tickets.get(position).markCalled();
                    setBackgroundColor(bgColorInt);
                    setTextColorAll(accentColor);
                    setStrokeColor(accentColor);
                }
            }
        }

        // set text on all cells
        void setTextColorAll(int color){
            cellTicketNo.setTextColor(color);
            cellTicketDesk.setTextColor(color);
            cellTicketService.setTextColor(color);
        }
    }
}
