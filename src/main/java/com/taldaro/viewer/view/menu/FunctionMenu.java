/*
 * Drives the reader's radio-button toolbar: each checked change opens or closes a matching side
 * panel found in the host activity, or runs a gated action such as the tool and answer buttons.
 * initViews must run after inflation to bind the panels and the AnswerButtonHandler; until then
 * the toggle helpers return early on null. The menu listens on the shared bus only while attached,
 * and reacts to drawing, note, keyboard and layout events by opening or closing the same panels.
 * Page changes arrive through setCurrentPage, which also decides whether read-to-me resumes after
 * a delay.
 */
package com.taldaro.viewer.view.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import app.core.BusProvider;
import app.core.NumericValues.IndexHolder;
import app.core.ViewHolders.ViewWrapper;

import app.facade.ReaderSettings;

import events.Events;
import events.FlyinSheetEvents.AnswerChangedEvent;
import events.FlyinSheetEvents.FlyinCloseSheetEvent;
import events.FlyinSheetEvents.RestoreAnswersEvent;
import events.KeyboardEvents.KeyboardClosed;
import events.LayoutEvents.LayoutInitializedEvent;
import events.LayoutEvents.PagePerViewChangedEvent;
import events.ViewEvents.DrawFinishEvent;
import events.ViewEvents.DrawingShownEvent;
import events.DrawingEvents.ToolbarHidden;
import events.ViewEvents.NoteClosedEvent;
import events.DrawingEvents.MinimizeClicked;

import com.taldaro.viewer.ViewerResources.AttrResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.Strings;
import com.taldaro.viewer.main.curl.CurlPageView;
import com.taldaro.viewer.main.slider.SliderPagerAdapter;
import com.taldaro.viewer.view.AnswerPageSelectView;
import com.taldaro.viewer.view.NotePageSelectView;
import com.taldaro.viewer.view.NoteView;
import com.taldaro.viewer.view.drawing.DrawingMinimizeView;
import com.taldaro.viewer.view.drawing.DrawingView;
import com.taldaro.viewer.view.readtome.ReadToMeView;
import com.taldaro.viewer.view.search.SearchView;
import com.taldaro.viewer.view.toc.TocView;

import display.DisplayUtil;

public class FunctionMenu extends LinearLayout implements View.OnClickListener, RadioButton.OnCheckedChangeListener {
	private RadioGroup radioGroup;
    private RadioButton tocButton;
    private RadioButton searchButton;
    private RadioButton drawingButton;
	private RadioButton noteButton;
	private RadioButton answerPageButton;
	private RadioButton toolButton;
    private RadioButton readToMeButton;

    private TocView tocView;
    private SearchView searchView;
    private ReadToMeView readToMeView;
    private NoteView noteView;
    private NotePageSelectView notePageSelectView;
	private DrawingView drawingView;
	private AnswerPageSelectView answerPageSelectView;
	private AnswerButtonHandler toolbarMenu;
	private DrawingMinimizeView drawingMinimizeView;
	private SliderPagerAdapter sliderAdapter;
	private CurlPageView curlWrapper;

	/**
	 * Set by onClick after a tap checks a button and cleared by every onCheckedChanged, so a
	 * second tap on an already checked button can be told apart from the first.
	 */
	private boolean radioClicked = false;

	private int currentPage;
	/**
	 * Divides the display width to size the note page selector, e.g. 1080 px / 7 gives 154 px.
	 */
	private final int toolbarSlots = 7;
    /**
     * Passed to every panel that opens from here; it changes only through setMenuOrientation.
     */
    private int menuOrientation = LinearLayout.VERTICAL;

