/*
 * Hosts the inform and function sub-menus, a slide handle that expands or collapses them, and an
 * audio player panel toggled by its own button. Two flags carry the state: expanded for the
 * sliding panels and menuOpen for the audio panel. Each show or hide method updates views, flips
 * its flag and posts a MenuEvents event on the Otto bus; in landscape, opening one kind of panel
 * closes the other. onFinishInflate looks up the child views, bus registration follows attach and
 * detach, and onLayoutInitialized sets the orientation and builds the MenuSlideAnimator the panel
 * methods need. Page changes from PageLoadHandler are clamped and passed to the sub-menus and the
 * bookmark CheckBoxController.
 */
package com.taldaro.viewer.view.menu;

import events.BaseLayer;
import events.DrawingEvents;
import events.Events;
import events.LayoutEvents;
import events.MenuEvents;
import events.PlayerEvents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.BusProvider;
import app.facade.ViewerConstants;
import display.DisplayUtil;

import com.squareup.otto.Subscribe;
import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.util.PageLoadHandler;
import com.taldaro.viewer.view.audio.AudioControlView;

public class MainMenu extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private InformMenu informMenu;
    private FunctionMenu functionMenu;

    private FrameLayout dragHandle;
    private ImageView slideHandle;
    private FrameLayout toggleButton;
    private AudioControlView audioView;
    private ImageView closeButton;

    // Only present in layouts that define "menu_audio_handle".
    private View audioHandle;

    /**
     * Null until onLayoutInitialized runs; the panel methods return early or skip their animation
     * while it is null.
     */
    private MenuSlideAnimator slideAnimator;
    private CheckBoxController markController;

    /**
     * Set by onMinimize. The next touch-down on the slide handle clears it and reopens the panels
     * instead of toggling them.
     */
    private boolean minimized = false;

    private RelativeLayout functionLayout;

    /**
     * expanded tracks the sliding panels and menuOpen the audio panel; the two are separate, so
     * both can be true in portrait.
     */
    private boolean expanded = false;
    private boolean menuOpen = false;

    /**
     * Portrait until setOrientation runs from onLayoutInitialized.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        // onPageSet calls setCurrentPage, which uses views found in onFinishInflate, so a page
        // must not be set before inflation finishes.
        PageLoadHandler.getInstance(context)
                .addListener(new PageLoadHandler.LoadListener() {
                    @Override
                    public void onLoadStart(int page) {
                        // Ignored.
                    }

                    @Override
                    public void onPause() {
                        // Ignored.
                    }

                    @Override
                    public void onPageSet(int page) {
                        setCurrentPage(page);
                    }
                });
    }

    /**
     * Places the function menu so its bottom edge sits at the animator's length, the view height
     * taken at init. Example: length 1200 and menu height 200 give y = 1000. If not expanded, it
     * resets the inform menu to y = 0, plays the handle open animation and marks expanded without
     * running the slide animator. It also shows the inform content again, which animateClose left
     * invisible.
     */
    private void showPortraitControls() {
        if (!isPortrait() || slideAnimator == null) {
            return;
        }

        functionMenu.setY(slideAnimator.getLength() - functionMenu.getHeight());

        if (!expanded) {
            informMenu.setY(0);
            final Animation anim = AnimationUtils.loadAnimation(getContext(),
                    ViewerResources.AnimResources.handle_open);
            slideHandle.startAnimation(anim);
            expanded = true;
        }

        if (informMenu != null && informMenu.findViewById(ViewerResources.IdResources.inform_menu_content) != null) {
            informMenu.findViewById(ViewerResources.IdResources.inform_menu_content).setVisibility(View.VISIBLE);
        }

    }

    private void scheduleShowPortraitControls() {
        // Deferred with post to the view's message queue, so it runs after showMenu has finished
        // its own view changes.
        post(this::showPortraitControls);
    }

    /**
     * Returns before changing anything while the handle or animator is missing. Besides sliding
     * the panels closed, it clears any open sub-menu and posts MenuCollapsedEvent.
     */
    public void hidePanels() {

        if (slideHandle == null || slideAnimator == null) {
            return;
        }

        final Animation anim = AnimationUtils.loadAnimation(getContext(),
                ViewerResources.AnimResources.handle_close);
        slideHandle.startAnimation(anim);
        slideAnimator.animateClose();
        expanded = false;

        if (hasOpenSubMenu()) {
            resetSubMenus();
        }

        BusProvider.post(new MenuEvents.MenuCollapsedEvent());
    }

    /**
     * Landscape hides the audio panel. Portrait leaves audioView's visibility alone, keeps the
     * toggle button selected and collapses the sliding panels through hidePanels. Unlike hideMenu,
     * no MenuHiddenEvent is posted.
     */
    public void closeMenu() {
        if (menuOpen == false) {
            return;
        }

        menuOpen = false;
        audioView.unlock();

        if (isLandscape()) {
            audioView.setVisibility(View.GONE);
            toggleButton.setSelected(false);
            if (audioHandle != null) {
                audioHandle.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        ViewerResources.AnimResources.handle_close));
            }
        } else {
            dragHandle.setSelected(false);
            toggleButton.setSelected(true);
            if (audioHandle != null) {
                audioHandle.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        ViewerResources.AnimResources.handle_close));
            }
            hidePanels();
        }
    }

    public void resetSubMenus() {
        // The sub-menus are null before inflation, hence the checks.
        if (this.informMenu != null) {
            this.informMenu.hideJumpView();
        }
        if (this.functionMenu != null) {
            this.functionMenu.clearSelection();
        }
    }

    /**
     * In portrait it restores the drag handle selection and the function layout that showMenu hid.
     */
    public void hideMenu() {
        if (menuOpen == false) {
            return;
        }

        menuOpen = false;
        toggleButton.setSelected(false);

        if (audioHandle != null) {
            audioHandle.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    ViewerResources.AnimResources.handle_close));
        }
        audioView.setVisibility(View.GONE);
        audioView.unlock();

        if (isPortrait()) {
            this.dragHandle.setSelected(true);
            this.functionLayout.setVisibility(View.VISIBLE);
        }

        BusProvider.post(new MenuEvents.MenuHiddenEvent());
    }

    /**
     * In portrait the function layout is hidden and the inform controls are placed later through
     * scheduleShowPortraitControls. In landscape, expanded panels are collapsed, so the audio
     * panel and the sliding panels are not open together there.
     */
    public void showMenu() {
        if (menuOpen) {
            return;
        }

        menuOpen = true;
        toggleButton.setSelected(true);
        if (audioHandle != null) {
            audioHandle.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    ViewerResources.AnimResources.handle_open));
        }
        audioView.show();
        audioView.lock();

        if (isPortrait()) {
            this.dragHandle.setSelected(false);
            this.functionLayout.setVisibility(View.GONE);
        }

        functionMenu.clearSelection();

        if (isPortrait()) {
            scheduleShowPortraitControls();
        }

        if (isLandscape()) {
            if (expanded) {
                hidePanels();
            }
        }

        BusProvider.post(new MenuEvents.MenuShownEvent());
    }

    public boolean hasOpenSubMenu() {
        if (this.informMenu != null && this.informMenu.isJumpViewShown()) {
            return true;
        }
        if (this.functionMenu != null && this.functionMenu.isAnyPanelOpen()) {
            return true;
        }
        return false;
    }

    protected int getOrientation() {
        return orientation;
    }

    /**
     * The animator takes the view's width and height at the moment this runs; later size changes
     * reach it only if this is called again.
     */
    protected void initForOrientation(int orientation) {
        this.informMenu.findJumpView();
        this.functionMenu.initViews(orientation);
        slideAnimator = new MenuSlideAnimator(getContext(), informMenu, functionMenu,
                getWidth(), getHeight());
    }

    protected boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isExpanded() {
        return expanded;
    }

    protected boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Reverses the view changes of hidePanels: selects the drag handle, shows the function layout,
     * deselects the toggle button, hides the audio view, then slides in. In landscape it also
     * calls hideMenu, so MenuHiddenEvent is posted before MenuExpandedEvent.
     */
    protected void showPanels() {
        if (slideHandle == null || slideAnimator == null) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(),
                ViewerResources.AnimResources.handle_open);
        slideHandle.startAnimation(anim);

        this.dragHandle.setSelected(true);
        this.functionLayout.setVisibility(View.VISIBLE);
        this.toggleButton.setSelected(false);
        audioView.setVisibility(View.GONE);

        slideAnimator.animateOpen();
        expanded = true;

        if (isLandscape()) {

            if (menuOpen) {
                hideMenu();
            }
        }

        BusProvider.post(new MenuEvents.MenuExpandedEvent());
    }

    /**
     * The toggle button stays gone until an audio bind or audio link event makes it visible again.
     */
    public void hideMenuAndButton() {
        hideMenu();
        toggleButton.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration follows attach and detach, so bus events reach the menu only while it is
        // attached.
        BusProvider.register(this);
    }

    @Subscribe
    public void onAudioLinkBind(Events.AudioBindEvent event) {
        // The event's playing flag decides whether the audio panel opens or closes.
        toggleButton.setVisibility(View.VISIBLE);
        if (event.playing) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    @Subscribe
    public void onAudioLinkClicked(Events.AudioLinkEvent event) {
        toggleButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        // Clicks are ignored while the audio panel is closed. The close button posts three stop
        // events in order, then hides the panel and its toggle button.
        if (!menuOpen) {
            return;
        }

        final int id = view.getId();
        if (id == IdResources.menu_audio_close) {
            BusProvider.post(new Events.AudioViewCloseEvent());
            BusProvider.post(new BaseLayer.AudioClosedEvent());
            BusProvider.post(new PlayerEvents.PlayerStopEvent());
            hideMenuAndButton();
        }
    }

    @Subscribe
    public void onClosePenTool(DrawingEvents.ClosePenToolEvent event) {
        hidePanels();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        BusProvider.unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        audioView = findViewById(IdResources.menu_audio_player);
        informMenu = findViewById(IdResources.menu_inform);
        functionMenu = findViewById(IdResources.menu_function);

        // The controller searches this view for the bookmark boxes, so it is created after the
        // children exist.
        markController = new CheckBoxController(getContext(), this);

        final String identifier = "menu_audio_handle";
        // getIdentifier returns 0 when the layout defines no id with this name; audioHandle then
        // stays null, and each use checks for that.
        int identifierId = getResources().getIdentifier(identifier, "id", getContext().getPackageName());

        if(identifierId!=0) {
            audioHandle = findViewById(IdResources.menu_audio_handle);
        }

        closeButton = findViewById(IdResources.menu_audio_close);
        closeButton.setOnClickListener(this);

        toggleButton = findViewById(IdResources.menu_audio_toggle);
        toggleButton.setOnTouchListener(this);
        toggleButton.setSelected(false);

        functionLayout = findViewById(ViewerResources.IdResources.function_menu_layout);

        slideHandle = findViewById(ViewerResources.IdResources.menu_slide_handle_icon);
        dragHandle = findViewById(ViewerResources.IdResources.menu_slide_handle);
        dragHandle.setOnTouchListener(this);
        dragHandle.setSelected(true);
    }

    @Subscribe
    public void onLayoutInitialized(LayoutEvents.LayoutInitializedEvent event) {
        int orientation = DisplayUtil.getOrientation(getContext());
        setOrientation(orientation);
        initForOrientation(orientation);
    }

    @Subscribe
    public void onMinimize(DrawingEvents.ToolbarHidden event) {
        // Collapses like hidePanels, but without resetting sub-menus or posting an event. The
        // minimized flag is set even when there was nothing to animate.
        if (slideHandle != null && slideAnimator != null) {
            final Animation anim = AnimationUtils.loadAnimation(getContext(),
                    ViewerResources.AnimResources.handle_close);
            slideHandle.startAnimation(anim);
            slideAnimator.animateClose();
            expanded = false;
        }

        minimized = true;
    }

    @Subscribe
    public void onPagePerViewChanged(LayoutEvents.PagePerViewChangedEvent event) {
        markController.updateCheckBoxVisibility(event.pagesPerView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int id = view.getId();
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            if (id == IdResources.menu_slide_handle) {
                if (minimized) {
                    minimized = false;
                    showPanels();
                    BusProvider.post(new DrawingEvents.MinimizeClicked());
                } else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT
                        && menuOpen) {
                    hideMenu();
                } else {
                    togglePanels();
                }
            } else if (id == IdResources.menu_audio_toggle) {
                toggleMenu();
            }
        }

        return true;
    }

    public void toggleMenu() {
        if (menuOpen) {
            closeMenu();
        } else {
            showMenu();
        }
    }

    public void togglePanels() {
        if (isExpanded()) {
            hidePanels();
        } else {
            showPanels();
        }
    }

    public void setCurrentPage(int page) {
        // Clamps to 0 through getCurrentPage() inclusive. Example: with 10, page 12 becomes 10 and
        // -3 becomes 0. The upper bound is inclusive here, while CheckBoxController.isValidPage
        // excludes it.
        final int TEMP = Math.max(0, Math.min(ViewerConstants.ViewerSettings.getCurrentPage(), page));
        informMenu.setPageNumber(TEMP);
        functionMenu.setCurrentPage(TEMP);
        markController.refreshChecks(TEMP);

    }

    /**
     * Children that do not exist yet are skipped, so this can run before inflation completes.
     */
    protected void setOrientation(int orientation) {
        this.orientation = orientation;
        if (informMenu != null) {
            informMenu.setMenuOrientation(orientation);
        }
        if (this.functionMenu != null) {
            this.functionMenu.setMenuOrientation(this.orientation);
        }
        if (markController != null) {
            markController.applyOrientation(this.orientation);
        }
    }

}
