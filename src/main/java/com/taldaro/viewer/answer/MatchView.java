/*
 * A matching quiz in which the user links start dots to end dots. bindQuiz creates end dots first,
 * then start dots, which receive the end dot array, then check images that copy the start dot
 * positions. A tap on a start dot selects it and enables the end dots; a tap on an end dot toggles
 * the link on the selected start dot and disables the end dots again. The public link methods feed
 * a path overlay that onDraw paints over the children. Scoring and correctness look at each start
 * dot's isAllCorrect.
 */
package com.taldaro.viewer.answer;

import content.model.ContentItem;
import events.FlyinSheetEvents;
import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.BusProvider;

import com.taldaro.AppResources;
import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;
import com.taldaro.viewer.quiz.util.QuizViews;
import com.taldaro.viewer.quizdots.ConnectorView;
import com.taldaro.viewer.quizdots.EndDot;
import com.taldaro.viewer.quizdots.SelectedPathPainter;
import com.taldaro.viewer.quizdots.Segment;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchView extends QuizView implements View.OnClickListener {
    private ConnectorView[] startDots;
    private EndDot[] endDots;
    private ImageView[] checkViews; //checkViews holds the check images for startDots
    private SelectedPathPainter overlay;
    /**
     * Read from a boolean resource. When it is set, no click listeners are attached, and reset
     * leaves dot images and end dot states alone.
     */
    private boolean locked;
    /**
     * Read from a resource. When it is false, no check views are created and updateCheckImage
     * defers to the base class.
     */
    private boolean showChecks;

    private void selectStartDot(ConnectorView dot) {
        //reset dot, enable endDots
        resetStartDot(dot);
        // End dots start disabled (see addEndDots) and become tappable only while a start dot is
        // selected.
        for (EndDot ce : endDots)
            ce.setEnabled(true);

        //update image of dot and check image
        for (ConnectorView s : startDots) {
            s.setSelected(s.getIndex() == dot.getIndex());
            setCheckImage(s.getIndex());
            // The picked dot and dots that already have links (activated) show the normal image;
            // all others are dimmed.
            if (s.getIndex() == dot.getIndex() || s.isActivated())
                s.setImageResource(AppResources.DrawableIds.dotNormal);
            else
                s.setImageResource(AppResources.DrawableIds.dotInactive);
        }
    }

    private void addStartDots(ArrayList<ContentItem> dotData, LayoutRect.PageTransform transform) {
        if (dotData == null || dotData.size() <= 0)
            return;

        // This must run after addEndDots, because each start dot is handed the end dot array
        // below.
        startDots = new ConnectorView[dotData.size()];
        for (int i = 0; i < dotData.size(); i++) {
            startDots[i] = new ConnectorView(getContext(), this);
            startDots[i].bind(dotData.get(i), transform);
            startDots[i].enlarge();
            startDots[i].setEndDots(endDots);
            if (!locked)
                startDots[i].setOnClickListener(this);
            addView(startDots[i]);
        }

        // Overlap resolution runs only once every start dot exists, since each dot is checked
        // against the full array.
        for (ConnectorView dot : startDots)
            dot.resolveOverlaps(startDots);
    }

    private void addCheckViews() {
        if (!showChecks || startDots == null || startDots.length <= 0)
            return;

        checkViews = new ImageView[startDots.length];
        for (int i = 0; i < startDots.length; i++) {
            checkViews[i] = new ImageView(getContext());
            checkViews[i].setAdjustViewBounds(true);
            // Each check image copies its start dot's position and layout params so it sits over
            // that dot; the tag lets setCheckImage find it by dot index.
            checkViews[i].setX(startDots[i].getX());
            checkViews[i].setY(startDots[i].getY());
            checkViews[i].setLayoutParams(startDots[i].getLayoutParams());
            checkViews[i].setTag("check_" + startDots[i].getIndex());
            addView(checkViews[i]);
        }
    }

    /**
     * True if at least one start dot has any link; null entries are skipped.
     */
    private boolean hasAnyStartChecked() {
        boolean hasAnswer = false;
        for (ConnectorView connectorView : startDots)
            if (connectorView != null && connectorView.hasAnswer())
                hasAnswer = true;

        return hasAnswer;
    }

    /**
     * An end dot shows as selected while any start dot links to it. For example, end dot 2 linked
     * from start dots 0 and 3 stays selected until both links are gone.
     */
    private void updateEndDotStates() {
        for (EndDot endDot : endDots) {
            boolean selected = false;
            for (ConnectorView dot : startDots)
                if (dot.isDotSelected(endDot.getIndex()))
                    selected = true;

            endDot.setSelected(selected);
        }
    }

    private void setCheckImage(int number) {
        if (!showChecks)
            return;

        // The lookup goes by tag, so the dot's index, not its array position, identifies the check
        // image.
        View view = findViewWithTag("check_" + number);
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            image.setImageResource(AppResources.DrawableIds.transparent);
        }
    }

    /**
     * Two kinds of start dot get toggleDot with this end dot: the start dot the user picked, and
     * any other start dot that isDotSelected reports as linked to it. The second kind also has its
     * check image blanked.
     */
    private void onEndDotSelected(EndDot endDot) {
        int answer = endDot.getIndex();
        for (ConnectorView startDot : startDots) {
            if (startDot.isSelected()) {
                startDot.toggleDot(endDot);
                startDot.setSelected(false);
                // After the toggle, activated reflects whether the start dot still has any link.
                startDot.setActivated(startDot.hasAnswer());
            } else if (startDot.isDotSelected(answer)) {
                startDot.toggleDot(endDot);
                startDot.setSelected(false);
                startDot.setActivated(startDot.hasAnswer());
                setCheckImage(startDot.getIndex());
            }

            // Every start dot returns to the normal image, which undoes the dimming from
            // selectStartDot.
            startDot.setImageResource(AppResources.DrawableIds.dotNormal);
        }

        // End dots are disabled again, so the next tap must pick a start dot first.
        for (EndDot ce : endDots)
            ce.setEnabled(false);

        endDot.setSelected(true);
    }

    private void resetStartDot(ConnectorView dot) {
        // The dot's links are cleared before end dot states are recomputed, so an end dot linked
        // only from this dot loses its selected look.
        dot.clearAnswer();
        dot.fillAnswer();
        dot.setActivated(false);
        updateEndDotStates();
    }

    private void addEndDots(ArrayList<ContentItem> endData, LayoutRect.PageTransform transform) {
        if (endData == null || endData.size() <= 0)
            return;

        endDots = new EndDot[endData.size()];
        for (int i = 0; i < endData.size(); i++) {
            endDots[i] = new EndDot(getContext());
            endDots[i].bind(endData.get(i), transform);
            if (!locked) {
                // Unlocked end dots begin disabled. In locked mode they stay enabled but get no
                // listener.
                endDots[i].setEnabled(false);
                endDots[i].setOnClickListener(this);
            }
            addView(endDots[i]);
        }
    }

    public void addLink(Segment segment) {
        if (overlay != null)
            overlay.select(segment);

        // invalidate makes onDraw repaint the overlay with the new segment.
        invalidate();
    }

    public void removeLink(Segment segment) {
        if (overlay != null)
            overlay.remove(segment);
    }

    public void clearOverlay() {
        if (overlay != null)
            overlay.clearSelection();

        invalidate();
    }

    /**
     * Runs last in bindQuiz, after all dots exist; it does nothing when there are no start dots.
     */
    public void clearStartDots() {
        if (startDots != null && startDots.length > 0)
            for (ConnectorView startDot : startDots)
                startDot.loadExpected();
    }

    public void removeLinkFromOverlay(Segment segment) {
        if (overlay != null)
            overlay.add(segment);
    }

    @Override
    public void updateCheckImage() {
        if (!showChecks) {
            super.updateCheckImage();
            return;
        }

        // Images are set only when there is exactly one check view per start dot. Start dots with
        // no link keep whatever image their check view already has.
        if (startDots != null && checkViews != null && startDots.length == checkViews.length) {
            for (int i = 0; i < startDots.length; i++) {
                if (startDots[i].hasAnswer()) {
                    if (startDots[i].isAllCorrect())
                        checkViews[i].setImageResource(AppResources.DrawableIds.checkCorrect);
                    else
                        checkViews[i].setImageResource(AppResources.DrawableIds.checkWrong);
                }
            }
        }

        // The quiz is marked as checked whether or not any image changed.
        setChecked(true);
    }

    public MatchView(Context context, int layout) {
        super(context, layout);
        // Drawing must be enabled, or onDraw would not run to paint the link overlay.
        setWillNotDraw(false);
        locked = context.getResources().getBoolean(AppResources.BoolIds.quizLocked);
        showChecks = context.getResources().getBoolean(AppResources.BoolIds.showAnswerChecks);
        overlay = new SelectedPathPainter();
    }

    @Override
    public void onDimensionsSet(int width, int height) {
        // The assigned position and size go to the check view; this view is then moved to the
        // origin and stretched to fill its parent.
        layoutCheckView(getX(), getY(), width, height);
        setX(0);
        setY(0);
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void bindQuiz(ContentItem data, LayoutRect.PageTransform transform) {
        super.bindQuiz(data, transform);
        // End dots must exist before start dots, which receive the end dot array, and check views
        // copy start dot positions, so this order is required.
        addEndDots(data.getChildren("enddot"), transform);
        addStartDots(data.getChildren("startdot"), transform);
        addCheckViews();
        clearStartDots();
    }

    @Override
    public String getAnswer() {
        return QuizAnswerCodec.encodeConnectorAnswers(startDots);
    }

    @Override
    public int getScore() {
        // One point per start dot whose links are all correct; for example, 3 of 4 start dots
        // right scores 3.
        int score = 0;
        for (ConnectorView mStartDot : startDots)
            if (mStartDot.isAllCorrect())
                score += 1;

        return score;
    }

    @Override
    public void reset() {
        super.reset();

        if (checkViews != null && checkViews.length > 0)
            for (ImageView checkView : checkViews)
                checkView.setImageResource(AppResources.DrawableIds.transparent);

        // In locked mode, dot images and end dot states are left as they are; links, the overlay
        // and check images are cleared in both modes.
        if (!locked) {
            if (startDots != null)
                for (ConnectorView dot : startDots) {
                dot.setActivated(false);
                dot.setSelected(false);
                dot.setImageResource(AppResources.DrawableIds.dotNormal);
            }

            for (EndDot endDot : endDots) {
                endDot.setSelected(false);
                endDot.setEnabled(false);
            }
        }

        if (startDots != null)
            for (ConnectorView startDot : startDots)
                startDot.clearAnswer();

        if (overlay != null)
            overlay.clear();

        invalidate();
        // Listeners are told that the answer changed after a reset.
        BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
    }

    @Override
    public void onAnswerSubmitted(String answer) {
        super.onAnswerSubmitted(answer);
        BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ConnectorView) {
            selectStartDot((ConnectorView) v);
        } else if (v instanceof EndDot) {
            onEndDotSelected((EndDot) v);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (overlay != null)
            overlay.draw(canvas);
    }

    @Override
    public boolean isComplete() {
        boolean hasAnswer = hasAnyStartChecked();

        // In the small layout, links are ignored: the result is true without scorable data and
        // otherwise equals isScorable, which is always true here. The large layout needs at least
        // one link.
        if (!QuizViews.useLargeLayout)
            return hasScorableData() ? isScorable() : true;
        else if (hasScorableData())
            return isScorable() && hasAnswer;
        else
            return hasAnswer;
    }

    @Override
    public boolean isAnswerCorrect() {
        boolean pass = false;
        // Fails at the first start dot with a wrong or missing link, so it passes only when every
        // start dot is all correct.
        for (ConnectorView startDot : startDots) {
            if (!startDot.isAllCorrect())
                return pass;
        }
        pass = true;

        return pass;
    }

    @Override
    public boolean isScorable() {
        return true;
    }

    @Override
    public void setStoredAnswer(String answer) {
        // The stored answer decodes into a map keyed by start dot index; dots missing from the map
        // keep their current state.
        HashMap<Integer, SparseBooleanArray> map = QuizAnswerCodec.parseSparseSelections(answer);
        for (ConnectorView dot : startDots) {
            SparseBooleanArray arr = map.get(dot.getIndex());
            if (arr != null)
                dot.setStoredAnswer(arr);
        }

        invalidate();
    }

    @Override
    public boolean isAnswered() {
        // Answered only when every non-null start dot has at least one link.
        for (ConnectorView dot : startDots)
            if (dot != null && !dot.hasAnswer())
                return false;

        return true;
    }
}
