/*
 * Runs a dot-joining quiz. bindQuiz creates one SequenceDotView per "dot" child, enables only the
 * first dots, and adds up the dots' sequence sizes as the target chain length. Tapping an unlinked
 * dot adds it to the chain in selectedCells and draws a segment from the current dot; tapping an
 * activated dot cuts the chain after it. Each change re-encodes the chain through QuizAnswerCodec,
 * saves or deletes it via onAnswerSubmitted, and posts an AnswerChangedEvent. setStoredAnswer
 * rebuilds the chain and its lines from a saved answer.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import content.model.ContentItem;
import app.core.BusProvider;
import events.FlyinSheetEvents;
import com.taldaro.viewer.quizdots.AnswerDotView;
import com.taldaro.viewer.quizdots.PlainPathPainter;
import com.taldaro.viewer.quizdots.Segment;
import com.taldaro.viewer.quizdots.SequenceDotView;
import com.taldaro.viewer.layer.LayoutRect.PageTransform;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;
import com.taldaro.viewer.quiz.util.QuizViews;

import java.util.ArrayList;
import java.util.Iterator;

public class LineQuizView extends QuizView implements View.OnClickListener {
    /**
     * Stays null until createCells receives at least one dot item.
     */
    private SequenceDotView[] cells;

    /**
     * The most recently tapped dot; new segments start from its centre.
     */
    private SequenceDotView currentCell;
    private PlainPathPainter lineRenderer;
    /**
     * The chain in tap order. Position i is expected to hold the dot whose answer is i+1.
     */
    private ArrayList<SequenceDotView> selectedCells;

    /**
     * The target chain length, summed over all dots by computeSequenceTotal.
     */
    private int sequenceSize = 0;

    public LineQuizView(Context context, int pageNumber) {
        super(context, pageNumber);

        // A FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the lines.
        setWillNotDraw(false);

        lineRenderer = new PlainPathPainter();
        selectedCells = new ArrayList<>();
    }

    // Drops every dot chained after the tapped one, together with its line.
    private void handleDeselect(SequenceDotView cell) {
        // Walks the chain until it reaches the tapped dot. Every dot after it is removed and
        // deactivated, and the segment leading to it is erased. For chain A,B,C,D, tapping B
        // leaves A,B and erases B-C and C-D. The tapped dot itself stays in the chain.
        Iterator<SequenceDotView> it = selectedCells.iterator();
        AnswerDotView firstCell = null;

        while (it != null && it.hasNext()) {
            SequenceDotView current = it.next();
            if (firstCell != null) {
                it.remove();
                current.setActivated(false);
                PointF firstCenter = firstCell.getCenter();
                PointF secondCenter = current.getCenter();
                addLine(new Segment(firstCenter, secondCenter));
                firstCell = current;
            } else if (current != null && current.getIndex() == cell.getIndex()) {
                firstCell = current;
            }
        }

        // Tapping a first dot deletes the stored answer, even though that dot stays in
        // selectedCells. Otherwise the shortened chain is saved.
        if (cell.isFirst()) {
            removeAnswer();
        } else {
            onAnswerSubmitted(getAnswer());
        }
    }

    /**
     * True when the chain is non-empty and every dot holds its own 1-based position. A chain whose
     * dots hold 1,2 passes; 1,3 fails. An empty chain is false.
     */
    private boolean isChainComplete() {
        boolean allSelected = selectedCells != null && selectedCells.size() > 0;
        for (int x = 0; allSelected && x < selectedCells.size(); x++) {
            SequenceDotView dot = selectedCells.get(x);
            allSelected = dot.containsAnswer(x + 1);
        }
        return allSelected;
    }

    private void selectCell(SequenceDotView cell) {
        // Only a tap on the current dot is ignored. The current dot is not yet activated, so a
        // repeat tap on it comes here rather than to handleDeselect.
        if (currentCell == null || currentCell.getIndex() != cell.getIndex()) {
            selectedCells.add(cell);
            if (currentCell != null) {
                // The previous dot becomes activated only when the chain moves past it. The
                // segment is styled by whether the chain, including the new dot, is still in
                // order.
                currentCell.setActivated(true);
                PointF firstCenter = currentCell.getCenter();
                PointF secondCenter = cell.getCenter();
                boolean answerValid = isChainComplete();
                drawLine(new Segment(firstCenter, secondCenter, answerValid));
            }
            onAnswerSubmitted(getAnswer());
        }
    }

    /**
     * Moves the selected highlight from the old current dot to the new one.
     */
    private void setCurrentCell(SequenceDotView cell) {
        if (currentCell == null || currentCell.getIndex() == cell.getIndex()) {
            currentCell = cell;
        } else {
            if (currentCell != null) {
                currentCell.setSelected(false);
            }
            currentCell = cell;
        }
        currentCell.setSelected(true);
    }

    /**
     * Removes the given segment from the painter and redraws; handleDeselect uses it to erase cut
     * links.
     */
    public void addLine(Segment segment) {
        if (lineRenderer != null) {
            lineRenderer.remove(segment);
        }
        invalidate();
    }

    public void clearLines() {
        if (lineRenderer != null) {
            lineRenderer.clear();
        }
        invalidate();
    }

    /**
     * Used when a first dot is tapped or a stored answer is restored, because otherwise only first
     * dots accept taps.
     */
    public void enableCells() {
        for (SequenceDotView sequenceDotView : cells) {
            sequenceDotView.setEnabled(true);
        }
    }

    public void computeSequenceTotal() {
        if (cells != null) {
            sequenceSize = 0;
            for (SequenceDotView dot : cells) {
                sequenceSize += dot.getSequenceSize();
            }
        }
    }

    @Override
    public void onDimensionsSet(int width, int height) {
        layoutCheckView(getX(), getY(), width, height);
        setX(0);
        setY(0);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bindQuiz(ContentItem data, PageTransform pageTransform) {
        super.bindQuiz(data, pageTransform);
        createCells(data.getChildren("dot"), pageTransform);
        computeSequenceTotal();
    }

    @Override
    public String getAnswer() {
        return QuizAnswerCodec.encodeSequenceIndices(selectedCells);
    }

    @Override
    public void reset() {
        super.reset();
        selectedCells = new ArrayList<>();
        currentCell = null;

        // Every dot is cleared, and only first dots stay tappable, matching the state after
        // createCells.
        for (SequenceDotView cell : cells) {
            cell.setActivated(false);
            cell.setSelected(false);
            cell.setEnabled(cell.isFirst());
        }
        clearLines();
        BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
    }

    @Override
    public void onAnswerSubmitted(String answer) {
        super.onAnswerSubmitted(answer);
        BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
    }

    @Override
    public void onClick(View view) {
        if (view instanceof SequenceDotView) {
            SequenceDotView cell = (SequenceDotView) view;
            // Tapping a first dot that is not already selected unlocks all dots so the chain can
            // continue.
            if (cell.isFirst() && !cell.isSelected()) {
                enableCells();
            }

            if (cell.isActivated()) {
                handleDeselect(cell);
            } else {
                selectCell(cell);
            }
            setCurrentCell(cell);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (lineRenderer != null) {
            lineRenderer.draw(canvas);
        }
    }

    @Override
    public boolean isComplete() {
        // On the small layout, completion depends only on the Scorable setting. On the large
        // layout, the chain must also reach sequenceSize: with a target of 4 and 3 dots chained,
        // it returns false.
        boolean allSelected = sequenceSize <= selectedCells.size();
        if (!QuizViews.useLargeLayout) {
            return hasScorableData() ? isScorable() : true;
        } else {
            return hasScorableData() ? isScorable() && allSelected : allSelected;
        }
    }

    @Override
    public boolean isAnswerCorrect() {
        // The chain must have exactly sequenceSize dots, each holding its position. For a target
        // of 3, a chain with answers 1,2,3 is correct; a fourth dot makes it wrong.
        boolean allCorrect = sequenceSize == selectedCells.size();
        for (int i = 0; allCorrect && i < sequenceSize; i++) {
            SequenceDotView view = selectedCells.get(i);
            allCorrect = view.containsAnswer(i + 1);
        }
        return allCorrect;
    }

    @Override
    public void setStoredAnswer(String answer) {
        // Only the first token is checked as a number. If it is not one, nothing is restored and
        // the dots stay locked.
        String[] cellIndices = QuizAnswerCodec.splitIndices(answer);
        if (cellIndices != null && cellIndices.length > 0) {
            try {
                Integer.parseInt(cellIndices[0]);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return;
            }

            enableCells();
            restoreSelections(cellIndices);
        }
    }

    @Override
    public boolean isScorable() {
        return true;
    }

    public void drawLine(Segment segment) {
        if (lineRenderer != null) {
            lineRenderer.add(segment);
        }
        invalidate();
    }

    /**
     * Each dot is bound to its item and page transform and clicks back into this view. Only first
     * dots start enabled.
     */
    public void createCells(ArrayList<ContentItem> cellItems, PageTransform pageTransform) {
        if (cellItems != null && cellItems.size() > 0) {
            cells = new SequenceDotView[cellItems.size()];

            for (int i = 0; i < cellItems.size(); i++) {
                cells[i] = new SequenceDotView(this.getContext());
                cells[i].bind(cellItems.get(i), pageTransform);
                cells[i].setOnClickListener(this);
                cells[i].setEnabled(cells[i].isFirst());
                addView(cells[i]);
            }
        }
    }

    /**
     * For each stored index, every dot with that index is activated and added to the chain, with a
     * segment from the previous dot. Only the dot from the last token is selected. Unlike tapping,
     * the last restored dot is activated too. A non-numeric token later in the list stops the
     * restore and keeps the dots restored so far.
     */
    public void restoreSelections(String[] cellIndices) {
        for (int i = 0; i < cellIndices.length; i++) {
            try {
                int index = Integer.parseInt(cellIndices[i]);
                for (SequenceDotView cell : cells) {
                    if (cell.getIndex() == index) {
                        cell.setActivated(true);
                        cell.setSelected((i + 1) == cellIndices.length);
                        selectedCells.add(cell);

                        if (currentCell != null) {
                            PointF firstCenter = currentCell.getCenter();
                            PointF secondCenter = cell.getCenter();
                            boolean answerValid = isChainComplete();
                            drawLine(new Segment(firstCenter, secondCenter, answerValid));
                        }
                        currentCell = cell;
                    }
                }
            } catch (NumberFormatException ex) {
                return;
            }
        }
    }
}
