/*
 * Static helpers that report the screen size in dp, convert dp to pixels, and give a view a
 * rounded GradientDrawable background or new LinearLayout parameters. No state is kept; every
 * value is read from the given Context or view.
 */
package app.date;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class LayoutUtils {
    public static float getScreenHeightDp(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        // The density comes from the resources' metrics, while the pixel counts come from the
        // default display's metrics.
        float density  = context.getResources().getDisplayMetrics().density;
        // Pixels divided by density give dp. For example, 1920 px at density 3.0 is 640 dp. The
        // result is rounded to a whole number but returned as a float.
        float dpHeight = outMetrics.heightPixels / density;
        return Math.round(dpHeight);
    }

    public static float getScreenWidthDp(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = context.getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        return Math.round(dpWidth);
    }

    public static int dpToPx(Context act, int dp){
        // applyDimension multiplies by the density and the cast truncates. For example, 3 dp at
        // density 1.5 is 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, act.getResources().getDisplayMetrics());
    }


    public static void applyRoundedBackground(View view, int background, int angle, int strokeWidth, int strokeColor){
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // angle is the corner radius in dp, converted to pixels here.
        gd.setCornerRadius(dpToPx(view.getContext(), angle));
        // -1 means "no fill". As a color int, -1 is also opaque white, so opaque white can't be
        // passed as a fill.
        if (background != -1) {
            gd.setColor(background);
        }
        // A stroke width of zero draws no border. A nonzero width is treated as dp, while
        // strokeColor is used as given.
        if (strokeWidth != 0) {
            gd.setStroke(dpToPx(view.getContext(), strokeWidth), strokeColor);
        }
        view.setBackground(gd);
    }

    public static void applyLinearParams(View view, int width, int height, float weight){
        // The view must already have layout params, or getLayoutParams returns null and this line
        // throws. The width and height read here are overwritten just below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
        params.weight = weight;
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void applyLinearParamsWithMargins(View view, int width, int height, float weight, int l, int t, int r, int b){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
        params.weight = weight;
        params.width = width;
        params.height = height;
        // Margins are applied as raw pixels, with no dp conversion.
        params.leftMargin   = l;
        params.topMargin    = t;
        params.rightMargin  = r;
        params.bottomMargin = b;
        view.setLayoutParams(params);
    }

}
