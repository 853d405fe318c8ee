/*
 * Fills the four view fields of FullscreenLayout from the given root view by id, using
 * ButterKnife's findRequiredViewAsType. That call fails at bind time when a view is missing or has
 * another type. All binding happens once, in the constructor.
 */
package co.lorlevan.skiplino.branch.tv.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.views.MediaView;

public class FullscreenLayout_ViewBinding implements Unbinder {
    public FullscreenLayout_ViewBinding(FullscreenLayout fullscreenLayout, View view) {
        fullscreenLayout.activityLayout = Utils.findRequiredViewAsType(view, R.id.activityLayout, "field 'activityLayout'", RelativeLayout.class);
        fullscreenLayout.mediaView = Utils.findRequiredViewAsType(view, R.id.mediaView, "field 'mediaView'", MediaView.class);
        fullscreenLayout.newsBarLayout = Utils.findRequiredViewAsType(view, R.id.newsLayout, "field 'newsBarLayout'", LinearLayout.class);
        fullscreenLayout.tvNews = Utils.findRequiredViewAsType(view, R.id.tvNews, "field 'tvNews'", TextView.class);
    }

    /**
     * Does nothing, so the activity's view fields stay set after unbinding.
     */
    @Override
    public void unbind() {
    }
}
