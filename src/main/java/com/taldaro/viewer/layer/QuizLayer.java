/*
 * Holds the quiz views for one page. setPage builds them from the page's quiz items, restores
 * saved answers from AnswerDao, and posts the page's quiz state on the event bus after a 100 ms
 * delay. While attached to a window the layer is registered on the bus; it handles check and clear
 * events only when the page cache reports this page at an edge. Clearing first copies the current
 * answers into storedAnswers, and the snackbar's undo posts a restore event that writes them back.
 * Each batch of database writes is wrapped in beginTransaction and endTransaction.
 */
package com.taldaro.viewer.layer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.taldaro.AppResources;
import com.taldaro.database.AnswerDao;
import com.taldaro.database.QuizResult;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.answer.QuizView;
import com.taldaro.viewer.quiz.util.QuizItemFactory;
import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.PageBitmapCache;
import com.squareup.otto.Subscribe;

import content.model.ContentItem;
import events.FlyinSheetEvents;
import events.PageEvents;
import app.core.BusProvider;
import quiz.LinkChecker;

import java.util.ArrayList;

public class QuizLayer extends PageLayer {

	/**
	 * Shared PageBitmapCache instance, used here only for page-position queries.
	 */
	private final PageBitmapCache viewerState;

	/**
	 * Counts the quiz items given for the page, including any for which the factory returned no
	 * view.
	 */
	private int quizCount = 0;
	private SparseArray<String> storedAnswers;

