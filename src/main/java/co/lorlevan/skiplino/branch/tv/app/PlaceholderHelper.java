package co.lorlevan.skiplino.branch.tv.app;

import co.lorlevan.skiplino.branch.tv.R;

public class PlaceholderHelper {
    /**
     * Returns the chained result, applying f, then g, then the rounded 50dp background through f0.
     */
    public static f.a.a.t.e_2 applyRoundedPlaceholder(f.a.a.t.e_2 options) {
        return options
                .f()
                .g()
                .f0(R.drawable.background_rounded_rectangle_50dp);
    }
}
