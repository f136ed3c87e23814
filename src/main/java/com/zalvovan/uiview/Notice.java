/*
 * Shows a notice dialog through a single shared instance. For the intro location it first checks a
 * per-player skip counter, a "not today" date and a server notice count. It then asks a
 * notification kit over Transfer for service data keys before opening the dialog. A call enters
 * through show or the "/show" deep link and goes to the four-argument showNotice, which queues
 * itself while the session initializes. It then reaches requestLastSequence, whose Transfer reply
 * returns through onReceived and parseNotificationServiceDataKeyDetails to the two-argument
 * showNotice that builds the NoticeDialog. Dismissing the dialog calls requestReadNotification.
 * isCalledNotice, the cached count fields and the saved listener and configuration are shared
 * across these asynchronous steps.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements IUIView, ITransfer, IDeepLink {
    /**
     * Location IDs are assigned only in setLocation as the base plus a fixed offset, so they hold
     * Java's default 0 until that runs; showNotice and onDeepLink compare interface UIDs against
     * them.
     */
    public static int INTRO;
    public static int INGAME;
    private static final int LOC_NOTICE_INTRO = 0;
    private static final int LOC_NOTICE_INGAME = 1;

    /**
     * Compared with the version stored by NoticeDataManager in isNewVersion, so a change to this
     * string is reported once on the next session creation.
     */
    public static final String VERSION = "1.4.0.4100.5";
    public static final String NOTIFICATION_NAME = "notice";

    private NoticeViewConfiguration configuration;
    private static String TAG = Notice.class.getName();

    private NoticeDialog noticeDialog;

    /**
     * Guards against overlapping showNotice calls. It is set when a call proceeds and cleared by
     * each early-exit branch of showNotice, by the "/close" deep link and by setIsCalledNotice. It
     * is volatile because the network and Transfer callbacks may read or write it from other
     * threads.
     */
    private volatile boolean isCalledNotice = false;
    /**
     * Holds the "close" query parameter of a deep-link-opened notice so that a later "/close" deep
     * link can start it; it is cleared when that notice closes.
     */
    private String closeDeepLink;

    /**
     * These fields cache the reply from requestNoticeCount: the session callbacks fill them, and
     * the intro branch of showNotice reads them only when isInit is true. rtnCode uses -99 when
     * the field is missing.
     */
    int totalCount;
    int rtnCode;
    boolean isInit = false;

    /**
     * Private so that the only instance is the one created by NoticeHolder.
     */
    private Notice() {
        Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    @Override
    public void setLocation(int base, int baseIndex) {
        // Example: with base 100, INTRO becomes 100 and INGAME becomes 101.
        INTRO = base + LOC_NOTICE_INTRO;
        INGAME = base + LOC_NOTICE_INGAME;

        com.zalvovan.Log.i(TAG, "Notice Intro: " + INTRO);
        com.zalvovan.Log.i(TAG, "Notice InGame: " + INGAME);
    }

    @Override
    public void show(int interfaceUID, UIView.UIViewListener uiViewListener) {
        // Builds a default configuration lazily when setViewConfiguration was never called. The
        // built object is kept, so later calls reuse it.
        if (configuration == null) {
            configuration = new NoticeViewConfiguration.Builder()
                    .build();
        }

        // Passing false marks a fresh call, so the duplicate-call guard in showNotice applies.
        showNotice(interfaceUID, configuration, uiViewListener, false);
    }

    /**
     * Static entry point that replaces the configuration held by the singleton; show and the
     * "/show" deep link both pick up whatever was set last.
     */
    public static void setViewConfiguration(NoticeViewConfiguration configuration) {
        String apiName = "void Notice.setViewConfiguration()";
        String params = "Parameters\nconfiguration : " + configuration;
        com.zalvovan.Log.APICalled(apiName, params);
        com.zalvovan.Log.d(TAG, params);
        getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        // Dismisses only a dialog that is on screen, which lets the dialog's dismiss listener run
        // its read-report and close callbacks.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    /**
     * Keys received from the notification kit. setNewSequences appends them to the list URL as
     * newSeqs, and requestReadNotification reports them as read. A successful read reply clears
     * them to null.
     */
    private ArrayList<String> serviceDataKeyList;

    private String KIT_NAME = NOTIFICATION_NAME;

    /**
     * Request codes stamped on outgoing Transfer messages; each parse method drops replies whose
     * code does not match its own constant.
     */
    private final int LAST_SEQUENCE = 20161219;
    private final int READ_NOTIFICATION = 20161220;

    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";
    private final String SERVICE_DATA_KEYS = "serviceDataKeys";

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Dismisses without checking isShowing, so a dialog still owned by this instance is torn
        // down with the host.
        if(noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onCreatedSession() {
        // Sends the new-version log only when isNewVersion sees a changed stored version, and
        // isNewVersion stores the new one, so each version change is reported once.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            NoticeLog.sendNewVersion("Notice",
                    VERSION,
                    ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        // Clears the cached count so that an intro showNotice fetches a fresh count until a
        // sign-in or update reply fills the cache again.
        isInit = false;
        totalCount = 0;
        rtnCode = -99;
    }

    @Override
    public void onSignedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // Each sign-in adds one to the per-player counter. The intro notice is skipped while the
        // counter is at or below the threshold. Example: with threshold 3 and a counter starting
        // at 0, sign-ins one to three leave it at 1, 2 and 3, so the notice is skipped; from the
        // fourth sign-in the counter is 4, which is above 3, so the notice shows.
        long skipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
        skipCount += 1;
        NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);

        // On a failed request or unparsable JSON, isInit stays false, so showNotice later falls
        // back to its own count request.
        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        totalCount = jsonObject.optInt("totalCount");
                        rtnCode = jsonObject.optInt("rtnCode", -99);
                        isInit = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onUpdatedSession(int reason) {
        // Reasons 1 and 2 refresh the cached count. Reasons 3 and 4 move the skip counter past the
        // threshold. Any other reason does nothing.
        switch (reason) {
            case 1:
            case 2:
                // Cleared before the refetch so that a showNotice made while the request is in
                // flight does its own count request instead of using stale values.
                isInit = false;
                requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                totalCount = jsonObject.optInt("totalCount");
                                rtnCode = jsonObject.optInt("rtnCode", -99);
                                isInit = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case 3:
            case 4:
                // The threshold comes from the session URL entry "skipCount" and defaults to 3. An
                // unparsable value keeps the default because the assignment happens only on
                // success, and a negative value is reset to 3.
                String skipCountText = SessionImpl.getInstance().getUrl("skipCount");
                int skipCount = 3;
                if (!TextUtils.isEmpty(skipCountText)) {
                    try {
                        skipCount = Integer.parseInt(skipCountText);

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (skipCount < 0) {
                        skipCount = 3;
                    }
                }

                Context context = ActivityManager.getInstance().getApplicationContext();
                long currentSkipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

                // Forces the counter above the threshold so the next intro check passes. Example:
                // with threshold 3 and a stored value of 1, the new value is 4; with a stored
                // value of 7, it becomes 8.
                long newSkipCount = 0;
                if (currentSkipCount <= skipCount) {
                    newSkipCount = skipCount + 1;
                } else {
                    newSkipCount = currentSkipCount + 1;
                }

                NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), newSkipCount);

                break;
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

        // Only the "/show" and "/close" paths are handled; a null URI, empty path or other path is
        // logged and ignored.
        if (uri == null) {
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            com.zalvovan.Log.w(TAG, "path is null or empty.");
            return;
        }

        switch (path) {
            case "/show": {
                final String location = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                final String viewconfiguration = uri.getQueryParameter("viewconfiguration");

                com.zalvovan.Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close + ", viewconfiguration: " + viewconfiguration);
                // A JSON view configuration in the query replaces the stored one before showing.
                // Invalid JSON is logged and the previous configuration stays.
                if (!TextUtils.isEmpty(viewconfiguration)) {

                    try {
                        JSONObject jsonObject = new JSONObject(viewconfiguration);
                        NoticeViewConfiguration jsonConfiguration = new NoticeViewConfiguration.Builder()
                                .setJSONObject(jsonObject)
                                .build();
                        setViewConfiguration(jsonConfiguration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // A missing or non-numeric location makes parseInt throw
                    // NumberFormatException, which is logged below without calling any listener.
                    int interfaceUID = Integer.parseInt(location);
                    // Only the two locations set by setLocation are accepted; the listener maps
                    // each outcome to an inform URI status, opened "0", closed "1", failed "2",
                    // rewarded "3", and also to the optional callback URI.
                    if (interfaceUID == INTRO || interfaceUID == INGAME) {
                        show(interfaceUID, new UIView.UIViewListener() {
                            @Override
                            public void onOpened() {
                                com.zalvovan.Log.d(TAG, "onDeepLink Notice Opened");
                                // Stored on open so that a "/close" deep link can start it; it is
                                // reset to null in onClosed.
                                closeDeepLink = close;
                                Uri uri = NoticeDeepLinkManager.getInformUri("0");
                                NoticeDeepLinkManager.startDeepLink(uri);

                                if (!TextUtils.isEmpty(callback)) {
                                    Uri callbackUri = NoticeDeepLinkManager.getCallbackUri(callback, "0");
                                    NoticeDeepLinkManager.startDeepLink(callbackUri);
                                }
                            }

                            @Override
                            public void onClosed() {
                                com.zalvovan.Log.d(TAG, "onDeepLink Notice Closed");
                                closeDeepLink = null;

                                Uri uri = NoticeDeepLinkManager.getInformUri("1");
                                NoticeDeepLinkManager.startDeepLink(uri);

                                if (!TextUtils.isEmpty(callback)) {
                                    Uri callbackUri = NoticeDeepLinkManager.getCallbackUri(callback, "1");
                                    NoticeDeepLinkManager.startDeepLink(callbackUri);
                                }
                            }

                            @Override
                            public void onFailed() {
                                com.zalvovan.Log.d(TAG, "onDeepLink Notice Failed");
                                Uri uri = NoticeDeepLinkManager.getInformUri("2");
                                NoticeDeepLinkManager.startDeepLink(uri);

                                if (!TextUtils.isEmpty(callback)) {
                                    Uri callbackUri = NoticeDeepLinkManager.getCallbackUri(callback, "2");
                                    NoticeDeepLinkManager.startDeepLink(callbackUri);
                                }
                            }

                            @Override
                            public void onRewarded() {
                                com.zalvovan.Log.d(TAG, "onDeepLink Notice Rewarded");
                                Uri uri = NoticeDeepLinkManager.getInformUri("3");
                                NoticeDeepLinkManager.startDeepLink(uri);

                                if (!TextUtils.isEmpty(callback)) {
                                    Uri callbackUri = NoticeDeepLinkManager.getCallbackUri(callback, "3");
                                    NoticeDeepLinkManager.startDeepLink(callbackUri);
                                }
                            }
                        });
                    } else {
                        com.zalvovan.Log.w(TAG, "not defined location.");
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    com.zalvovan.Log.w(TAG, "wrong location.");
                }
                break;
            }
            case "/close": {
                // Captured before close() because dismissing the dialog can lead to the listener's
                // onClosed, which sets closeDeepLink to null.
                String closeuri = closeDeepLink;
                close();
                closeDeepLink = null;
                // Released here so that a later show call is not rejected as a duplicate.
                isCalledNotice = false;

                if(!TextUtils.isEmpty(closeuri)) {
                    com.zalvovan.Log.d(TAG, "start close deeplink.");
                    NoticeDeepLinkManager.startDeepLink(Uri.parse(closeuri));
                }
                break;
            }
            default:
                com.zalvovan.Log.w(TAG, "undefiend path.");
        }
    }

    public String getCloseDeepLink() {
        return closeDeepLink;
    }

    public void setIsCalledNotice(boolean isCalledNotice) {
        this.isCalledNotice = isCalledNotice;
    }

    /**
     * Returns true only when the stored version differs from VERSION and stores VERSION in the
     * same step, so a second call with the same version returns false.
     */
    boolean isNewVersion(Context context) {
        String currentVersion = NoticeDataManager.getVersion(context);
        boolean isNewVersion = false;
        if (!currentVersion.equals(VERSION)) {
            isNewVersion = true;
            NoticeDataManager.setVersion(context, VERSION);
        }

        return isNewVersion;
    }

    /**
     * resubmitted is true when this is re-run from the session queue. That run skips the duplicate-call
     * guard because the first call already set isCalledNotice.
     */
    private void showNotice(final int interfaceUID,
                            final NoticeViewConfiguration configuration,
                            final UIView.UIViewListener uiViewListener,
                            boolean resubmitted) {
        // Status is read once at entry, and the branches below act on that snapshot.
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final SessionStatus sessionStatus = sessionImpl.getStatus();
        final Activity activity = ActivityManager.getInstance().getActivity();

        // A queued rerun that still finds the session below INITIALIZED reports onFailed on the UI
        // thread and releases the guard that the first call set.
        if (resubmitted && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            });

            isCalledNotice = false;
            return;
        } else if (!resubmitted && isCalledNotice) {
            com.zalvovan.Log.e(TAG, "Already API called : showNotice");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            });

            return;
        }

        // Claimed before branching, so every path below must either clear it or hand off to the
        // dialog flow.
        isCalledNotice = true;

        // With no session, the call is queued as a resubmitted rerun and initialization is
        // started. With a session still initializing, the call is only queued, because
        // initialization is already under way.
        if (SessionStatus.NONE == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showNotice(interfaceUID, configuration, uiViewListener, true);
                }
            };

            sessionImpl.getQueue().add(runnable);
            sessionImpl.initialize();
        } else if (SessionStatus.INITIALIZING == sessionStatus) {
            com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showNotice(interfaceUID, configuration, uiViewListener, true);
                }
            };

            sessionImpl.getQueue().add(runnable);
        } else if (INTRO == interfaceUID) {
            // Same threshold rule as in onUpdatedSession: "skipCount" from the session, defaulting
            // to 3 when the entry is empty, unparsable or negative.
            String skipCountText = SessionImpl.getInstance().getUrl("skipCount");
            int skipCount = 3;
            if (!TextUtils.isEmpty(skipCountText)) {
                try {
                    skipCount = Integer.parseInt(skipCountText);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (skipCount < 0) {
                    skipCount = 3;
                }
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            long currentSkipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

            // A skipped notice reports onClosed rather than onFailed, on the calling thread, so
            // the caller treats it like a normal close.
            if (currentSkipCount <= skipCount) {
                com.zalvovan.Log.i(TAG, "skipped Notice. (" + currentSkipCount + ")");
                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
                isCalledNotice = false;
            } else {
                // The opt-out date is loaded per notice base URL and compared as an eight-digit
                // year-month-day string in the default locale, so a stored value equal to today's
                // string suppresses the notice for the rest of that day.
                final String baseUrl = sessionImpl.getUrl("noticeUrl");
                String notTodayDate = NoticeDataManager.loadTransactions(activity.getApplicationContext(), baseUrl);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                Date date = new Date();
                String strDate = sdf.format(date);

                if (notTodayDate.equals(strDate)) {
                    com.zalvovan.Log.i(TAG, "Not Show Today");
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                    isCalledNotice = false;
                    return;
                } else {
                    // The cached count decides when available: rtnCode 0 or -1 is accepted, and a
                    // totalCount of 0 then closes without a dialog. Example: a missing rtnCode,
                    // cached as -99, reports onFailed.
                    if (isInit) {
                        if (rtnCode == 0 || -1 == rtnCode) {
                            if (totalCount == 0) {
                                if (uiViewListener != null) {
                                    uiViewListener.onClosed();
                                }
                                isCalledNotice = false;
                            } else {
                                requestLastSequence(configuration, uiViewListener);
                            }
                        } else {
                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                            isCalledNotice = false;
                        }
                    } else {
                        // Without a cached count the same decision is made from a fresh request.
                        // The result is held in locals, so the cache fields stay unset here.
                        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                            @Override
                            public void onReceive(Result result, String response) {
                                if (result.isSuccess()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        int total = jsonObject.optInt("totalCount");
                                        int code = jsonObject.optInt("rtnCode", -99);

                                        if (code == 0 || -1 == code) {
                                            if (total == 0) {
                                                if (uiViewListener != null) {
                                                    uiViewListener.onClosed();
                                                }

                                                isCalledNotice = false;
                                            } else {
                                                requestLastSequence(configuration, uiViewListener);
                                            }
                                        } else {
                                            if (uiViewListener != null) {
                                                uiViewListener.onFailed();
                                            }
                                            isCalledNotice = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (uiViewListener != null) {
                                            uiViewListener.onFailed();
                                        }

                                        isCalledNotice = false;
                                    }
                                } else {
                                    com.zalvovan.Log.w(TAG, "Fail to get notice count : " + result.getMessage());
                                    if (uiViewListener != null) {
                                        uiViewListener.onFailed();
                                    }

                                    isCalledNotice = false;
                                }
                            }
                        });
                    }
                }
            }
        } else {
            requestLastSequence(configuration, uiViewListener);
        }
    }

    /**
     * Adds the service data keys as a newSeqs query to a URL that has a host, and returns the
     * input unchanged when the URL is empty, has no host or there are no keys. Example:
     * ".../G/list" with keys "12" and "15" becomes ".../G/list?newSeqs=12,15".
     */
    private String setNewSequences(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            if (!TextUtils.isEmpty(host)) {
                if (serviceDataKeyList != null && serviceDataKeyList.size() != 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(url);
                    stringBuilder.append("?newSeqs=");
                    boolean appended = false;
                    for (String param : serviceDataKeyList) {
                        if (appended) {
                            stringBuilder.append(",");
                        }

                        if (!TextUtils.isEmpty(param)) {
                            stringBuilder.append(param);
                            appended = true;
                        }
                    }

                    url = stringBuilder.toString();
                }
            }
        }

        return url;
    }

    /**
     * Builds the list URL from the session "noticeUrl", the game code and "/list", adds the keys,
     * then creates and shows the dialog on the UI thread.
     */
    private void showNotice(final NoticeViewConfiguration configuration,
                            final UIView.UIViewListener uiViewListener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();
        String url = sessionImpl.getUrl("noticeUrl");
        String gameCode = com.zalvovan.Configuration.getGameCode();

        url = setNewSequences(url + "/" + gameCode + "/list");
        com.zalvovan.Log.v(TAG, "url :" + url);

        final String serverUrl = url;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

                // Captured before any change so the dismiss listener can restore the original
                // orientation when rotation was enabled.
                final int requestedOrientation = activity.getRequestedOrientation();
                if (configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                noticeDialog = new NoticeDialog(activity, theme, serverUrl, gameInfoUrl, configuration, uiViewListener);

                // Both cookie sets are applied before the dialog is shown.
                Map<String, String> cookie = SessionImpl.getInstance().getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, cookie);

                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                // On dismiss, reports the listed keys as read, restores the orientation and
                // notifies the listener. The saved listener and configuration are cleared only
                // when a listener was given.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestReadNotification();
                        if (configuration.isUseRotation()) {
                            activity.setRequestedOrientation(requestedOrientation);
                        }

                        if (uiViewListener != null) {
                            uiViewListener.onClosed();
                            savedUiViewListener = null;
                            savedNoticeViewConfiguration = null;
                        }
                    }
                });

                noticeDialog.show();
            }
        });
    }

    /**
     * Asks for the notice count from the session "webviewUrl" with the game code and market.
     * Callers read "totalCount" and "rtnCode" from the JSON reply.
     */
    private void requestNoticeCount(HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        String url = SessionImpl.getInstance().getUrl("webviewUrl");
        String gameCode = com.zalvovan.Configuration.getGameCode();
        String market = com.zalvovan.Configuration.getMarket();

        NoticeNetwork.getNoticeCount(url,
                gameCode,
                market,
                httpAsyncTaskListener);
    }

    /**
     * Holder idiom: the JVM creates the instance on first access of the nested class, which gives
     * lazy, thread-safe construction without locking.
     */
    private static class NoticeHolder {
        static final Notice instance = new Notice();
    }

    public static Notice getInstance() {
        return NoticeHolder.instance;
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    /**
     * Checks that the message has a sender, a receiver and an action, and that the receiver
     * matches the kit name ignoring case, then dispatches on the action string.
     */
    @Override
    public void onReceived(Transfer.TransferMessage transferMessage) {
        com.zalvovan.Log.v(TAG, "onReceived : " + transferMessage);

        if (transferMessage == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        String sender = transferMessage.sender;
        if (TextUtils.isEmpty(sender)) {
            com.zalvovan.Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = transferMessage.receiver;
        if (TextUtils.isEmpty(receiver)) {
            com.zalvovan.Log.e(TAG, "receiver is null or empty");
            return;
        }

        if (!receiver.equalsIgnoreCase(KIT_NAME)) {
            com.zalvovan.Log.e(TAG, "receiver is not " + KIT_NAME);
            return;
        }

        String action = transferMessage.action;
        if (TextUtils.isEmpty(action)) {
            com.zalvovan.Log.e(TAG, "action is null or empty");
            return;
        }

        switch (action) {
            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS:
                com.zalvovan.Log.v(TAG, "notification/serviceDataKey/details");
                parseNotificationServiceDataKeyDetails(transferMessage);
                break;
            case NOTIFICATION_READ:
                com.zalvovan.Log.v(TAG, "notification/read");
                parseNewNotificationRead(transferMessage);
                break;
            default:
                com.zalvovan.Log.e(TAG, "not impl");
                break;
        }
    }

    /**
     * Accepts only a reply that carries the LAST_SEQUENCE code, result 0 and a bundle. It then
     * stores the keys and opens the dialog with the listener and configuration that
     * requestLastSequence saved. Any rejection returns without opening a dialog or calling that
     * listener.
     */
    private void parseNotificationServiceDataKeyDetails(Transfer.TransferMessage transferMessage) {
        if (transferMessage == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        int requestCode = transferMessage.requestCode;
        if (LAST_SEQUENCE != requestCode) {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        int result = transferMessage.resultCode;
        if (result != 0) {
            com.zalvovan.Log.e(TAG, "result is not success " + result);
            return;
        }

        Bundle bundle = transferMessage.resultData;
        if (bundle == null) {
            com.zalvovan.Log.e(TAG, "extraData is null");
            return;
        }

        serviceDataKeyList = bundle.getStringArrayList(SERVICE_DATA_KEYS);
        com.zalvovan.Log.d(TAG, "serviceDataKeyList : " + serviceDataKeyList);
        showNotice(savedNoticeViewConfiguration, savedUiViewListener);
    }

    /**
     * A successful read clears the keys, so the next list URL carries no newSeqs query and the
     * next dismiss sends no read request.
     */
    private void parseNewNotificationRead(Transfer.TransferMessage transferMessage) {
        if (transferMessage == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        int requestCode = transferMessage.requestCode;
        if (READ_NOTIFICATION != requestCode) {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        int result = transferMessage.resultCode;
        if (result != 0) {
            com.zalvovan.Log.e(TAG, "result is not success " + result);
            return;
        }

        serviceDataKeyList = null;
        com.zalvovan.Log.d(TAG, "success read");
    }

    /**
     * These fields carry the caller's listener and configuration across the asynchronous Transfer
     * round trip, from requestLastSequence to parseNotificationServiceDataKeyDetails.
     */
    private UIView.UIViewListener savedUiViewListener;
    private NoticeViewConfiguration savedNoticeViewConfiguration;

    /**
     * Saves the caller's state, then asks the notification kit for its service data keys under the
     * LAST_SEQUENCE code.
     */
    private void requestLastSequence(final NoticeViewConfiguration configuration,
                                     final UIView.UIViewListener uiViewListener) {
        savedNoticeViewConfiguration = configuration;
        savedUiViewListener = uiViewListener;

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = KIT_NAME;
        transferMessage.receiver = "notification";
        transferMessage.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
        transferMessage.requestCode = LAST_SEQUENCE;

        Bundle bundle = new Bundle();
        bundle.putString("serviceCode", KIT_NAME);
        transferMessage.requestParams = bundle;

        int result = Transfer.send(transferMessage);
        // Results 1 to 3 log a warning and fall through to the default branch on purpose. Any
        // nonzero result opens the dialog at once, with whatever keys are currently held.
        switch (result) {
            case 0:
                // the notice is shown once the reply arrives in onReceived
                break;
            case 1:
            case 2:
            case 3:
                com.zalvovan.Log.w(TAG, "notificationKit not exist");
            default:
                showNotice(configuration, uiViewListener);
                break;
        }
    }

    /**
     * Sends the current keys to the notification kit as read under the READ_NOTIFICATION code.
     * With no keys nothing is sent, and the send result is ignored because the reply arrives in
     * onReceived.
     */
    private void requestReadNotification() {
        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            com.zalvovan.Log.v(TAG, "serviceDataKeyList is null or empty");
            return;
        }

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = KIT_NAME;
        transferMessage.receiver = "notification";
        transferMessage.action = NOTIFICATION_READ;
        transferMessage.requestCode = READ_NOTIFICATION;

        Bundle bundle = new Bundle();
        bundle.putString("serviceCode", KIT_NAME);
        bundle.putStringArrayList(SERVICE_DATA_KEYS, serviceDataKeyList);
        transferMessage.requestParams = bundle;

        Transfer.send(transferMessage);
    }
}
