/*
 * OpenGL page-curl view. A drag starts a flip, moves a curl cylinder across the back mesh, and on
 * release becomes a timed animation stepped in onBeforeDraw. Three meshes trade roles: leftPage
 * and rightPage show the resting pages, and backPage is the one being curled. startFlip and the
 * end of the animation swap references instead of copying page content. pageIndex is the
 * right-hand page and changes only when an animation completes; flipState holds the direction in
 * progress (0 none, 1 previous, 2 next). The provider must be set before onViewportChanged, which
 * calls it unchecked. Frames are drawn only on request.
 */
package com.taldaro.viewer.main.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * CurlView class
 * OpenGL view class which handles page curling and touch events. Also implements
 * CurlRenderer.RendererListener to get callbacks from the renderer.
 */
public class CurlView extends GLSurfaceView implements CurlRenderer.RendererListener {
    private CurlRenderer renderer;
    private PageProvider pageProvider;

    /**
     * Either 1 or 2 after setViewMode. It picks which rectangle bounds the back page, how the curl
     * is translated, and the flip duration.
     */
    public int viewMode;
    private int pageIndex;
    private boolean showBack;

    private CurlMesh leftPage;
    private CurlMesh rightPage;
    private CurlMesh backPage;

    /**
     * Set by startFlip and cleared on release. While false, a move may start a new flip; while
     * true, moves only adjust the curl.
     */
    private boolean dragging;
    /**
     * True from release until the animation finishes; handleTouch ignores all input meanwhile.
     */
    private boolean animating;
    /**
     * Set by loadPageInto and never cleared here. A move cannot start a flip until some page has
     * been loaded.
     */
    private boolean flipping;
    private long animStartTime;
    private int animDuration;
    /**
     * Minimum horizontal travel before a move starts a flip. onViewportChanged recomputes it as
     * the right page edge divided by 18; for example, 0.9 gives 0.05.
     */
    private double dragThreshold;
    private int animDirection;
    private int flipState; // current flip
    private PointF pressPoint;
    private PointF targetPoint;
    private PointF curlDirection;
    private PointF curlPosition;
    /**
     * World position of the press. startFlip's caller replaces its x with a page edge, so the curl
     * direction is measured from that edge.
     */
    private PointF touchDown;
    private TouchState touchState;
    private VelocityTracker velocityTracker;

    public CurlView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        viewMode = 1;
        flipState = 0;
        dragging = false;
        animating = false;
        flipping = false;
        showBack = true;
        pageIndex = 0; // start page index
        animDuration = 432; // 432ms
        dragThreshold = 0.05d;
        touchState = new TouchState();
        touchDown = new PointF();
        pressPoint = new PointF();
        targetPoint = new PointF();
        curlPosition = new PointF();
        curlDirection = new PointF();

        leftPage = new CurlMesh(10);
        rightPage = new CurlMesh(10);
        backPage = new CurlMesh(10);

        leftPage.setLeftSide(true);
        rightPage.setLeftSide(true);
        velocityTracker = VelocityTracker.obtain();

