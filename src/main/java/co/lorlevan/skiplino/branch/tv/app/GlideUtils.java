package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class GlideUtils {
    /**
     * The cast throws ClassCastException unless the returned manager is a GlideRequests.
     */
    public static GlideRequests getRequests(Context context) {
        return (GlideRequests) f.a.a.e_2.t(context);
    }

    public static GlideRequests getRequests(Fragment fragment) {
        return (GlideRequests) f.a.a.e_2.u(fragment);
    }
}
