/*
 * Declares listener interfaces for reporting the outcome of bookshelf work: plain completion,
 * progress with a BoolFlag, per-item BookshelfModel delivery, category and book-list loading, user
 * lookup, and sync item or failure reports. Most pair a data or success method with onComplete,
 * onError(String), onFailed or onCancel, so an implementer has to handle each of those outcomes.
 */
package app.bookshelf.callback;

import app.bookshelf.args.BookshelfArgs.BoolFlag;
import app.core.ModelHolders.RecordHolders.CountedLabel;
import app.core.ModelHolders.RecordHolders.TimedLabel;

import com.taldaro.container.bookshelf.model.BookshelfModel;
import com.taldaro.container.data.Book;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.container.rest.response.UserResponse;

import java.util.List;

public class BookshelfCallbacks 
{
    public interface DoneCallback
    {
        void onDone();
    }
    
    public interface ProgressCallback
    {
        /**
         * The BoolFlag argument has a public, mutable flag field, so the listener and the caller
         * share that object.
         */
        void onProgress(int value, final BoolFlag flag);
        
        void onComplete();
        
        void onError(String message);
    }
    
    public interface ShelfItemTextCallback 
    {
        void onItem(BookshelfModel item);
        
        void onItemText(BookshelfModel item, String text);
    }
    
    public interface ShelfCallback 
    {
        void onItem(BookshelfModel item);
        
        void onComplete();
        
        void onError(String message);
    }
    
    public interface ShelfItemCallback 
    {
        void onSuccess(BookshelfModel item);
        
        void onFailed();
        
        void onCancel();
    }
    
    public interface CategoryCallback 
    {
        void onLoaded(List<CategoryItem> items);
        
        void onComplete();
        
        void onError(String message);
    }
    
    public interface BookListCallback 
    {
        /**
         * categoryId is passed with the books so that one listener can tell which category a
         * result belongs to.
         */
        void onLoaded(String categoryId, List<Book> books);
        
        void onError(String message);
    }

    public interface UserCallback 
    {
        void onSuccess(UserResponse response);
        
        void onFailed();
    }

    public interface SyncFailureCallback 
    {
        void onFailure(int x, TimedLabel timedLabel);
    }

    public interface SyncItemCallback 
    {
        void onItem(int x, CountedLabel text);

    }
}
