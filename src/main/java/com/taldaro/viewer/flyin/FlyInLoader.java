/*
 * Builds the list of fly-in answers for a page from its answer sheet in the content model.
 * getAnswers looks up the sheet, then appends page answers before file answers, so callers always
 * see all page items first. Each parser reads one child list and returns an empty list when that
 * list is null.
 */
package com.taldaro.viewer.flyin;

import content.model.ContentItem;

import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.util.ContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * loading fly-in data from content
 */
public class FlyInLoader {

    private static List<FlyInItem> parseFileAnswers(ContentItem sheet) {
        ArrayList<FlyInItem> answers = new ArrayList<>();

        // parse file
        ArrayList<ContentItem> files = sheet.getChildren("answerfile");
        if (files != null) {
            for (ContentItem file : files) {
                answers.add(new FlyInItem(file.getAttribute("Path")));
            }
        }
        return answers;
    }

    private static List<FlyInItem> parsePageAnswers(ContentItem sheet) {
        ArrayList<FlyInItem> answers = new ArrayList<>();

        // parse page
        ArrayList<ContentItem> pages = sheet.getChildren("answerpage");
        if (pages != null) {
            for (ContentItem page : pages) {
                // The 1-based Index rebased against mBeginningPage as a page index: with mBeginningPage
                // 3, Index 5 gives page 2. A null or non-numeric Index throws NumberFormatException.
                int answerPage = Integer.parseInt(page.getAttribute("Index")) - GlobalState.mBeginningPage;
                answers.add(new FlyInItem(answerPage));
            }
        }
        return answers;
    }

    public static List<FlyInItem> getAnswers(int page) {
        // Passes page + 1 to the lookup, so page 0 asks for sheet 1.
        ContentItem sheet = ContentInfo.getAnswerSheet(page + 1);

        ArrayList<FlyInItem> answers = new ArrayList<>();
        // A page with no sheet yields an empty list, never null.
        if (sheet != null) {
            answers.addAll(parsePageAnswers(sheet));
            answers.addAll(parseFileAnswers(sheet));
        }

        return answers;
    }
}
