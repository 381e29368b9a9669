package com.taldaro.knox.util;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;
import com.taldaro.viewer.ViewerResources;

import app.core.BusProvider;
import app.kiosk.KioskUtils;
import common.KLMInitializer;

/**
 * Hears the device host's licence-status answers: an activated enterprise (ELM) key goes on to the
 * Knox (KLM) key, an activated Knox key posts KeyDone; a refused key shows the kiosk error and the
 * kiosk stays off.
 */
public class LicenseReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (EnterpriseLicenseManager.ACTION_LICENSE_STATUS.equals(intent.getAction())) {
      if ("success".equals(intent.getStringExtra(EnterpriseLicenseManager.EXTRA_LICENSE_STATUS))) {
        KioskUtils.activateKnoxLicense(context);
      } else {
        showRefused(context);
      }
    } else if (KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS.equals(intent.getAction())) {
      if ("success".equals(intent.getStringExtra(KnoxEnterpriseLicenseManager.EXTRA_LICENSE_STATUS))) {
        BusProvider.post(new KLMInitializer.KeyDone());
      } else {
        showRefused(context);
      }
    }
  }

  private void showRefused(Context context) {
    Toast.makeText(context, ViewerResources.Strings.kiosk_error_general, Toast.LENGTH_LONG).show();
  }
}