        renderer = new CurlRenderer(this);
        setRenderer(renderer);
        // Frames are drawn only after requestRender, which is why every state change below ends
        // with that call.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Prepares the page meshes for a flip in the given direction
     * (1 previous page, 2 next page).
     *
     * @param direction flip direction
     */
    private void startFlip(int direction, RectF rightRect, RectF leftRect) {
        // All three meshes are removed and then re-added in drawing order. Any page load still
        // pending from the provider is cancelled.
        renderer.removeDrawable(leftPage);
        renderer.removeDrawable(rightPage);
        renderer.removeDrawable(backPage);
        pageProvider.cancelPageLoad(direction); // clean up pending task.

        // Forward flip: the old right page becomes the curled back page. The spare mesh becomes
        // the new right page and receives pageIndex + 1 if it exists. The left page is only shown
        // when there is a page before the current one.
        if (direction == 2) {
            CurlMesh temp = rightPage;
            rightPage = backPage;
            backPage = temp;

            if (pageIndex > 0) { // fill in left page.
                leftPage.setLeftSide(true);
                leftPage.setBounds(renderer.getPage(1));
                leftPage.reset();
                if (showBack)
                    renderer.addDrawable(leftPage);
            }

            if (pageIndex < pageProvider.getPageCount() - 1) {
                loadPageInto(rightPage.getPage(), pageIndex + 1);
                rightPage.setBounds(renderer.getPage(2));
                rightPage.setLeftSide(false);
                rightPage.reset();
                renderer.addDrawable(rightPage);
            }
            backPage.setBounds(renderer.getPage(2));
            backPage.setLeftSide(false);
            backPage.reset();
            renderer.addDrawable(backPage);

        } else if (direction == 1) {
            // swap invisible page.
            CurlMesh temp = leftPage;
            leftPage = backPage;
            backPage = temp;

            if (pageIndex < pageProvider.getPageCount()) {
                rightPage.setLeftSide(false);
                rightPage.setBounds(renderer.getPage(2));
                rightPage.reset();
                renderer.addDrawable(rightPage);
            }

            if (pageIndex > 1) {
                loadPageInto(leftPage.getPage(), pageIndex - 2);
                leftPage.setLeftSide(true);
                leftPage.setBounds(renderer.getPage(1));
                leftPage.reset();
                if (showBack)
                    renderer.addDrawable(leftPage);
            }

            // flipState still holds the value from before this call, because it is only updated at
            // the end of this method.
            if (viewMode == 1 || (flipState == 1 && viewMode == 2)) {
                backPage.setBounds(renderer.getPage(2));
                backPage.setLeftSide(false);
            } else {
                backPage.setBounds(renderer.getPage(1));
                backPage.setLeftSide(true);
            }
            backPage.reset();
            renderer.addDrawable(backPage);
        }
        flipState = direction;
        dragging = true;
    }

    /**
     * Animate curl/twist
     *
     * @param curlPos  where to curl page.
     * @param curlDir  the direction from curlPos where to curl.
     * @param radius   the maximum radius of curl from curlPos.
     */
    private void animateDrag(PointF curlPos, PointF curlDir, double radius) {
        // Clamps the curl to the page being flipped. Past the far edge, the back page is drawn
        // flat. When the fold line would leave through the top or bottom edge (xx is where it
        // meets the spine), the direction is turned toward that corner so the fold pivots on the
        // corner.
        if (flipState == 2 || (flipState == 1 && viewMode == 1)) {
            RectF rightRectF = renderer.getPage(2);
            if (curlPos.x >= rightRectF.right) {
                backPage.reset();
                requestRender();
                return;
            }

            if (curlPos.x < rightRectF.left)
                curlPos.x = rightRectF.left;

            if (curlDir.y != 0) {
                float dist = curlPos.x - rightRectF.left;
                float xx = curlPos.y + dist * curlDir.x / curlDir.y;
                if (curlDir.y < 0 && xx < rightRectF.top) {
                    curlDir.x = curlPos.y - rightRectF.top;
                    curlDir.y = rightRectF.left - curlPos.x;
                } else if (curlDir.y > 0 && xx > rightRectF.bottom) {
                    curlDir.x = rightRectF.bottom - curlPos.y;
                    curlDir.y = curlPos.x - rightRectF.left;
                }
            }

        } else if (flipState == 1) {
            RectF leftRectF = renderer.getPage(1);
            if (curlPos.x <= leftRectF.left) {
                backPage.reset();
                requestRender();
                return;
            }

            if (curlPos.x > leftRectF.right)
                curlPos.x = leftRectF.right;

            if (curlDir.y != 0) {
                float dist = curlPos.x - leftRectF.right;
                float xx = curlPos.y + dist * curlDir.x / curlDir.y;
                if (curlDir.y < 0 && xx < leftRectF.top) {
                    curlDir.x = leftRectF.top - curlPos.y;
                    curlDir.y = curlPos.x - leftRectF.right;
                } else if (curlDir.y > 0 && xx > leftRectF.bottom) {
                    curlDir.x = curlPos.y - leftRectF.bottom;
                    curlDir.y = leftRectF.right - curlPos.x;
                }
            }
        }

        // The direction is normalised for the mesh. A zero-length direction leaves the page flat.
        double distance = Math.sqrt(curlDir.x * curlDir.x + curlDir.y * curlDir.y);
        if (distance != 0) {
            curlDir.x /= distance;
            curlDir.y /= distance;
            backPage.animate(curlPos, curlDir, radius);
        } else {
            backPage.reset();
        }
        requestRender();
    }

