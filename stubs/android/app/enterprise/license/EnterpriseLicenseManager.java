/*
 * Stand-in for the Samsung Knox SDK class android.app.enterprise.license.EnterpriseLicenseManager
 * (ELM licence activation). Knox is not served here, so activation always refuses: like the device
 * host, it answers with the licence-status broadcast, here with status "fail" and error
 * ERROR_INVALID_LICENSE, sent to the calling app (whose manifest receiver listens for
 * ACTION_LICENSE_STATUS). Only the members the app calls, and the broadcast's names, exist.
 */
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
    public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
    public static final String EXTRA_LICENSE_RESULT_TYPE = "edm.intent.extra.license.result_type";
    public static final int ERROR_INVALID_LICENSE = 201;
    public static final int LICENSE_RESULT_TYPE_ACTIVATION = 800;

    private static EnterpriseLicenseManager instance;

    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static synchronized EnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseLicenseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Refuses the key: the answer comes as the licence-status broadcast.
     */
    public void activateLicense(String licenseKey) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        intent.putExtra(EXTRA_LICENSE_RESULT_TYPE, LICENSE_RESULT_TYPE_ACTIVATION);
        context.sendBroadcast(intent);
    }
}