	public FunctionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Turns off state saving for this view, so checked buttons are not restored from a saved
        // state.
        setSaveEnabled(false);
	}

    /**
     * Each toggle helper follows one pattern: a pending (open) panel is closed through
     * onVisibilityChanged(true); otherwise setOrientation with the current menu orientation opens
     * it.
     */
    private void toggleReadToMe() {
		if(readToMeView == null)
			return;

        if(readToMeView.isPending()) {
            readToMeView.onVisibilityChanged(true);
        } else {
            readToMeView.setOrientation(menuOrientation);
        }
    }

    private void toggleSearch() {
		if(searchView == null)
			return;

        if(searchView.isPending()) {
            searchView.onVisibilityChanged(true);
        } else {
            searchView.setOrientation(menuOrientation);
        }
    }

    private void toggleToc() {
		if(tocView == null)
			return;

        if(tocView.isPending()) {
            tocView.onVisibilityChanged(true);
        } else {
            tocView.setOrientation(menuOrientation);
        }
    }

    private void scheduleReadToMe(final int page) {
        // Waits 960 ms, then resumeReadToMe checks that the page is still current, so fast page
        // turns do not start reading on a page already left.
        new Handler().postDelayed(() -> resumeReadToMe(page), 960);
    }

	private void hideDrawingMinimize() {
		if(drawingMinimizeView != null && drawingMinimizeView.isPending()) {
			drawingMinimizeView.onVisibilityChanged(true);
		}
	}

	private void hideDrawing() {
		if(drawingView != null) {
			drawingView.onVisibilityChanged(true);
		}
	}

    private void hideOverlays() {
        hideDrawing();
		hideDrawingMinimize();
    }

    private void hideNote() {
        if(noteView != null) {
            noteView.onVisibilityChanged(true);
        }
    }

	/**
	 * Hides the note page selector (type 2) and then the drawing and minimized-drawing overlays.
	 */
	private void resetToolbar() {
		showNotePageSelect(2);
		hideOverlays();
	}

	/**
	 * A slider adapter, when set, takes precedence over the curl view. With neither set, the tool
	 * is allowed.
	 */
	private boolean isToolAllowed(int page) {
		if(sliderAdapter != null) {
			return sliderAdapter.hasQuizLinks(page);
		}

		if(curlWrapper != null) {
			return curlWrapper.hasQuizLinks();
		}

		return true;
	}

	private boolean isAnswerAllowed(int page) {
		if(sliderAdapter != null) {
			return sliderAdapter.hasQuizLinksOnAllPages(page);
		}

		if(curlWrapper != null) {
			return curlWrapper.isQuizLinksValid();
		}

		return true;
	}

	private boolean isDrawingMinimized() {
		return drawingMinimizeView != null &&
				drawingMinimizeView.isPending();
	}

	private void resumeReadToMe(final int page) {
		boolean readToMeEnabled =
				readToMeView != null && readToMeView.isReadToMeEnabled();
		// Reading starts only if the setting still equals the page captured when the delay was
		// scheduled.
		if(readToMeEnabled && ReaderSettings.getBookmarkCount(getContext()) == page) {
			readToMeView.startReadingFrom(page);
		}
	}

    private void showMenu() {
        postInvalidate();
        setVisibility(VISIBLE);
        requestFocus();
    }

	private void restoreDrawing() {
		if(drawingView != null) {
			drawingView.setOrientation(menuOrientation);
		}
	}

	private void applySliderState(boolean checked) {
		if(toolbarMenu != null) {
			toolbarMenu.postAnswerEvent(checked, toolbarMenu.getCurrentAnswer());
		}
	}

	private void toggleAnswerPage(boolean checked) {
		if(answerPageSelectView == null)
			return;

		// Opens only when closed and checked. Any other combination closes it.
		if(!answerPageSelectView.isPending() && checked) {
			answerPageSelectView.setOrientation(menuOrientation);
		} else {
			answerPageSelectView.onVisibilityChanged(true);
		}
	}

	private void toggleSlider(boolean checked) {
		if(toolbarMenu != null) {
			toolbarMenu.toggleAnswer(checked);
		}
	}

    private void toggleDrawing() {
		if(drawingView == null)
			return;

        if(drawingView.isPending()) {
            drawingView.onVisibilityChanged(true);
        } else {
            drawingView.setOrientation(menuOrientation);
			// Posts the drawing view wrapped on the bus only when it is being opened, not when it
			// is closed.
			BusProvider.post(new ViewWrapper(drawingView));
        }
    }

	private void toggleDrawingMinimize() {
		if(drawingMinimizeView != null) {
			if(drawingMinimizeView.isPending()) {
				drawingMinimizeView.onVisibilityChanged(true);
			} else {
				drawingMinimizeView.setOrientation(menuOrientation);
			}
		}
	}

	private void showNoteSection() {
		toggleNoteView();
		showNotePageSelect(2);
	}

	// type 2 hides the page selector, types 0 and 1 show it
	private void showNotePageSelect(int type) {
		if(notePageSelectView == null) return;

		// A pending selector is closed before a type 0 or 1 reopens it at the new width and type.
		if(notePageSelectView.isPending() || type == 2) {
			notePageSelectView.onVisibilityChanged(false);
		}
		if(type == 0 || type == 1) {
			notePageSelectView.setOrientationAt(menuOrientation, DisplayUtil.getDisplayWidth(getContext()) / toolbarSlots, type);
		}
	}

	private void toggleNoteView() {
		if(noteView == null)
			return;

		if(noteView.isPending()) {
            noteView.onVisibilityChanged(true);
        } else {
            noteView.setOrientation(menuOrientation);
        }
	}

	/**
	 * Clearing the group fires onCheckedChanged(false) for the checked button before the toolbar
	 * reset runs.
	 */
	public void clearSelection() {
		radioGroup.clearCheck();
		resetToolbar();
	}

	/**
	 * The result is the inverse of ok: true as soon as any one panel is pending or the answer
	 * frame is selected. The order of checks matters only for speed, since the first pending panel
	 * ends the chain.
	 */
	public boolean isAnyPanelOpen() {

		boolean ok = true;
		if(tocView != null && tocView.isPending()) {
			ok = false;
		} else if(searchView != null && searchView.isPending()) {
			ok = false;
		} else if(noteView != null && noteView.isPending()) {
			ok = false;
		} else if(drawingView != null && drawingView.isPending()) {
			ok = false;
		} else if(readToMeView != null && readToMeView.isPending()) {
            ok = false;
        } else if(toolbarMenu != null && toolbarMenu.isFrameSelected()) {
			ok = false;
		} else if(answerPageSelectView != null && answerPageSelectView.isPending()) {
			ok = false;
		} else if(notePageSelectView != null && notePageSelectView.isPending()) {
			ok = false;
		} else if(drawingMinimizeView != null && drawingMinimizeView.isPending()) {
			ok = false;
		}

		return !ok;
	}

	public void initViews(int orientation) {
        // Requires the context to be an Activity, because the panels live in the activity layout,
        // not inside this menu.
        Activity activity = (Activity) getContext();

		// AnswerButtonHandler shows index 0 in the idle state and index 1 once answers are checked.
		TypedArray styledAttrs = getContext().obtainStyledAttributes(new int[] {
				AttrResources.ANSWER_DRAWABLE_OFF,
				AttrResources.ANSWER_DRAWABLE_ON});
		// The handler owns both the tool button and the answer-page button frame; it is released
		// in onDetachedFromWindow.
		toolbarMenu = new AnswerButtonHandler(getContext(), styledAttrs);
		toolbarMenu.setAnswerButton(findViewById(IdResources.TOOL_BUTTON));
		toolbarMenu.setAnswerFrame(findViewById(IdResources.ANSWER_PAGE_BUTTON));

        tocView = (TocView) activity.findViewById(IdResources.TOC_VIEW);
        // Each panel is bound to its toolbar button and the starting orientation. The note page
        // selector and the minimized drawing view are only looked up.
        tocView.initView(findViewById(IdResources.TOC_BUTTON), orientation);

        searchView = (SearchView) activity.findViewById(IdResources.SEARCH_VIEW);
        searchView.initView(findViewById(IdResources.SEARCH_BUTTON), orientation);

        readToMeView = (ReadToMeView) activity.findViewById(IdResources.READ_TO_ME_VIEW);
        readToMeView.initView(findViewById(IdResources.READ_TO_ME_BUTTON), orientation);

		noteView = (NoteView) activity.findViewById(IdResources.NOTE_VIEW);
        noteView.initialize(findViewById(IdResources.NOTE_BUTTON), orientation);

		notePageSelectView = (NotePageSelectView) activity.findViewById(IdResources.NOTE_PAGE_SELECT_VIEW);

        drawingView = (DrawingView) activity.findViewById(IdResources.DRAWING_VIEW);
		drawingView.onViewAdded(findViewById(IdResources.DRAWING_BUTTON), orientation);

		drawingMinimizeView =
				(DrawingMinimizeView) activity.findViewById(IdResources.DRAWING_MINIMIZE_VIEW);

		answerPageSelectView = (AnswerPageSelectView) activity.findViewById(IdResources.ANSWER_PAGE_SELECT_VIEW);
		answerPageSelectView.setup(findViewById(IdResources.ANSWER_PAGE_BUTTON), orientation);
	}

	@Subscribe
	public void onAnswerSheetClosed(FlyinCloseSheetEvent event) {
		if(answerPageButton != null) {
			// Detaches the listener while unchecking, so the answer-page logic in onCheckedChanged
			// is not rerun for a sheet that is already closed, then reattaches it.
			answerPageButton.setOnCheckedChangeListener(null);
			answerPageButton.setSelected(false);
			answerPageButton.setChecked(false);
			answerPageButton.setOnCheckedChangeListener(this);
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregistration in onDetachedFromWindow, so bus events
        // reach the menu only while it is attached.
        BusProvider.register(this);
    }

    @Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		final int buttonId = button.getId();
        // The selected state mirrors the checked state so the button's drawable follows it.
        button.setSelected(checked);
        if (buttonId == IdResources.TOC_BUTTON) {
            toggleToc();
        } else if (buttonId == IdResources.SEARCH_BUTTON) {
            toggleSearch();
        } else if (buttonId == IdResources.READ_TO_ME_BUTTON) {
            toggleReadToMe();
        } else if (buttonId == IdResources.NOTE_BUTTON) {
            showNoteSection();
        } else if (buttonId == IdResources.DRAWING_BUTTON) {
            toggleDrawing();
            if (checked)
                BusProvider.post(new DrawingShownEvent());
        } else if (buttonId == IdResources.TOOL_BUTTON) {
            // The tool button acts as a momentary button: a checked change runs the action or
            // shows the not-allowed toast, then unchecks itself. That uncheck re-enters this
            // method with checked false, which does nothing more for this button.
            if (checked && isToolAllowed(currentPage)) {
                toggleSlider(checked);
            } else if (checked) {
                Toast.makeText(getContext(), getContext().getString(Strings.TOOL_NOT_ALLOWED), Toast.LENGTH_LONG).show();
            }
            if(checked)
                button.setChecked(false);
        } else if (buttonId == IdResources.ANSWER_PAGE_BUTTON) {
            if (isAnswerAllowed(currentPage)) {
                // In two-page mode the answer toggle goes to the handler as an answer event;
                // otherwise the answer-page panel opens or closes.
                if(ReaderSettings.isTwoPageMode(getContext())) {
                    applySliderState(checked);
                } else {
                    toggleAnswerPage(checked);
                }
            } else {
                // When answers are not allowed, only a check shows the toast and reverts the
                // button. The revert re-enters here with checked false and has no further effect.
                if(checked) {
                    Toast.makeText(getContext(), getContext().getString(Strings.ANSWER_NOT_ALLOWED), Toast.LENGTH_LONG).show();
                    button.setSelected(false);
                    button.setChecked(false);
                }
            }
        }
        // Reset after every checked change, so the onClick that follows a new check sees false and
        // arms the second-tap clear.
        radioClicked = false;
	}

	@Override
	public void onClick(View v) {
		int checkedId = radioGroup.getCheckedRadioButtonId();
		// A RadioButton tap on an already checked button fires no checked change, so this path
		// catches the second tap and clears the whole group.
		if(checkedId == v.getId() && radioClicked) {
			radioGroup.clearCheck();
		} else {
			radioClicked = true;
		}
	}

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(toolbarMenu != null) {
            toolbarMenu.release();
        }
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onDrawFinish(DrawFinishEvent event) {
        hideOverlays();
    }

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		radioGroup = (RadioGroup) findViewById(IdResources.TOOLBAR_RADIO_GROUP);
        tocButton = (RadioButton) findViewById(IdResources.TOC_BUTTON);
		tocButton.setOnCheckedChangeListener(this);
        tocButton.setOnClickListener(this);
        searchButton = (RadioButton) findViewById(IdResources.SEARCH_BUTTON);
		searchButton.setOnCheckedChangeListener(this);
        searchButton.setOnClickListener(this);
        readToMeButton = (RadioButton) findViewById(IdResources.READ_TO_ME_BUTTON);
        readToMeButton.setOnCheckedChangeListener(this);
        readToMeButton.setOnClickListener(this);
        drawingButton = (RadioButton) findViewById(IdResources.DRAWING_BUTTON);
		drawingButton.setOnCheckedChangeListener(this);
        drawingButton.setOnClickListener(this);
        noteButton = (RadioButton) findViewById(IdResources.NOTE_BUTTON);
        noteButton.setOnCheckedChangeListener(this);
        noteButton.setOnClickListener(this);
        answerPageButton = (RadioButton) findViewById(IdResources.ANSWER_PAGE_BUTTON);
		answerPageButton.setOnCheckedChangeListener(this);
        answerPageButton.setOnClickListener(this);
		toolButton = (RadioButton) findViewById(IdResources.TOOL_BUTTON);
		// The tool button is tagged 1; the other buttons get no tag here.
		toolButton.setTag(1);
		toolButton.setOnCheckedChangeListener(this);
        toolButton.setOnClickListener(this);
	}

	@Subscribe
	public void onKeyboardClose(KeyboardClosed event) {
		// Only in night mode with vertical scrolling, the menu is hidden and shown again 180 ms
		// later through showMenu, which invalidates, shows and focuses it.
		if(ReaderSettings.isNightMode() && ReaderSettings.isVerticalScroll(getContext())) {
			setVisibility(GONE);
			postDelayed(this::showMenu, 180);
		}
	}

	@Subscribe
	public void onLayoutInitialized(LayoutInitializedEvent event) {
		hideOverlays();
	}

    @Subscribe
    public void onMinimize(ToolbarHidden event) {
        toggleDrawingMinimize();
    }

	/**
	 * A pen link on the page opens pen mode, as the pen button does.
	 */
	@Subscribe
	public void onPenLink(Events.PenEvent event) {
		// Checking the drawing button runs the same path as a tap, opening the drawing panel and
		// posting DrawingShownEvent. A button that is already checked is left alone.
		if(drawingButton != null && !drawingButton.isChecked()) {
			drawingButton.setChecked(true);
		}
	}

    @Subscribe
	public void onPagePerViewChanged(PagePerViewChangedEvent event) {
		// Leaving single-page view closes an open drawing panel; entering single-page view closes
		// an open answer-page selector.
		if(event.pagesPerView != 1 && drawingView != null && drawingView.isPending())
			drawingView.onVisibilityChanged(true);

		if(event.pagesPerView == 1 && answerPageSelectView != null &&
				answerPageSelectView.isPending())
			answerPageSelectView.onVisibilityChanged(true);
	}

    @Subscribe
	public void onRestore(MinimizeClicked event) {
		// Restores only when the minimized view is open: it is closed first, then the full drawing
		// panel reopens.
		if(isDrawingMinimized()) {
			toggleDrawingMinimize();
			restoreDrawing();
		}
	}

	@Subscribe
	public void onSelectNoteType(IndexHolder holder) {
		if(noteButton != null) {
			showNotePageSelect(holder.position);
			// Position 2 also unchecks the note button, hides the note panel and tells other
			// listeners the note was closed.
			if(holder.position == 2) {
				noteButton.setChecked(false);
				hideNote();
				BusProvider.post(new NoteClosedEvent());
			}
		}
	}

	@Subscribe
	public void onSetCheckable(AnswerChangedEvent event) {
		// Uses toolbarMenu without a null check, so it relies on initViews having run before this
		// event arrives.
		toolbarMenu.setButtonEnabled(isToolAllowed(currentPage));
	}

	public void setCurrentPage(int page) {

		if(toolbarMenu != null) {
			// The handler is told first, then currentPage is updated; isToolAllowed and
			// isAnswerAllowed read this field on later button changes.
			toolbarMenu.onPageChanged(page);
		}

		currentPage = page;
		scheduleReadToMe(page);
	}

    @Subscribe
    public void restoreCachedAnswers(RestoreAnswersEvent event) {
        toolbarMenu.setButtonEnabled(true);
    }

	public void setCurlWrapper(CurlPageView wrapper) {
		curlWrapper = wrapper;
	}

	public void setMenuOrientation(int orientation) {
        this.menuOrientation = orientation;

		if(drawingButton == null)
			return;

		// Each orientation change re-enables the drawing button once the buttons have been bound
		// in onFinishInflate.
		drawingButton.setEnabled(true);
	}

	public void setSliderAdapter(SliderPagerAdapter adapter) {
		sliderAdapter = adapter;
	}
}