    /**
     * Turns current touch state to animation.
     *
     * @param rightRect Right page boundary
     * @param leftRect  Left page boundary
     * @param velocity  Current animation velocity.
     */
    private void startAutoFlip(RectF rightRect, RectF leftRect, float velocity) {
        // Only acts while a flip is in progress. The animation runs from the release point toward
        // targetPoint, which keeps the press y and takes a new x.
        if (flipState != 2 && flipState != 1) return;
        pressPoint.set(touchState.position);
        animStartTime = System.currentTimeMillis();
        targetPoint.set(touchDown);
        // Released on the right half (world x > 0), the page settles back on the right; otherwise
        // it settles on the left.
        if (touchState.position.x > 0) {
            targetPoint.x = renderer.getPage(2).right;
            animDirection = 2;
        } else {
            targetPoint.x = flipState == 2 ? leftRect.left : rightRect.left;
            animDirection = 1;
        }

        // start fast release animation when speed is high and in mid-flip
        if (velocity > 200 && flipState == 1) {
            targetPoint.x = renderer.getPage(2).right;
            animDirection = 2;
        } else if (velocity < -200 && flipState == 2) {
            targetPoint.x = rightRect.left;
            animDirection = 1;
        }

        animating = true;
        requestRender();
    }

    /**
     * Update curl position.
     *
     * @param touch current touch position in a page.
     */
    private void updateCurlPosition(TouchState touch) {
        // curl radius, reduced by the touch damping.
        double damping = (float) ((renderer.getPage(2).width()) / 3);
        damping *= Math.max(1 - touch.damping, 0.0f);
        curlPosition.set(touch.position);

        // curl cylinder direction is determined by the position of last touchdown position.
        if (flipState == 2 || (flipState == 1 && viewMode == 2)) {
            curlDirection.x = curlPosition.x - touchDown.x;
            curlDirection.y = curlPosition.y - touchDown.y;
            float dist = (float) Math.sqrt(curlDirection.x * curlDirection.x + curlDirection.y * curlDirection.y);
            float sizeX = renderer.getPage(2).width() * 2;
            // length of the page part rolled around the curl cylinder
            double curlLength = damping * Math.PI;
            if (dist > (sizeX - curlLength)) {
                curlLength = Math.max(sizeX - dist, 0.0f);
                damping = curlLength / Math.PI;
            }
            boolean isFlat = true;
            // Once the drag exceeds the rolled length, the cylinder is pulled back by half the
            // excess, so the fold sits between the press point and the finger. In mode 1 only y
            // moves, and the radius is capped by the distance to the page's left edge.
            if (dist >= curlLength) {
                isFlat = false;
                double translate = (dist - curlLength) / 2;
                if (viewMode == 2) {
                    curlPosition.x -= curlDirection.x * translate / dist;
                } else {
                    float minX = renderer.getPage(2).left;
                    damping = Math.max(Math.min(curlPosition.x - minX, damping), 0);
                }
                curlPosition.y -= curlDirection.y * translate / dist;
            }
            if (isFlat) {
                // For short drags, a sine bump lifts the curl forward gradually, so the page does
                // not jump at the start of a drag.
                double translate = (Math.sin(Math.sqrt(dist / curlLength) * Math.PI) * damping);
                curlPosition.x += (translate * curlDirection.x / dist);
                curlPosition.y += (translate * curlDirection.y / dist);
            }
        } else if (flipState == 1) {
            // In this case, the radius is capped by the distance to the right page's left edge,
            // and the curl is pulled left by the radius or the distance to the right edge,
            // whichever is smaller.
            float minX = renderer.getPage(2).left;
            damping = Math.max(Math.min(curlPosition.x - minX, damping), 0);
            curlPosition.x = (float) (curlPosition.x - Math.min(
                    renderer.getPage(2).right - curlPosition.x, damping));
            curlDirection.x = curlPosition.x + touchDown.x;
            curlDirection.y = curlPosition.y - touchDown.y;
        }
        animateDrag(curlPosition, curlDirection, damping);
    }

