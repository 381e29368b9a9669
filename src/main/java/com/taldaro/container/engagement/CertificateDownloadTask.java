/*
 * Downloads a certificate file over HTTP GET in the background and saves it under a fixed name in
 * a certificate folder of the app's external files directory. The constructor creates that folder
 * and fixes the target path. onPreExecute shows a loading dialog, doInBackground saves the
 * response body, and onPostExecute dismisses the dialog and reports the outcome on the event bus
 * as a BookshelfArgs.FlagWithMessage.
 */
package com.taldaro.container.engagement;

import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.eplis.R;
import com.taldaro.viewer.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import app.util.DirectoryRegistry;

public class CertificateDownloadTask extends
		AsyncTask<Void, Void, String> {
	private final LoadingDialog progressDialog;
	private final String url;
	private final String certificatePath;
	
	public CertificateDownloadTask(final Context context,
			final String url) {
		progressDialog = new LoadingDialog(context);
		this.url = url;
		this.ensureCertificateDir(context);
		this.certificatePath = buildCertificatePath(context);
	}
	
	/**
	 * Returns null when the URL cannot be parsed or the connection cannot be set up, because those
	 * IOExceptions are caught here. Both timeouts are 30 seconds.
	 */
	private HttpURLConnection openConnection2(final String url,
			final boolean instanceFollowRedirects) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setReadTimeout(30 * 1000);
			connection.setConnectTimeout(30 * 1000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setUseCaches(true);
			connection.setInstanceFollowRedirects(instanceFollowRedirects);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return connection;
	}
	private String buildCertificatePath(Context context){
		final String fileName = context.getString(R.string.bookshelf_certificate_file_name);
		final File directory = context.getExternalFilesDir(null);
		final File certificateDir = new File(directory, "/certificate/" +  fileName );
		return certificateDir.getAbsolutePath();
	}
	private void ensureCertificateDir(Context context){
		final File directory = context.getExternalFilesDir(null);
		File certificateDir = new File(directory + "/certificate" );
		if(!certificateDir.exists()){
			certificateDir.mkdirs();
		}
	}
	@Override
	protected String doInBackground(final Void... params) {
		String certificatePath = null;
		HttpURLConnection connection = null;
		try {
			// Redirects are not followed, so a 3xx answer fails the HTTP_OK check below and the
			// task returns null.
			connection = openConnection2(url, false);
			if (connection == null) {
				return null;
			}
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The path is reported only after writing returns without an exception. Any
				// IOException leaves it null.
				DirectoryRegistry.writeToFile(this.certificatePath, connection.getInputStream());
				certificatePath = this.certificatePath;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return certificatePath;
	}

	@Override
	protected void onPostExecute(final String filePath) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		boolean downloaded = false;
		// A non-null path posts the two-argument event, whose flag is true only if the saved file
		// exists and is non-empty. A null or empty path posts the flag-only form with false.
		if(filePath != null && filePath.length() > 0){
			File file = new File(filePath);
			if(file.exists() && file.length() > 0){
				downloaded = true;
			}
			BusProvider.post(new BookshelfArgs.FlagWithMessage(downloaded, filePath));
			return;
		}
		BusProvider.post(new BookshelfArgs.FlagWithMessage(downloaded));		
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
}
