/*
 * A quiz field that shows the chosen option texts as a label and, when tapped, opens a dialog of
 * checkboxes, one per option. bindQuiz sizes the option arrays from the "custom" children, and
 * loadOptions then fills in their texts and correct flags. Toggling a box updates selectedOptions.
 * Closing the dialog through removeView saves or removes the encoded answer, refreshes the label
 * and posts events. When exactly one option is correct, checking a box clears the others and
 * closes the dialog.
 */
package com.taldaro.viewer.answer;

import content.model.ContentItem;
import events.FlyinSheetEvents;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.BusProvider;

import com.taldaro.AppResources;
import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;
import com.taldaro.viewer.quiz.util.QuizViews;

import java.util.ArrayList;

public class MultiSelectView extends QuizView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {
	private int optionCount;
	/**
	 * These parallel arrays are indexed by option position and sized together in bindQuiz.
	 */
	private boolean[] optionCorrect;
	private boolean[] selectedOptions;
	private String[] optionTexts;
	private boolean singleSelect=false;

	private final Context context;
	private TextView answerText;

	/**
	 * Joins the texts of selected options in order with ", ". For example, options A, B and C with
	 * the first and third selected give "A, C"; with nothing selected the result is empty.
	 */
	private String getAnswerString() {
		String ans = "";
		for (int i = 0; i < this.optionCount; i++) {
			if (!this.selectedOptions[i]) {
				continue;
			}
			if (!"".equals(ans)) {
				ans = ans + ", ";
			}
			ans = ans + this.optionTexts[i];
		}
		return ans;
	}

	private void addOptionBoxes(LinearLayout parent) {
		CheckBox opt;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		for (int i = 0; i < this.optionCount; i++) {
			opt = (CheckBox) inflater.inflate(AppResources.LayoutIds.optionCheckBox, parent, false);
			// The tag holds the option position, which onCheckedChanged reads back to index
			// selectedOptions.
			opt.setTag(i);
			opt.setText(this.optionTexts[i]);
			opt.setOnCheckedChangeListener(this);
			opt.setChecked(this.selectedOptions[i]);
			opt.setButtonDrawable(AppResources.DrawableIds.transparent);
			parent.addView(opt);
		}
	}

