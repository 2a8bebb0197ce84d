// Stand-in for the Facebook SDK's LoginManager (not the real SDK): login opens the stand-in account screen
// (standin.SignInActivity: id, name, email) for result code REQUEST_CODE; the activity hands the result to
// CallbackManager.onActivityResult. REQUEST_CODE is the real SDK's login request code (0xface).
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import standin.SignInActivity;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(
                SignInActivity.intent(activity, "Facebook login (stand-in)", "id", "name", "email"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }
}
