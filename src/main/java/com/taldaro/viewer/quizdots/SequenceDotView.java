package com.taldaro.viewer.quizdots;

import android.content.Context;

import java.util.Arrays;

import content.model.ContentItem;
import com.taldaro.AppResources;
import com.taldaro.viewer.layer.LayoutRect.PageTransform;
import app.util.array.ArrayUtils;

/**
 * Dot that holds a sequence of valid answers read from its content data.
 */

public class SequenceDotView extends AnswerDotView {

    // valid answer sequence
    public int[] answerSequence;

    public SequenceDotView(Context context) {
        super(context);
        setBackgroundResource(AppResources.DrawableIds.sequence_dot);
    }

    @Override
    public void bind(ContentItem data, PageTransform transform) {
        // super.bind runs first, so layout and Index are set even when Answer is absent or
        // malformed.
        super.bind(data, transform);
        if (data == null){
            return;
        }
        try {
            if (data.getValue("Answer") == null){
                return;
            }
            // Answer is a comma-separated list of integers; for example, "3,1,2" gives {3, 1, 2}.
            // Spaces around a value are trimmed before parsing.
            String[] values = data.getValue("Answer").split(",");
            if (values != null && values.length > 0){
                int[] parsed = new int[values.length];
                int count = 0;
                for (int i = 0; i < values.length; i++){
                    // A bad entry is skipped; the remaining entries are still parsed.
                    try {
                        parsed[count] = Integer.parseInt(values[i].trim());
                        count++;
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                answerSequence = Arrays.copyOf(parsed, count);
            }
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

    }

    public boolean isFirst(){
        // Index 1 marks the first dot of a sequence.
        return 1 == getIndex();
    }

    public boolean containsAnswer(int answer){
        return ArrayUtils.contains(answerSequence, answer);
    }

    /**
     * This returns 0 while no sequence has been parsed.
     */
    public int getSequenceSize(){
        return answerSequence != null ? answerSequence.length : 0;
    }

}