	public QuizLayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewerState = PageBitmapCache.getInstance(context);
	}

	private void addQuizzes(int pageNum, ArrayList<ContentItem> quizElements,
			LayoutRect.PageTransform pt) {
		if (quizElements != null && quizElements.size() > 0) {
			// Saved results for this book and page, keyed by quiz index; a quiz with no saved row
			// gets null and keeps its fresh state.
			SparseArray<QuizResult> array = AnswerDao.getInstance(getContext())
					.getQuizAnswers(GlobalState.mBookId, pageNum);
			for (ContentItem qi : quizElements) {
				QuizView quizView = QuizItemFactory.createQuizView(getContext(), this,
						qi, pageNum, new LayoutRect(qi, pt));

				quizView.bindQuiz(qi, pt);
				addQuizView(quizView,
						array.get(QuizItemFactory.parseIndex(qi)));
			}
		}

		// Updated even when the list is null or empty, so a page without quizzes resets the count
		// to 0.
		quizCount = quizElements != null ? quizElements.size() : 0;
	}

	private void addQuizView(QuizView quizView, QuizResult quizResult) {
		if (quizView != null) {
			if (quizResult != null) {
				QuizItemFactory.restoreAnswer(quizView,
						quizResult, false);
			}
			addView(quizView);
		}
	}

	/**
	 * When two views share a quiz index, the later child overwrites the earlier one.
	 */
	private void storeAnswers() {
		clearStoredAnswers();
		int numCount = getChildCount();
		for (int i = 0; i < numCount; i++) {
			View v = getChildAt(i);
			if (v instanceof QuizView) {
				QuizView qv = (QuizView) v;
				storedAnswers.put(qv.getQuizIndex(), qv.getAnswer());
			}
		}
	}

	/**
	 * Always leaves a new empty array in place, so storedAnswers is non-null after the first call.
	 */
	private void clearStoredAnswers() {
		if (storedAnswers != null && storedAnswers.size() > 0) {
			storedAnswers.clear();
			storedAnswers = null;
		}

		storedAnswers = new SparseArray<>();
	}

	private boolean canShowResults() {
		return LinkChecker.canShowResults(this.getQuizLinks());
	}

	private boolean canCheckAnswers() {
		return LinkChecker.canCheckAnswers(this.getQuizLinks());
	}

	/**
	 * Passes the page number minus one, the same adjustment that postPageState and
	 * restoreCachedAnswers make.
	 */
	private boolean isQuizPage() {
		return this.viewerState != null && this.viewerState
				.isAtEdge(this.getPageNumber() - 1);
	}

	/**
	 * storeAnswers runs here, before retryQuiz resets the views, so the snapshot holds the answers
	 * that are about to be cleared.
	 */
	private void showRetrySnackbar() {
		Snackbar.make(this,
				AppResources.StringIds.answers_cleared,
				4500).setAction(
				AppResources.StringIds.undo,
				this::onRetryClick).show();

		storeAnswers();
	}

	private void postPageState() {
		int pageNum = getPageNumber() - 1;
		// -1: no quizzes; 1: a quiz is complete but unchecked; 3: otherwise
		int quizState;
		// For example, with two quizzes where one is complete but unchecked, the state is 1; if
		// both are checked or neither is complete, it stays 3.
		if (quizCount > 0) {
			quizState = 3;
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof QuizView) {
					QuizView quizView = (QuizView) getChildAt(i);
					if (quizView.isComplete() && !quizView.isChecked()) {
						quizState = 1;
					}
				}
			}
		} else {
			quizState = -1;
		}
		final int page = pageNum;
		final byte state = (byte) quizState;
		// The Handler binds to the calling thread's looper; the results and check flags are read
		// only when the delayed post runs.
		new Handler().postDelayed(() -> postQuizState(page, state), 100);
	}

	private void onRetryClick(View view) {
		// In single-page mode both bounds are the current page; otherwise they are the
		// neighbouring stops, and each layer matches its own page against them.
		int prevPage = viewerState.isSinglePage() ? viewerState.getCurrentPage() : viewerState
				.getPrevStop();
		int nextPage = viewerState.isSinglePage() ? viewerState.getCurrentPage() : viewerState
				.getNextStop();
		BusProvider.post(
				new FlyinSheetEvents.RestoreAnswersEvent(prevPage, nextPage));
	}

	private void postQuizState(int page, byte state) {
		boolean showAllAnswers = canShowResults();
		boolean checkAllAnswers = canCheckAnswers();
		BusProvider.post(
				new FlyinSheetEvents.ShowResultEvent(page, state, showAllAnswers,
						checkAllAnswers));
	}

	@Override
	public void setPage(int pageNum) {
		// Views are rebuilt only when the page changes or the layer was cleared, so setting the
		// same page again keeps the current answers.
		if (getPageNumber() != pageNum || isCleared()) {
			super.setPage(pageNum);

			LayoutRect.PageTransform pt = new LayoutRect.PageTransform(
					ViewScale.mScale);
			addQuizzes(pageNum, ContentInfo.getQuizElements(pageNum),
					pt);

			postPageState();
		}
	}

	@Subscribe
	public void checkAnswer(FlyinSheetEvents.CheckAnswerEvent event) {
		if (isQuizPage()) {
			revealAnswers();
		}
	}

	@Subscribe
	public void clearAnswer(FlyinSheetEvents.ClearAnswerEvent event) {
		if (isQuizPage()) {
			retryQuiz();
		}
	}

	public ArrayList<QuizView> getQuizLinks() {
		ArrayList<QuizView> quizLinks = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof QuizView) {
				quizLinks.add((QuizView) child);
			}
		}

		return quizLinks;
	}

	/**
	 * Incomplete quizzes are skipped; every complete one is marked and saved within a single
	 * transaction before the revealed event is posted.
	 */
	public void revealAnswers() {
		AnswerDao.getInstance(getContext()).beginTransaction();

		for (int i = 0, numQuizzes = getChildCount(); i < numQuizzes; i++) {
			if (getChildAt(i) instanceof QuizView) {
				QuizView quizView = (QuizView) getChildAt(i);
				if (quizView.isComplete()) {
					quizView.updateCheckImage();
					quizView.saveResult(true);
				}
			}
		}

		AnswerDao.getInstance(getContext()).endTransaction(true);
		BusProvider.post(new FlyinSheetEvents.AnswersRevealedEvent());
	}

	/**
	 * The snackbar, and with it the snapshot, must come before the reset; invalidate and
	 * postPageState afterwards reflect the cleared state.
	 */
	public void retryQuiz() {
		AnswerDao.getInstance(getContext()).beginTransaction();

		showRetrySnackbar();

		for (int i = 0, numQuizzes = getChildCount(); i < numQuizzes; i++) {
			if (getChildAt(i) instanceof QuizView) {
				((QuizView) getChildAt(i)).reset();
			}
		}

		AnswerDao.getInstance(getContext()).endTransaction(true);
		invalidate();
		postPageState();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BusProvider.register(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The snapshot is dropped on detach, so no earlier answers remain to restore once the
		// layer leaves the window.
		clearStoredAnswers();
		BusProvider.unregister(this);
	}

	@Subscribe
	public void onPageChanged(PageEvents.PageChangedEvent event) {
		postPageState();
	}

	@Subscribe
	public void restoreCachedAnswers(FlyinSheetEvents.RestoreAnswersEvent
			event) {
		int pageNum = getPageNumber() - 1;
		// Only layers whose page falls on one of the event's two bounds restore their answers.
		if (pageNum == event.prevPage || pageNum == event.nextPage) {
			if (storedAnswers != null) {
				AnswerDao.getInstance(getContext()).beginTransaction();
				for (int i = 0, numChildren = getChildCount(); i < numChildren; i++) {
					if (getChildAt(i) instanceof QuizView) {
						QuizView qv = (QuizView) getChildAt(i);
						String answer = storedAnswers.get(qv.getQuizIndex());
						// Missing or empty stored answers are skipped, so quizzes that had no
						// answer stay reset.
						if (answer != null && !answer.equals("")) {
							qv.setStoredAnswer(answer);
							qv.saveAnswer(answer);
						}
					}
				}

				AnswerDao.getInstance(getContext()).endTransaction(true);
			}
		}
	}
}
