/*
 * Finds each view that HorizontalTicketFragment marks with @BindView in the inflated layout and
 * assigns it to the matching field. The parent binding fills the inherited fields first.
 * ButterKnife.bind in onCreateView runs this constructor.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.lorlevan.skiplino.branch.tv.R;

public class HorizontalTicketFragment_ViewBinding extends TicketBaseFragment_ViewBinding {
  public HorizontalTicketFragment_ViewBinding(HorizontalTicketFragment target, View source) {
    // Inherited fields are bound by the superclass before these.
    super(target, source);

    // findRequiredViewAsType fails with an error naming the field if the id is missing or the view
    // has the wrong type, so layout edits must keep these ids.
    target.secondLayout = Utils.findRequiredViewAsType(source, R.id.secondLayout, "field 'secondLayout'", LinearLayout.class);
    target.llCurrentTicket = Utils.findRequiredViewAsType(source, R.id.llCurrentTicket, "field 'llCurrentTicket'", LinearLayout.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.llParent, "field 'llParent'", LinearLayout.class);
    target.llCurrent = Utils.findRequiredViewAsType(source, R.id.llCurrent, "field 'llCurrent'", LinearLayout.class);
    target.llDesk = Utils.findRequiredViewAsType(source, R.id.llDesk, "field 'llDesk'", LinearLayout.class);
    target.llService = Utils.findRequiredViewAsType(source, R.id.llService, "field 'llService'", LinearLayout.class);
    target.tvTicket = Utils.findRequiredViewAsType(source, R.id.tvTicket, "field 'tvTicket'", TextView.class);
    target.tvDesk = Utils.findRequiredViewAsType(source, R.id.tvDesk, "field 'tvDesk'", TextView.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.tvService, "field 'tvService'", TextView.class);
    target.tvLblCurrent = Utils.findRequiredViewAsType(source, R.id.tvLblCurrent, "field 'tvLblCurrent'", TextView.class);
    target.tvLblDesk = Utils.findRequiredViewAsType(source, R.id.tvLblDesk, "field 'tvLblDesk'", TextView.class);
    // Separators are only tinted, so they are bound as plain Views without a type check.
    target.ticketSeparator = Utils.findRequiredView(source, R.id.ticketSeparator, "field 'ticketSeparator'");
    target.deskSeparator = Utils.findRequiredView(source, R.id.deskSeparator, "field 'deskSeparator'");
    target.serviceSeparator = Utils.findRequiredView(source, R.id.serviceSeparator, "field 'serviceSeparator'");
  }
}
