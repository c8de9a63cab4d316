// Stand-in for the Facebook SDK's LoginResult: a completed sign-in (the token is AccessToken's current one).
package com.facebook.login;

public class LoginResult {
}
