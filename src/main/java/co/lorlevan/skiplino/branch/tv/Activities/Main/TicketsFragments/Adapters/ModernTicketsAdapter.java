/*
 * Holds the called tickets for a RecyclerView: index 0 is a null placeholder drawn as the column
 * header, and index 1 is always the newest ticket. enqueueTicket drops any equal ticket already
 * listed, then schedules insertTicket on a Handler, adding 450 ms steps when tickets arrive close
 * together. insertTicket trims the list to maxTickets, which updateMaxTickets derives from
 * viewportHeight divided by rowHeight. Binding styles the header plainly and highlights row 1,
 * flashing it once while its ticket is active. Each older row is marked called once it is at least
 * 4.5 s older than the newest ticket.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.lorlevan.skiplino.branch.tv.R;

import app.device.DeviceAuth;
import app.model.settings.Theme;
import app.display.model.SyncResponse;
import app.display.model.TicketType;
import app.date.LayoutUtils;

import java.util.ArrayList;
import java.util.Date;

public class ModernTicketsAdapter extends RecyclerView.Adapter<ModernTicketsAdapter.TicketsHolder> {

    /**
     * Number of pending spaced-out insertions: each close arrival in enqueueTicket raises it, and
     * each insertTicket lowers it, never below zero.
     */
    private int delayStep = 0;
    /**
     * Cap on list size, header included; 6 until a row and viewport height are both known.
     */
    private int maxTickets = 6;
    private SyncResponse.DisplayOptions headerInfo;
    /**
     * createdAt millis of the last enqueued ticket, as received before insertTicket overwrites it;
     * Java starts it at 0.
     */
    private long lastTicketTime;
    private int viewportHeight = 0;
    private int rowHeight = 0;
    private boolean hideService = false;
    private boolean highlightEnabled = false;
    /**
     * Exact height given to every row in onBindViewHolder; 0 until setItemHeight is called.
     */
    private int itemHeight = 0;

    private ArrayList<TicketType.TicketMessage> tickets = new ArrayList<>();

    public ModernTicketsAdapter() {
        tickets.add(null); // Fake ticket for the header
        headerInfo = null;
    }

    /**
     * Restamps createdAt with the insertion time, so the 4.5 s rule in styleForPosition measures
     * from when rows appear, not from arrival. Example: with maxTickets 6 and a header plus 5
     * tickets, the insert makes 7 entries and index 6, the oldest, is dropped.
     */
    private void insertTicket(TicketType.TicketMessage ticket) {
        ticket.setCreatedAt(new Date());

        tickets.add(1, ticket);
        notifyItemInserted(1);

        if (tickets.size() > maxTickets) {
            tickets.remove(maxTickets);
            notifyItemRemoved(maxTickets);
        }

        // Rebinds the rows that shifted down so styleForPosition re-evaluates them at their new
        // positions.
        notifyItemRangeChanged(2, tickets.size() - 1);
        delayStep = delayStep > 0 ? --delayStep : 0;
    }

    /**
     * Stores the measured row height and recomputes how many tickets fit.
     * @param holder The holder to get the height from
     */
    private void onRowMeasured(TicketsHolder holder) {
        rowHeight = holder.itemView.getHeight();
        updateMaxTickets();
    }

    /**
     * Example: a viewport of 1000 and a row of 140 give 1000 / 140 = 7 by integer division.
     * Trailing entries beyond 7 are removed, and maxTickets becomes 7. A result of 0 leaves
     * everything unchanged, and any exception is swallowed.
     */
    private void updateMaxTickets() {
        try {
            if (rowHeight != 0 && viewportHeight != 0) { // Avoid initialization errors
                int max = (int) Math.floor(viewportHeight / rowHeight);

                if (tickets != null) {
                    if (max > 0) {
                        // If we now have less than we have, remove leftovers
                        if (tickets.size() > max) {
                            // Removes from the end backwards so each index is still valid when it
                            // is removed.
                            for (int i = tickets.size() - 1; i >= max; i--) {
                                tickets.remove(i);
                                notifyItemRemoved(i);
                            }
                        }

                        maxTickets = max;
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Relies on TicketMessage's equals, so a fresh message equal to a listed one counts as queued.
     */
    public boolean isQueued(TicketType.TicketMessage ticket) {
        return tickets.contains(ticket);
    }

    @Override
    public void onBindViewHolder(TicketsHolder holder, int position) {
        // Applied on every bind so a change from setItemHeight reaches recycled rows; with
        // itemHeight 0 the rows get zero height.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        holder.itemView.setLayoutParams(lp);

        // The header shows the string resources unless updateHeader supplied non-null labels,
        // which replace them one by one.
        if (position == 0) {
            holder.cellTicketNo.setText(R.string.ticket);
            holder.cellTicketDesk.setText(R.string.desk);
            holder.cellTicketService.setText(R.string.service);

            if (headerInfo != null) {
                if (headerInfo.getTicketLabel() != null) {
                    holder.cellTicketNo.setText(headerInfo.getTicketLabel());
                }

                if (headerInfo.getDeskLabel() != null) {
                    holder.cellTicketDesk.setText(headerInfo.getDeskLabel());
                }

                if (headerInfo.getServiceLabel() != null) {
                    holder.cellTicketService.setText(headerInfo.getServiceLabel());
                }
            }
        } else {
            // Selecting the text views lets them scroll as marquees if the row layout sets marquee
            // ellipsizing.
            holder.cellTicketService.setSelected(true);

            holder.cellTicketNo.setText(tickets.get(position).getTicketNumber());
            holder.cellTicketDesk.setText(tickets.get(position).getDesk().getName());
            holder.cellTicketService.setText(tickets.get(position).getService());
        }

        // Applied to the header and ticket rows alike so the columns stay aligned.
        holder.cellTicketService.setVisibility(hideService? View.GONE: View.VISIBLE);
        holder.cellTicketDesk.setSelected(true);
        holder.styleForPosition(position);
    }

    @Override
    public ModernTicketsAdapter.TicketsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_modern_ticket, parent, false);
        return new ModernTicketsAdapter.TicketsHolder(view);
    }

    // Measures the row height once, after the row is laid out
    @Override
    public void onViewAttachedToWindow(ModernTicketsAdapter.TicketsHolder holder) {
        // Measures only while no height is known. setItemHeight also sets rowHeight, which stops
        // measuring here. Posting defers the read until after layout, when getHeight is non-zero.
        if (rowHeight != 0) { return; }
        holder.itemView.post(() -> onRowMeasured(holder));
    }

    /**
     * Only the "byDesk" history mode removes anything: the first listed ticket (from index 1) at
     * the same desk entity id. headerInfo is read without a check, so updateHeader must have run
     * first.
     */
    public void removeDuplicateByDesk(TicketType.TicketMessage ticket) {
        if (headerInfo.getTicketHistory().equals("byDesk")) {
            for (int i = 1; i < tickets.size(); i++) {
                if (tickets.get(i).getDesk().getEntityId().equals(ticket.getDesk().getEntityId())) {
                    tickets.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first equal ticket and redraws the whole list, header included.
     */
    public void removeTicket(TicketType.TicketMessage ticket) {
        tickets.remove(ticket);
        notifyDataSetChanged();
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Setting rowHeight too makes maxTickets follow the given height instead of a measured one.
     * The full refresh reapplies layout params to every row.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        this.rowHeight = itemHeight;
        updateMaxTickets();
        notifyDataSetChanged();
    }

    public void setHideService(boolean val) {
        this.hideService = val;
        notifyItemRangeChanged(0, this.getItemCount());
    }

    /**
     * Recomputes the cap only once rowHeight is also non-zero; the fragment calls this before
     * setItemHeight.
     */
    public void setViewportHeight(int height) {
        this.viewportHeight = height;
        updateMaxTickets();
    }

    // New Item View Holder class
    public class TicketsHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cell_ticket_no)
        TextView cellTicketNo;

        @BindView(R.id.cell_ticket_desk)
        TextView cellTicketDesk;

        @BindView(R.id.cell_ticket_service)
        TextView cellTicketService;

        @BindView(R.id.layout)
        LinearLayout layout;

        @BindView(R.id.separator)
        View separator;

        /**
         * Refers to the same view as the ViewHolder's own itemView field.
         */
        private View itemView;

        TicketsHolder(View view) {
            super(view);
            itemView = view;

            // Inject the itemView
            ButterKnife.bind(this, view);
        }

        /**
         * ArgbEvaluator yields a blended packed color for each frame, painted with the same
         * rounded-background call the normal styling uses.
         */
        private void applyAnimatedBackground(ValueAnimator valueAnimator) {
            // Use animation position to blend colors.
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            LayoutUtils.applyRoundedBackground(itemView, animatedValue, 0, 0, 0);
        }

        /**
         * With 5 repeats the animation runs 6 passes of 500 ms, 3 s in all. Because it reverses on
         * every other pass, the sixth pass runs backwards and it ends on startColor, the highlight
         * color.
         */
        public void animateBackground(int startColor, int endColor) {
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            valueAnimator.setDuration(500);
            valueAnimator.setRepeatCount(5);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.addUpdateListener(animator -> applyAnimatedBackground(animator));
            valueAnimator.start();
        }

        /**
         * Resets the background to bgColor first so a recycled holder loses any earlier highlight.
         * Flags on the tickets then decide the styling branch.
         */
        public void styleForPosition(int position) {

            // Extract colors
            Theme.ThemeColors colorSettings = DeviceAuth.getTheme(itemView.getContext()).getColors();
            int textColorNormal         = colorSettings.getAccentColorValue();
            colorSettings.getPrimaryTextColorValue();
            int bgColorHighlighted      = colorSettings.getActiveColorValue();
            int textColorHighlighted    = colorSettings.getActiveTextColorValue();
            int animationColor          = colorSettings.getBgColorValue();
            int bgColor                 = colorSettings.getBgColorValue();

            // base bg color of tile
            LayoutUtils.applyRoundedBackground(itemView, bgColor, 0, 0, 0);

            if (position == 0) {

                // Always normal
                setTextColors(textColorNormal);

            } else if (position == 1) {

                // Animation for new...
                if (highlightEnabled) {
                    LayoutUtils.applyRoundedBackground(itemView, bgColorHighlighted, 0, 0, 0);
                    setTextColors(textColorHighlighted);
                    // Overrides the separator color that setTextColors just set to the highlighted
                    // text color.
                    separator.setBackgroundColor(textColorNormal);
                } else {
                    setTextColors(textColorNormal);
                }

                // markInactive right after means the flash runs only on the first bind of a ticket
                // at row 1; later rebinds of that row stay still.
                if (tickets.get(position).isActive() && highlightEnabled) {
                    animateBackground(bgColorHighlighted, animationColor);
                }

                tickets.get(position).markInactive();

            } else {

                // If new ticket..
                long relation = tickets.get(1).getCreatedAtMillis() - tickets.get(position).getCreatedAtMillis();
                if (relation < 4500 && !tickets.get(position).isCalled()) {
                    setTextColors(textColorNormal);

                    new CountDownTimer(4500 - relation, 4500 - relation) {
                        @Override
                        public void onFinish() {
                            // The ticket settles only if getAdapterPosition() still equals the styled position and
                            // the row below is settled or absent. Otherwise it waits for a later
                            // bind.
                            if (TicketsHolder.this.getAdapterPosition() < 0 || position >= tickets.size() || tickets.get(position).isCalled()) {
                                return;
                            }

                            if (TicketsHolder.this.getAdapterPosition() == position) {
                                if (position + 1 < tickets.size() && !tickets.get(position + 1).isCalled()) {
                                    return;
                                }
                                tickets.get(position).markCalled();
                            }
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {}
                    }.start();

                } else {
                    // Rows 4.5 s or more behind the newest ticket, or already called, settle at
                    // once. Both branches use the normal text color, so being called only changes
                    // which branch later binds take.
                    tickets.get(position).markCalled();
                    setTextColors(textColorNormal);
                }
            }

        }

        // Set to one place to improve coherence
        public void setTextColors(int color) {
            cellTicketNo.setTextColor(color);
            cellTicketDesk.setTextColor(color);
            cellTicketService.setTextColor(color);
            separator.setBackgroundColor(color);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header placeholder, so a non-null list always reports at least 1.
        return tickets == null ? 0 : tickets.size();
    }

    /**
     * Example: with lastTicketTime 10000 and delayStep 0, a ticket at 10200 is within 450 ms, so
     * delayStep becomes 1 and the delay 450 ms. A ticket at 10300 then gets 900 ms. new Handler()
     * binds to the calling thread's Looper, so insertTicket runs on that thread.
     */
    public void enqueueTicket(TicketType.TicketMessage ticket) {

        // Simple queue the ticket and check if it's not already in the list
        // we do this by removing duplicates
        if (isQueued(ticket)) {
            int at = tickets.indexOf(ticket);
            tickets.remove(at);
            notifyItemRemoved(at);
        }

        // Space out tickets that arrive within 450 ms of each other
        int delay = (int) (ticket.getCreatedAtMillis() - lastTicketTime > 450 ? 0 : ++delayStep * 450);
        lastTicketTime = ticket.getCreatedAtMillis();

        new Handler().postDelayed(() -> {
            insertTicket(ticket);
        }, delay);
    }

    /**
     * A null response is ignored; only the header row is rebound.
     */
    public void updateHeader(SyncResponse val) {
        if (val != null) {
            headerInfo = val.getOptions();
            notifyItemChanged(0);
        }
    }
}
