/*
 * Shows a keypad of ten digit buttons, a backspace button and a reset view, and forwards each
 * press to the host activity. onAttach casts the host to PassCodeListener, and onClick routes each
 * press through notifyDigit or notifyReset to that listener. The fragment joins the event bus in
 * onViewCreated and leaves it in onDestroyView. While it is registered, a LinkMarker event, such
 * as the one the top fragment posts on reset, hides the reset view.
 */
package com.taldaro.knox;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taldaro.viewer.ViewerResources;
import com.squareup.otto.Subscribe;

import app.core.BusProvider;
import app.links.LinkModels;

public class PassCodeBottomFragment extends Fragment implements View.OnClickListener {
    /**
     * This is the host activity, set in onAttach; it stays null only if the fragment is never
     * attached, in which case every press is dropped.
     */
    private PassCodeListener listener;
    private Button digit1;
    private Button digit2;
    private Button digit3;
    private Button digit4;
    private Button digit5;
    private Button digit6;
    private Button digit7;
    private Button digit8;
    private Button digit9;
    private Button digit0;
    private TextView resetView;

    /**
     * If there is no listener, the reset is silently ignored.
     */
    private void notifyReset() {
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * A null or empty value means backspace. The backspace button passes null, and a digit button
     * whose label was empty would also be treated as backspace rather than as a digit.
     */
    private void notifyDigit(String number) {
        if (listener != null) {
            if (!TextUtils.isEmpty(number)) {
                listener.onDigitEntered(number);
            } else {
                listener.onBackspace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement PassCodeListener. A failed cast is rethrown as a new
            // ClassCastException naming the activity, so attaching to any other host fails at
            // once.
            listener = (PassCodeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Digit buttons.
        int id = view.getId();
        // The value sent is the button's label text, not a fixed digit, so button z1 sends
        // whatever its label reads.
        if (id == ViewerResources.IdResources.z1) {
            notifyDigit(digit1.getText().toString());
        } else if (id == ViewerResources.IdResources.A1) {
            notifyDigit(digit2.getText().toString());
        } else if (id == ViewerResources.IdResources.B1) {
            notifyDigit(digit3.getText().toString());
        } else if (id == ViewerResources.IdResources.C1) {
            notifyDigit(digit4.getText().toString());
        } else if (id == ViewerResources.IdResources.D1) {
            notifyDigit(digit5.getText().toString());
        } else if (id == ViewerResources.IdResources.E1) {
            notifyDigit(digit6.getText().toString());
        } else if (id == ViewerResources.IdResources.F1) {
            notifyDigit(digit7.getText().toString());
        } else if (id == ViewerResources.IdResources.G1) {
            notifyDigit(digit8.getText().toString());
        } else if (id == ViewerResources.IdResources.H1) {
            notifyDigit(digit9.getText().toString());
        } else if (id == ViewerResources.IdResources.y1) {
            notifyDigit(digit0.getText().toString());
            // back space button
        } else if (id == ViewerResources.IdResources.i2) {
            // Passing null is how notifyDigit knows to call onBackspace instead of onDigitEntered.
            notifyDigit(null);
            // reset button
        } else if (id == ViewerResources.IdResources.ic) {
            notifyReset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(ViewerResources.LayoutResources.V0, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This balances the register call in onViewCreated, so no bus event reaches resetView
        // after the fragment's views are gone.
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onDisableChange(LinkModels.LinkMarker m) {
        resetView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id must exist in layout V0; a missing one gives null here and fails at
        // setOnClickListener below.
        digit1 = (Button) view.findViewById(ViewerResources.IdResources.z1);
        digit2 = (Button) view.findViewById(ViewerResources.IdResources.A1);
        digit3 = (Button) view.findViewById(ViewerResources.IdResources.B1);
        digit4 = (Button) view.findViewById(ViewerResources.IdResources.C1);
        digit5 = (Button) view.findViewById(ViewerResources.IdResources.D1);
        digit6 = (Button) view.findViewById(ViewerResources.IdResources.E1);
        digit7 = (Button) view.findViewById(ViewerResources.IdResources.F1);
        digit8 = (Button) view.findViewById(ViewerResources.IdResources.G1);
        digit9 = (Button) view.findViewById(ViewerResources.IdResources.H1);
        digit0 = (Button) view.findViewById(ViewerResources.IdResources.y1);
        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);
        digit7.setOnClickListener(this);
        digit8.setOnClickListener(this);
        digit9.setOnClickListener(this);
        digit0.setOnClickListener(this);

        // Backspace keeps no field, because onClick identifies it by id alone.
        view.findViewById(ViewerResources.IdResources.i2).setOnClickListener(this);
        resetView = (TextView) view.findViewById(ViewerResources.IdResources.ic);
        resetView.setOnClickListener(this);

        // Registration comes after resetView is assigned, so an event delivered right away finds
        // the view set.
        BusProvider.register(this);
    }

    /**
     * The interface is package-private, so only a host in this package, such as PassCodeActivity,
     * can implement it.
     */
    interface PassCodeListener {
        /**
         * A helper callback to update number entered to the top fragment.
         *
         * @param input a string representation of pressed numbers.
         */
        void onDigitEntered(String input);

        /**
         * A callback method to remove one input.
         */
        void onBackspace();

        /**
         * A callback to reset the top fragment.
         */
        void onReset();
    }
}
