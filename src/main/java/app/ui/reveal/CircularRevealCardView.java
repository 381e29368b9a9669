/*
 * Lets a Material card act as the target of a circular reveal animation by handing each
 * CircularRevealWidget method to one CircularRevealHelper. The helper calls back into actualDraw
 * and actualIsOpaque to reach the card's own drawing and opacity. Meanwhile the public draw and
 * isOpaque go through the helper, so the reveal is applied on top.
 */
package app.ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Draws through CircularRevealHelper, which wraps the MaterialCardView drawing and opacity
 * supplied by actualDraw and actualIsOpaque.
 */
public class CircularRevealCardView extends MaterialCardView implements CircularRevealWidget {

  @NonNull
  private final CircularRevealHelper revealHelper;

  public CircularRevealCardView(Context context) {
    this(context, null);
  }

  public CircularRevealCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Created only after super returns, so until this line runs the two null-guarded overrides
    // fall back to the card's own behaviour.
    revealHelper = new CircularRevealHelper(this);
  }

  @Override
  public void buildCircularRevealCache() {
    revealHelper.buildCircularRevealCache();
  }

  @Override
  public void destroyCircularRevealCache() {
    revealHelper.destroyCircularRevealCache();
  }

  @Override
  public void actualDraw(Canvas canvas) {
    // Must call super.draw rather than draw. The helper calls this from its own draw, and going
    // through the override would loop back into the helper.
    super.draw(canvas);
  }

  @Override
  public boolean actualIsOpaque() {
    // Calls super for the same reason, avoiding a loop through the overridden isOpaque.
    return super.isOpaque();
  }

  // The helper may still be null while the superclass constructor runs.
  @Override
  public void draw(Canvas canvas) {
    if (revealHelper != null) {
      revealHelper.draw(canvas);
    } else {
      super.draw(canvas);
    }
  }

  @Nullable
  @Override
  public Drawable getCircularRevealOverlayDrawable() {
    // Unlike draw and isOpaque, this method and the other delegating methods assume the helper
    // exists. Called during superclass construction, they would throw a NullPointerException.
    return revealHelper.getCircularRevealOverlayDrawable();
  }

  @Override
  public int getCircularRevealScrimColor() {
    return revealHelper.getCircularRevealScrimColor();
  }

  @Override
  @Nullable
  public CircularRevealWidget.RevealInfo getRevealInfo() {
    return revealHelper.getRevealInfo();
  }

  @Override
  public boolean isOpaque() {
    if (revealHelper != null) {
      return revealHelper.isOpaque();
    } else {
      return super.isOpaque();
    }
  }

  @Override
  public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
    revealHelper.setCircularRevealOverlayDrawable(drawable);
  }

  @Override
  public void setCircularRevealScrimColor(@ColorInt int color) {
    revealHelper.setCircularRevealScrimColor(color);
  }

  @Override
  public void setRevealInfo(@Nullable CircularRevealWidget.RevealInfo revealInfo) {
    revealHelper.setRevealInfo(revealInfo);
  }
}
