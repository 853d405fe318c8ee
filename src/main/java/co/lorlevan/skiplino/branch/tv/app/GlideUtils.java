/*
 * Returns Glide's request manager for a context or fragment cast to GlideRequests; the cast throws
 * ClassCastException unless Glide is set up to create GlideRequests.
 */
package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class GlideUtils {
    public static GlideRequests getRequests(Context context) {
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }

    public static GlideRequests getRequests(Fragment fragment) {
        return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
    }
}
