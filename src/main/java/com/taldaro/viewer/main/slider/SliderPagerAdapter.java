/*
 * Supplies a ViewPager with page views that stack image, pen, link, quiz and note layers for
 * either one page or a two-page spread, reusing a pool of three PageHolder records keyed by
 * position modulo three. instantiateItem inflates and fills a holder, destroyItem recycles loaded
 * bitmaps and clears layers, and setPageBitmap later swaps in bitmaps as they arrive, marking each
 * side loaded. Most other public methods find the holder showing settings.getCurrentPage() to
 * attach drawing, toggle scrolling, report quiz links or zoom. The isFlying and isDragged flags,
 * read through getPageHeight, decide the height that scroll views are resized to.
 */
package com.taldaro.viewer.main.slider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.AppResources;
import com.taldaro.util.render.BitmapRecycler;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.answer.QuizView;
import com.taldaro.viewer.flyin.FlyInDimens;
import com.taldaro.viewer.layer.PageLayer;
import com.taldaro.viewer.pen.PenView;
import com.taldaro.viewer.util.FilePaths;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.view.BaseDrawerView;
import com.taldaro.viewer.view.LockableScrollView;
import com.taldaro.viewer.view.ZoomFrameLayout;

import quiz.LinkChecker;

import java.util.ArrayList;

public class SliderPagerAdapter extends PagerAdapter implements ZoomFrameLayout.OnZoomListener {
    /**
     * Fixed by computePageCount in the constructor; getCount returns it unchanged.
     */
    private int pageCount;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The PageBitmapCache singleton, consulted for bitmaps, view sizes, pages per view and the
     * current page.
     */
    private PageBitmapCache settings;
    /**
     * While true, getPageHeight subtracts the fly-in panel width from the screen height.
     */
    private boolean isFlying = false;
    /**
     * Only carried through saveSpread and restoreState; nothing else here reads it.
     */
    private int lastPosition = -1;
    /**
     * While true and not flying, getPageHeight subtracts dragOffset from the screen height.
     */
    private boolean isDragged = false;
    private boolean isZoomable = false;
    private boolean isFitWidth = false;
    private PendingScroll pendingScroll;
    /**
     * Panel width read once at construction.
     */
    private int flyInOffset = 0;
    /**
     * Set through setDragOffset and used only while isDragged is true.
     */
    private int dragOffset = 0;
    // Page holders are reused in a fixed pool, indexed by position modulo the pool size.
    private static final int PAGE_POOL_SIZE = 3;
    /**
     * Slot indexes into every PageHolder array.
     */
    private static final int FIRST_PAGE_INDEX = 0;
    private static final int SECOND_PAGE_INDEX = 1;
    /**
     * The constructor puts a holder in every slot; position p uses slot p % 3, so positions 0, 3
     * and 6 share slot 0.
     */
    private PageHolder[] pageHolders;

