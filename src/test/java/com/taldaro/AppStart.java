package com.taldaro;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README, "Start"): the replacement server (started by AppTestRunner) and the app from the
 * manifest's launcher with the real ContainerApplication. Prints the screen's view tree with its texts
 * and writes the screenshot target/start.png (with any dialog drawn over it). It does the host's part
 * only: nothing is clicked. Named so that the normal test run skips it.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws IOException {
        Activity activity = App.start().get();
        App.run(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        StringBuilder tree = new StringBuilder("== " + activity.getClass().getName() + "\n").append(App.describe(screen));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View window = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            // A dialog window is centred on the screen.
            int save = canvas.save();
            canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
            tree.append("== dialog ").append(dialog.getClass().getName()).append('\n').append(App.describe(window));
        }
        System.out.println(tree);

        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
