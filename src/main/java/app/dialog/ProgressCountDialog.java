/*
 * Shows a modal dialog with a title, a counter built from the current value and a fixed total, and
 * an animated icon. The constructor builds the layout, sets the counter to zero of total and sets
 * the animation as the icon's background. setProgress redraws the counter with the same format
 * string. The animation starts in onWindowFocusChanged, and the attached flag, kept by the attach
 * and detach callbacks, lets dismiss skip a window that is not attached.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.AppResources;

public class ProgressCountDialog extends Dialog
{
    private final Context  context;
    private final TextView countView;
    private final int      total;
    private final ImageView iconView;

    private boolean attached = false;

    public ProgressCountDialog(final Context context, final String title, final int total)
    {
        super(context, AppResources.StyleRes.progress_dialog_theme);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutIds.dialog_progress_count);

        // findViewById can find these views only because setContentView has already run.
        TextView titleView = findViewById(AppResources.IdRes.progress_title);
        titleView.setText(title);

        countView = findViewById(AppResources.IdRes.progress_count);
        countView.setText(context.getString(AppResources.StringIds.progress_count_format, 0, total));

        iconView = findViewById(AppResources.IdRes.progress_icon);
        iconView.setBackgroundResource(AppResources.DrawableIds.progress_animation);

        this.context = context;
        this.total = total;
    }

    private boolean isAttached()
    {
        return attached;
    }

    /**
     * p is not range-checked: values above total or below zero are shown exactly as given.
     */
    public void setProgress(int p)
    {
        countView.setText(context.getString(AppResources.StringIds.progress_count_format, p, total));
    }

    @Override
    public void dismiss()
    {
        // Dismissal happens only while the dialog is showing and attached; otherwise the call does
        // nothing, for example after the window has been detached.
        if(isShowing() && isAttached())
        {
            try
            {
                super.dismiss();
            }
            catch(IllegalArgumentException e)
            {
                // An IllegalArgumentException from the platform dismiss is printed and swallowed,
                // so callers never see it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Starting the frame animation here, rather than in the constructor, runs it once the window
     * exists and has focus. It is called on every focus change, and the instanceof check skips
     * backgrounds that are not an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Drawable drawable = iconView.getBackground();
        if(drawable instanceof AnimationDrawable)
        {
            final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }
}
