// Stand-in for the Facebook SDK's LoginManager: signs in the account given by the system properties stub.facebook.* (none set: cancelled).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION = "com.facebook.stub.LOGIN";
    private static final String[] FIELDS = {"id", "email", "first_name"};
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                Bundle account = new Bundle();
                for (String field : FIELDS) {
                    if (data != null && data.hasExtra(field)) {
                        account.putString(field, data.getStringExtra(field));
                    }
                }
                if (resultCode == Activity.RESULT_OK && !account.isEmpty()) {
                    AccessToken token = new AccessToken(account);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The permissions are ignored and no sign-in screen appears, whereas the SDK shows Facebook's
     * login and asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION);
        for (String field : FIELDS) {
            String value = System.getProperty("stub.facebook." + field);
            if (value != null) {
                intent.putExtra(field, value);
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
