package auth;

import android.content.Context;

import account.LoginChecker;

public class ClassCodeChecker {

    /**
     * Verified when a member is signed in: a book that is not a sample is downloaded for a member,
     * whose ownership the server then checks (and whose class code, for a class-code book).
     */
    public static boolean isVerified(Context context) {
        return LoginChecker.isLoggedIn(context);
    }
}
