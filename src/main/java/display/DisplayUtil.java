package display;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen metrics and window settings shared by the shelf and the viewer.
 */
public class DisplayUtil {

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A screen whose shorter side is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Full height of the display in pixels, system bars included.
     */
    public static int getScreenHeight(Context context) {
        return getRealSize(context).y;
    }

    /**
     * Full width of the display in pixels, system bars included.
     */
    public static int getDisplayWidth(Context context) {
        return getRealSize(context).x;
    }

    /**
     * Bottom of the window area left visible, in pixels. It shrinks while the soft keyboard is
     * shown. The context must be an Activity.
     */
    public static int getVisibleHeight(Context context) {
        Rect visibleFrame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame.bottom;
    }

    /**
     * True when the display is larger than the area given to apps, which is the space the
     * navigation bar takes.
     */
    public static boolean hasNavigationBar(Context context) {
        Point realSize = getRealSize(context);
        Point appSize = getAppSize(context);
        return realSize.x > appSize.x || realSize.y > appSize.y;
    }

    public static boolean isNavBarOnBottom(Context context) {
        return getRealSize(context).y > getAppSize(context).y;
    }

    /**
     * Height of a bottom navigation bar, or width of a side one, in pixels.
     */
    public static int getNavigationBarSize(Context context) {
        Point realSize = getRealSize(context);
        Point appSize = getAppSize(context);
        return isNavBarOnBottom(context) ? realSize.y - appSize.y : realSize.x - appSize.x;
    }

    /**
     * Hides the status and navigation bars; a swipe from the edge shows them for a moment.
     */
    public static void applyImmersiveMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Dims what lies behind the dialog by half.
     */
    public static void applyWindowStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static Point getRealSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    private static Point getAppSize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }
}
