/*
 * Lets the user choose internal or SD card storage with two radio buttons and reports the choice
 * through OnStorageSelectedListener. The initial checks come from the use_external_storage default
 * preference, but the popup never writes that preference; the listener gets a boolean and decides
 * what to store. Checking either button reports the choice and closes the popup.
 */
package com.taldaro.container.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.taldaro.eplis.R;
import com.taldaro.util.ResourceUtils;

public class StorageChoicePopup extends PopupWindow implements CompoundButton.OnCheckedChangeListener {

    /**
     * Receives true for the SD card button and false for internal storage.
     */
    public interface OnStorageSelectedListener {
        void onStorageSelected(boolean external);
    }

    private final OnStorageSelectedListener listener;

    @SuppressLint("InflateParams")
    public StorageChoicePopup(Context context, OnStorageSelectedListener listener) {
        super(context);

        setOutsideTouchable(true);
        setFocusable(true);

        this.listener = listener;

        View root = LayoutInflater.from(context).inflate(R.layout.container_storage_popup, null, false);

        RadioButton rbtnInternalStorage = (RadioButton) root.findViewById(R.id.rbtn_storage_internal);
        RadioButton rbtnSdcardStorage = (RadioButton) root.findViewById(R.id.rbtn_storage_sdcard);
        rbtnInternalStorage.setOnCheckedChangeListener(this);
        rbtnSdcardStorage.setOnCheckedChangeListener(this);

        // A missing key counts as false, so internal storage is checked by default.
        final boolean useExternalStorage = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("use_external_storage", false);

        rbtnInternalStorage.setChecked(!useExternalStorage);
        rbtnSdcardStorage.setChecked(useExternalStorage);

        // Wrap-content makes the popup take the inflated layout's own measured size.
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background keeps outside-touch dismissal working without drawing a frame.
        setBackgroundDrawable( ResourceUtils.getDrawableById(context, R.drawable.transparent) );
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Uncheck events are ignored, so only the button that became checked reports.
        if(checked) {
            boolean useExternalStorage;
            switch (buttonView.getId()) {
                case R.id.rbtn_storage_sdcard:
                    useExternalStorage = true;
                    break;
                case R.id.rbtn_storage_internal:
                // Any id other than the SD card button is treated as internal storage.
                default:
                    useExternalStorage = false;
                    break;
            }
            listener.onStorageSelected(useExternalStorage);
            dismiss();
        }
    }
}
