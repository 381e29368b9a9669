package com.taldaro.viewer.quiz.util;

import content.model.ContentItem;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.taldaro.viewer.answer.ChoiceButton;
import com.taldaro.viewer.answer.CrosswordCell;
import com.taldaro.viewer.quizdots.ConnectorView;
import com.taldaro.viewer.quizdots.SequenceDotView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Encodes quiz answers into the strings that are stored, and parses them back. Each format's
 * separators must match between its encode and parse methods.
 */
public class QuizAnswerCodec {
    // CHECKSTYLE:OFF
    // Quizzes that have their own custom symbols
    private static HashMap<String, String[]> symbolSets = new HashMap<>();
    // CHECKSTYLE:ON

    static {
        // The position of each symbol in its array is the choice index that describeSelection
        // looks up. Every m-set holds six symbols.
        symbolSets.put("m0", new String[] { "1", "2", "3", "4", "5", "6" });
        symbolSets.put("m1", new String[] { "1", "2", "3", "4", "5", "6" });
        symbolSets.put("m2", new String[] {
        		new String(Character.toChars(9332)),
        		new String(Character.toChars(9333)),
        		new String(Character.toChars(9334)),
        		new String(Character.toChars(9335)),
        		new String(Character.toChars(9336)),
        		new String(Character.toChars(9337)) // "⑴", "⑵", "⑶", "⑷", "⑸", "⑹"
        		});
        symbolSets.put("m3", new String[] { "a", "b", "c", "d", "e", "f" });
        symbolSets.put("m4", new String[] { 
        		new String(Character.toChars(9372)) , 
        		new String(Character.toChars(9373)) , 
        		new String(Character.toChars(9374)) , 
        		new String(Character.toChars(9375)) , 
        		new String(Character.toChars(9376)) , 
        		new String(Character.toChars(9377))  });
        symbolSets.put("m5", new String[] {
        		new String(Character.toChars(12896)),
        		new String(Character.toChars(12897)),
        		new String(Character.toChars(12898)) , 
        		new String(Character.toChars(12899)) , 
        		new String(Character.toChars(12900)) , 
        		new String(Character.toChars(12901))
        		});
        symbolSets.put("m6", new String[] {
        		new String(Character.toChars(12800)),
        		new String(Character.toChars(12801)),
        		new String(Character.toChars(12802)) , 
        		new String(Character.toChars(12803)) , 
        		new String(Character.toChars(12804)) , 
        		new String(Character.toChars(12805))
        		});
        symbolSets.put("m7", new String[] {        		new String(Character.toChars(44032)) , 
        		new String(Character.toChars(45208)) , 
        		new String(Character.toChars(45796)) , 
        		new String(Character.toChars(46972)) , 
        		new String(Character.toChars(47560)) , 
        		new String(Character.toChars(48148))
        		});

        symbolSets.put("s0", new String[] { "O", "X" }); 
        symbolSets.put("s1", new String[] {  "O", "\u25b3"  }); 
        symbolSets.put("s2", new String[] { "O", "X", "\u25b3" });
        symbolSets.put("s3", new String[] { ">", "<" });
        symbolSets.put("s4", new String[] { ">", "<", "=" });
        symbolSets.put("s5", new String[] { "+", "-", "\u00D7", "\u00F7" });
   
        symbolSets.put("s6", new String[] {"\u222a", "\u2229" } );
        symbolSets.put("s7", new String[] { "T", "F" });
        symbolSets.put("s8", new String[] { "\u2713", "\u2717" });
    }

    /**
     * Example: idx 3 with keys 1 and 4 true and key 2 false gives "3:1,4". A null or empty array
     * gives "". If every value is false the result is "3:".
     */
    public static String encodeSparseSelection(int idx, SparseBooleanArray sparseArray) {
        StringBuilder resultBuilder = new StringBuilder();
        if ((sparseArray != null) && (sparseArray.size() > 0)) {
            resultBuilder.append(idx);
            resultBuilder.append(":");
            for (int i = 0; i < sparseArray.size(); i++) {
                int index = sparseArray.keyAt(i);
                Boolean eachVal = sparseArray.get(index);
                if ((eachVal != null) && eachVal) { // selected!
                    resultBuilder.append(index);
                    resultBuilder.append(",");
                }
            }
            // Only the last ',' is removed. The ':' after idx stays when nothing was selected.
            removeTrailing(resultBuilder, ',');
        }
        return resultBuilder.toString();
    }

