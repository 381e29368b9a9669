/*
 * Static helpers that build and size the views of quiz answers: createTextView and createPageIcon
 * make laid-out TextViews and ImageViews, getTextSize picks a pixel text size from orientation,
 * page layout and text length, and the remaining methods handle choice buttons and vertical
 * dragging. initDimens fills the shared static dimensions from resources and must run before the
 * builders, since until then smallSpacing, ellipsizeWidth and maxIconSize are zero and the flags
 * false.
 */
package com.taldaro.viewer.quiz.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.AppResources;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.answer.ChoiceButton;
import com.taldaro.viewer.answer.MultiChoiceAnswerView;
import com.taldaro.viewer.answer.MultiSelectView;
import com.taldaro.viewer.answer.MultipleChoiceView;
import com.taldaro.viewer.answer.ShortAnswerView;
import com.taldaro.viewer.answer.WordAnswerView;
import com.taldaro.viewer.util.PageBitmapCache;

import display.DisplayUtil;

public class QuizViews {

    /**
     * Set only by initDimens; smallSpacing is 3 dp in pixels and caps the length bonus in
     * getTextSize when the device is not in landscape.
     */
    private static int smallSpacing;
    private static float ellipsizeWidth;

    public static int maxIconSize;
    public static boolean useLargeLayout;

    private static boolean centerText;

    public static int getThemeColor() {
        return GlobalState.isSinglePageMode() ? AppResources.DrawableIds.singlePageTheme : AppResources.DrawableIds.doublePageTheme;
    }

    /**
     * Returns a base dimension for the current layout plus a bonus that grows with length and is
     * capped. In device landscape with length 32 the bonus is min(6, (32 - 20) / 3) = 4 pixels; at
     * length 50 it is capped at 6. Any other orientation value leaves the size at 0.
     */
    private static int getTextSize(Context context, int length) {
        int textSize = 0;

        switch (GlobalState.mOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                textSize = context.getResources().getDimensionPixelSize(AppResources.DimenIds.quizTextSizeLandscape);
                textSize += length <= 20 ? 0 : Math.min(6, (length - 20) / 3);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_UNDEFINED:
                // With the device in portrait or undefined orientation, the page cache's landscape
                // and single-page state choose the base size and threshold: 30 and a step of 7 for
                // single page, 13 and a step of 3 for double page.
                if (PageBitmapCache.getInstance(context).isLandscape()) {
                    if (PageBitmapCache.getInstance(context).isSinglePage()) {
                        textSize = context.getResources().getDimensionPixelSize(AppResources.DimenIds.quizTextSizeSinglePage);
                        textSize += length <= 30 ? 0 : Math.min(smallSpacing, (length - 30) / 7);
                    } else {
                        textSize = context.getResources().getDimensionPixelSize(AppResources.DimenIds.quizTextSizeDoublePage);
                        textSize += length <= 13 ? 0 : Math.min(smallSpacing, (length - 13) / 3);
                    }
                } else {
                    textSize = context.getResources().getDimensionPixelSize(AppResources.DimenIds.quizTextSizePortrait);
                    textSize += length <= 20 ? 0 : Math.min(smallSpacing, (length - 20) / 3);
                }
                break;
        }

        return textSize;
    }

