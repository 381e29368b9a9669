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
 * supplied by c and d.
 */
public class CircularRevealCardView extends MaterialCardView implements CircularRevealWidget {

  @NonNull
  private final CircularRevealHelper revealHelper;

  public CircularRevealCardView(Context context) {
    this(context, null);
  }

  public CircularRevealCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Must come after super; until this line every override that touches the helper would see
    // null.
    revealHelper = new CircularRevealHelper(this);
  }

  @Override
  public void a() {
    revealHelper.a();
  }

  @Override
  public void b() {
    revealHelper.b();
  }

  /**
   * Calls the MaterialCardView draw directly, skipping the draw override below.
   */
  @Override
  public void c(Canvas canvas) {
    super.draw(canvas);
  }

  /**
   * Returns the MaterialCardView opacity directly, skipping the isOpaque override below.
   */
  @Override
  public boolean d() {
    return super.isOpaque();
  }

  // The helper may still be null while the superclass constructor runs.
  @Override
  public void draw(Canvas canvas) {
    if (revealHelper != null) {
      revealHelper.c(canvas);
    } else {
      super.draw(canvas);
    }
  }

  /**
   * These delegates have no null check, so they must not be reached from the superclass
   * constructor.
   */
  @Nullable
  @Override
  public Drawable getCircularRevealOverlayDrawable() {
    return revealHelper.g();
  }

  @Override
  public int getCircularRevealScrimColor() {
    return revealHelper.h();
  }

  @Override
  @Nullable
  public CircularRevealWidget.RevealInfo getRevealInfo() {
    return revealHelper.j();
  }

  /**
   * Same null guard as draw, since the superclass constructor may query opacity before the helper
   * exists.
   */
  @Override
  public boolean isOpaque() {
    if (revealHelper != null) {
      return revealHelper.l();
    } else {
      return super.isOpaque();
    }
  }

  @Override
  public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
    revealHelper.m(drawable);
  }

  @Override
  public void setCircularRevealScrimColor(@ColorInt int color) {
    revealHelper.n(color);
  }

  @Override
  public void setRevealInfo(@Nullable CircularRevealWidget.RevealInfo revealInfo) {
    revealHelper.o(revealInfo);
  }
}
