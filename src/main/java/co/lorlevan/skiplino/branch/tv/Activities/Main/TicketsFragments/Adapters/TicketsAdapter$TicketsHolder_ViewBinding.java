/*
 * Wires a ticket row holder's three text cells to their views by id and clears them on unbind. The
 * constructor looks each view up under the given root and throws if one is missing or has another
 * type. Clearing the target first makes a second unbind throw instead of nulling fields twice.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lorlevan.skiplino.branch.tv.R;

public class TicketsAdapter$TicketsHolder_ViewBinding implements Unbinder {
    private TicketsAdapter.TicketsHolder target;

    public TicketsAdapter$TicketsHolder_ViewBinding(TicketsAdapter.TicketsHolder holder, View source) {
        this.target = holder;
        // The quoted field description is only used in the error message when the lookup fails.
        holder.cellTicketNo = Utils.findRequiredViewAsType(source, R.id.cell_ticket_no, "field 'cellTicketNo'", TextView.class);
        holder.cellTicketDesk = Utils.findRequiredViewAsType(source, R.id.cell_ticket_desk, "field 'cellTicketDesk'", TextView.class);
        holder.cellTicketService = Utils.findRequiredViewAsType(source, R.id.cell_ticket_service, "field 'cellTicketService'", TextView.class);
    }

    @Override
    public void unbind() {
        TicketsAdapter.TicketsHolder holder = this.target;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        holder.cellTicketNo = null;
        holder.cellTicketDesk = null;
        holder.cellTicketService = null;
    }
}
