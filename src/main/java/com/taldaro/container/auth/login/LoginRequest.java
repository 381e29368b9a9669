/*
 * Holds one set of login credentials and sends them through UserLogin; on success it saves the
 * member number, the learning info and the keep-login choice.
 */
package com.taldaro.container.auth.login;

import android.content.Context;

import app.bookshelf.callback.BookshelfCallbacks;
import account.AccountManager;

import com.taldaro.container.rest.request.user.UserLogin;
import com.taldaro.container.rest.response.UserResponse;

public class LoginRequest {
    public String loginId;
    public String password;
    public boolean keepLogin;

    public void requestLogin(Context context, BookshelfCallbacks.UserCallback callback) {
        new UserLogin(context, loginId, password, new BookshelfCallbacks.UserCallback() {
            @Override
            public void onSuccess(UserResponse response) {
                // The caller's success callback runs before the member number, learning info and
                // keep-login flag are written.
                callback.onSuccess(response);
                AccountManager.setMemberSno(context, response.value.memSno);
                AccountManager.putStoredValue(context, "learningInfo", response.value.learningInfo);
                LoginPrefs.setKeepLogin(context, keepLogin);
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        }).execute();
    }

    public boolean isValid() {
        // Requires setCredentials with non-null strings first; an empty id or password makes this
        // false.
        return loginId.length() != 0 && password.length() != 0;
    }

    public void setCredentials(String loginId, String password, boolean keepLogin) {
        this.loginId = loginId;
        this.password = password;
        this.keepLogin = keepLogin;
    }

}
