/*
 * A grid quiz in which answer cells are laid out over a table of letter boxes. bindQuiz reads the
 * row and column counts, creates one CrosswordCell per "question" child, builds a table of equally
 * weighted text views that every cell is offered, and then places a label image at each cell's
 * starting grid square. Cells report answers through onAnswer, which saves all cells encoded
 * together and posts an answered event.
 */
package com.taldaro.viewer.answer;

import content.model.ContentItem;
import events.FlyinSheetEvents;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.BusProvider;

import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;

import java.util.ArrayList;

public class TableView extends QuizView implements CrosswordCell.AnswerCallback {
	/**
	 * Starts empty, so loops over it do nothing before bindQuiz or when the data has no questions.
	 */
	private CrosswordCell[] cells = new CrosswordCell[0];
	private Context context;

	public TableView(Context context, int layout) {
		super(context, layout);
		super.setPadding(0, 0, 0, 0);
		this.context = context;
		getCheckView().setVisibility(View.GONE);
	}

	private void buildTable(LayoutRect layout, int rows, int cols) {
		TableLayout table = new TableLayout(context);
		TextView[][] contents = new TextView[rows][cols];

		// The weight sum equals the row count and each row has zero height with weight 1, so rows
		// share the height equally; columns share the width the same way.
		table.setWeightSum(rows);
		table.setLayoutParams(new FrameLayout.LayoutParams(layout.width, layout.height));

		for (int row = 0; row < rows; row++) {
			TableRow tableRow = new TableRow(context);
			for (int col = 0; col < cols; col++) {
				contents[row][col] = new TextView(context);
				contents[row][col].setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1));
				// Every cell is offered every grid text view along with its column and row.
				for (CrosswordCell cell : cells)
					cell.registerLetter(contents[row][col], col, row);
				tableRow.addView(contents[row][col]);
			}
			tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 1));
			table.addView(tableRow);
		}

		// The whole view is moved to the layout's top-left corner.
		setX(layout.left);
		setY(layout.top);
		addView(table);
	}

	private void loadCells(ContentItem data) {
		ArrayList<ContentItem> items = data.getChildren("question");
		if (items == null || items.size() <= 0) {
			return;
		}

		// cells stays empty when there are no "question" children.
		cells = new CrosswordCell[items.size()];
		for (int seq = 0; seq < items.size(); seq++)
			cells[seq] = new CrosswordCell(context, items.get(seq));
	}

	private void placeCells(LayoutRect layout, int rows, int cols) {
		if (cells == null || cells.length <= 0) {
			return;
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// This is integer division: 300 pixels across 7 columns gives cellWidth 42, so a cell
		// starting at column 3 gets its label at x 126.
		int cellWidth = layout.width / cols, cellHeight = layout.height / rows;
		for (CrosswordCell cell : cells) {
			ImageView label = new ImageView(context);
			label.setX(cell.getStartColumn() * cellWidth);
			label.setY(cell.getStartRow() * cellHeight);
			label.setLayoutParams(params);
			addView(label);
			// The offset is the bottom edge of the cell's starting row in parent coordinates. For
			// example, top 100, cellHeight 40 and start row 2 give 100 + 40 + 80 = 220.
			cell.bind(label, layout.top + cellHeight + cell.getStartRow() * cellHeight, this);
		}
	}

	@Override
	public void onAnswer(String ans) {
		// The ans argument is unused; all cells are re-encoded and saved on every answer.
		saveAnswer(QuizAnswerCodec.encodeCells(cells));
		BusProvider.post(new FlyinSheetEvents.AnsweredEvent());
	}

	@Override
	public void bindQuiz(ContentItem data, LayoutRect.PageTransform transform) {
		super.bindQuiz(data, transform);
		try {
			LayoutRect layout = new LayoutRect(data, transform);
			// A non-numeric row or column size throws here and skips loading and building
			// entirely.
			int rows = Integer.parseInt(data.getAttribute("row_size").trim());
			int cols = Integer.parseInt(data.getAttribute("column_size").trim());
			// Cells must exist before the table is built so they can be offered each text view;
			// labels are placed last.
			loadCells(data);
			buildTable(layout, rows, cols);
			placeCells(layout, rows, cols);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAnswer() {
		return QuizAnswerCodec.encodeCells(cells);
	}

	@Override
	public void reset() {
		super.reset();
		if (cells != null && cells.length > 0) {
			for (CrosswordCell cell : cells)
				cell.reset();
		}
	}

	@Override
	public boolean isComplete() {
		// Complete as soon as any cell is hintable; with no cells the result is false.
		boolean notnops = false;
		for (CrosswordCell cell : cells)
			if (cell.isHintable()) notnops = true;

		return notnops;
	}

	@Override
	public boolean isAnswerCorrect() {
		boolean hascorrect = true;
		// Only hintable cells are checked, so the result is true when none are hintable.
		for (CrosswordCell cell : cells)
			if (cell.isHintable() && !cell.check()) hascorrect = false;

		return hascorrect;
	}

	@Override
	public void setStoredAnswer(String answer) {
		// Each entry holds a cell index, letters and a checked flag. The letters go to the cell
		// with that index, a true flag also runs check on it, and an entry with a non-numeric
		// index is skipped.
		ArrayList<String[]> data = QuizAnswerCodec.parseCrosswordAnswers(answer);
		for (String[] item : data) {
			try {
				int cellIndex = Integer.parseInt(item[0]);
				for (CrosswordCell cell : cells)
					if (cellIndex != cell.getIndex()) continue;
					else {
						cell.showLetters(item[1], true);
						if (Boolean.parseBoolean(item[2]))
							cell.check();
					}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
