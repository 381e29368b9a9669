package com.taldaro.knox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.taldaro.util.IntentUtils;
import com.taldaro.viewer.ViewerResources;

import app.core.BusProvider;
import app.links.LinkModels;

/**
 * Shows four dots and collects up to four digits. On the fourth digit the input is checked against
 * the current state: FIRST_ENTRY and RESET move to CONFIRM_FIRST and SECOND_ENTRY moves to
 * CONFIRM_SECOND.
 */
public class PassCodeTopFragment extends Fragment {
    public static final int STATE_INITIAL = 0;
    public static final int STATE_RESET = 1;
    public static final int STATE_FIRST_ENTRY = 2;
    public static final int STATE_CONFIRM_FIRST = 3;
    public static final int STATE_SECOND_ENTRY = 4;
    public static final int STATE_CONFIRM_SECOND = 5;
    private int state;
    /**
     * These start empty rather than null, so length() and equals() need no null checks.
     */
    private String savedPassCode = "";
    private String input = "";
    private String newPassCode = "";
    private TextView titleView;
    private TextView subtitleView;
    private Button dot1;
    private Button dot2;
    private Button dot3;
    private Button dot4;
    private Context context;
    private String pdfPath;
    private String webUrl;

    private void clearInput() {
        input = "";
        dot1.setSelected(false);
        dot2.setSelected(false);
        dot3.setSelected(false);
        dot4.setSelected(false);
    }

    private void checkInput() {
        // Unknown states have no case, so four digits entered there are simply cleared. After a
        // reset the digits are a new first code, as in FIRST_ENTRY.
        switch (state) {
            case STATE_INITIAL:
                handleInitial();
                break;
            case STATE_RESET:
            case STATE_FIRST_ENTRY:
                state = STATE_CONFIRM_FIRST;
                savedPassCode = input;
                subtitleView.setText(ViewerResources.Strings.j2);
                break;
            case STATE_CONFIRM_FIRST:
                // On mismatch the state stays on confirm, so the user retries the confirmation,
                // not the first code.
                if (savedPassCode.equals(input)) {
                    onPassCodeMatched(input);
                } else {
                    Toast.makeText(context, ViewerResources.Strings.g2, Toast.LENGTH_LONG).show();
                }
                break;
            case STATE_SECOND_ENTRY:
                state = STATE_CONFIRM_SECOND;
                newPassCode = input;
                subtitleView.setText(ViewerResources.Strings.l2);
                break;
            case STATE_CONFIRM_SECOND:
                if (newPassCode.equals(input)) {
                    onPassCodeMatched(input);
                } else {
                    Toast.makeText(context, ViewerResources.Strings.g2, Toast.LENGTH_LONG).show();
                }
                break;
        }

        // Runs for every state, so all dots are off again after the fourth digit.
        clearInput();
    }

    private void handleInitial() {
    }

    /**
     * The code was entered twice alike: a link handed over by PassCodeLauncher opens, and the host
     * activity answers RESULT_OK (for request 3440 the main screen then finishes).
     */
    private void onPassCodeMatched(String input) {
        if (webUrl != null) {
            IntentUtils.openWebPage(context, webUrl);
        } else if (pdfPath != null) {
            IntentUtils.openPdf(context, pdfPath);
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Resets this fragment and posts an event so the bottom fragment hides its reset view.
     */
    public void reset() {
        state = STATE_RESET;

        // The bottom fragment reacts to this event by hiding its reset button.
        BusProvider.post(new LinkModels.LinkMarker());

        titleView.setText(ViewerResources.Strings.n2);
        subtitleView.setText(ViewerResources.Strings.h2);

        clearInput();
    }

    /**
     * Deletes one digit from the input.
     */
    public void deleteDigit() {
        // Empty input is a no-op. The dot cleared matches the old length, e.g. "12" becomes "1"
        // and dot2 turns off.
        if (input.length() > 0) {
            switch (input.length()) {
                case 1:
                    input = "";
                    dot1.setSelected(false);
                    break;
                case 2:
                    input = input.substring(0, input.length() - 1);
                    dot2.setSelected(false);
                    break;
                case 3:
                    input = input.substring(0, input.length() - 1);
                    dot3.setSelected(false);
                    break;
                case 4:
                    input = input.substring(0, input.length() - 1);
                    dot4.setSelected(false);
                    break;
            }
        }
    }

    /**
     * Adds digit from the bottom fragment.
     *
     * @param pressedNumber one number.
     */
    public void addDigit(String pressedNumber) {
        // Input can reach four only briefly, because checkInput clears it. The next press
        // therefore lights dot1 again.
        if (input.length() < 4) {
            switch (input.length()) {
                case 0:
                    dot1.setSelected(true);
                    break;
                case 1:
                    dot2.setSelected(true);
                    break;
                case 2:
                    dot3.setSelected(true);
                    break;
                case 3:
                    dot4.setSelected(true);
                    break;
            }

            // One character is expected per press, since the length check counts characters, not
            // presses.
            input = String.format("%s%s", input, pressedNumber);

            if (input.length() == 4) {
                checkInput();
            }
        }
    }

    /**
     * Sets state externally.
     *
     * @param state constant.
     */
    public void setState(int state) {
        // Only INITIAL and SECOND_ENTRY change the texts. Other states keep what is shown. This
        // must be called after onViewCreated.
        this.state = state;

        switch (state) {
            case STATE_INITIAL:
                titleView.setText(ViewerResources.Strings.m2);
                subtitleView.setText(ViewerResources.Strings.f2);
                break;
            case STATE_SECOND_ENTRY:
                titleView.setText(ViewerResources.Strings.o2);
                subtitleView.setText(ViewerResources.Strings.k2);
                break;
        }
    }

    /**
     * Stores the web url.
     *
     * @param webUrl A string representation of URL.
     */
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Stores the pdf path.
     *
     * @param pdfPath a string of pdf file path.
     */
    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ViewerResources.LayoutResources.W0, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity, used as the Context for toasts.
        context = getActivity();
        titleView = (TextView) view.findViewById(ViewerResources.IdResources.kc);
        subtitleView = (TextView) view.findViewById(ViewerResources.IdResources.jc);
        // This order defines the fill order: dot1 lights for the first digit and dot4 for the
        // fourth.
        dot1 = (Button) view.findViewById(ViewerResources.IdResources.L1);
        dot2 = (Button) view.findViewById(ViewerResources.IdResources.K1);
        dot3 = (Button) view.findViewById(ViewerResources.IdResources.J1);
        dot4 = (Button) view.findViewById(ViewerResources.IdResources.I1);
    }
}
