/*
 * Downloads an updated APK and hands it to the package installer. startUpdate builds the file name
 * and URL from string resources and the target version, and shows a non-cancelable LoadingDialog.
 * A background thread then copies the response into the app's external Downloads folder. The
 * thread reports RESULT_SUCCESS or RESULT_FAILURE to handler, which dismisses the dialog and then
 * either calls installApk on the saved file or shows the update_fail toast.
 */
package com.taldaro.container.yoon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.taldaro.eplis.R;
import com.taldaro.viewer.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {

    private static final int RESULT_SUCCESS = 100;
    private static final int RESULT_FAILURE = 200;

    private String downloadUrl;
    private String downloadDir;
    private String fileName;

    private Context context;

    private LoadingDialog progressDialog;

    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * AppUpdater, and results from the download thread are handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case RESULT_SUCCESS:
                    installApk(context, downloadDir + "/" + fileName);
                    break;
                case RESULT_FAILURE:
                    Toast.makeText(context, context.getString(R.string.update_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * From Android N onward the file is exposed through a FileProvider whose authority is the
     * package name plus ".provider", with read and write grants; earlier versions pass a plain
     * file URI. FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an
     * activity.
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        // addFlags keeps the URI grant flags set above
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void startUpdate(Context context, float latestVersion) {
        this.context = context;

        // The app's own folder, not the shared Downloads: under scoped storage no other app can
        // replace the package there before the installer opens it.
        downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The taldaro.update_url system property overrides the base download address taken from
        // resources.
        downloadUrl = System.getProperty("taldaro.update_url", context.getResources().getString(R.string.update_url));
        fileName = context.getResources().getString(R.string.update_file_name);

        // Dots become dashes, so version 3.0 yields "3-0", and the file is the resource base name
        // followed by "3-0.apk"; the same name is appended to the download URL.
        String replacedVersionString = Float.toString(latestVersion);
        replacedVersionString = replacedVersionString.replace(".", "-");

        fileName += replacedVersionString + ".apk";

        downloadUrl += fileName;

        progressDialog = new LoadingDialog(context);
        progressDialog.show();
        // The dialog stays up until the handler dismisses it.
        progressDialog.setCancelable(false);

        new Thread("appUpdate") {
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    URL url = new URL(downloadUrl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setDoOutput(false);
                    urlConn.connect();

                    File dir = new File(downloadDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // remove previously downloaded APKs
                    String[] files = dir.list();
                    // Deletes each file that starts with the update base name and ends in .apk.
                    // This runs before the response code is checked, so older APKs are removed
                    // even when this download fails.
                    for(int i=0; i < files.length; i++){
                        if(files[i].startsWith(context.getString(R.string.update_file_name)) && files[i].endsWith(".apk")) {
                            File f = new File(dir, files[i]);
                            f.delete();
                        }
                    }

                    File file = new File(dir, fileName);
                    if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode()) {
                        fos = new FileOutputStream(file);
                        is = urlConn.getInputStream();

                        byte[] buffer = new byte[1024];
                        int offset;

                        // Copies the body in chunks of up to 1024 bytes until read returns -1;
                        // success is reported only after the loop ends.
                        while((offset = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, offset);
                        }
                        handler.sendEmptyMessage(RESULT_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(RESULT_FAILURE);
                    }
                } catch (Exception e) {
                    // Any exception, including a failed connection or write, reports failure, and
                    // the finally block closes the streams and disconnects on every path.
                    e.printStackTrace();
                    handler.sendEmptyMessage(RESULT_FAILURE);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
            }
        }.start();
    }
}
