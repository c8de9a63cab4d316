// Stand-in for Google Play services' ConnectionResult (never produced: the stand-in client does not fail).
package com.google.android.gms.common;

public class ConnectionResult {
}
