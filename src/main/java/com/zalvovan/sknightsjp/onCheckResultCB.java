/*
 * Callback that receives a server response body as one string to parse.
 */
package com.zalvovan.sknightsjp;

interface onCheckResultCB
{
    public void checkResult(String strReceiveData);
}
