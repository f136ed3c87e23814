/*
 * Handles the server reply to a Google player ID mapping request: a 200 resultCode with returnVal
 * -3, -2, 0, 1 or 2 makes nmAuth restart by the mapped Google player ID, and an empty body, any
 * other resultCode or returnVal, or unparsable JSON pushes ShowGoogleAuthErrorPopup to
 * MainActivity.
 */
package com.zalvovan.sknightsjp;

import com.tencent.mm.sdk.platformtools.Log;

import org.json.JSONException;
import org.json.JSONObject;

class checkMappingPIDInfos implements onCheckResultCB {
    @Override
    public void checkResult(String strReceiveData) {
        String LOG_TAG = "HTTPMGR";
        Log.e(LOG_TAG, "Recv Response." + strReceiveData);

        // Only the empty string counts as no reply; the argument must be non-null.
        if (strReceiveData.isEmpty() == true)
        {
            Log.v(LOG_TAG, "checkMappingPIDInfos - HTTP Response Empty.");
            MainActivity.sMainActivity.PushSystemMessage("ShowGoogleAuthErrorPopup", "", "");
        }
        else
        {
            try {
                JSONObject jsonObject = new JSONObject(strReceiveData);
                int nResultCode = (int) jsonObject.get("resultCode");

                // Only a resultCode of exactly 200 goes on to read resultData; any other value,
                // such as 500, shows the error popup.
                if (nResultCode != 200)
                {
                    Log.v(LOG_TAG, "checkMappingPIDInfos - HTTP Response Error. nResultCode" + nResultCode);
                    MainActivity.sMainActivity.PushSystemMessage("ShowGoogleAuthErrorPopup", "", "");
                }
                else
                {
                    Log.i(LOG_TAG, "HTTP Reseponse Complete.");

                    JSONObject jsonResultData = (JSONObject) jsonObject.get("resultData");
                    int nResult = (int) jsonResultData.get("returnVal");
                    // Unlike checkGooglePIDs, no returnVal here reads player IDs; 3 and every
                    // value outside these five are treated as errors.
                    if (nResult == -3 || nResult == -2 || nResult == 0 || nResult == 1 || nResult == 2)
                    {
                        Log.v(LOG_TAG, "Call NMAuth.restartByMappingGooglePID");
                        MainActivity.sMainActivity.nmAuth.restartByMappingGooglePID();

                        Log.i(LOG_TAG, "Complete. checkMappingPIDInfos!!!! ResultData(" + nResult + ")");
                    }
                    else
                    {
                        Log.v(LOG_TAG, "checkMappingPIDInfos - HTTP Response Error. nResult" + nResult);
                        MainActivity.sMainActivity.PushSystemMessage("ShowGoogleAuthErrorPopup", "", "");
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                MainActivity.sMainActivity.PushSystemMessage("ShowGoogleAuthErrorPopup", "", "");
            }
        }
    }
}
