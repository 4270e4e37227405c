/*
 * Sets one typeface on its text for both measuring and drawing, so the measured widths match the
 * drawn glyphs. Each asset name is loaded at most once into a cache shared by every span, and each
 * span keeps the typeface it got at construction.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws its text in a font from the app's assets (e.g. "SourceSansPro-Bold.otf"); without that
 * asset, in bold.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    /**
     * Keyed by asset name and guarded by the synchronized load. It also stores the bold fallback,
     * so an asset that fails to load is not tried again.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String assetFont) {
        typeface = load(context, assetFont);
    }

    private static synchronized Typeface load(Context context, String assetFont) {
        Typeface typeface = CACHE.get(assetFont);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetFont);
            } catch (RuntimeException e) {
                // Any RuntimeException from createFromAsset, such as a missing asset, leads to
                // DEFAULT_BOLD. That fallback is cached under the asset name like a real font.
                typeface = Typeface.DEFAULT_BOLD;
            }
            CACHE.put(assetFont, typeface);
        }
        return typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing; otherwise line widths and wrapping
        // would be computed for a different font.
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
