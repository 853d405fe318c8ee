package co.lorlevan.skiplino.branch.tv.app;

import co.lorlevan.skiplino.branch.tv.R;

public class PlaceholderHelper {
    /**
     * Returns the chained result, applying centerInside, then circleCrop, then the rounded 50dp background as placeholder.
     */
    public static <T extends com.bumptech.glide.request.BaseRequestOptions<T>> T applyRoundedPlaceholder(T options) {
        return options
                .centerInside()
                .circleCrop()
                .placeholder(R.drawable.background_rounded_rectangle_50dp);
    }
}