    /**
     * Releases the page and lets the page provider fill it with the given page.
     *
     * @param page  the destination curl page.
     * @param index loading page index.
     */
    private void loadPageInto(CurlPage page, int index) {
        // The old page is released before the provider fills it. Setting flipping here is what
        // lets handleTouch start flips.
        page.release();
        pageProvider.loadPage(page, index);
        flipping = true;
    }

    /**
     * Reset bitmaps of all pages and appends them to renderer again.
     */
    private void updatePages() {
        if (pageProvider == null) return;

        renderer.removeDrawable(leftPage);
        renderer.removeDrawable(rightPage);
        renderer.removeDrawable(backPage);

        // The right page is pageIndex and the left page is pageIndex - 1. During a backward flip
        // the left page is one lower, and during a forward flip the right page is one higher. For
        // example, pageIndex 5 at rest gives right 5 and left 4.
        int index = pageIndex;
        int indexLeft = index - 1;

        if (flipState == 1) {
            indexLeft -= 1;
        } else if (flipState == 2) {
            index += 1;
        }

        if (index >= 0 && index < pageProvider.getPageCount()) {
            loadPageInto(rightPage.getPage(), index);
            rightPage.setLeftSide(false);
            rightPage.setBounds(renderer.getPage(2));
            rightPage.reset();
            renderer.addDrawable(rightPage);
        }

        if (indexLeft >= 0 && indexLeft < pageProvider.getPageCount()) {
            loadPageInto(leftPage.getPage(), indexLeft);
            leftPage.setLeftSide(true);
            leftPage.setBounds(renderer.getPage(1));
            leftPage.reset();
            if (showBack)
                renderer.addDrawable(leftPage);
        }
    }

    @Override
    public void onBeforeDraw() {
        // Called by the renderer before each frame; does nothing unless a release animation is
        // running.
        if (!animating) return;

        // -------------------------------------------------------
        // adjust curl position for animation.
        // -------------------------------------------------------
        long start = System.currentTimeMillis();
        // When time is up, the curled mesh becomes the resting page on the side it settled on.
        // pageIndex changes only when the page settles away from where it started, so a flip
        // released back keeps the index. flipState returns to 0 and the provider is told the
        // settled index.
        if (start >= animStartTime + animDuration) {
            if (animDirection == 2) {
                CurlMesh temp = backPage;
                CurlMesh oldRightPage = rightPage;
                temp.setBounds(renderer.getPage(2));
                temp.setLeftSide(false);
                temp.reset();

                renderer.removeDrawable(oldRightPage);

                backPage = oldRightPage;
                rightPage = temp;
                if (flipState == 1) pageIndex--;

            } else if (animDirection == 1) {
                CurlMesh oldLeftPage = leftPage;
                CurlMesh temp = backPage;
                temp.setBounds(renderer.getPage(1));
                temp.setLeftSide(true);
                temp.reset();

                renderer.removeDrawable(oldLeftPage);
                if (!showBack) {
                    renderer.removeDrawable(temp);
                }

                leftPage = temp;
                backPage = oldLeftPage;
                if (flipState == 2) pageIndex++;
            }
            pageProvider.onPageSettled(pageIndex);
            flipState = 0;
            animating = false;
            requestRender();

        } else {
            touchState.position.set(pressPoint);
            // t runs from 1 to 0 as time passes, and curlDt eases from 0 to 1. Halfway through, t
            // = 0.5 gives 1 - 0.125 × 2 = 0.75 of the distance.
            float t = 1f - ((float) (start - animStartTime) / animDuration);
            // Smoothing out the curve
            float curlDt = 1f - t * t * t * (3 - 2 * t); // 0 -> 1
            // The position is recomputed from pressPoint each frame rather than accumulated, so a
            // dropped frame does not skew the path.
            PointF positionDt = new PointF();
            positionDt.x = (targetPoint.x - pressPoint.x) * curlDt;
            positionDt.y = (targetPoint.y - pressPoint.y) * curlDt;
            touchState.position.x += positionDt.x;
            touchState.position.y += positionDt.y;
            updateCurlPosition(touchState);
        }
    }

