// Stand-in for Google sign-in's Auth: signs in the account given by the system properties stub.google.* (none set: no account).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public static final String ACTION = "com.google.android.gms.stub.SIGN_IN";
        private static final String[] FIELDS = {"id", "email", "name", "photo"};

        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION);
            for (String field : FIELDS) {
                String value = System.getProperty("stub.google." + field);
                if (value != null) {
                    intent.putExtra(field, value);
                }
            }
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Only id, email or name counts as an account; a photo extra alone gives a failed
            // result.
            if (data == null || !(data.hasExtra("id") || data.hasExtra("email") || data.hasExtra("name"))) {
                return new GoogleSignInResult(null);
            }
            String photo = data.getStringExtra("photo");
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("email"), data.getStringExtra("name"), photo == null ? null : Uri.parse(photo)));
        }

        /**
         * Ignores the client and signs nothing out, unlike the real API, which clears the
         * signed-in account.
         */
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status());
        }
    }
}
