/*
 * Unpacks a zip archive into a target directory and deletes the archive once extraction succeeds.
 * extract() first requires free space above twice the archive size. It then tries random-access
 * reading through ZipFile and, if that pass returns false, repeats the work with a sequential
 * ZipInputStream. Both passes share the same per-entry steps: reject entries whose canonical path
 * leaves the target, create parent directories, write the file with an optional leading marker,
 * then hand video files to VideoDrmFiles. The mode field is fixed at construction; when it equals
 * 1 it changes output file names and turns on marker writing.
 */
package com.taldaro.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.taldaro.AppResources;
import com.taldaro.crypto.FileExtensions;
import com.taldaro.crypto.HeaderMarker;
import com.taldaro.crypto.VideoDrmFiles;
import com.taldaro.util.MediaUtils;

import app.util.DirectoryRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ArchiveExtractor {

    /**
     * Bound to the main looper so the low-space toast is shown on the UI thread even when
     * extract() runs on a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ToastHandler(Looper.getMainLooper());
    private Context context;
    private String zipPath;
    private String targetDir;
    private int mode;

    /**
     * Shows the same low-space toast for every message it receives; the message content is
     * ignored.
     */
    class ToastHandler extends Handler {

        ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Toast.makeText(getContext(), AppResources.StringIds.extractNoSpace, Toast.LENGTH_LONG).show();
        }
    }

    public ArchiveExtractor(Context context, String zipPath, String targetDir, int mode) {
        this.context = context;
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.mode = mode;
    }

    /**
     * Returns the directory part of an entry name joined to targetDir, or null for entries at the
     * archive root. Example: "a/b/c.jpg" gives targetDir + "/a/b", "c.jpg" gives null, and a
     * directory entry "a/" gives targetDir + "/a".
     */
    private String resolveDirectory(String entryName) {
        int slashIndex = entryName.lastIndexOf("/");
        String directory = null;
        if (slashIndex != -1) {
            String subDirectory = entryName.substring(0, slashIndex);
            directory = String.format("%s/%s", targetDir, subDirectory);
        }
        return directory;
    }

    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved before the check.
     * Example: with targetDir "/data/x", an entry "../y" resolves to "/data/y", which matches
     * neither "/data/x" nor the prefix "/data/x/", so an IOException is thrown; the caller catches
     * it and its pass returns false.
     */
    private void ensureInsideTarget(ZipEntry zipEntry) throws IOException {
        String basePath = new File(String.format("%s/", targetDir)).getCanonicalPath();
        String entryPath = new File(String.format("%s/%s", targetDir, zipEntry.getName())).getCanonicalPath();
        // The separator is added so a sibling such as "/data/xy" does not pass a plain prefix test
        // against "/data/x".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
            throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
        }
    }

    /**
     * Creates the parent directory as a side effect, so it must run before the output file is
     * opened.
     */
    private String resolveEntryPath(ZipEntry zipEntry) {
        String entryName = zipEntry.getName();
        String entryPath = String.format("%s/%s", targetDir, entryName);
        String parentDir = resolveDirectory(entryName);
        if (parentDir != null) {
            DirectoryRegistry.createDirectory(parentDir);
        }
        return entryPath;
    }

    /**
     * Runs after the output stream is closed, so VideoDrmFiles sees the complete file at its
     * absolute path.
     */
    private void decryptIfNeeded(File file, String entryPath) {
        if (MediaUtils.isVideoFile(entryPath)) {
            VideoDrmFiles.protect(context, file.getAbsolutePath());
        }
    }

    /**
     * Writes the marker before any entry bytes, so in mode 1 image files start with it, followed
     * by the unchanged archive content.
     */
    private void prepareCipherStream(String entryPath, BufferedOutputStream bos) {
        if (HeaderMarker.isImagePath(entryPath) && isPrivateMode()) {
            HeaderMarker.writeMarker(bos);
        }
    }

    private void extractZipEntry(String entryPath, ZipFile zipFile, ZipEntry zipEntry)
            throws IOException {
        // In mode 1 the written path is the one FileExtensions derives, not entryPath, while the
        // marker and video checks still test entryPath.
        File outFile = createOutputFile(entryPath);
        try (InputStream is = zipFile.getInputStream(zipEntry);
                BufferedInputStream bis = new BufferedInputStream(is);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile))) {
            // 32 KiB copy buffer; each chunk writes only bytesRead bytes, so the last partial
            // chunk is not padded.
            byte[] buffer = new byte[32768];
            int bytesRead;
            prepareCipherStream(entryPath, bos);
            while ((bytesRead = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
        }
        decryptIfNeeded(outFile, entryPath);
    }

    /**
     * Reads from the shared ZipInputStream, which returns -1 at the end of the current entry
     * rather than the end of the archive; the caller then moves on with closeEntry and
     * getNextEntry.
     */
    private void extractStreamEntry(ZipInputStream zipInputStream, String entryPath)
            throws IOException {
        File outFile = createOutputFile(entryPath);
        try (FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            byte[] buffer = new byte[32768];
            int bytesRead;
            prepareCipherStream(entryPath, bos);
            while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
        }
        decryptIfNeeded(outFile, entryPath);
    }

    private boolean isPrivateMode() {
        return mode == 1;
    }

    /**
     * Any existing file at the chosen path is deleted first, so a re-extraction replaces it.
     */
    private File createOutputFile(String entryPath) {
        String filePath = isPrivateMode() ? FileExtensions.extensionFor(entryPath) : entryPath;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    // Extraction needs at least twice the archive size free.
    private static boolean hasEnoughSpace(String path) {
        File file = new File(path);
        // getFreeSpace on a file reports the free bytes of its partition, and a missing archive
        // returns false. Example: a 100 MB zip needs more than 200 MB free.
        return file.exists() && file.getFreeSpace() > 2f * file.length();
    }

    /**
     * Returns false on any IOException, including a rejected entry or a failed write; files
     * already written stay in place.
     */
    private boolean extractZipFile(String zipFilePath) {
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> zipEntryEnum = zipFile.entries();

            while (zipEntryEnum != null && zipEntryEnum.hasMoreElements()) {
                ZipEntry zipEntry = zipEntryEnum.nextElement();
                ensureInsideTarget(zipEntry);
                String entryPath = resolveEntryPath(zipEntry);

                if (!zipEntry.isDirectory()) {
                    extractZipEntry(entryPath, zipFile, zipEntry);
                } else {
                    DirectoryRegistry.createDirectory(entryPath);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean extractZipStream(String zipFilePath) {
        try (FileInputStream fileInputStream = new FileInputStream(zipFilePath);
                ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            ZipEntry zipEntry;

            // getNextEntry returns null after the last entry, which ends the loop.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                ensureInsideTarget(zipEntry);
                String entryPath = resolveEntryPath(zipEntry);

                if (!zipEntry.isDirectory()) {
                    extractStreamEntry(zipInputStream, entryPath);
                } else {
                    DirectoryRegistry.createDirectory(entryPath);
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.closeEntry();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The archive is deleted only when one of the two passes returns true. When space is low,
     * nothing is extracted, the toast message is posted and false is returned.
     */
    public boolean extract() {
        DirectoryRegistry.createDirectory(targetDir);

        boolean result = false;
        if (hasEnoughSpace(zipPath)) {
            // Fall back to streaming when random-access reading fails.
            result = extractZipFile(zipPath);
            if (!result) {
                result = extractZipStream(zipPath);
            }
        } else {
            handler.sendEmptyMessage(0);
        }

        if (result) {
            DirectoryRegistry.deleteFile(zipPath);
        }

        return result;
    }

    private Context getContext() {
        return context;
    }
}