	public void loadOptions() {
		int correctCount=0;
		try {
			
			// Relies on bindQuiz having already sized the arrays to the same list length.
			ArrayList<ContentItem> optionList = getQuizData().getChildren("custom");
			if ((optionList != null) && (optionList.size() > 0)) {
				// add option to boxes and arrays
				for (int i = 0; i < optionList.size(); i++) {
					// An option is correct only when its answer attribute is exactly "Y".
					this.optionCorrect[i] = "Y".equals(optionList.get(i).getAttribute("answer"));
					this.optionTexts[i] = optionList.get(i).text;
					if(this.optionCorrect[i]) correctCount+=1;
				}
			}
			// For example, one "Y" among four options turns single-select on; zero or two "Y"s
			// keep multi-select.
			singleSelect = correctCount==1;
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void showOptionDialog() {
		View layout = LayoutInflater.from(this.context).inflate(AppResources.LayoutIds.optionDialog, null);
		LinearLayout parent = (LinearLayout) layout.findViewById(AppResources.IdRes.optionContainer);
		layout.setTag(getQuizIndex());
		// For packages whose name contains this text, the close button is hidden, so a touch on
		// the background is the only way to close the dialog.
		if (getContext().getPackageName().contains("example.partner.reader")) {
			layout.findViewById(AppResources.IdRes.closeButton).setVisibility(View.GONE);
		} else {
			layout.findViewById(AppResources.IdRes.closeButton).setOnClickListener(v -> onTextClick(v));
		}
		layout.findViewById(AppResources.IdRes.dialogBackground).setOnTouchListener((v, event) -> onTextTouch(v, event));
		addOptionBoxes(parent);
		// The check image is blanked while the dialog is open.
		super.getCheckView().setImageResource(AppResources.DrawableIds.transparent);
		super.attachToLayout(layout);
	}

	public MultiSelectView(Context context, int layout, int maxHeight, int maxWidth) {
		super(context, layout);
		this.context = context;
		this.answerText = (TextView) QuizViews.createTextView(context, "mcq", maxHeight, maxWidth);
		addView(this.answerText);
		setOnClickListener(this);
		setBackgroundResource(QuizViews.getThemeColor());
	}

	@Override
	public void bindQuiz(ContentItem data, LayoutRect.PageTransform transform) {
		super.bindQuiz(data, transform);
		try {
			ArrayList<ContentItem> list = getQuizData().getChildren("custom");
			if ((list != null) && (list.size() > 0)) {
				// The arrays are replaced only when options exist; otherwise they and optionCount
				// keep their earlier values.
				optionCount = list.size();
				selectedOptions = new boolean[optionCount];
				optionCorrect = new boolean[optionCount];
				optionTexts = new String[optionCount];
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		loadOptions();
	}

	@Override
	public String getAnswer() {
		return QuizAnswerCodec.encodeSelections(this.selectedOptions);
	}

	@Override
	public void reset() {
		super.reset();
		// A fresh array of the same length clears every selection.
		this.selectedOptions = new boolean[this.optionCount];
		this.answerText.setText("");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int indx = (Integer) buttonView.getTag();
		this.selectedOptions[indx] = isChecked;
		if(singleSelect && isChecked) {
			// with a single correct option, checking one clears the others and closes the dialog
			this.selectedOptions = new boolean[optionCount];
		    this.selectedOptions[indx] = isChecked;
			removeView();
		}
	}

	private void onTextClick(View v) {
		removeView();
	}

	private boolean onTextTouch(View v, MotionEvent event) {
		removeView();
		// Returning false lets the touch continue to other handlers after the dialog closes.
		return false;
	}

	@Override
	public void onClick(View v) {
		showOptionDialog();
	}

	@Override
	public void removeView() {
		super.removeView();
		String ans = QuizAnswerCodec.encodeSelections(this.selectedOptions);
		// This is computed before the label is updated, so it is true when the selected texts
		// differ from what was shown.
		boolean changed = !getAnswerString().equals(this.answerText.getText().toString());
		// When the encoded selections are empty, the stored answer is removed instead of saved.
		if (TextUtils.isEmpty(ans)) {
			super.removeAnswer();
		} else {
			super.saveAnswer(QuizAnswerCodec.encodeSelections(this.selectedOptions));
		}
		this.answerText.setText(getAnswerString());

		if (isComplete()) {
			BusProvider.post(new FlyinSheetEvents.AnsweredEvent());
		}

		if (changed) {
			BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
		}
	}

	@Override
	public boolean isComplete() {
		if (!QuizViews.useLargeLayout) {
			if (!hasScorableData()) {
				return true;
			}
			return isScorable();
		}

		// In the large layout, an answer counts as given whenever the label shows any text.
		boolean answered = !TextUtils.isEmpty(this.answerText.getText());

		if (hasScorableData()) {
			return isScorable() && answered;
		}

		return answered;
	}

	@Override
	public boolean isAnswerCorrect() {
		// Every option's checked state must match its flag, so missing a correct option or picking
		// a wrong one both fail.
		for (int i = 0; i < this.optionCount; i++)
			if (this.optionCorrect[i] != this.selectedOptions[i]) return false;
		return true;
	}

	@Override
	public void setStoredAnswer(String answer) {
		// Positions are one-based and comma-separated, so "1,3" selects options 0 and 2. Empty
		// pieces and positions past the end are skipped, and a non-number stops parsing but keeps
		// the selections made before it.
		String[] array = answer.split(",");

		try {
			for (String s : array) {
				if ((s != null) && (!s.equals(""))) {
					int index = Integer.parseInt(s) - 1;
					if (this.selectedOptions.length > index) {
						this.selectedOptions[index] = true;
					}
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		this.answerText.setText(getAnswerString());
	}
}
