/*
 * Sends form-encoded POST requests to a mobile auth server on a background thread and passes a 200
 * response body to a result callback. The two public request methods build the query from the
 * player ID, game token and scope keys. They pick the URL by Configuration's zone, install a
 * callback object and then call RequestAndResponse. The callback is read when each request starts,
 * so every thread reports to the handler that was installed for its own request.
 */
package com.zalvovan.sknightsjp;

import android.net.Uri;

import com.zalvovan.Configuration;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPManager
{
    private String m_strURL = "";
    private String m_strQuery = "";
    private onCheckResultCB m_CheckResultCB = null;

    /**
     * Replaces the handler for requests started after this call; threads already running keep
     * their own.
     */
    private void setCheckResultCB(onCheckResultCB cb) { m_CheckResultCB = cb; }

    public void RequestAndResponse(final String url, final String query)
    {
        // An empty URL or query sends nothing, and the installed callback is never called.
        if (url.isEmpty() || query.isEmpty())
            return;

        m_strURL = url;
        m_strQuery = query;
        // The thread keeps this call's handler: the next request may install another one first.
        final onCheckResultCB checkResultCB = m_CheckResultCB;

        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 10 s to connect and 15 s to read. A timeout ends as an IOException
                    // that is only printed.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    OutputStream os = conn.getOutputStream();
                    // getBytes uses the platform default charset. The query is already
                    // percent-encoded by Uri, so it is plain ASCII.
                    os.write(query.getBytes());
                    os.flush();
                    os.close();

                    // Only status 200 is read. Any other status, or an exception, ends the thread
                    // without calling the callback.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] byteBuffer = new byte[1024];

                        int nLength = 0;
                        // Reads in 1024-byte chunks until read returns -1, so a body of any length
                        // is collected.
                        while((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1)
                            baos.write(byteBuffer, 0, nLength);
                        is.close();

                        String response = new String(baos.toByteArray());
                        Log.v("HTTPMGR", "Success ReqAndRes. Response(" + response + ")");

                        if (checkResultCB == null) {
                            Log.e("HTTPMGR", "m_CheckResultCB is null.");
                            return;
                        }

                        // Runs on the worker thread, not the main thread.
                        checkResultCB.checkResult(response);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    public void requestGooglePIDs(String playerID, String token, String gameScopeKey, String plusScopeKey) {
        // Zone "real" selects the production host; any other zone selects the development host.
        String url = Configuration.getZone().compareTo("real") == 0 ?
                "https://mobileauth.example/google/mapping" : "https://cpdev-mobileauth.example/google/mapping";

        Uri.Builder uriBuilder = new Uri.Builder()
                .appendQueryParameter("playerId", playerID)
                .appendQueryParameter("gameCode", "sknightsjp")
                .appendQueryParameter("gameToken", token)
                .appendQueryParameter("gameScopeKey", gameScopeKey)
                .appendQueryParameter("plusScopeKey", plusScopeKey);
        Log.v("HTTPMGR", "requestGooglePIDs - ReqPID : " + playerID + " GameScopeKey : " + gameScopeKey + " PlusScopeKey : " + plusScopeKey);

        // getEncodedQuery yields "playerId=...&gameCode=sknightsjp&..." with each value
        // percent-encoded, and that string is sent as the form body.
        String query = uriBuilder.build().getEncodedQuery();

        // The handler must be set before RequestAndResponse runs, because that method captures it
        // when it starts.
        setCheckResultCB(new checkGooglePIDs());
        RequestAndResponse(url, query);
    }

    /**
     * Works like requestGooglePIDs but adds targetPlayerId. It posts to the target mapping path
     * and installs its own handler.
     */
    public void requestMappingPIDInfos(String playerID, String token, String gameScopeKey, String plusScopeKey, String targetID) {
        Log.v("HTTPMGR", "@@@@@@@@@@@@@@@@@@ Do requestMappingPIDInfos");

        String url = Configuration.getZone().compareTo("real") == 0 ?
                "https://mobileauth.example/google/mapping/target" : "https://cpdev-mobileauth.example/google/mapping/target";

        Uri.Builder uriBuilder = new Uri.Builder()
                .appendQueryParameter("playerId", playerID)
                .appendQueryParameter("gameCode", "sknightsjp")
                .appendQueryParameter("gameToken", token)
                .appendQueryParameter("gameScopeKey", gameScopeKey)
                .appendQueryParameter("plusScopeKey", plusScopeKey)
                .appendQueryParameter("targetPlayerId", targetID);
        Log.v("HTTPMGR", "requestMappingPIDInfos - ReqPID : " + playerID + " GameScopeKey : " + gameScopeKey +
                " PlusScopeKey : " + plusScopeKey + " TargetPID : " + targetID);

        String query = uriBuilder.build().getEncodedQuery();

        setCheckResultCB(new checkMappingPIDInfos());
        RequestAndResponse(url, query);
    }
}
