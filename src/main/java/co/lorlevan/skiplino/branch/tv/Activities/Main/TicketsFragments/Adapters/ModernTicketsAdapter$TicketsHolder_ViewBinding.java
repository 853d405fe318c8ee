/*
 * Looks up the five child views of an inflated ticket row by id and assigns them to the matching
 * fields of a ModernTicketsAdapter.TicketsHolder. The typed lookups cast each view to its field's
 * type, and Utils throws if a required view is absent, quoting the field description in its
 * message.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lorlevan.skiplino.branch.tv.R;

public class ModernTicketsAdapter$TicketsHolder_ViewBinding implements Unbinder {
  public ModernTicketsAdapter$TicketsHolder_ViewBinding(ModernTicketsAdapter.TicketsHolder target,
      View source) {
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.cellTicketNo = Utils.findRequiredViewAsType(source, R.id.cell_ticket_no, "field 'cellTicketNo'", TextView.class);
    target.cellTicketDesk = Utils.findRequiredViewAsType(source, R.id.cell_ticket_desk, "field 'cellTicketDesk'", TextView.class);
    target.cellTicketService = Utils.findRequiredViewAsType(source, R.id.cell_ticket_service, "field 'cellTicketService'", TextView.class);
    // The separator is kept as a plain View because only its background color is ever set.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  /**
   * Nothing is cleared on unbind, so the holder keeps its view references for as long as it lives.
   */
  @Override
  public void unbind() {
  }
}