    /**
     * choiceType must be a key of symbolSets, and selectedArray must be no longer than that set.
     * Example: s0 with {true,true} gives "O, X".
     */
    public static String describeSelection(String choiceType, boolean[] selectedArray) {
        StringBuilder choiceBuilder = new StringBuilder();
        if (selectedArray != null) {
            for (int i = 0; i < selectedArray.length; i++) {
                if (selectedArray[i]) {
                    if (choiceBuilder.length() > 0) {
                        choiceBuilder.append(", ");
                    }
                    choiceBuilder.append(symbolSets.get(choiceType)[i]);
                }
            }
        }
        return choiceBuilder.toString();
    }

    /**
     * flatten string set by inserting line feeds (\n) in between.
     * 
     * @param set
     *            of strings
     * @return string containing strings from list separated by new line feeds
     */
    public static String joinLines(ArrayList<String> set) {
        // Example: ["a","b"] gives "a\nb" with no trailing line feed. Null or empty gives "".
        StringBuilder answerBuilder = new StringBuilder();

        if (set != null) {
            for (int i = 0, size = set.size(); i < size; i++) {
                answerBuilder.append(set.get(i));
                if ((i + 1) != set.size()) {
                    answerBuilder.append("\n");
                }
            }
        }
        return answerBuilder.toString();
    }

