package com.taldaro.viewer.video;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.BusProvider;
import com.taldaro.viewer.ViewerResources.DimenResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.LayoutResources;
import com.taldaro.viewer.ViewerResources.Strings;
import com.taldaro.viewer.video.subtitle.SubtitleCue;
import events.VideoEvents.LanguageChangedEvent;
import input.KeyboardUtil;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class PasswordDialog extends PopupWindow implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    private static final int MODE_INITIAL = 0;
    private static final int MODE_SET_NEW = 1;
    private static final int MODE_CONFIRM_NEW = 2;
    private static final int MODE_ENTER = 3;
    private static final int MODE_CHANGE_ENTER = 4;
    private static final int MODE_CHANGE_NEW = 5;
    private static final int MODE_CHANGE_CONFIRM = 6;
    private static final int MODE_RESET = 7;

    private final Context context;

    private int mode = 0;

    private View setupPanel;
    private View changePanel;
    private View enterPanel;
    private TextView titleText;
    private TextView actionLabel;

    private EditText digit1;
    private EditText digit2;
    private EditText digit3;
    private EditText digit4;

    private String pendingPassword;

    private String selectedLanguage = NO_LANGUAGE;

    private int focusedField = 0;

    private String unlockBuffer;

    private static final String UNLOCK_CODE = "301425707746";
    private static final String NO_LANGUAGE = "unuse";

    public PasswordDialog(Context context, Map<String, Collection<SubtitleCue>> cueMap) {
        super(context);

        setOutsideTouchable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View container = inflater.inflate(LayoutResources.password_popup, null, false);

        this.context = context;

        // Bind views
        bindViews(container, cueMap);

        // Attach event listeners
        attachListeners();

        setFocusable(true);
        update();

        // Set initial mode
        setMode(mode = resolveMode(context));

        setWidth((int) context.getResources().getDimension(DimenResources.password_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(container);
    }

    private void hideKeyboards() {
        KeyboardUtil.hideKeyboard(context, digit1);
        KeyboardUtil.hideKeyboard(context, digit2);
        KeyboardUtil.hideKeyboard(context, digit3);
        KeyboardUtil.hideKeyboard(context, digit4);
    }

    private int resolveMode(Context context) {
        pendingPassword = PasswordStore.getPassword(context);

        return PasswordStore.hasPassword(context) ? MODE_ENTER : MODE_INITIAL;
    }

    private String enteredPassword() {
        return digit1.getText().toString().trim() + digit2.getText().toString().trim() + digit3.getText().toString().trim() + digit4.getText().toString().trim();

    }

    private void clearDigits() {
        digit1.setText(null);
        digit2.setText(null);
        digit3.setText(null);
        digit4.setText(null);

        digit1.requestFocus();
    }

    private boolean shown = false;

    private void clearShown() {
        shown = false;
    }

    private void attachListeners() {
        digit1.addTextChangedListener(this);
        digit2.addTextChangedListener(this);
        digit3.addTextChangedListener(this);
        digit4.addTextChangedListener(this);

        digit1.setOnKeyListener(this);
        digit2.setOnKeyListener(this);
        digit3.setOnKeyListener(this);
        digit4.setOnKeyListener(this);

        digit1.setOnFocusChangeListener(this);
        digit2.setOnFocusChangeListener(this);
        digit3.setOnFocusChangeListener(this);
        digit4.setOnFocusChangeListener(this);
    }

    private void setMode(final int newMode) {

        // Set mode
        mode = newMode;

        // Clear existing password fields
        clearDigits();

        // Show or hide password setup / change panels
        setupPanel.setVisibility(mode == MODE_INITIAL ? View.VISIBLE : View.GONE);
        changePanel.setVisibility(mode == MODE_INITIAL ? View.GONE : View.VISIBLE);
        actionLabel.setVisibility((mode == MODE_CHANGE_ENTER || mode == MODE_CHANGE_NEW || mode == MODE_CHANGE_CONFIRM || mode == MODE_RESET ? View.VISIBLE : View.GONE));
        enterPanel.setVisibility(mode == MODE_ENTER ? View.VISIBLE : View.GONE);

        // Provide default focus to the first digit
        if (mode != MODE_INITIAL) {
            digit1.requestFocus();

            digit1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(context, digit1);
                }
            }, 1000);
        }

        // Assign title text
        switch (mode) {
            case MODE_INITIAL:
                titleText.setText(Strings.password_settings_title);
                break;
            case MODE_SET_NEW:
                titleText.setText(Strings.password_new_title);
                // Wipe out any old value
                pendingPassword = "";
                break;
            case MODE_CONFIRM_NEW:
                titleText.setText(Strings.password_confirm_title);
                break;
            case MODE_ENTER:
                titleText.setText(Strings.password_enter_title);
                break;
            case MODE_CHANGE_ENTER:
                titleText.setText(Strings.password_enter_title);
                final String stored = PasswordStore.getPassword(context);
                digit1.setText(stored.substring(0, 1));
                digit2.requestFocus();
                break;
            case MODE_CHANGE_NEW:
                titleText.setText(Strings.password_current_title);
                break;
            case MODE_CHANGE_CONFIRM:
                titleText.setText(Strings.password_change_new_title);
                break;
            case MODE_RESET:
                titleText.setText(Strings.password_change_confirm_title);
                break;
        }
    }

    private void bindViews(View container, Map<String, Collection<SubtitleCue>> cueMap) {
        // Set event listeners
        container.findViewById(IdResources.password_close).setOnClickListener(this);
        container.findViewById(IdResources.password_apply).setOnClickListener(this);
        container.findViewById(IdResources.password_confirm).setOnClickListener(this);
        container.findViewById(IdResources.password_enter).setOnClickListener(this); // Enter
        container.findViewById(IdResources.password_change).setOnClickListener(this); // Change
        container.findViewById(IdResources.password_reset).setOnClickListener(this); // Reset

        // Bind views
        setupPanel = container.findViewById(IdResources.password_setup_panel);
        changePanel = container.findViewById(IdResources.password_change_panel);
        enterPanel = container.findViewById(IdResources.password_enter_panel);
        titleText = container.findViewById(IdResources.password_title);
        actionLabel = container.findViewById(IdResources.password_enter);

        // Digits
        digit1 = container.findViewById(IdResources.password_digit1);
        digit2 = container.findViewById(IdResources.password_digit2);
        digit3 = container.findViewById(IdResources.password_digit3);
        digit4 = container.findViewById(IdResources.password_digit4);

        // Subtitle language radio buttons
        final RadioButton radioNullLanguage = container.findViewById(IdResources.password_subtitle_off);
        final RadioButton radioNoLanguage = container.findViewById(IdResources.password_unused);
        final RadioButton radioEnglish = container.findViewById(IdResources.password_subtitle_english);
        final RadioButton radioKorean = container.findViewById(IdResources.password_subtitle_korean);

        radioNullLanguage.setOnCheckedChangeListener(this);
        radioNoLanguage.setOnCheckedChangeListener(this);
        radioNoLanguage.setChecked(true);

        if (cueMap.get(Locale.ENGLISH.getISO3Language()) != null) {
            radioEnglish.setVisibility(View.VISIBLE);
            radioEnglish.setOnCheckedChangeListener(this);
        }

        if (cueMap.get(Locale.KOREAN.getISO3Language()) != null) {
            radioKorean.setVisibility(View.VISIBLE);
            radioKorean.setOnCheckedChangeListener(this);
        }
    }

    private boolean matchesSaved() {

        return enteredPassword().equalsIgnoreCase(PasswordStore.getPassword(context));
    }

    private boolean accumulateUnlockCode(String code) {

        if (code.length() >= 4) {
            final String recentDigits = code.substring(1, 4);

            unlockBuffer = unlockBuffer == null ? recentDigits : unlockBuffer + recentDigits;

            if (unlockBuffer.contains(UNLOCK_CODE)) {

                KeyboardUtil.hideKeyboard(context, digit4);

                unlockBuffer = null;

                return true;
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (focusedField) {
            case 1:
                if (! digit1.getText().toString().isEmpty()) {
                    digit2.requestFocus();
                }
                break;
            case 2:
                if (! digit2.getText().toString().isEmpty()) {
                    digit3.requestFocus();
                } else {
                    digit1.requestFocus();
                }
                break;
            case 3:
                if (! digit3.getText().toString().isEmpty()) {
                    digit4.requestFocus();
                } else {
                    digit2.requestFocus();
                }
                break;
            case 4:
                // When digit 4 has a value, dismiss keyboard
                if (! digit4.getText().toString().isEmpty()) {
                    KeyboardUtil.hideKeyboard(context, digit4);
                } else {
                    digit3.requestFocus();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void dismiss() {
        // Reset mode
        setMode(resolveMode(context));

        hideKeyboards();

        new Handler().postDelayed(this::clearShown, 320);

        super.dismiss();
    }

    public boolean isShown() {
        return shown;
    }

    public void showAt(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, -120);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (compoundButton.getId() == IdResources.password_subtitle_off) {
                selectedLanguage = null;
            } else if (compoundButton.getId() == IdResources.password_subtitle_english) {
                selectedLanguage = Locale.ENGLISH.getISO3Language();
            } else if (compoundButton.getId() == IdResources.password_subtitle_korean) {
                selectedLanguage = Locale.KOREAN.getISO3Language();
            } else if (compoundButton.getId() == IdResources.password_unused) {
                selectedLanguage = NO_LANGUAGE;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdResources.password_close) {
            dismiss();
        } else if (v.getId() == IdResources.password_apply) {
            if (selectedLanguage != null && selectedLanguage.equalsIgnoreCase(NO_LANGUAGE)) {
                PasswordStore.clearPassword(context);

                Toast.makeText(context, Strings.password_cleared, Toast.LENGTH_LONG).show();

                dismiss();
            } else {
                setMode(MODE_SET_NEW);
            }
        } else if (v.getId() == IdResources.password_confirm) {
            if (mode == MODE_SET_NEW) {
                // Store the pending password
                pendingPassword = enteredPassword();

                // Require at least three digits
                if (pendingPassword.length() >= 3) {

                    setMode(MODE_CONFIRM_NEW);
                } else {
                    Toast.makeText(context, Strings.password_too_short, Toast.LENGTH_LONG).show();
                }
            } else if (mode == MODE_CONFIRM_NEW) {
                final String reenteredPassword = enteredPassword();

                if (pendingPassword.equalsIgnoreCase(reenteredPassword)) {
                    Toast.makeText(context, Strings.password_saved, Toast.LENGTH_LONG).show();

                    PasswordStore.setPassword(context, pendingPassword);

                    BusProvider.post(new LanguageChangedEvent(selectedLanguage));

                    dismiss();
                } else {
                    Toast.makeText(context, Strings.password_mismatch, Toast.LENGTH_LONG).show();

                    // Return to step 1
                    setMode(MODE_SET_NEW);
                }
            } else if (mode == MODE_ENTER) {
                if (matchesSaved()) {
                    setMode(MODE_INITIAL);
                } else {
                    Toast.makeText(context, Strings.password_mismatch, Toast.LENGTH_LONG).show();

                    // Clear all fields
                    digit1.setText(null);
                    digit2.setText(null);
                    digit3.setText(null);
                    digit4.setText(null);
                    digit1.requestFocus();
                }
            } else if (mode == MODE_CHANGE_ENTER) {
                // Accept the saved password or the unlock code collected over several attempts
                if (matchesSaved() || accumulateUnlockCode(enteredPassword())) {
                    setMode(MODE_INITIAL);
                } else {
                    Toast.makeText(context, Strings.password_mismatch, Toast.LENGTH_LONG).show();
                    // Wipe out not already set fields(1st digit set)
                    digit2.setText(null);
                    digit3.setText(null);
                    digit4.setText(null);
                    digit2.requestFocus();
                }
            } else if (mode == MODE_CHANGE_NEW) {
                if (matchesSaved()) {
                    setMode(MODE_CHANGE_CONFIRM);
                } else {
                    Toast.makeText(context, Strings.password_mismatch, Toast.LENGTH_LONG).show();
                }
            } else if (mode == MODE_CHANGE_CONFIRM) {
                pendingPassword = enteredPassword();

                setMode(MODE_RESET);
            } else if (mode == MODE_RESET) {
                final String reenteredPassword = enteredPassword();

                if (pendingPassword.equalsIgnoreCase(reenteredPassword)) {
                    Toast.makeText(context, Strings.password_saved, Toast.LENGTH_LONG).show();

                    PasswordStore.setPassword(context, pendingPassword);

                    BusProvider.post(new LanguageChangedEvent(selectedLanguage));

                    dismiss();
                } else {
                    Toast.makeText(context, Strings.password_mismatch, Toast.LENGTH_LONG).show();

                    // Ask for the new password again
                    setMode(MODE_CHANGE_CONFIRM);
                }
            }
        } else if (v.getId() == IdResources.password_enter) {
            setMode(MODE_ENTER);
        } else if (v.getId() == IdResources.password_change) {
            setMode(MODE_CHANGE_ENTER);
        } else if (v.getId() == IdResources.password_reset) {
            setMode(MODE_CHANGE_NEW);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == IdResources.password_digit1) {
            focusedField = 1;
        } else if (v.getId() == IdResources.password_digit2) {
            focusedField = 2;
        } else if (v.getId() == IdResources.password_digit3) {
            focusedField = 3;
        } else if (v.getId() == IdResources.password_digit4) {
            focusedField = 4;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            if (v.getId() == IdResources.password_digit2) {
                if (digit2.getText().toString().isEmpty()) {
                    digit1.requestFocus();
                }
            } else if (v.getId() == IdResources.password_digit3) {
                if (digit3.getText().toString().isEmpty()) {
                    digit2.requestFocus();
                }
            } else if (v.getId() == IdResources.password_digit4) {
                if (digit4.getText().toString().isEmpty()) {
                    digit3.requestFocus();
                }
            }
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);

        shown = true;
    }
}
