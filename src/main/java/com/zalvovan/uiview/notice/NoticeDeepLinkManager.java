/*
 * Builds the URIs the notice UI uses to talk to the app and to other apps, and opens them. There
 * are purchase requests under an in-app-purchase scheme, inform and callback URIs tagged with
 * kit=notice and a view state, and a close URI embedded as a query parameter. Both schemes are a
 * fixed prefix plus the configured game code, so every URI depends on ConfigurationImpl.
 * startDeepLink sends URIs with the app's own scheme back into the app through ActivityManager and
 * launches any other URI as an external VIEW activity.
 */
package com.zalvovan.uiview.notice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class NoticeDeepLinkManager {
    private static final String TAG = NoticeDeepLinkManager.class.getName();

    /**
     * @param trackingId  트래킹 ID
     * @param productCode 상품 코드
     * @return 구매 이벤트를 위한 전달 URI
     */
    public static Uri getPurchaseUri(String trackingId, String productCode) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(getIAPScheme());
        uriBuilder.authority("purchase");
        uriBuilder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        uriBuilder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        uriBuilder.appendQueryParameter("productCode", productCode);
        uriBuilder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        uriBuilder.appendQueryParameter("trackingId", trackingId);
        uriBuilder.appendQueryParameter("pMode", "WV");
        uriBuilder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

        // Each cached network extension entry is added after the fixed parameters.
        // appendQueryParameter adds rather than replaces, so a cached key such as "gameCode" would
        // appear twice.
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if (keySet != null) {
            for (String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                uriBuilder.appendQueryParameter(key, value);
            }
        }

        String worldId = SessionImpl.getInstance().getWorld();
        // The world is added only when the session holds a non-empty value.
        if (!TextUtils.isEmpty(worldId)) {
            uriBuilder.appendQueryParameter("worldId", worldId);
        }

        Uri uri = uriBuilder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * @param uiViewState UIView에 대한 정보
     * @return app event manager로 전달할 인자값
     */
    public static Uri getInformUri(String uiViewState) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("inform");
        builder.appendQueryParameter("kit", "notice");
        builder.appendQueryParameter("uiviewstate", uiViewState);

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * @param baseUrl     기본 URL
     * @param uiViewState UIView에 대한 정보
     * @return 콜백을 포함하고 있는 URI 인자값
     */
    public static Uri getCallbackUri(String baseUrl, String uiViewState) {
        // The scheme, path and existing query of baseUrl are kept, and kit and uiviewstate are
        // appended after them.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter("kit", "notice");
        builder.appendQueryParameter("uiviewstate", uiViewState);

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * @param baseUri 베이스 로 사용할 URI
     * @return 닫기 버튼을 클릭했을 경우 전달되는 URI
     */
    public static Uri appendCloseUri(String baseUri) {
        // The close URI is nm<gameCode>://notice/close. Because it uses getScheme(), startDeepLink
        // routes it inside the app instead of to another activity.
        Uri closeUri = new Uri.Builder()
                .scheme(getScheme())
                .authority("notice")
                .path("close")
                .build();

        Uri.Builder builder = Uri.parse(baseUri).buildUpon();
        // The whole close URI is stored as one encoded parameter value, so its own separators do
        // not split the outer query.
        builder.appendQueryParameter("close", closeUri.toString());

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * 전달받은 URI 값을 이용하야여 Deep Link 처리를 수행한다.
     *
     * @param uri Deep Link 처리에 필요한 파라미터
     */
    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // This flag is needed because the application context, not an Activity, starts external
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        if(uri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 스키마를 반환한다.
     * @return 스키마 문자열
     */
    public static String getScheme() {
        // For example, game code "abc" gives "nmabc", and getIAPScheme gives "nmiapabc".
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
