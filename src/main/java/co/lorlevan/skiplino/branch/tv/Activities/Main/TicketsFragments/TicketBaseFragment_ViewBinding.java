/*
 * Binds the fragment's ten view fields by looking each id up under the root view and casting it to
 * the field's type. Every lookup is required, so a missing view or a view of the wrong type fails
 * when this object is constructed, before the fragment can use any of them. unbind does nothing,
 * so the fields keep their view references afterwards.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.views.MediaView;

public class TicketBaseFragment_ViewBinding implements Unbinder {
    /**
     * Each description string names the field that could not be bound and is used in the failure
     * message.
     */
    public TicketBaseFragment_ViewBinding(TicketBaseFragment fragment, View root) {
        fragment.activityLayout = Utils.findRequiredViewAsType(root, R.id.activityLayout, "field 'activityLayout'", RelativeLayout.class);
        fragment.rvTickets = Utils.findRequiredViewAsType(root, R.id.rvTickets, "field 'rvTickets'", RecyclerView.class);
        fragment.mediaView = Utils.findRequiredViewAsType(root, R.id.mediaView, "field 'mediaView'", MediaView.class);
        fragment.rlHeader = Utils.findRequiredViewAsType(root, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
        fragment.tvCompany = Utils.findRequiredViewAsType(root, R.id.tvCompany, "field 'tvCompany'", TextView.class);
        fragment.ivLogo = Utils.findRequiredViewAsType(root, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
        fragment.tcTime = Utils.findRequiredViewAsType(root, R.id.tcTime, "field 'tcTime'", TextClock.class);
        fragment.newsBarLayout = Utils.findRequiredViewAsType(root, R.id.newsLayout, "field 'newsBarLayout'", LinearLayout.class);
        fragment.tvNews = Utils.findRequiredViewAsType(root, R.id.tvNews, "field 'tvNews'", TextView.class);
        fragment.imgPoweredBy = Utils.findRequiredViewAsType(root, R.id.ivPowered, "field 'imgPoweredBy'", ImageView.class);
    }

    /**
     * Leaves every bound field set.
     */
    @Override
    public void unbind() {
    }
}
