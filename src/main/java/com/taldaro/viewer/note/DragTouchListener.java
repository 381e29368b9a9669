/*
 * Makes a view draggable inside a bounding rectangle. The constructor places the view at the given
 * coordinates, clamped to be non-negative, and installs itself as the touch listener. A down event
 * records the touch point and the view's position and raises the view above its siblings. A move
 * adds the finger's offset to the position and clamps it to the bounds less the view's size. An up
 * or cancel event returns whether the view moved past the touch slop; returning true consumes the
 * event, so a drag does not also count as a click. Subclasses override the start and end hooks,
 * calling super. Bounds are zero until updateBounds sets them.
 */
package com.taldaro.viewer.note;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.taldaro.util.MathUtils;
import com.taldaro.viewer.ViewScale;

public abstract class DragTouchListener implements View.OnTouchListener {

    private static final int STATE_DRAGGING = 1001;
    private static final int STATE_IDLE = 1000;
    private PointF currentPos;
    private PointF lastPos;
    private View dragView;
    private Rect bounds;
    private PointF downPos;
    private int state = STATE_IDLE;
    /**
     * The default of 30 is replaced in the constructor by the system's scaled touch slop.
     */
    private int touchSlop = 30;

    /**
     * Constructor
     *
     * @param view the view to drag; its touch events are forwarded to this listener.
     */
    public DragTouchListener(View view, int x, int y) {
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // (-1, -1) marks that no down point has been recorded; onDragMove fills it from the first
        // move if it is still unset.
        this.downPos = new PointF(-1f, -1f);
        this.currentPos = new PointF(x, y);
        this.lastPos = new PointF(x, y);
        this.bounds = new Rect();
        this.dragView = view;
        dragView.setOnTouchListener(this);
        dragView.setX(Math.max(x, 0));
        dragView.setY(Math.max(y, 0));
    }

    /**
     * Compares with the position recorded at drag start and then resets it, so a second call without
     * movement returns false. With a slop of 24, a 30 px move returns true.
     */
    private boolean hasMoved() {
        boolean result = Math.abs(currentPos.x - lastPos.x) > touchSlop ||
                Math.abs(currentPos.y - lastPos.y) > touchSlop;
        lastPos.x = currentPos.x;
        lastPos.y = currentPos.y;
        return result;
    }

    private void bringToFront(View v) {
        if (v == null) {
            return;
        }
        final ViewGroup parent = (ViewGroup) v.getParent();
        if (parent == null) {
            return;
        }
        // Removing and re-adding the view makes it the last child, so it is drawn above its
        // siblings.
        parent.removeView(v);
        parent.addView(v); // redraw
    }

    public void disableDrag() {
        if (dragView != null) {
            dragView.setOnTouchListener(null);
        }
    }

    public void enableDrag() {
        if (dragView != null) {
            dragView.setOnTouchListener(this);
        }
    }

    public float getCurrentX() {
        return currentPos.x;
    }

    public float getCurrentY() {
        return currentPos.y;
    }

    public PointF getCurrentPos() {
        return currentPos;
    }

    public void onDragEnd(MotionEvent event) {
        state = STATE_IDLE;
        downPos = new PointF(-1f, -1f);
    }

    public void onDragStart(View view, MotionEvent event) {
        state = STATE_DRAGGING;
        downPos.x = event.getX();
        downPos.y = event.getY();
        // The position restarts from the view's actual X and Y, so placement made elsewhere is
        // picked up.
        currentPos = new PointF(view.getX(), view.getY());
        lastPos.set(currentPos.x, currentPos.y);
        bringToFront(view);
    }

    public void onDragMove(View view, MotionEvent event) {
        if (downPos.x == -1f && downPos.y == -1f) {
            downPos.x = event.getX();
            downPos.y = event.getY();
        }
        // Touch coordinates are relative to the view and downPos stays fixed. A down at (10,10)
        // followed by a move at (15,12) shifts the view by (5,2), and since the view follows the
        // finger, the next event lands near (10,10) again.
        currentPos.x += event.getX() - downPos.x;
        currentPos.y += event.getY() - downPos.y;
        // Keeps the whole view inside the bounds; with a right bound of 1000 and a width of 200, X
        // is held at 800 or less.
        currentPos.x = MathUtils.clampFloat(bounds.left, currentPos.x, bounds.right - dragView
                .getWidth());
        currentPos.y = MathUtils.clampFloat(bounds.top, currentPos.y, bounds.bottom - dragView
                .getHeight());
        view.setX(currentPos.x);
        view.setY(currentPos.y);
    }

    /**
     * For one page per view, the view is inset by mOffsetY horizontally and mOffsetX vertically on
     * both sides. For two pages, a docHeight-tall band starts at mOffsetX, and the current page is
     * shifted right by mOffsetY while the other starts at 0. Any other count leaves the bounds
     * unchanged.
     */
    public void updateBounds(boolean isCurrentPage, int pagesPerView, int docWidth, int docHeight) {

        switch (pagesPerView) {
            case 1:
                this.bounds.left = ViewScale.mOffsetY;
                this.bounds.top = ViewScale.mOffsetX;
                this.bounds.right = docWidth - ViewScale.mOffsetY;
                this.bounds.bottom = docHeight - ViewScale.mOffsetX;
                break;

            case 2:
                this.bounds.top = ViewScale.mOffsetX;
                this.bounds.bottom = bounds.top + docHeight;

                if (isCurrentPage) {
                    this.bounds.left = ViewScale.mOffsetY;
                    this.bounds.right = bounds.left + docWidth;
                } else {
                    this.bounds.left = 0;
                    this.bounds.right = docWidth;
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down returns false so the view still gets the press and can raise a click.
                res = false;
                onDragStart(v, event);
                v.setActivated(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (state == STATE_DRAGGING) {
                    onDragMove(v, event);
                }
                // Moves are never consumed.
                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The moved flag is computed before onDragEnd and becomes the return value.
                res = hasMoved();

                if (state == STATE_DRAGGING) {
                    onDragEnd(event);
                }
                v.setActivated(false);
                break;

            default:
                // Other actions, such as secondary pointers, are not handled.
                return false;
        }
        return res;
    }
}
