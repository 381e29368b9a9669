/*
 * Holds the small value classes that carry data between parts of the bookshelf code. Most wrap a
 * single list of Book, a Book, a DownloadEntry, an int, a boolean or a String. Empty classes carry
 * no data and are told apart only by their type. A few combine two or three values. Fields are
 * public and mutable, and constructors store arguments as given, without copying lists or checking
 * for null. TitleHolder is the only class with logic of its own: it works out its display name
 * once, in its constructor.
 */
package app.bookshelf.args;

import android.text.TextUtils;

import com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode;
import com.taldaro.container.bookshelf.action.BookshelfActionController.EditItemAction;
import com.taldaro.container.data.Book;
import com.taldaro.database.DownloadEntry;

import java.util.List;

public class BookshelfArgs
{
    public static class BookListHolder
    {
        /**
         * Holds the caller's list reference, not a copy, so later changes to that list show
         * through here.
         */
        public List<Book> books;

        public BookListHolder(List<Book> value)
        {
            books = value;
        }
    }

    public static class BookHolder
    {
        public Book book;
        public BookHolder(Book value)
        {
            book = value;
        }
    }

    public static class ItemHolder
    {
        public DownloadEntry item;

        public ItemHolder(DownloadEntry value)
        {
            item = value;
        }
    }

    /**
     * Pairs a boolean with a list of DownloadEntry; the list may be null, since the constructor
     * stores whatever it is given.
     */
    public static class FlagAndItems
    {
        public boolean      enabled;
        public List<DownloadEntry> items;

        public FlagAndItems(final boolean enabled, final List<DownloadEntry> items)
        {
            this.enabled = enabled;
            this.items = items;
        }
    }

    /**
     * Chooses displayName from three candidate names. sourcePath and tag are set only by the
     * five-argument constructor and stay null with the three-argument one.
     */
    public static class TitleHolder
    {
        public  String sourcePath;
        public  String displayName;
        public  String tag;
        /**
         * These three names are read only by pickDisplayName and have no setters, so displayName
         * reflects them as they were at construction; assigning displayName later is not
         * re-derived.
         */
        private String rawName;
        private String altName;
        private String preferredName;

        public TitleHolder(final String rawName, final String altName, final String preferredName)
        {
            this.rawName = rawName;
            this.altName = altName;
            this.preferredName = preferredName;
            // Must run after the three assignments above, because pickDisplayName reads those
            // fields; run earlier, it would see only nulls and return null.
            this.displayName = pickDisplayName();
        }

        /**
         * Priority is preferredName, then altName, then rawName. TextUtils.isEmpty counts both
         * null and zero-length strings as empty. So ("raw", null, "") yields "raw", while ("raw",
         * "alt", " ") yields " ", because a blank string is not empty.
         */
        private String pickDisplayName()
        {
            if(!TextUtils.isEmpty(preferredName))
            {
                return preferredName;
            }
            else if(!TextUtils.isEmpty(altName))
            {
                return altName;
            }
            else
            {
                // rawName is returned as the last fallback even when it is null or empty, so
                // displayName can end up null.
                return rawName;
            }
        }

        /**
         * rawTitle, assetTitle and userTitle become the raw, alternative and preferred candidates;
         * displayName is derived only after all three are set.
         */
        public TitleHolder(String sourcePath, String rawTitle, String assetTitle, String userTitle, String tag)
        {
            this.rawName = rawTitle;
            this.altName = assetTitle;
            this.preferredName = userTitle;
            this.sourcePath = sourcePath;
            this.displayName = pickDisplayName();
            this.tag = tag;
        }
    }

    public static class ProgressValue
    {
        public int progress;

        public ProgressValue(int value)
        {
            progress = value;
        }
    }

    public static class RecordHolder
    {
        public DownloadEntry record;

        public RecordHolder(DownloadEntry value)
        {
            record = value;
        }
    }

    /**
     * This and the following field-less classes carry no data; the type alone identifies the
     * message.
     */
    public static class SyncSignal
    {
    }

    public static class ShowSignal
    {

    }

    public static class NoDownloadSignal
    {

    }

    public static class OpenSignal
    {
    }

    public static class CloseSignal
    {
    }

    public static class ResumeSignal
    {
    }

    public static class PauseSignal
    {
    }

    public static class CancelSignal
    {
    }

    public static class StopSignal
    {
    }

    public static class ReadSignal
    {
    }

    public static class ClearSignal
    {
    }

    public static class ReloadSignal
    {
    }

    public static class RefreshSignal
    {
    }

    public static class IndexValue
    {
        public int index;

        public IndexValue(int value)
        {
            index = value;
        }
    }

    public static class BookListBox
    {
        public List<Book> books;

        public BookListBox(List<Book> value)
        {
            books = value;
        }
    }

    public static class IntValue
    {
        public int value;

        public IntValue(int value)
        {
            this.value = value;
        }
    }

    /**
     * The constructor's sourcePath argument is stored in the field called name.
     */
    public static class StringIntPair
    {
        public String name;
        public int    count;

        public StringIntPair(String sourcePath, int count)
        {
            name = sourcePath;
            this.count = count;
        }
    }

    public static class BoolPair
    {
        public boolean first;
        public boolean second;

        public BoolPair(boolean a, boolean b)
        {
            first = a;
            second = b;
        }
    }

    public static class BookList
    {
        public List<Book> books;

        public BookList(List<Book> books)
        {
            this.books = books;
        }
    }

    /**
     * The no-argument constructor sets false explicitly, the same value Java would give by
     * default.
     */
    public static class BoolValue
    {
        public boolean value;

        public BoolValue()
        {
            this.value = false;
        }

        public BoolValue(boolean value)
        {
            this.value = value;
        }
    }

    public static class BoolFlag
    {
        public boolean flag;

        public BoolFlag(boolean value)
        {
            flag = value;
        }
    }

    public static class ActionWithText
    {
        public BookshelfMode action;
        public String text;

        public ActionWithText(BookshelfMode action, String text)
        {
            this.action = action;
            this.text = text;
        }
    }

    /**
     * Each constructor sets action and at most one of option or label; the fields it does not set
     * stay null.
     */
    public static class ActionParams
    {
        public BookshelfMode  action;
        public EditItemAction option;
        public String         label;

        public ActionParams(BookshelfMode action)
        {
            this.action = action;
        }

        public ActionParams(BookshelfMode action, EditItemAction option)
        {
            this.action = action;
            this.option = option;
        }

        public ActionParams(BookshelfMode action, String label)
        {
            this.action = action;
            this.label = label;
        }
    }

    /**
     * flag is a boxed Boolean, but both constructors take a primitive boolean, so after
     * construction it is non-null unless reassigned; message stays null with the one-argument
     * constructor.
     */
    public static class FlagWithMessage
    {
        public Boolean flag;
        public String  message;

        public FlagWithMessage(boolean result)
        {
            flag = result;
        }

        public FlagWithMessage(boolean result, String errorMessage)
        {
            flag = result;
            message = errorMessage;
        }
    }

    public static class StringHolder
    {
        public String text;

        public StringHolder(String value)
        {
            text = value;
        }
    }

    public static class StringTriple
    {
        public String title;
        public String author;
        public String path;

        public StringTriple(String title, String author, String path)
        {
            this.title = title;
            this.author = author;
            this.path = path;
        }
    }

    public static class ActionHolder
    {
        public BookshelfMode action;

        public ActionHolder(BookshelfMode value)
        {
            action = value;
        }
    }

}
