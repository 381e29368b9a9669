/*
 * A connector dot of a matching quiz. Dragging from it draws a dashed preview toward the finger or
 * a nearby end dot. Lifting over an end dot toggles that dot's index in the connector's selection,
 * after which the owning MatchView is redrawn and given its new answer. Touch and click listeners
 * are attached only when the touch-enabled resource is true. setEndDots must be called before any
 * touch or fill, and loadExpected before isAllCorrect.
 */
package com.taldaro.viewer.quizdots;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.core.BusProvider;
import app.core.Sentinels;
import com.taldaro.AppResources;
import com.taldaro.viewer.answer.MatchView;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;

/**
 * <p>Item for forming a common starting point for any number of {@link Segment}s
 * that may begin from same point yet representing different relations.</p>
 */

public class ConnectorView extends AnswerDotView implements View.OnTouchListener, View.OnClickListener {

    private ArrayList<Integer> expectedIndices;
	private EndDot[] endDots;

    private MatchView owner;
	private SparseBooleanArray selectedAnswers;
    /**
     * Static, so shared by all connectors; each constructor reads it again from the same dimension
     * resource.
     */
    private static int dotMargin;
    private boolean touchEnabled;

    public ConnectorView(Context context, MatchView owner){
        super(context);
        setImageResource(AppResources.DrawableIds.connector_dot);
        this.owner = owner;
        touchEnabled = context.getResources().getBoolean(AppResources.BoolIds.quiz_touch_enabled);
        selectedAnswers = new SparseBooleanArray();
        if (touchEnabled){
            setOnTouchListener(this);
            setOnClickListener(this);
        }
        dotMargin = (int)getResources().getDimension(AppResources.DimenIds.connector_dot_margin);
	}

    /**
     * Half of how far the other view's bottom edge lies below this view's top; e.g. other y 100
     * and height 40 with this y 120 gives (140 - 120) / 2 = 10.
     */
    private int verticalOverlap(ConnectorView view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float overlap = view.getY() + params.height - getY();
        return (int)(overlap / 2.f);
    }

    /**
     * Returns the nearest {@link EndDot} whose touch area contains the point
     * {@code x}, {@code y}, or null.
     */
	private EndDot findDotAt(float x, float y){
        EndDot nearest = null;
        float distance = Float.MAX_VALUE;
        // Among dots whose enlarged hit area holds the point, keeps the closest; on equal
        // distances the earlier dot in the array wins.
        for (EndDot endDot : endDots){
            if (endDot.hitTest(x, y)){
                if (endDot.getDistance(x, y) < distance){
                    distance = endDot.getDistance(x, y);
                    nearest = endDot;
                }
            }
        }
        return nearest;
    }

    /**
     * Assembles a {@link Segment} between this and
     * {@code endDot}.
     */
    private Segment segmentTo(PointF endDot){
        return new Segment(getCenter(), endDot);
    }

    private boolean handleTouchUp(MotionEvent event){
        super.setSelected(false);
        // Touch coordinates are relative to this view; adding its position turns them into parent
        // coordinates for hit testing against the end dots.
        float x = getX() + event.getX();
        float y = getY() + event.getY();
        EndDot touched = findDotAt(x, y);
        if (touched != null){
            toggleDot(touched);
        }
        owner.clearOverlay();
        // This is posted on every up or cancel, matching the QuizDragStarted posted on down.
        BusProvider.post(new Sentinels.QuizDragEnded());
        // True only when the lift landed on a dot, which onTouch uses to cancel the click.
        return touched != null;
    }

    private int horizontalOverlap(ConnectorView view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float overlap = view.getX() + params.width - getX();
        return (int)(overlap / 2.f);
    }

    private void handleTouchDown(MotionEvent event){
        super.setSelected(true);
        BusProvider.post(new Sentinels.QuizDragStarted());
    }

    private void handleTouchMove(MotionEvent event){
        float x = getX() + event.getX();
        float y = getY() + event.getY();
        EndDot target = findDotAt(x, y);
        // The preview runs from this dot's center to the finger, or snaps to the center of a dot
        // under it, and is dashed because its type is 2.
        PointF point = getCenter();
        PointF end = new PointF(x, y);
        if (target != null){
            end = target.getCenter();
        }
        owner.addLink(new Segment(point, end, 2));
    }

    private boolean overlaps(ConnectorView connector){
        ViewGroup.LayoutParams params = connector.getLayoutParams();
        // Overlap means a different connector whose bounds contain this view's top-left corner.
        return getIndex() != connector.getIndex()
                && getX() >= connector.getX() && getX() <= connector.getX() + params.width
                && getY() >= connector.getY() && getY() <= connector.getY() + params.height;
    }

    private void shrinkVertical(int overlap){
        int dimen = dotMargin;
        // Moving the top edge down by the overlap and cutting the top padding by the same amount
        // keeps the bottom edge and the image area in place.
        getLayoutParams().height -= overlap;
        setY(getY() + overlap);
        setPadding(dimen, dimen - overlap, dimen, dimen);
    }

