/*
 * Handles the server reply to a Google player ID check and turns it into one action on
 * MainActivity.sMainActivity. An empty body, a resultCode other than 200, an unknown returnVal or
 * unparsable JSON each push a ShowGoogleAuthErrorPopup message. A returnVal of -3, -2, 0, 1 or 2
 * continues Google channel authorization with the GooglePlus ID type, while 3 pushes
 * AccountNameAndLevelReqForGoogle with the game-scope and plus-scope player IDs.
 */
package com.zalvovan.sknightsjp;

import com.tencent.mm.sdk.platformtools.Log;

import org.json.JSONException;
import org.json.JSONObject;

class checkGooglePIDs implements onCheckResultCB {
    @Override
    public void checkResult(String strReceiveData) {
        String LOG_TAG = "HTTPMGR";
        Log.e(LOG_TAG, "Recv Response." + strReceiveData);
        String strPushInfo = "";
        String strGamePID = null;
        String strPlusPID = null;
        String strIDType = "GooglePlus";

        // strReceiveData must be non-null; only the empty string is treated as a missing reply.
        if (strReceiveData.isEmpty() == true)
        {
            Log.v(LOG_TAG, "checkGooglePIDs - HTTP Response Empty.");
            MainActivity.sMainActivity.PushSystemMessage("ShowGoogleAuthErrorPopup", "", "");
        }
        else
        {
            try {
                JSONObject jsonObject = new JSONObject(strReceiveData);
                // Casting the Object returned by get to int requires resultCode to be parsed as an
                // Integer.
                int nResultCode = (int)jsonObject.get("resultCode");

                if (nResultCode != 200)
                {
                    Log.v(LOG_TAG, "checkGooglePIDs - HTTP Response Error. nResultCode" + nResultCode);
                    MainActivity.sMainActivity.PushSystemMessage("ShowGoogleAuthErrorPopup", "", "");
                }
                else
                {
                    Log.i(LOG_TAG, "checkGooglePIDs - HTTP Reseponse Complete.");

                    JSONObject jsonResultData = (JSONObject) jsonObject.get("resultData");
                    int nReturnValue = (int) jsonResultData.get("returnVal");
                    // These five codes share one path: the session's player ID is read and
                    // authorization continues for the GooglePlus type.
                    if (nReturnValue == -3 || nReturnValue == -2 || nReturnValue == 0 || nReturnValue == 1 || nReturnValue == 2)
                    {
                        MainActivity.sMainActivity.session.getPlayerID();
                        MainActivity.sMainActivity.nmAuth.processAfterAuthorizeGoogleChannelIDs(strIDType);
                    }
                    else if (nReturnValue == 3)
                    {
                        // Both IDs are optional; a missing one stays null and is passed on as
                        // null.
                        if (jsonResultData.has("gameScopePlayerId") == true)
                            strGamePID = (String) jsonResultData.get("gameScopePlayerId");
                        if (jsonResultData.has("plusScopePlayerId") == true)
                            strPlusPID = (String) jsonResultData.get("plusScopePlayerId");

                        // Example: returnVal 3 with only gameScopePlayerId "g1" logs "Complete.
                        // checkGooglePIDs!!!! ReturnValue(3) GameScopePID(g1)".
                        strPushInfo = "Complete. checkGooglePIDs!!!! ReturnValue(" + nReturnValue + ")";
                        if (strGamePID != null)
                            strPushInfo += " GameScopePID(" + strGamePID + ")";
                        if (strPlusPID != null)
                            strPushInfo += " PlusScopePID(" + strPlusPID + ")";

                        Log.i(LOG_TAG, strPushInfo);
                        MainActivity.sMainActivity.PushSystemMessage("AccountNameAndLevelReqForGoogle", strGamePID, strPlusPID);
                    }
                    else
                    {
                        Log.v(LOG_TAG, "checkGooglePIDs - HTTP Response Error. nReturnValue" + nReturnValue);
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
