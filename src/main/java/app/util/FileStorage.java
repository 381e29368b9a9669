/*
 * Persists one serializable ArrayList per file in the app's private storage using Java object
 * serialization, and can create an empty file of a given name. Writes replace the whole file, and
 * reads return an empty list rather than failing. Exceptions never escape either method, so
 * callers cannot tell a missing file from a corrupt one.
 */
package app.util;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class FileStorage {

    public static void createFile(Context context, String fileName) {

        OutputStream fos = null;

        try {
            // MODE_PRIVATE truncates an existing file, so calling this on a saved list empties it.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }

    }

    public static ArrayList<? extends Serializable> readList(Context context, String fileName) {

        ArrayList<? extends Serializable> deposit = new ArrayList<>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);

            // Only one object is read; anything that is not an ArrayList is ignored and the empty
            // list is returned, and the unchecked cast does not check element types.
            Object obj = ois.readObject();
            if (obj instanceof ArrayList) {
                deposit = (ArrayList<? extends Serializable>) obj;
            }

        } catch (FileNotFoundException e) {
            // a missing file leaves the list empty

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (ClassCastException cl) {
            cl.printStackTrace();

        } catch (IndexOutOfBoundsException eo) {
            eo.printStackTrace();

        } finally {
            IOUtils.closeQuietly(ois);
            IOUtils.closeQuietly(fis);
        }

        return deposit;
    }

    public static void writeList(Context context, String fileName, ArrayList<? extends Serializable> list) {

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // A list changed by another thread during serialization raises
            // ConcurrentModificationException, caught below, and the file may then be left partly
            // written.
            oos.writeObject(list);

        } catch (FileNotFoundException e) {
            // a file that cannot be opened is skipped silently

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ConcurrentModificationException ce) {
            ce.printStackTrace();

        } catch (Throwable t) {
            // any other failure is swallowed

        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(oos);
        }

    }
}
