/*
 * Draws a book row whose title is bold and may carry a coloured, resized expiry note, then fills
 * either the e-book detail block or the video detail block. bind first runs the base holder's
 * binding, then sets the title through buildTitle, which gets the note from buildExpiryText, and
 * finally picks a block from book_type.
 */
package com.taldaro.container.bookshelf.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.taldaro.container.data.Book;
import com.taldaro.container.util.AppConfig;
import com.taldaro.eplis.R;

public class BookDetailViewHolder extends BookshelfViewHolder {
    /**
     * ebook_problems must equal this exact string to show the true wording; any other value, such
     * as "true" or " 1", shows the false wording.
     */
    private static final String PROBLEM_TRUE_VALUE = "1";

    /**
     * Holds the e-book detail views and is visible only when book_type equals "e", ignoring case.
     */
    private final View bookLayout;
    /**
     * Holds the video detail views and is visible only when book_type equals "v", ignoring case.
     */
    private final View videoLayout;

    private final TextView titleView;

    private final TextView authorView;
    private final TextView languageView;
    private final TextView featureView;
    private final TextView audioView;
    private final TextView problemsView;
    private final TextView filesizeView;
    private final TextView readingLevelView;

    private final TextView subtitleView;
    private final TextView runningTimeView;
    private final TextView resolutionView;
    private final TextView levelView;
    private final TextView vodProblemsView;
    private final TextView vodFilesizeView;

    public BookDetailViewHolder(Context context, View itemView) {
        super(context, itemView);

        bookLayout = itemView.findViewById(R.id.book_layout);
        videoLayout = itemView.findViewById(R.id.video_layout);

        titleView = itemView.findViewById(R.id.book_title);

        authorView = itemView.findViewById(R.id.book_author);
        languageView = itemView.findViewById(R.id.book_language);
        featureView = itemView.findViewById(R.id.book_feature);
        audioView = itemView.findViewById(R.id.book_audio);
        problemsView = itemView.findViewById(R.id.book_problems);
        filesizeView = itemView.findViewById(R.id.book_filesize);
        readingLevelView = itemView.findViewById(R.id.book_reading_level);

        subtitleView = itemView.findViewById(R.id.book_subtitle);
        runningTimeView = itemView.findViewById(R.id.book_running_time);
        resolutionView = itemView.findViewById(R.id.book_resolution);
        levelView = itemView.findViewById(R.id.book_level);
        vodProblemsView = itemView.findViewById(R.id.book_vod_problems);
        vodFilesizeView = itemView.findViewById(R.id.book_vod_filesize);
    }

    /**
     * Bold covers only the original title because title_length is read before the note is
     * appended, and the note alone gets the colour and absolute size. Example: title "Cat" plus a
     * 12-character note gives bold on 0..3 and colour and size on 3..15. A null title becomes "",
     * so the lengths and span ranges stay valid.
     */
    public static SpannableString buildTitle(Context context, String title, String expdt) {
        int color = context.getResources().getColor(R.color.bookshelf_list_custom_title);
        int text_size = (int) context.getResources().getDimension(R.dimen.bookshelf_list_text_size);
        
        title = title == null ? "" : title;
        int title_length = title.length();
        String expire_str = buildExpiryText(context, expdt);
        // This guard matches the empty case of buildExpiryText, which returns "" for a null or
        // empty date, so nothing is appended then.
        if (expdt != null && expdt.length() > 0) {
            title += expire_str;
        }
        
        SpannableString span = new SpannableString(title);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, title_length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (expdt != null && expdt.length() > 0) {
            // The colour and size spans start where the note text first occurs in the combined
            // string.
            int idx = title.indexOf(expire_str);
            span.setSpan(new ForegroundColorSpan(color), idx, idx + expire_str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(text_size), idx, idx + expire_str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Returns "" for a null or empty date. Otherwise it returns the expired wording or the expires
     * wording, depending on AppConfig.isDateNotFuture.
     */
    private static String buildExpiryText(Context context, String expdt) {
        String expire_str;
        if (expdt != null && expdt.length() > 0) {
            if (AppConfig.isDateNotFuture(expdt))
                expire_str = context.getString(R.string.bookshelf_expired_on, expdt);
            else
                expire_str = context.getString(R.string.bookshelf_expires_on, expdt);
        }
        else
            expire_str = "";

        return expire_str;
    }

    @Override
    public void bind(Book book) {
        // The base binding draws the cover, the download state and the reading state, which this
        // row shows like every shelf item.
        super.bind(book);

        titleView.setText(buildTitle(context, book.goodsnm, book.expdt));

        // A null book_type hides both blocks and leaves their text views as they were, so a
        // recycled row can keep older text inside the hidden blocks.
        if (book.book_type != null) {
            bookLayout.setVisibility(book.book_type.equalsIgnoreCase("e") ? View.VISIBLE : View.GONE);
            videoLayout.setVisibility(book.book_type.equalsIgnoreCase("v") ? View.VISIBLE : View.GONE);

            // Any non-null type other than "e" takes the video branch, so the video fields are
            // filled even when neither block is visible.
            if (book.book_type.equalsIgnoreCase("e")) {
                authorView.setText(book.ebook_author);
                languageView.setText(book.ebook_language);
                featureView.setText(book.ebook_feature);
                audioView.setText(book.ebook_audio);
                problemsView.setText(book.ebook_problems.equals(PROBLEM_TRUE_VALUE) ?
                        context.getString(R.string.bookshelf_problems_true) :  context.getString(R.string.bookshelf_problems_false));
                filesizeView.setText(book.ebook_filesize);
                readingLevelView.setText(book.ebook_readinglevel);
            } else {
                // Dubbing and subtitle share one view joined by a slash. For example, "EN" and
                // "KO" show "EN/KO", and a null part appears as "null" through string
                // concatenation.
                subtitleView.setText(book.vod_dubbing + "/" + book.vod_subtitle);
                runningTimeView.setText(book.vod_running_time);
                resolutionView.setText(book.vod_resolution);
                levelView.setText(book.vod_level);
                // The video block reads the same ebook_problems and ebook_filesize fields that the
                // e-book block uses.
                vodProblemsView.setText(book.ebook_problems.equals(PROBLEM_TRUE_VALUE) ?
                        context.getString(R.string.bookshelf_problems_true) :  context.getString(R.string.bookshelf_problems_false));
                vodFilesizeView.setText(book.ebook_filesize);
            }
        } else {
            bookLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        }
    }
}