    public static View createPageIcon(Context context, View view) {

        ImageView pageIcon = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Size limits and per-type gravity apply only when the package name contains this marker;
        // every other app gets bottom-centred placement with no size cap.
        if (context.getPackageName().contains("oxford.learners.bookshelf")) {
            pageIcon.setAdjustViewBounds(true);
            pageIcon.setMaxWidth(maxIconSize);
            pageIcon.setMaxHeight(maxIconSize);

            // Checks run in order and the first matching answer view type sets gravity and
            // margins; unmatched types fall back to bottom-centre.
            if (view instanceof WordAnswerView) {
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            } else if (view instanceof ShortAnswerView || view instanceof MultiSelectView) {
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.topMargin = 2;
                params.bottomMargin = 1;
                params.leftMargin = 3;
                params.rightMargin = 3;
            } else if (view instanceof MultipleChoiceView) {
                params.gravity = Gravity.CENTER;
                params.topMargin = 2;
                params.bottomMargin = 1;
                params.leftMargin = 3;
                params.rightMargin = 3;
            } else if (view instanceof MultiChoiceAnswerView) {
                params.gravity = Gravity.CENTER;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        pageIcon.setLayoutParams(params);

        return pageIcon;
    }

    /**
     * contentLength only decides ellipsizing, while length sets the text size and, for woq, the
     * single-line choice; an unknown type keeps default gravity and line mode.
     */
    public static View createTextView(Context context, String type, int contentLength, int length) {

        TextView textView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setTextColor(context.getResources().getColor(AppResources.ColorIds.quizTextColor));
        textView.setIncludeFontPadding(false);
        textView.setSaveEnabled(false);
        if (contentLength * ViewScale.mScale > ellipsizeWidth) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if ("woq".equals(type)) {
            float contentWidth = length * ViewScale.mScale;
            // The cast holds because the params set just above are FrameLayout.LayoutParams, which
            // extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams marginParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            marginParams.setMargins(DisplayUtil.dpToPx(context, 2), 0, 0, 0);
            textView.setLayoutParams(marginParams);
            // Single line when the scaled length stays under 78, so with a scale of 2 a length of
            // 38 fits one line and 39 wraps.
            textView.setSingleLine(contentWidth < 78 ? true : false);
            textView.setGravity(!centerText ? Gravity.TOP | Gravity.LEFT : Gravity.CENTER);
        } else if ("saq".equals(type)) {
            textView.setGravity(Gravity.CENTER);
        } else if ("mcq".equals(type)) {
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context, length));

        return textView;
    }

    /**
     * Unchecks every non-null checked button whose getIndex differs from index, leaving only
     * buttons with that index checked.
     */
    public static void uncheckOthers(int index, ChoiceButton[] children) {

        for (ChoiceButton button : children) {
            if (button != null && button.isChecked() && button.getIndex() != index) {
                button.setChecked(false);
            }
        }
    }

    public static void initDimens(Context context) {
        smallSpacing = DisplayUtil.dpToPx(context, 3);
        ellipsizeWidth = context.getResources().getDimension(AppResources.DimenIds.quizEllipsizeWidth);
        maxIconSize = DisplayUtil.dpToPx(context, 21);
        useLargeLayout = context.getResources().getBoolean(AppResources.BoolIds.useLargeLayout);
        centerText = context.getResources().getBoolean(AppResources.BoolIds.centerText);
    }

    /**
     * Lets the user drag target vertically: it turns half transparent while pressed and follows
     * the finger's Y. The listener returns true for every event, so it consumes all touches on the
     * view.
     */
    public static void enableDrag(final View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            private float viewStartY;
            private float touchStartY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        viewStartY = view.getY();
                        view.setAlpha(0.5f);
                        view.setY(viewStartY);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getY is relative to the moving view, so the offset is re-based each
                        // move: touch at 10 with the view at 100, a 5 px move down gives 15 - 10 +
                        // 100 = 105; another 5 down reads 15 again against the moved view and
                        // gives 110.
                        float relativeY = event.getY() - touchStartY + viewStartY;
                        viewStartY = relativeY;
                        view.setY(relativeY);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns false for an empty array and stops at the first true entry.
     */
    public static boolean anyTrue(boolean[] array) {
        boolean result = false;
        for (boolean boolChoice : array) {
            if (boolChoice) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Null entries are skipped; false when no button is checked or the array is empty.
     */
    public static boolean anyChecked(ChoiceButton[] choiceButtons) {
        boolean result = false;
        for (ChoiceButton choiceButton : choiceButtons) {
            if (choiceButton != null && choiceButton.isChecked()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
