/*
 * Validates login input, runs the request and reports to the attached view. attachView must come
 * first, because it creates the LoginRequest that login fills. The checks run in order:
 * connection, then non-empty id and password, then the network call with progress shown.
 */
package com.taldaro.container.auth.login;

import android.content.Context;

import app.bookshelf.callback.BookshelfCallbacks;

import com.taldaro.container.rest.response.UserResponse;
import com.taldaro.eplis.R;

import network.NetworkInfo;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginRequest request;
    private LoginContract.LoginView view;

    @Override
    public void login(Context context, String id, String password, boolean keepLogin) {
        // Credentials are stored even when a check below fails; the next login overwrites them.
        request.setCredentials(id, password, keepLogin);
        if(!NetworkInfo.isConnected(context)) {
            view.showMessage(context.getResources().getString(R.string.login_need_internet));
        } else if(!request.isValid()) {
            view.showMessage(context.getResources().getString(R.string.login_need_string));
        } else {
            view.showProgress();
            request.requestLogin(context, new BookshelfCallbacks.UserCallback() {
                @Override
                public void onSuccess(UserResponse response) {
                    // detach may run before the response arrives, and in that case the null check
                    // drops the result.
                    if(view == null) return;
                    view.hideProgress();
                    view.onLoginSuccess(response.value);
                }

                @Override
                public void onFailed() {
                    if(view == null) return;
                    view.hideProgress();
                    view.showMessage(context.getResources().getString(R.string.login_fail));
                }
            });
        }
    }

    @Override
    public void attachView(LoginContract.LoginView view) {
        this.view = view;
        request = new LoginRequest();
    }

    @Override
    public void detach() {
        this.view = null;
    }
}
