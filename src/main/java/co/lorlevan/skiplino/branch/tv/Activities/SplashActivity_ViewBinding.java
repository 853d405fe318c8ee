/*
 * Binds the splash screen's code text and registration panel from the given root view into
 * SplashActivity's fields; ButterKnife's required lookup throws if either view is missing.
 */
package co.lorlevan.skiplino.branch.tv.Activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lorlevan.skiplino.branch.tv.R;

public class SplashActivity_ViewBinding implements Unbinder {


    /**
     * --- Lifecycle ---
     *
     */
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        target.txtCode = Utils.findRequiredViewAsType(source, R.id.txt_code, "field 'txtCode'", TextView.class);
        target.view_registration = Utils.findRequiredViewAsType(source, R.id.view_registration, "field 'view_registration'", RelativeLayout.class);
    }

    /**
     * Nothing is released on unbind, so the activity keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
