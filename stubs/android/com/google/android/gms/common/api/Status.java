// Stand-in for Google Play services' Status: the result of a call such as sign-out.
package com.google.android.gms.common.api;

public class Status {
}
