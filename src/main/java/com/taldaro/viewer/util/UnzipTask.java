/*
 * Extracts a zip file into a destination folder on a background thread and shows a LoadingDialog
 * while it runs. onPreExecute shows the dialog. doInBackground extracts only when the zip exists
 * and internal free space exceeds its size, and it skips entries whose paths resolve outside
 * destDir. onPostExecute, on the UI thread, dismisses the dialog, reports to the listener, deletes
 * destDir on failure and optionally deletes the zip. The context is held weakly, so it may be gone
 * when the task finishes.
 */
package com.taldaro.viewer.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taldaro.AppResources.StringIds;
import com.taldaro.viewer.view.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import device.StorageInfo;
import app.util.DirectoryRegistry;

public class UnzipTask extends AsyncTask<Void, Integer, Void> {

	private final WeakReference<Context> contextRef;
	private final String zipPath;
	private final String destDir;
	private final boolean deleteAfter;
	private final OnUnzipListener listener;
	/**
	 * Set true only when every entry was handled without an IOException.
	 */
	private boolean completed = false;
	/**
	 * Holds the needsExtract result; when it is false nothing is extracted and onPostExecute shows
	 * the unavailable toast.
	 */
	private boolean alreadyExtracted = false;
	private LoadingDialog progressDialog;

	public UnzipTask(Context context, String zipPath, String destDir, boolean removeZip, OnUnzipListener listener) {
		contextRef = new WeakReference<Context>(context);
		this.zipPath = zipPath;
		this.destDir = destDir;
		this.deleteAfter = removeZip;
		this.listener = listener;
	}

	/**
	 * Parent folders are created first because a file entry can come before its directory entry.
	 * Data is copied in 4 KB chunks, and on failure the output is closed and the exception
	 * rethrown, so doInBackground records the failure.
	 */
	private void extractEntry(String path, ZipFile zip, ZipEntry entry) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		File file = new File(path);
		// Make sure not error when parent folder is not exists.
		file.getParentFile().mkdirs();
		try {
			inputStream = new BufferedInputStream(zip.getInputStream(entry));
			outputStream = new BufferedOutputStream(new FileOutputStream(file));

			int count;
			byte data[] = new byte[4096];
			while ((count = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, count);
			}

			outputStream.flush();
			outputStream.close();
		} catch (IOException ex) {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
				outputStream = null;
			}

			throw ex;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}

			outputStream = null;
		}
	}

	/**
	 * Compares the compressed zip size with free internal space. For example, a 500 MB zip with
	 * 600 MB free passes, and a missing file always fails.
	 */
	private boolean needsExtract() {
		File file = new File(zipPath);
		return file.exists() && StorageInfo.getInternalFreeSpace() > file.length();
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	private void makeDir(String path) {
		File file = new File(path);
		file.mkdirs();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// When this is false, completed stays false, so onPostExecute also deletes destDir.
		alreadyExtracted = needsExtract();
		if (alreadyExtracted) {
			DirectoryRegistry.createDirectory(destDir);
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(zipPath);
				Enumeration<?> entries = zipFile.entries();
				int total = zipFile.size();
				int count = 0;
				while (entries != null && entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String path = destDir + File.separator + entry.getName();
					// Entries whose names lead outside the destination folder are not extracted.
					boolean inside = new File(path).getCanonicalPath()
							.startsWith(new File(destDir).getCanonicalPath() + File.separator);
					if (inside) {
						if (entry.isDirectory()) {
							makeDir(path);
						} else {
							extractEntry(path, zipFile, entry);
						}
					}
					count++;
					// Progress counts skipped entries too and uses integer division, so 3 of 8
					// entries reports 37.
					publishProgress((100 * count) / total);
				}

				this.completed = true;
			} catch (IOException ex) {
				ex.printStackTrace();
				this.completed = false;
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		// The listener runs before the cleanup below, so on failure destDir still exists while
		// onFinished runs.
		if (this.listener != null) {
			this.listener.onFinished(this.completed, this.destDir);
		}

		if (!completed) {
			DirectoryRegistry.deleteDirectory(this.destDir);
		}

		// The zip is deleted whether or not extraction succeeded.
		if (this.deleteAfter) {
			DirectoryRegistry.deleteFile(this.zipPath);
		}

		if (!this.alreadyExtracted) {
			Toast.makeText(contextRef.get(), StringIds.unzip_unavailable, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		// Created here on the UI thread so that onPostExecute can dismiss it.
		this.progressDialog = new LoadingDialog(contextRef.get());
		this.progressDialog.show();
	}

	public interface OnUnzipListener {
		/**
		 * When unzipping is completed.
		 * @param success True if unzip succeed, false if failed.
		 * @param extractPath The path of extracted contents.
		 */
		void onFinished(boolean success, String extractPath);
	}

}
