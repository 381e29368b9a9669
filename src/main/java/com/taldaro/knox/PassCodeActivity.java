package com.taldaro.knox;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.taldaro.util.render.SizeAnimation;
import com.taldaro.viewer.ViewerResources;

import app.ui.dialog.MessageDialogBuilder;
import display.DisplayUtil;

/**
 * Hosts the dot display (top fragment) and the keypad (bottom fragment). Keypad callbacks are
 * forwarded unchanged to the top fragment, which this activity always starts in
 * STATE_SECOND_ENTRY.
 */
public class PassCodeActivity extends Activity implements PassCodeBottomFragment.PassCodeListener, View.OnClickListener {
    public static final int REQUEST_CODE_PASSCODE = 3440;
    public static final int REQUEST_CODE_PASSCODE_SET = 3441;
    public static final int REQUEST_CODE_PASSCODE_CHANGE = 3442;
    public static final String EXTRA_WEB_URL = "web_url";
    public static final String EXTRA_PDF_PATH = "pdf_path";
    private LinearLayout container;
    private View footer;
    private PassCodeTopFragment topFragment;

    /**
     * Portrait stacks the two fragments with no gap. Landscape places them side by side and adds a
     * right margin to the top fragment.
     */
    private void applyOrientation(boolean portrait) {
        if (portrait) {
            container.setOrientation(LinearLayout.VERTICAL);
            setFooterPadding(getResources().getDimension(ViewerResources.DimenResources.ua));
            setTopFragmentMargin(0);
            return;
        }
        container.setOrientation(LinearLayout.HORIZONTAL);
        setFooterPadding(getResources().getDimension(ViewerResources.DimenResources.ta));
        setTopFragmentMargin((int) getResources().getDimension(ViewerResources.DimenResources.Ka));
    }

    private void setTopFragmentMargin(int right) {
        // The top fragment's view must already exist here, since getView() is null before that.
        // The cast holds only while its parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topFragment.getView().getLayoutParams();
        layoutParams.setMargins(0, 0, right, 0);
        topFragment.getView().setLayoutParams(layoutParams);
    }

    private void setFooterPadding(float width) {
        // The dimension is truncated to whole pixels and applied as the footer's width.
        SizeAnimation.setWidth(footer, (int) width);
    }

    /**
     * A method from PassCode Listener interface in the bottom fragment
     * tells this activity to remove one digit.
     */
    @Override
    public void onBackspace() {
        topFragment.deleteDigit();
    }

    /**
     * A method from PassCode Listener interface in the bottom fragment
     * tells this activity to reset its top fragment.
     */
    @Override
    public void onReset() {
        topFragment.reset();
    }

    /**
     * A method from PassCode Listener interface in the bottom fragment
     * tells this activity to add a new digit onto the dots.
     *
     * @param digit a string of number
     */
    @Override
    public void onDigitEntered(String digit) {
        topFragment.addDigit(digit);
    }

    /**
     * Both buttons finish without setting a result, so the caller receives RESULT_CANCELED. Footer
     * clicks match neither id and are ignored.
     */
    @Override
    public void onClick(View view) {
        // close button
        if (view.getId() == ViewerResources.IdResources.L7) {
            finish();
        } else if (view.getId() == ViewerResources.IdResources.J4) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Any orientation other than portrait, including undefined, gets the side-by-side layout.
        applyOrientation(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ViewerResources.LayoutResources.U0);

        // close button
        findViewById(ViewerResources.IdResources.L7).setOnClickListener(this);

        // the footer takes clicks so that touches on it don't pass through.
        (footer = findViewById(ViewerResources.IdResources.N7)).setOnClickListener(this);

        findViewById(ViewerResources.IdResources.J4).setOnClickListener(this);

        container = (LinearLayout) findViewById(ViewerResources.IdResources.M7);

        // get reference to our top component of this activity.
        topFragment = (PassCodeTopFragment) getFragmentManager().findFragmentById(ViewerResources.IdResources.v3);

        // set proper orientation before creating a dialog.
        applyOrientation(!DisplayUtil.isLandscape(this));

        MessageDialogBuilder builder = new MessageDialogBuilder(this);
        builder.show();

        // Must follow fragment lookup and view creation, because setState writes to the fragment's
        // title views.
        topFragment.setState(PassCodeTopFragment.STATE_SECOND_ENTRY);

        // Absent or empty extras are skipped, leaving the fragment's fields null.
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_WEB_URL))) {
                topFragment.setWebUrl(getIntent().getStringExtra(EXTRA_WEB_URL));
            }

            if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_PDF_PATH))) {
                topFragment.setPdfPath(getIntent().getStringExtra(EXTRA_PDF_PATH));
            }
        }
    }
}
