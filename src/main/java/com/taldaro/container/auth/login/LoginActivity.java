/*
 * Login screen that reads an id and password and hands them, with the keep-login choice, to
 * LoginPresenter. It reacts to the presenter through the LoginView callbacks by showing toasts or
 * a loading dialog, or by moving on. On success it opens the engagement screen with the user's
 * details and closes itself. The presenter is attached in onCreate and detached in onDestroy, and
 * the activity stays registered on the bus for the same span.
 */
package com.taldaro.container.auth.login;

import static com.taldaro.container.ContainerConstants.EMPTY;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.BusProvider;
import app.links.LinkModels;
import app.links.LinkType;

import com.taldaro.container.data.User;
import com.taldaro.container.engagement.EngagementActivity;
import com.taldaro.container.popup.LoadingDialog;
import com.taldaro.eplis.R;
import com.taldaro.util.IntentUtils;

import network.NetworkInfo;

public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener, LoginContract.LoginView {

    private LoginPresenter presenter;
    private EditText idField;
    private EditText passwordField;
    private CheckBox keepLoginCheck;
    /**
     * Set by openLink and read when result 3441 arrives: a non-empty value closes the screen and
     * reposts the link as a LinkRecord typed by LinkType.set.
     */
    private String pendingLink;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.container_login);

        // attachView must run before any login, because it creates the LoginRequest the presenter
        // fills in.
        presenter = new LoginPresenter();
        presenter.attachView(this);
        initViews();

        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before teardown, and detach nulls the presenter's view
        // so late login callbacks return without touching this activity.
        hideProgress();
        super.onDestroy();
        presenter.detach();
        BusProvider.unregister(this);
    }

    private void initViews() {
        progressDialog = new LoadingDialog(this);
        idField = (EditText) findViewById(R.id.login_id);
        passwordField = (EditText) findViewById(R.id.login_password);
        keepLoginCheck = (CheckBox) findViewById(R.id.login_stay_check);

        findViewById(R.id.login_close).setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
    }

    private void openLink(String url) {
        pendingLink = url;
        IntentUtils.openWebPage(this, url);
    }

    private void goToEngagement(User user) {
        // Requires a connection, and offline only a toast appears. A monthlyAuth of Y in any
        // letter case adds the flag and login id, while the member number and an empty url are
        // always sent.
        if (NetworkInfo.isConnected(this)) {
            Intent intent = new Intent(this, EngagementActivity.class);

            if (user.monthlyAuth.equalsIgnoreCase("Y")) {
                intent.putExtra("monthlyAuth", true);
                intent.putExtra("loginid", user.loginid);
            }

            intent.putExtra("memSno", user.memSno);
            intent.putExtra("url", EMPTY);
            startActivityForResult(intent, 50000);
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        goToEngagement(user);
        // finish follows the start call, so the login screen leaves the back stack once the
        // engagement screen opens.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3441:
                if (!TextUtils.isEmpty(pendingLink)) {
                    finish();
                    BusProvider.post(new LinkModels.LinkRecord(pendingLink, LinkType.set(pendingLink)));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                finish();
                break;

            case R.id.login_submit:
                // Both fields are trimmed, so input of only spaces becomes empty and, when online,
                // fails the presenter's validity check.
                String loginId = idField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                presenter.login(this, loginId, password, keepLoginCheck.isChecked());
                break;
        }
    }
}
