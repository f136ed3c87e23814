package com.zalvovan.uiview.notice;

import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the web-view server for the notice plug-in.
 */
public class NoticeNetwork {
    /**
     * The answer is JSON with rtnCode (0 or -1 for success) and totalCount.
     */
    public static void getNoticeCount(String url, String gameCode, String market, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("market", market);
        HttpAsyncTask.execute("GET", url + "/notice/count", null, params, listener);
    }
}
