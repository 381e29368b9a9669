/*
 * Opens PassCodeActivity for either a web address or a PDF path, passed as the "web_url" or
 * "pdf_path" extra; the activity has to read those exact keys.
 */
package app.kiosk;

import android.content.Context;
import android.content.Intent;

import com.taldaro.knox.PassCodeActivity;

public class PassCodeLauncher {

    public static void openWebUrlWithPassCode(Context context, String webUrl) {
        Intent intent = new Intent(context, PassCodeActivity.class);
        intent.putExtra("web_url", webUrl);
        context.startActivity(intent);
    }

    public static void openPdfWithPassCode(Context context, String pdfPath) {
        Intent intent = new Intent(context, PassCodeActivity.class);
        intent.putExtra("pdf_path", pdfPath);
        context.startActivity(intent);
    }

}
