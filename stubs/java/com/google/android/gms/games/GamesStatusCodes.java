// Stand-in for Google Play services: status codes of Play Games.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
