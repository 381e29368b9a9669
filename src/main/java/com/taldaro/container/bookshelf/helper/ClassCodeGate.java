/*
 * Decides whether a book list or a single download entry may be posted on the event bus, asking
 * the server through UserClassCode only when the device is online and the item may need a class
 * code. When offline, both paths post immediately. On a failed server call the two paths differ:
 * the list path shows a toast and posts nothing, while the single book is still posted.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import network.NetworkInfo;
import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.user.UserClassCode;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;

import java.util.List;

/**
 * Checks the user's class code before a book or a book list is passed on.
 */
public class ClassCodeGate {

    public static void checkClassCodeForBooks(Context context, List<Book> model) {
        boolean isNetworkAvailable = NetworkInfo.isNetworkAvailable(context);

        // 오프라인인 경우 별도의 클래스코드 검증 없이 책 목록을 방출합니다.
        if (!isNetworkAvailable) {
            BusProvider.post(new BookshelfArgs.BookListBox(model));
            return;
        }

        // 온라인인 경우, 첫 번째 책이 클래스코드를 요구하는지 확인합니다.
        if (model != null && model.size() > 0) {
            // The first book stands for the whole list: if its sale type is set and is not "c" in
            // any case, the list is posted unchecked. A null or empty list, an empty sale type or
            // "c" all go on to the server check.
            Book sampleItem = model.get(0);

            if (!TextUtils.isEmpty(sampleItem.sale_type) &&
                    !sampleItem.sale_type.equalsIgnoreCase("c")) {
                BusProvider.post(new BookshelfArgs.BookListBox(model));
                return;
            }
        }

        UserClassCode task = new UserClassCode(context, new UserClassCode.OnCheckedListener() {
            @Override
            public void onClassCodeCheck(boolean result) {
                if (result) {
                    BusProvider.post(new BookshelfArgs.BookListBox(model));
                } else {
                    Toast.makeText(context, R.string.guide_code_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(context, R.string.network_required_featured, Toast.LENGTH_LONG).show();
            }
        });
        // The check runs asynchronously; nothing is posted until the listener fires, and a
        // negative result or a failure produces only a toast.
        task.execute();
    }

    /**
     * Open selected book
     *
     * @param item the database record of the book to open
     */
    public static void checkClassCodeForBook(Context context, DownloadEntry item) {
        boolean isNetworkAvailable = NetworkInfo.isNetworkAvailable(context);

        if (!isNetworkAvailable) {
            BusProvider.post(new BookshelfArgs.ItemHolder(item));
            return;
        }

        // CASE 1: 클래스 코드가 필요하지 않은 책은 열 수 있습니다.
        if (!item.fromCodeGenerator) {
            BusProvider.post(new BookshelfArgs.ItemHolder(item));
            return;
        }

        UserClassCode task = new UserClassCode(context, new UserClassCode.OnCheckedListener() {
            @Override
            public void onClassCodeCheck(boolean result) {
                if (result) {
                    BusProvider.post(new BookshelfArgs.ItemHolder(item));
                } else {
                    Toast.makeText(context, R.string.guide_code_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed() {
                // Here only an explicit negative result blocks the book; failing to reach the
                // server still opens it.
                BusProvider.post(new BookshelfArgs.ItemHolder(item));
            }
        });
        task.execute();
    }
}
