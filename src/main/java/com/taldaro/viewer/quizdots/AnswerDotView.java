/*
 * Base for quiz dots: bind lays the view out from a content item through LayoutRect, reads its
 * Index value and keeps the resulting rectangle, which getCenter, getDotWidth and getDotHeight
 * measure. bind (or initLayer) must run before getCenter, which reads the rectangle without a null
 * check.
 */
package com.taldaro.viewer.quizdots;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

import content.model.ContentItem;
import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.layer.LayoutRect.PageTransform;

/**
 * Base view for a quiz dot that is positioned from its content data.
 */

public abstract class AnswerDotView extends AppCompatImageView {

    private ContentItem quizData;
    private int index;
    private RectF rect;

    public AnswerDotView(Context context) {
        super(context);
    }

    /**
     * The rectangle is stored even when the layout is not valid; only applying it to this view is
     * skipped.
     */
    protected void initLayer(ContentItem data, PageTransform transform){
        LayoutRect layoutRect = new LayoutRect(data, transform);
        if (layoutRect.isValid()){
            layoutRect.applyTo(this);
        }
        rect = layoutRect.toRectF();
    }

    public void bind(ContentItem data, PageTransform transform){
        try {
            initLayer(data, transform);
            // A missing or non-numeric Index throws NumberFormatException, leaving index and quiz
            // data unchanged although the rectangle was already set.
            setIndex(Integer.parseInt(data.getValue("Index")));
            quizData = data;
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    public PointF getCenter(){
        PointF point = new PointF();
        point.x = rect.left + rect.width() / 2.f;
        point.y = rect.top + rect.height() / 2.f;
        return point;
    }

    public float getDotHeight(){
        return rect != null ? rect.height() : 0;
    }

    public float getDotWidth(){
        return rect != null ? rect.width() : 0;
    }

    public int getIndex(){
        return index;
    }

    public ContentItem getQuizData(){
        return quizData;
    }
    
    public RectF getRect(){
        return rect;
    }

    public void setIndex(int index){
        this.index = index;
    }


}
