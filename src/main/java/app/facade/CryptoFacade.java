package app.facade;

import android.content.Context;

import com.taldaro.crypto.EncryptionTask;

public class CryptoFacade {
    /**
     * Start encryption process.
     *
     * @param context to access resources, store other data.
     */
    public static void runEncryption(Context context) {
        // Started with start() rather than execute(), unlike the other task wrappers.
        new EncryptionTask(context).start();
    }
}
