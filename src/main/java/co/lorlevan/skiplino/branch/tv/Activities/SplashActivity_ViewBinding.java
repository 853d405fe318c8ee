package co.lorlevan.skiplino.branch.tv.Activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.a;

import co.lorlevan.skiplino.branch.tv.R;

public class SplashActivity_ViewBinding implements Unbinder {


    /**
     * --- Lifecycle ---
     *
     */
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        // Fills the package-private view fields of SplashActivity, which must be set before
        // showRegistration or onRegisterSuccess use them.
        target.txtCode = a.c(source, R.id.txt_code, "field 'txtCode'", TextView.class);
        target.view_registration = a.c(source, R.id.view_registration, "field 'view_registration'", RelativeLayout.class);
    }
}
