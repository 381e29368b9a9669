package com.taldaro.viewer.quizdots;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.taldaro.AppResources;

/**
 * <p>An item to be used in {@link com.taldaro.viewer.answer.MatchView} as one of
 * answers for particular {@link ConnectorView}.</p>
 */

public class EndDot extends AnswerDotView {

	public EndDot(Context context) {
		super(context);
        setImageResource(AppResources.DrawableIds.end_dot);	
	}

    public int getDistance(float x, float y){
        PointF center = getCenter();
        // This is the distance from the dot's center, used to pick the nearest of several dots hit
        // at once.
        return (int) Math.hypot(center.x - x, center.y - y);
    }

    /**
     * Checks whether point at {@code x}, {@code y} lies inside the item's bounds
     * enlarged by a margin on every side.
     */
	public boolean hitTest(float x, float y){
        // This margin from the dimension resource widens the touch target beyond the drawn bounds
        // on every side.
        float dp = getResources().getDimension(AppResources.DimenIds.end_dot_touch_margin);
        RectF rect = getRect();
        RectF area = new RectF(rect.left - dp, rect.top - dp, 
                               rect.right + dp, rect.bottom + dp);
        // The comparisons are strict, so a point exactly on the enlarged edge is not a hit.
        return area.left < x && area.right > x && area.top < y && area.bottom > y;
    }

}
