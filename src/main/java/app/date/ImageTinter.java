/*
 * Loads a drawable resource, tints a private copy of it and sets that copy on an ImageView, all
 * through one fluent chain. create keeps the Context, withDrawableRes loads the drawable through
 * it, withColor records the color, and tint mutates and wraps the drawable before applying the
 * color. into places the result on the view. If tint was never called, into still wraps the
 * drawable and shows it untinted.
 */
package app.date;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Objects;

/**
 * Uso:
 *
 * ImageTinter.create(context)
 *            .withDrawableRes(R.drawable.my_icon)
 *            .withColor(Color.RED)
 *            .tint()
 *            .into(viewImageTintFinal);
 */
public class ImageTinter {
    private Context context;
    private Drawable drawable;
    /**
     * Stays null until tint or into calls applyTint; into checks it to decide whether it must wrap
     * the drawable itself.
     */
    private Drawable tintedDrawable;
    /**
     * Zero means "not set", and tint rejects it, so the color int 0 (fully transparent) can never
     * be used as a tint.
     */
    private int color;

    private ImageTinter(Context context) {
        this.context = context;
    }

    public static ImageTinter create(Context context){
        return new ImageTinter(context);
    }

    private void applyTint() {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        tintedDrawable = drawable.mutate();
        tintedDrawable = DrawableCompat.wrap(tintedDrawable);
    }

    public void into(ImageView targetImageView) {
        Objects.requireNonNull(drawable, "You must call the method withDrawable(), withBitmap()");
        if (tintedDrawable == null)
            applyTint();
        targetImageView.setImageDrawable(tintedDrawable);
    }

    public ImageTinter tint(){
        Objects.requireNonNull(drawable, "It is necessary to inform the drawable by the method withDrawable()");
        if (color == 0)
            throw new IllegalStateException("It is necessary to inform the color to be defined by the method withColor()");

        applyTint();
        DrawableCompat.setTint(tintedDrawable, color);
        // SRC_IN keeps the drawable's alpha and replaces its colors with the tint: opaque pixels
        // take the tint color and transparent pixels stay transparent.
        DrawableCompat.setTintMode(tintedDrawable, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public ImageTinter withColor(int color) {
        this.color = color;
        return this;
    }

    public ImageTinter withDrawableRes(int resDrawable) {
        drawable = ContextCompat.getDrawable(context, resDrawable);
        return this;
    }

}