    /**
     * Example: "0:true,1:false", using each button's own index rather than its array position.
     */
    public static String encode(ChoiceButton[] buttons) {
        StringBuilder choiceBuilder = new StringBuilder();

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                choiceBuilder.append(buttons[i].getIndex());
                choiceBuilder.append(":");
                choiceBuilder.append(buttons[i].isChecked());
                if (i + 1 < buttons.length) {
                    choiceBuilder.append(",");
                }
            }
        }
        return choiceBuilder.toString();
    }

    /**
     * Encode format. Each entry is separated by ||, and each component within the entry is separated by ::. The first component is the index of the cell. Second is the
     * user answer, and the third is whether the cell is checked.
     */
    public static String encodeCells(CrosswordCell[] cells) {
        // Cells with an empty answer are skipped. Example: "4::A::false||7::B::true". cells and
        // each element must be non-null.
        StringBuilder crosswordBuilder = new StringBuilder();

        for (CrosswordCell each : cells) {
            String userAnswer = each.getUserAnswer();
            if (!TextUtils.isEmpty(userAnswer)) {
                if (crosswordBuilder.length() > 0) {
                    crosswordBuilder.append("||");
                }
                crosswordBuilder.append(each.getIndex());
                crosswordBuilder.append("::");
                crosswordBuilder.append(userAnswer);
                crosswordBuilder.append("::");
                crosswordBuilder.append(each.isChecked());
            }
        }
        return crosswordBuilder.toString();
    }

    /**
     * Example: answers "1-3", "", "2-4" give "1-3|2-4". Empty answers are skipped.
     */
    public static String encodeConnectorAnswers(ConnectorView[] connectorViews) {
        StringBuilder connectorBuilder = new StringBuilder();
        if ((connectorViews != null) && (connectorViews.length > 0)) {
            for (ConnectorView connectorView : connectorViews) {
                String answer = connectorView.getAnswer();
                if (!TextUtils.isEmpty(answer)) {
                    connectorBuilder.append(answer);
                    connectorBuilder.append("|");
                }
            }
        }
        removeTrailing(connectorBuilder, '|');
        return connectorBuilder.toString();
    }

    /**
     * Returns the 1-based positions of the selected entries, each followed by a comma.
     * 
     * @param selections
     *            boolean array of selections.
     * @return string listing the positions of the selected entries.
     */
    public static String encodeSelections(boolean[] selections) {
        // Example: {false,true,true} gives "2,3,".
        StringBuilder selectionBuilder = new StringBuilder();

        if (selections != null) {
            for (int i = 0; i < selections.length; i++) {
                if (selections[i]) {
                    selectionBuilder.append(i + 1);
                    selectionBuilder.append(",");
                }
            }
        }
        return selectionBuilder.toString();
    }

    /**
     * Parses the comma separated indices in the Answer attribute of the content item.
     * 
     * @param contentItem
     *            quiz source in form of a content item
     * @return list of indices of correct answers
     */
    public static ArrayList<Integer> parseAnswerIndices(ContentItem contentItem) {
        String answerAttr = contentItem.getAttribute("Answer");
        // Tokens are trimmed; any token that is not an integer throws NumberFormatException. An
        // empty attribute gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(answerAttr, ",");

        ArrayList<Integer> correctAnswers = new ArrayList<Integer>();
        if (tokenizer.countTokens() > 0) {
            correctAnswers = new ArrayList<Integer>();
            while (tokenizer.hasMoreTokens()) {
                correctAnswers.add(Integer.valueOf(tokenizer.nextToken().trim()));
            }
        }
        return correctAnswers;
    }

    /**
     * Breaks down an encoded user answer into a hashmap. The string is passed in in the
     * following format: index:x,y,z,... This means that choice indices of x, y and z are checked. Then each of these is separated by | for each index. In all..
     * index:#,#,#|index:#,#,#
     * 
     * @param encoded
     *            string to be decoded
     * @return hashmap of indices of quiz or question to array of indices of checked items
     */
    public static HashMap<Integer, SparseBooleanArray> parseSparseSelections(String encoded) {
        StringTokenizer tokenizer = new StringTokenizer(encoded, "|");
        HashMap<Integer, SparseBooleanArray> answerMap = new HashMap<Integer, SparseBooleanArray>();

        while (tokenizer.hasMoreTokens()) {
            // An entry that splits into anything other than exactly two parts is skipped. This
            // includes "3:", because split drops trailing empty strings.
            String[] answerItems = tokenizer.nextToken().split(":");
            if ((answerItems != null) && (answerItems.length == 2)) {
                // One bad number drops only its own entry. Entries already parsed are kept.
                try {
                    Integer answerIndex = Integer.valueOf(answerItems[0]);
                    String[] indexList = answerItems[1].split(",");
                    SparseBooleanArray answersArray = new SparseBooleanArray();
                    for (String eachIndex : indexList) {
                        answersArray.put(Integer.valueOf(eachIndex), true);
                    }
                    answerMap.put(answerIndex, answersArray);
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }
        }
        return answerMap;
    }

    /**
     * Removes at most one character, and only if it is the last one.
     */
    public static void removeTrailing(StringBuilder answerBuilder, char charToRemove) {
        if ((answerBuilder != null) && (answerBuilder.length() > 0)) {
            if (answerBuilder.charAt(answerBuilder.length() - 1) == charToRemove) {
                answerBuilder.deleteCharAt(answerBuilder.length() - 1);
            }
        }
    }

    public static String encodeSequenceIndices(ArrayList<SequenceDotView> items) {
        StringBuilder answerBuilder = new StringBuilder();

        // The order of the list is kept, e.g. dots 2, 0, 1 give "2,0,1".
        for (int i = 0; i < items.size(); i++) {
            answerBuilder.append(items.get(i).getIndex());
            if (i + 1 < items.size()) {
                answerBuilder.append(",");
            }
        }
        return answerBuilder.toString();
    }

    public static ArrayList<String[]> parseCrosswordAnswers(String encoded) {
        // StringTokenizer treats every '|' as a delimiter and skips empty tokens, so "||" splits
        // the same way as "|".
        StringTokenizer tokenizer = new StringTokenizer(encoded, "||");
        ArrayList<String[]> answers = new ArrayList<String[]>();
        while (tokenizer.hasMoreTokens()) {
            String[] decodedAnswer = tokenizer.nextToken().split("::");
            if ((decodedAnswer != null) && (decodedAnswer.length == 3)) {
                answers.add(decodedAnswer);
            }
        }
        return answers;
    }

    public static String[] splitIndices(String encoded) {
        return encoded.split(",");
    }
}