    /**
     * settings must be assigned before computePageCount, which reads pages per view from it.
     */
    public SliderPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isZoomable = context.getResources().getBoolean(AppResources.BoolIds.ZOOMABLE);
        this.isFitWidth = context.getResources().getBoolean(AppResources.BoolIds.FIT_WIDTH);
        this.pendingScroll = new PendingScroll();
        this.settings = PageBitmapCache.getInstance(context);
        this.flyInOffset = FlyInDimens.getPanelWidth(context);
        this.pageCount = computePageCount();
        this.pageHolders = new PageHolder[PAGE_POOL_SIZE];
        for (int i = 0; i < PAGE_POOL_SIZE; i++) {
            pageHolders[i] = new PageHolder();
        }
    }

    /**
     * In landscape the page is shifted by margins: topMargin takes ViewScale.mOffsetX and
     * leftMargin takes ViewScale.mOffsetY. The params object is the view's own, mutated by
     * setupPageParams.
     */
    private FrameLayout.LayoutParams createPaddedParams(View view) {
        FrameLayout.LayoutParams params = setupPageParams(view);
        if (GlobalState.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.topMargin = ViewScale.mOffsetX;
            params.leftMargin = ViewScale.mOffsetY;
        }
        return params;
    }

    /**
     * Flying wins over dragged. Flying: screen height minus panel width plus mOffsetX plus 60,
     * e.g. 1600 - 400 + 20 + 60 = 1280. Dragged: screen height minus dragOffset, with mOffsetX
     * added only when that sum exceeds screen height minus twice mOffsetX; with screen 1600 and
     * offset 20, dragOffset 100 gives 1500 (1520 > 1560 is false), while dragOffset 30 gives 1590
     * (1590 > 1560). Otherwise the full screen height.
     */
    private int getPageHeight() {
        if (isFlying) {
            return ViewScale.mScreenHeight - flyInOffset + ViewScale.mOffsetX + 60;
        }
        if (isDragged) {
            int drawerEnd = ViewScale.mScreenHeight - dragOffset;
            int offsetY = ViewScale.mOffsetX;
            if (drawerEnd + offsetY > ViewScale.mScreenHeight - (offsetY * 2)) {
                return drawerEnd + offsetY;
            }
            return drawerEnd;
        }
        return ViewScale.mScreenHeight;
    }

    /**
     * With two pages per view, left-bound gives total/2 plus total%2, so 7 pages give 3 + 1 = 4
     * positions and 8 give 4; right-bound adds one for page 0 standing alone on the right, so 7
     * give 4 and 8 give 5. Any other pages-per-view value keeps the page total.
     */
    private int computePageCount() {
        int pagesPerView = settings.getPagesPerView();
        int totalPages = GlobalState.getTotalPageCount();
        if (pagesPerView == 2) {
            if (GlobalState.mIsLeftBound) {
                totalPages = (totalPages / pagesPerView) + (totalPages % pagesPerView);
            } else {
                totalPages = (totalPages / pagesPerView) + 1;
            }
        }
        return totalPages;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and re-create every item instead of keeping
     * existing views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * instantiateItem returns the page view itself as the key, so key and view are one object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Mutates and returns the view's existing params, so they must already be
     * FrameLayout.LayoutParams or the cast throws. Size comes from the cache; fit-width
     * single-page mode uses the cache's page height anchored to the top.
     */
    private FrameLayout.LayoutParams setupPageParams(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.height = settings.getViewHeight();
        params.width = settings.getViewWidth();
        if (isFitWidth) {
            if (settings.isSinglePage()) {
                params.height = settings.getPageHeight();
                params.gravity = Gravity.TOP;
            }
        }
        return params;
    }

    /**
     * If the slot already holds this position its view is returned as is; otherwise the slot is
     * overwritten with a freshly inflated single or spread layout, each side is filled from the
     * cache, and pageLoaded is reset so setPageBitmap will replace the image.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Horizontal padding uses mOffsetY and vertical padding mOffsetX; fit-width sets vertical
        // padding to zero.
        int paddingHorizontal = ViewScale.mOffsetY;
        int paddingVertical;
        if (this.isFitWidth) {
            paddingVertical = 0;
        } else {
            paddingVertical = ViewScale.mOffsetX;
        }

        // Layout mode 1 forces the single layout and always-on pinch touch, whatever isSinglePage
        // reports.
        int pdfScale = settings.getLayoutMode();
        View page;

        int holderIndex = position % PAGE_POOL_SIZE;
        // The reuse path skips container.addView.
        if (pageHolders[holderIndex].pageIndex == position) {
            return pageHolders[position % PAGE_POOL_SIZE].pageView;
        }

        if (pdfScale == 1 || settings.isSinglePage()) {
            page = inflater.inflate(AppResources.LayoutIds.PAGE_SINGLE, container, false);
        } else {
            page = inflater.inflate(AppResources.LayoutIds.PAGE_SPREAD, container, false);
        }


        // From here on, destroyItem for an earlier position that mapped to this slot finds a
        // different pageIndex and only removes its view from the container.
        pageHolders[holderIndex].pageView = page;
        pageHolders[holderIndex].pageIndex = position;

        // Two pages per view: position 3 gives pages 6 and 7. One page per view: position 3 gives
        // 3 and 4; the single layout ignores the second number, but lookups that test both slots
        // still match it.
        pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] = settings.getPagesPerView() * position;
        pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] = pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] + 1;

        // Scroll views start at the current getPageHeight; later flag changes resize them through
        // setDragged or resizePages.
        pageHolders[holderIndex].scrollView = page.findViewById(AppResources.IdRes.SCROLL_VIEW);
        ViewGroup.LayoutParams scrollParams = resizeScrollView(pageHolders[holderIndex].scrollView);
        pageHolders[holderIndex].scrollView.setLayoutParams(scrollParams);

        if (pdfScale == 1 || settings.isSinglePage()) {
            // The single layout loads its bitmap by position rather than by pageNumbers.
            Bitmap bitmap = settings.getPage(position);

            pageHolders[holderIndex].pinchLayout = page.findViewById(AppResources.IdRes.PINCH_LAYOUT);
            pageHolders[holderIndex].pinchLayout.setOnZoomListener(this);
            // Mode 1 always allows pinch; otherwise pinch needs the zoomable resource flag or
            // landscape orientation.
            if (pdfScale == 1) {
                pageHolders[holderIndex].pinchLayout.setTouchEnabled(true);
            } else {
                pageHolders[holderIndex].pinchLayout.setTouchEnabled(this.isZoomable || GlobalState.mOrientation == Configuration.ORIENTATION_LANDSCAPE);
            }

            // Image Layer
            pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.SINGLE_IMAGE);
            pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX]));
            pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX].setImageBitmap(bitmap);

            // In landscape the image's layer type is set to none here; onZoomIn and onZoomOut
            // switch it between hardware and none later.
            if (settings.isLandscape()) {
                pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX].setLayerType(View.LAYER_TYPE_NONE, null);
            }

            // Pen Layer
            pageHolders[holderIndex].penLayers[FIRST_PAGE_INDEX] = new PenView(context);

            pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.SINGLE_FRAME);
            // Only the single frame gets the landscape margins from createPaddedParams; spread
            // frames use plain setupPageParams.
            pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX].setLayoutParams(createPaddedParams(pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX]));
            pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX].addView(pageHolders[holderIndex].penLayers[FIRST_PAGE_INDEX]);
            pageHolders[holderIndex].penLayers[FIRST_PAGE_INDEX].save(FilePaths.pageImagePath(position));

            // Outside landscape the frame gets padding instead of margins, so margins and padding
            // are never both applied to it here.
            if (GlobalState.mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX].setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            }

            // Link Layer
            pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.SINGLE_LINK);
            pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX].setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            // Link and quiz layers take a 1-based page number while the note layer takes the
            // 0-based one; position 0 gives setPage(1) and setPage(0).
            pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX].setPage(position + 1);

            // Quiz Layer
            pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.SINGLE_QUIZ);
            pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX].setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX].setPage(position + 1);

            // Note Layer
            pageHolders[holderIndex].noteLayers[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.SINGLE_NOTE);
            pageHolders[holderIndex].noteLayers[FIRST_PAGE_INDEX].setPage(position);

            // Left false so the first setPageBitmap for this page replaces the image, and
            // destroyItem skips recycling until then.
            pageHolders[holderIndex].pageLoaded[FIRST_PAGE_INDEX] = false;

        } else {
            // Right-bound spreads shift both numbers down by one: position 0 becomes (-1, 0) and
            // position 2 becomes (3, 4) instead of (4, 5).
            if (!GlobalState.mIsLeftBound) {
                pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] -= 1;
                pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] -= 1;
            }

            pageHolders[holderIndex].pinchLayout = page.findViewById(AppResources.IdRes.PINCH_LAYOUT);
            pageHolders[holderIndex].pinchLayout.setOnZoomListener(this);
            // Spread pinch depends only on the zoomable resource flag.
            pageHolders[holderIndex].pinchLayout.setTouchEnabled(this.isZoomable);

            // First page.
            if (pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] >= 0 && pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] < GlobalState.mTotalPages) {
                // A side outside 0 to mTotalPages - 1 is skipped, so side -1 of right-bound
                // position 0 gets no bitmap, pen view or layers.
                Bitmap bitmap = settings.getPage(pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX]);

                // Image Layer
                pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.LEFT_IMAGE);
                pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX]));
                pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX].setImageBitmap(bitmap);

                // Pen Layer
                pageHolders[holderIndex].penLayers[FIRST_PAGE_INDEX] = new PenView(context);

                pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.LEFT_FRAME);
                pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX]));
                pageHolders[holderIndex].frameLayouts[FIRST_PAGE_INDEX].addView(pageHolders[holderIndex].penLayers[FIRST_PAGE_INDEX]);
                pageHolders[holderIndex].penLayers[FIRST_PAGE_INDEX].save(FilePaths.pageImagePath(pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX]));

                // Link Layer
                pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.LEFT_LINK);
                pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX]));
                pageHolders[holderIndex].linkLayers[FIRST_PAGE_INDEX].setPage(pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] + 1);

                // Quiz Layer
                pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.LEFT_QUIZ);
                pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX]));
                pageHolders[holderIndex].quizLayers[FIRST_PAGE_INDEX].setPage(pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] + 1);

                // Note Layer
                pageHolders[holderIndex].noteLayers[FIRST_PAGE_INDEX] = page.findViewById(AppResources.IdRes.LEFT_NOTE);
                pageHolders[holderIndex].noteLayers[FIRST_PAGE_INDEX].setPage(pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX]);

                pageHolders[holderIndex].pageLoaded[FIRST_PAGE_INDEX] = false;
            }

            // Second page.
            if (pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] >= 0 && pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] < GlobalState.mTotalPages) {
                // Same bounds check for the right side; the last left-bound spread of a 7-page
                // book is (6, 7) and fills only its left side.
                Bitmap bitmap = settings.getPage(pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX]);

                // Image Layer
                pageHolders[holderIndex].imageViews[SECOND_PAGE_INDEX] = page.findViewById(AppResources.IdRes.RIGHT_IMAGE);
                pageHolders[holderIndex].imageViews[SECOND_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].imageViews[SECOND_PAGE_INDEX]));
                pageHolders[holderIndex].imageViews[SECOND_PAGE_INDEX].setImageBitmap(bitmap);

                // Pen Layer
                pageHolders[holderIndex].penLayers[SECOND_PAGE_INDEX] = new PenView(context);

                pageHolders[holderIndex].frameLayouts[SECOND_PAGE_INDEX] = page.findViewById(AppResources.IdRes.RIGHT_FRAME);
                pageHolders[holderIndex].frameLayouts[SECOND_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].frameLayouts[SECOND_PAGE_INDEX]));
                pageHolders[holderIndex].frameLayouts[SECOND_PAGE_INDEX].addView(pageHolders[holderIndex].penLayers[SECOND_PAGE_INDEX]);
                pageHolders[holderIndex].penLayers[SECOND_PAGE_INDEX].save(FilePaths.pageImagePath(pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX]));

                // Link Layer
                pageHolders[holderIndex].linkLayers[SECOND_PAGE_INDEX] = page.findViewById(AppResources.IdRes.RIGHT_LINK);
                pageHolders[holderIndex].linkLayers[SECOND_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].linkLayers[SECOND_PAGE_INDEX]));
                pageHolders[holderIndex].linkLayers[SECOND_PAGE_INDEX].setPage(pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] + 1);

                // Quiz Layer
                pageHolders[holderIndex].quizLayers[SECOND_PAGE_INDEX] = page.findViewById(AppResources.IdRes.RIGHT_QUIZ);
                pageHolders[holderIndex].quizLayers[SECOND_PAGE_INDEX].setLayoutParams(setupPageParams(pageHolders[holderIndex].quizLayers[SECOND_PAGE_INDEX]));
                pageHolders[holderIndex].quizLayers[SECOND_PAGE_INDEX].setPage(pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] + 1);

                // Note Layer.
                pageHolders[holderIndex].noteLayers[SECOND_PAGE_INDEX] = page.findViewById(AppResources.IdRes.RIGHT_NOTE);
                pageHolders[holderIndex].noteLayers[SECOND_PAGE_INDEX].setPage(pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX]);

                pageHolders[holderIndex].pageLoaded[SECOND_PAGE_INDEX] = false;
            }
        }

        // Only newly built views reach addView; the early return above skips it.
        container.addView(pageHolders[holderIndex].pageView);
        return pageHolders[holderIndex].pageView;
    }

    /**
     * Mutates the scroll view's own params in place and returns them for setLayoutParams, which
     * requests the relayout.
     */
    private ViewGroup.LayoutParams resizeScrollView(LockableScrollView scrollView) {
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = getPageHeight();
        return params;
    }

    /**
     * Single mode compares only slot 0 with the drawer page. Spread mode tests each side on its
     * own: slot 0 must equal the page and slot 1 the page plus one. Left-bound page 4 takes both
     * sides of (4, 5); right-bound page 0 takes only the right side of (-1, 0) through
     * holdsRightBoundPageZero.
     */
    private ArrayList<QuizView> collectQuizLinks(int drawerPageNumber) {
        final boolean isSinglePage = settings.isSinglePage();
        final ArrayList<QuizView> quizViewList = new ArrayList<>();
        for (PageHolder pageHolder : pageHolders) {
            if (pageHolder != null) {
                if (isSinglePage) {
                    if (pageHolder.quizLayers != null && pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber) {
                        if (pageHolder.quizLayers[FIRST_PAGE_INDEX] != null) {
                            quizViewList.addAll(pageHolder.quizLayers[FIRST_PAGE_INDEX].getQuizLinks());
                        }
                    }
                } else {
                    if (pageHolder.quizLayers != null && pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber) {
                        if (pageHolder.quizLayers[FIRST_PAGE_INDEX] != null) {
                            quizViewList.addAll(pageHolder.quizLayers[FIRST_PAGE_INDEX].getQuizLinks());
                        }
                    }
                    // In spread mode the right side must hold the page after the drawer page, except
                    // for page 0 of a right-bound book, which sits alone on the right side.
                    if (pageHolder.quizLayers != null && (pageHolder.pageNumbers[SECOND_PAGE_INDEX] == drawerPageNumber + 1
                            || holdsRightBoundPageZero(pageHolder, drawerPageNumber))) {
                        if (pageHolder.quizLayers[SECOND_PAGE_INDEX] != null) {
                            quizViewList.addAll(pageHolder.quizLayers[SECOND_PAGE_INDEX].getQuizLinks());
                        }
                    }
                }
            }
        }
        return quizViewList;
    }

    /** True when the drawer page is page 0 of a right-bound book, which sits alone on the right side. */
    private static boolean holdsRightBoundPageZero(PageHolder pageHolder, int drawerPageNumber) {
        return drawerPageNumber == 0 && !GlobalState.mIsLeftBound && pageHolder.pageNumbers[SECOND_PAGE_INDEX] == 0;
    }

    /**
     * Both checks build the same list through collectQuizLinks, so they see the same sides; an
     * empty list is passed to LinkChecker as it is.
     */
    public boolean hasQuizLinks(int drawerPageNumber) {
        final ArrayList<QuizView> quizViewList = collectQuizLinks(drawerPageNumber);
        return LinkChecker.hasAny(quizViewList);
    }

    public boolean hasQuizLinksOnAllPages(int drawerPageNumber) {
        final ArrayList<QuizView> quizViewList = collectQuizLinks(drawerPageNumber);
        return LinkChecker.hasAll(quizViewList);
    }

    /**
     * Returns the first holder in slot order whose slot 0 is the current page, or null; a page
     * held only in slot 1, such as right-bound page 0, is not found here.
     */
    public View findCurrentPageView() {
        int drawerPageNumber = settings.getCurrentPage();
        if (pageHolders != null) {
            for (PageHolder pageHolder : pageHolders) {
                if (pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber) {
                    return pageHolder.pageView;
                }
            }
        }
        return null;
    }

    /**
     * Maps the current page to a slot by rounding page / pagesPerView up: right-bound page 5 gives
     * ceil(2.5) = 3, slot 0, holding (5, 6); left-bound page 4 gives 2, slot 2, holding (4, 5).
     * The page-number checks below keep a slot that shows other pages from being attached.
     */
    public void attachPage(BaseDrawerView drawer) {
        int drawerPageNumber = settings.getCurrentPage();
        int drawerPageIndex = (int) Math.ceil((float) drawerPageNumber / settings.getPagesPerView());
        int holderIndex = drawerPageIndex % PAGE_POOL_SIZE;

        // A built single slot (pinchLayout set) hands over only its frame and returns whether or
        // not the page matched; an unbuilt slot falls through to the spread check.
        if (settings.isSinglePage()) {
            if (pageHolders[holderIndex].pinchLayout != null) {
                if (pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber) {
                    pageHolders[holderIndex].scrollView.setDrawing(true);
                    drawer.addPage(pageHolders[drawerPageIndex % PAGE_POOL_SIZE].frameLayouts[FIRST_PAGE_INDEX]);
                }
                return;
            }
        }
        if (pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber || pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] == drawerPageNumber) {
            pageHolders[holderIndex].scrollView.setDrawing(true);
            ArrayList<ViewGroup> penLayers = new ArrayList<ViewGroup>();
            // Right-bound page 0 sits alone in slot 1, the book's last page attaches slot 0 only,
            // and any other page attaches both spread frames.
            if (drawerPageNumber == 0 && !GlobalState.mIsLeftBound) {
                penLayers.add(pageHolders[drawerPageIndex % PAGE_POOL_SIZE].frameLayouts[SECOND_PAGE_INDEX]);
            } else if (drawerPageNumber == GlobalState.mTotalPages - 1) {
                penLayers.add(pageHolders[drawerPageIndex % PAGE_POOL_SIZE].frameLayouts[FIRST_PAGE_INDEX]);
            } else {
                penLayers.add(pageHolders[drawerPageIndex % PAGE_POOL_SIZE].frameLayouts[FIRST_PAGE_INDEX]);
                penLayers.add(pageHolders[drawerPageIndex % PAGE_POOL_SIZE].frameLayouts[SECOND_PAGE_INDEX]);
            }
            drawer.attachGroups(penLayers);
        }
    }

    /**
     * Uses the same ceil mapping as attachPage, so once the current page has moved it may pick a
     * different slot, find no match and leave drawing on.
     */
    public void releasePage(BaseDrawerView drawer) {

        int drawerPageNumber = settings.getCurrentPage();
        int drawerPageIndex = (int) Math.ceil((float) drawerPageNumber / settings.getPagesPerView());

        PageHolder pageHolder = pageHolders[drawerPageIndex % PAGE_POOL_SIZE];
        if (pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber || pageHolder.pageNumbers[SECOND_PAGE_INDEX] == drawerPageNumber) {
            pageHolder.scrollView.setDrawing(false);
            drawer.clearAll();
        }
    }

    /**
     * reservedHeight minus page height minus current scroll plus mOffsetX; reserved 1400, height
     * 1200, scrollY 50 and offset 20 give 170.
     */
    private int computeScrollDelta(int scrollY, int reservedHeight) {
        return reservedHeight - getPageHeight() - scrollY + ViewScale.mOffsetX;
    }

    private static void smoothScrollBy(LockableScrollView scrollView, int delta) {
        scrollView.smoothScrollBy(0, delta);
    }

    /**
     * Picks the slot by index modulo three without checking page numbers. Only positive deltas
     * scroll, so the view only moves down, and the scroll is posted to the view's queue rather
     * than run at once.
     */
    public void scrollPageTo(int drawerPageIndex, int reservedHeight) {
        int holderIndex = drawerPageIndex % PAGE_POOL_SIZE;
        PageHolder pageHolder = pageHolders[holderIndex];
        LockableScrollView scrollView = pageHolder.scrollView;

        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int delta = computeScrollDelta(scrollY, reservedHeight);
            if (delta > 0) {
                scrollView.post(() -> smoothScrollBy(scrollView, delta));
            }
        }
    }

    /**
     * Matches the current page on either side, so with one page per view both that page's holder
     * and the one before it can match, since position 3 holds 3 and 4.
     */
    public void setScrollEnabledForPages(boolean enabled) {
        int drawerPageNumber = settings.getCurrentPage();
        for (PageHolder pageHolder : pageHolders) {
            if (pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber || pageHolder.pageNumbers[SECOND_PAGE_INDEX] == drawerPageNumber) {
                pageHolder.scrollView.setScrollEnabled(enabled);
            }
        }
    }

    /**
     * Same either-side match as setScrollEnabledForPages.
     */
    public void setChildDragging(boolean isDragging) {
        int drawerPageNumber = settings.getCurrentPage();
        for (PageHolder pageHolder : pageHolders) {
            if (pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber || pageHolder.pageNumbers[SECOND_PAGE_INDEX] == drawerPageNumber) {
                pageHolder.scrollView.setChildDragging(isDragging);
            }
        }
    }

    /**
     * Null or recycled bitmaps are dropped. A side takes the bitmap only while pageLoaded is
     * false, so a second delivery for the same page is ignored until instantiateItem resets the
     * flag. Right sides are checked only when pages per view is 2.
     */
    public void setPageBitmap(int drawerPageNumber, Bitmap bitmap) {
        if (pageHolders == null) return;
        if (bitmap == null || bitmap.isRecycled()) return;

        for (PageHolder pageHolder : pageHolders) {
            if ((pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber) && !pageHolder.pageLoaded[FIRST_PAGE_INDEX]) {
                pageHolder.imageViews[FIRST_PAGE_INDEX].setImageBitmap(bitmap);
                pageHolder.pageLoaded[FIRST_PAGE_INDEX] = true;
            }
        }
        if ((settings != null) && (settings.getPagesPerView() == 2)) {
            for (PageHolder pageHolder : pageHolders) {
                if ((pageHolder.pageNumbers[SECOND_PAGE_INDEX] == drawerPageNumber) && !pageHolder.pageLoaded[SECOND_PAGE_INDEX]) {
                    pageHolder.imageViews[SECOND_PAGE_INDEX].setImageBitmap(bitmap);
                    pageHolder.pageLoaded[SECOND_PAGE_INDEX] = true;
                }
            }
        }
    }

    /**
     * Resets the holder only if it still belongs to this position; a slot already rebuilt for
     * another position keeps its state and only the view is removed. Bitmaps are recycled only for
     * sides marked loaded, so a side still showing the cache's bitmap from instantiateItem is left
     * as is.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        int holderIndex = position % PAGE_POOL_SIZE;

        if (pageHolders[holderIndex].pageIndex == position) {
            pageHolders[holderIndex].pageIndex = -1;

            pageHolders[holderIndex].pageNumbers[FIRST_PAGE_INDEX] = -1;
            pageHolders[holderIndex].pageNumbers[SECOND_PAGE_INDEX] = -1;

            if (pageHolders[holderIndex].pageLoaded[FIRST_PAGE_INDEX]) {
                BitmapRecycler.recycle(pageHolders[holderIndex].imageViews[FIRST_PAGE_INDEX]);
            }

            if (pageHolders[holderIndex].pageLoaded[SECOND_PAGE_INDEX]) {
                BitmapRecycler.recycle(pageHolders[holderIndex].imageViews[SECOND_PAGE_INDEX]);
            }

            // Null checks cover sides that were never filled, such as out-of-range spread sides.
            for (PageLayer pageLayer : pageHolders[holderIndex].linkLayers) {
                if (pageLayer != null) {
                    pageLayer.clearPage();
                }
            }

            for (PageLayer pageLayer : pageHolders[holderIndex].quizLayers) {
                if (pageLayer != null) {
                    pageLayer.clearPage();
                }
            }

            for (PageLayer pageLayer : pageHolders[holderIndex].noteLayers) {
                if (pageLayer != null) {
                    pageLayer.clearPage();
                }
            }
        }

        container.removeView(view);
    }

    /**
     * The holder used for posting is chosen by current page number modulo three; if it has no
     * scroll view nothing is resized. Otherwise every page resizes 380 ms later when starting to
     * fly, or on the next queue pass when stopping.
     */
    public void setFlying(boolean isFlying) {
        int drawerPageNumber = settings.getCurrentPage();
        this.isFlying = isFlying;

        PageHolder pageHolder = pageHolders[drawerPageNumber % PAGE_POOL_SIZE];
        if (pageHolder != null && pageHolder.scrollView != null) {
            final long delay = this.isFlying ? 380L : 0L;
            pageHolder.scrollView.postDelayed(() -> resizePages(), delay);
        }
    }

    /**
     * The height is recomputed with the new flag and one params object, taken from the current
     * page's slot, is set on every built scroll view, so afterwards they all share that instance
     * and a change to one changes all.
     */
    public void setDragged(boolean isDragged) {
        int drawerPageNumber = settings.getCurrentPage();
        this.isDragged = isDragged;

        PageHolder targetHolder = pageHolders[drawerPageNumber % PAGE_POOL_SIZE];
        if (targetHolder != null && targetHolder.scrollView != null) {
            ViewGroup.LayoutParams params = targetHolder.scrollView.getLayoutParams();
            params.height = getPageHeight();

            for (PageHolder pageHolder : pageHolders) {
                if (pageHolder != null && pageHolder.scrollView != null) {
                    pageHolder.scrollView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Returns whatever the slot holds, which is -1 after destroyItem or another position's pages
     * once the slot is rebuilt.
     */
    public int getLeftPageIndex(int position) {
        PageHolder pageHolder = pageHolders[position % PAGE_POOL_SIZE];
        return pageHolder.pageNumbers[FIRST_PAGE_INDEX];
    }

    public int getRightPageIndex(int position) {
        PageHolder pageHolder = pageHolders[position % PAGE_POOL_SIZE];
        return pageHolder.pageNumbers[SECOND_PAGE_INDEX];
    }

    /**
     * restoreState reads the same three values back from smoothScroll, reversed and spreadSize in
     * this order, so both methods must change together.
     */
    public PageSpread saveSpread() {
        return new PageSpread(isFlying, isDragged, lastPosition);
    }

    public void restoreState(PageSpread spread) {
        isFlying = spread.smoothScroll;
        isDragged = spread.reversed;
        lastPosition = spread.spreadSize;
    }

    public boolean isDragged() {
        return this.isDragged;
    }

    /**
     * Always false while the zoomable flag is off, even in layout mode 1 where pinch is enabled.
     * Otherwise the last holder whose slot 0 is the current page, or which holds right-bound page
     * 0, decides; a scale above ZoomFrameLayout.MIN_SCALE counts as zoomed.
     */
    public boolean isZoomed() {
        boolean isZoomed = false;

        if (this.isZoomable) {
            final int drawerPageNumber = settings.getCurrentPage();
            if (pageHolders != null) {
                for (PageHolder pageHolder : pageHolders) {
                    if (pageHolder.pageNumbers[FIRST_PAGE_INDEX] == drawerPageNumber
                            || holdsRightBoundPageZero(pageHolder, drawerPageNumber)) {
                        isZoomed = pageHolder.pinchLayout.getCurrentScale() > ZoomFrameLayout.MIN_SCALE;
                    }
                }
            }
        }
        return isZoomed;
    }

    public boolean isFlying() {
        return this.isFlying;
    }

    /**
     * Only holders whose pageIndex is above 0 are touched; each filled image gets a hardware
     * layer, which onZoomOut resets to none.
     */
    @Override
    public void onZoomIn() {
        for (PageHolder pageHolder : pageHolders) {
            if (pageHolder.pageIndex > 0) {
                if (pageHolder.imageViews != null && pageHolder.imageViews.length > 0) {
                    for (ImageView layer : pageHolder.imageViews) {
                        if (layer != null) {
                            layer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onZoomOut() {
        for (PageHolder pageHolder : pageHolders) {
            if (pageHolder.pageIndex > 0) {
                if (pageHolder.imageViews != null && pageHolder.imageViews.length > 0) {
                    for (ImageView layer : pageHolder.imageViews) {
                        if (layer != null) {
                            layer.setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each built scroll view its own params resized to the current getPageHeight.
     */
    private void resizePages() {
        for (PageHolder pageHolder : pageHolders) {
            if (pageHolder != null && pageHolder.scrollView != null) {
                ViewGroup.LayoutParams params = pageHolder.scrollView.getLayoutParams();
                params.height = getPageHeight();
                pageHolder.scrollView.setLayoutParams(params);
            }
        }
    }

    public PageHolder[] getPageHolders() {
        return pageHolders;
    }


    /**
     * The float offset is truncated to int. Each call posts its own check 48 ms later, so rapid
     * calls queue several checks.
     */
    public void onPageScrolled(int position, float positionOffset) {
        pendingScroll.setPending(position, (int) positionOffset);
        pendingScroll.postAfterDelay(this::applyPendingScroll);
    }

    /**
     * Acts only in landscape single-page mode. The stored position picks the slot by modulo, and
     * the scroll is posted again to that slot's scroll view.
     */
    private void applyPendingScroll() {
        if (!settings.isLandscape() || !settings.isSinglePage()) {
            return;
        }

        if (pendingScroll.hasPending()) {
            int holderIndex = pendingScroll.pendingX % PAGE_POOL_SIZE;
            // Java's % keeps the sign, so a pendingX reset to -1 gives -1 here and is rejected.
            if (holderIndex >= 0) {
                PageHolder pageHolder = pageHolders[holderIndex];
                if (pageHolder != null) {
                    pendingScroll.setScrollView(pageHolder.scrollView);
                    pendingScroll.scheduleScroll();
                }
            }
        }
    }

    /**
     * Resizes nothing itself; it takes effect on the next getPageHeight call, such as from
     * setDragged or resizePages.
     */
    public void setDragOffset(int offsetY) {
        dragOffset = offsetY;
    }
}
