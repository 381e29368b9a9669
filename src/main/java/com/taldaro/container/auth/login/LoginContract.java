/*
 * Pairs a login presenter, bound to and released from a view, with the view it drives through
 * messages, progress and the logged-in user.
 */
package com.taldaro.container.auth.login;

import android.content.Context;

import com.taldaro.container.data.User;

public interface LoginContract {

    interface Presenter {
        void login(Context context, String id, String password, boolean keepLogin);
        void attachView(LoginView view);
        void detach();
    }

    interface LoginView {
        void showMessage(String message);
        void showProgress();
        void hideProgress();
        void onLoginSuccess(User user);
    }
}