    private void shrinkHorizontal(int overlap){
        int dimen = dotMargin;
        // Same as shrinkVertical along x: the left edge moves right while the right edge and image
        // area stay put.
        getLayoutParams().width -= overlap;
        setX(getX() + overlap);
        setPadding(dimen - overlap, dimen, dimen, dimen);
    }
	
	public EndDot findDotByIndex(int index){
		for (EndDot endDot : endDots){
			if (endDot.getIndex() == index){
				return endDot;
			}
		}
		return null;
	}
	
	public String getAnswer(){
		return QuizAnswerCodec.encodeSparseSelection(getIndex(), selectedAnswers);
	}
	
	public void enlarge(){
        // Grows the view by the margin on each side around the same center and pads by the margin,
        // so the image keeps its former area; e.g. margin 8 turns a 40-wide view at x 100 into a
        // 56-wide view at x 92.
        int spread = dotMargin;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width += (2 * spread);
		params.height += (2 * spread);
		setX(getX() - spread);
		setY(getY() - spread);
        setPadding(spread, spread, spread, spread);
	}

    /**
     * Toggles the link between this connector and {@code endDot}
     * and reports the updated answer.
     */
	public void toggleDot(EndDot endDot){
		int index = endDot.getIndex();
		// A selected dot is deselected and its segment passed to the owner's removeLink; an
		// unselected one is selected and its segment passed to removeLinkFromOverlay. Either way
		// the owner's whole answer is resubmitted.
		if (selectedAnswers.get(index, false)) {
            owner.removeLink(segmentTo(endDot.getCenter()));
			selectedAnswers.delete(index);
        } else {
            owner.removeLinkFromOverlay(segmentTo(endDot.getCenter()));
            selectedAnswers.put(index, true);
        }
        owner.invalidate();
        owner.onAnswerSubmitted(owner.getAnswer());
	}

    public void resolveOverlaps(ConnectorView[] views){
        for (ConnectorView view : views){
            if (overlaps(view)){
                int vertical = verticalOverlap(view);
                int horizontal = horizontalOverlap(view);
                // Shrinks along the axis with the smaller half-overlap; on a tie the width
                // shrinks.
                if (vertical < horizontal){
                    shrinkVertical(vertical);
                } else {
                    shrinkHorizontal(horizontal);
                }
            }
        }
    }

	public Segment getSegmentForDot(int index){
		// Looks up by array position, unlike findDotByIndex, which matches each dot's own index.
		if (endDots != null && endDots.length > index){
			return segmentTo(endDots[index].getCenter());
		}
		return null;
	}

    public void clearAnswer(){
        if (selectedAnswers != null){
            selectedAnswers.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // A click drops every selection by replacing the array, then fillAnswer passes each dot's
        // segment to removeLink and resubmits.
        selectedAnswers = new SparseBooleanArray(); //  allocate new
        fillAnswer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer-index bits so actions from any pointer match the plain
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                // Only MOVE reports the event as consumed. DOWN and UP fall through to false, so
                // the view's own touch handling, and with it onClick, still runs for a tap.
                return true;
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (handleTouchUp(event)){
                    // A drag that reached a dot is no click: the click would reset the link just made.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }   
        return false;
    }

    public void fillAnswer(){
        if (endDots != null && endDots.length > 0){
            for (int i = 0; i < endDots.length; i++){
                owner.removeLink(getSegmentForDot(i));
            }
            owner.invalidate();
            owner.onAnswerSubmitted(owner.getAnswer());
        }
    }

	public boolean isDotSelected(int index){
		return selectedAnswers != null && selectedAnswers.get(index, false);
	}

	public void setEndDots(EndDot[] endDots){
		this.endDots = endDots;
	}

	public void setStoredAnswer(SparseBooleanArray stored){
		// The given array is kept as the live selection, so later toggles change it too; null
		// reads as no answer in hasAnswer and isDotSelected.
		selectedAnswers = stored;
		if (stored != null && stored.size() > 0){
			for (int i = 0; i < stored.size(); i++){
				int key = stored.keyAt(i);
				Boolean selected = stored.get(key);
				if (selected != null && selected){
					EndDot endDot = findDotByIndex(key);
                    if (endDot != null){
                        owner.removeLinkFromOverlay(new Segment(getCenter(), endDot.getCenter()));
                        // In display-only mode the linked end dots and this connector are shown
                        // selected and activated instead.
                        if (!touchEnabled){
                            endDot.setSelected(true);
                        }
                    }
				}
			}
            if (!touchEnabled){
                setActivated(true);
            }
		}
	}

	public boolean hasAnswer(){
		return selectedAnswers != null && selectedAnswers.size() > 0;
	}

	public boolean isAllCorrect(){
		// Correct only when the selection has exactly the expected size and every non-null
		// expected index is selected; e.g. expected {2, 5} passes with {2, 5} but fails with {2}
		// or {2, 3}.
		boolean allCorrect = expectedIndices.size() == selectedAnswers.size();
		if (allCorrect){
			for (Integer integer : expectedIndices){
				if (integer != null){
					Boolean selected = selectedAnswers.get(integer);
					if (selected != null && selected){
						continue;
					}
					return false;
				}
			}
			return true;

		}
		return false;
	}

    public void loadExpected(){
        expectedIndices = QuizAnswerCodec.parseAnswerIndices(getQuizData());
    }
}