    @Override
    public void onViewportChanged(int w, int h) {
        updatePages();
        pageProvider.onPageChanged(pageIndex);
        // The threshold scales with the right page's right edge, so it tracks the current
        // viewport.
        dragThreshold = (float) renderer.getPage(2).right / 18f;
    }

    /**
     * Sets the bitmap of the current page and redraws.
     */
    public void setBitmapOnCurrentPage(Bitmap bitmap) {
        // Uses the same texture call as BookPageProvider.loadPage, applied to the right mesh.
        getCurrentPage().setTexture(bitmap, 3);
        getCurrentPage().setColor(Color.argb(70, 255, 255, 255), 2);
        requestRender();
    }

    public void handleTouch(MotionEvent event) {
        // Touches are ignored during a release animation, without a provider, or for a null event.
        if (animating) return;
        if (pageProvider == null) return;
        if (event == null) return;

        RectF rightRect = renderer.getPage(2);
        RectF leftRect = renderer.getPage(1);

        // Convert the event coordinates to world-coordinates
        touchState.damping = 0.8f;
        // Screen coordinates are converted to world coordinates before any comparison with the
        // page rectangles.
        touchState.position.set(event.getX(), event.getY());
        renderer.convertToWorld(touchState.position);

        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown.set(touchState.position);
                break;

            case MotionEvent.ACTION_MOVE:
                // A flip starts only after horizontal travel beyond dragThreshold and only if a
                // neighbouring page exists. touchDown is then moved to the page edge the flip
                // starts from.
                if (!dragging) { // waiting for mid-flip
                    if (flipping && (touchDown.x > touchState.position.x + dragThreshold)
                            && pageIndex < pageProvider.getPageCount() - 1) { // Next Page
                        touchDown.x = rightRect.right;
                        startFlip(2, rightRect, leftRect);
                    }
                    if (flipping && (touchDown.x < touchState.position.x - dragThreshold)
                            && pageIndex > 0) { // Previous Page
                        touchDown.x = rightRect.left;
                        startFlip(1, rightRect, leftRect);
                    }
                } else if (flipState != 0) { // in between flip..
                    updateCurlPosition(touchState); // adjust curl position.
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in units per 250 ms. The tracker is recycled and replaced
                // so the next gesture starts with no history.
                velocityTracker.computeCurrentVelocity(250);
                startAutoFlip(rightRect, leftRect, velocityTracker.getXVelocity());
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Set the page provider.
     */
    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    /**
     * Set the view mode (1 or 2), which also sets the flip duration
     * and the renderer mode.
     */
    public void setViewMode(int mode) {
        // Mode 2 doubles the duration to 864 ms. Values other than 1 and 2 leave the duration and
        // the renderer unchanged but are still stored in viewMode.
        if (mode == 2) {
            leftPage.setLeftSide(false);
            animDuration = 864;
            renderer.setMode(2);
        } else if (mode == 1) {
            animDuration = 432;
            leftPage.setLeftSide(true);
            renderer.setMode(1);
        }
        viewMode = mode;
    }

    public CurlPage getCurrentPage() {
        return rightPage.getPage();
    }

    public void setCurrentIndex(int index) {
        setIndex(index);
        updatePages();
        requestRender();
    }

    public void setIndex(int index) {
        // A missing provider or a negative index resets to 0. Larger indexes are capped at the
        // page count.
        if (pageProvider != null && index >= 0) {
            pageIndex = Math.min(index, pageProvider.getPageCount());
        } else {
            pageIndex = 0;
        }
    }

    @Override
    public void onSurfaceReady() {
        // Releases the page data of all three meshes when the renderer reports the surface is
        // ready.
        backPage.release();
        leftPage.release();
        rightPage.release();
    }

    // ================================================================================
    // Inner classes
    // ================================================================================
    private class TouchState {
        /**
         * position is in world coordinates after handleTouch; damping shrinks the curl radius in
         * updateCurlPosition.
         */
        PointF position;
        float damping;

        TouchState() {
            position = new PointF();
        }
    }
}
