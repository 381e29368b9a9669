/*
 * Picks between Canvas.saveLayerAlpha overloads by SDK level, for bounds given either as four
 * coordinates or as a RectF. Both helpers return the save count the Canvas produces, which callers
 * later pass to restoreToCount. RestrictTo limits these helpers to code in the same library group.
 */
package compat.graphics;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {

    private CanvasCompat() {
    }

    // Older platforms need the save-flags overload; 31 is ALL_SAVE_FLAG.
    public static int saveLayerAlpha(@NonNull Canvas canvas, float left, float top, float right,
                                     float bottom, int alpha) {
        // The test is strictly greater than 21, so API 21 itself still takes the overload that
        // passes flags.
        return (Build.VERSION.SDK_INT > 21)
                ? canvas.saveLayerAlpha(left, top, right, bottom, alpha)
                : canvas.saveLayerAlpha(left, top, right, bottom, alpha, 31);
    }

    public static int saveLayerAlphaRect(@NonNull Canvas canvas, @Nullable RectF bounds, int alpha) {
        // bounds may be null; it is handed unchanged to whichever overload the SDK check picks.
        return (Build.VERSION.SDK_INT > 21)
                ? canvas.saveLayerAlpha(bounds, alpha)
                : canvas.saveLayerAlpha(bounds, alpha, 31);
    }

}
