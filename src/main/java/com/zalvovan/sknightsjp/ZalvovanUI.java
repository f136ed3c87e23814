/*
 * Opens the platform's web views and UI views (notices, promotions, coupons, customer support,
 * game review, exit and terms of service). It turns their events into messages for the game
 * through MainActivity.PushSystemMessageStatic. Shared private handlers map view events to
 * messages. Closing a promotion view, a review view or the intro notice reports a popup close and
 * then a coupon reward; a reward event reports the reward alone. The terms-of-service view only
 * records its close in isTermsViewOK.
 */
package com.zalvovan.sknightsjp;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Notice;

import java.util.List;

public class ZalvovanUI {
    private String TAG = "zalvovan";

    private void _onFailed() {
    }

    /**
     * Tells the game a coupon reward was received; promotion and review views send this on
     * onRewarded.
     */
    private void _onRewarded() {
        MainActivity.PushSystemMessageStatic("ReceiveCouponReward", "Success", "true");
    }

    private void _onOpened() {
    }

    /**
     * Sends two messages in this order: the popup closed, then coupon-reward success. The game
     * therefore gets the reward message on every close, even when onRewarded never fired.
     */
    private void _onClosed() {
        MainActivity.PushSystemMessageStatic("MarblePop", "Close", "Popup");
        MainActivity.PushSystemMessageStatic("ReceiveCouponReward", "Success", "true");
    }

    public void showNoticeView(int type) {
        switch (type) {
            // Type 1 is the intro notice, which reacts to its close. Any other type shows the
            // in-game notice with no listener.
            case 1:
                WebView.contents(new Notice.Intro()).listener(new OnWebViewEventListener() {
                    @Override public void onEvent(WebViewState webViewState, WebViewResult webViewResult) {
                        switch (webViewState) {
                            case CLOSED:
                                Log.i(TAG, "showNoticeView onClosed");
                                _onClosed();
                                // After the shared close messages, shows the enter button again
                                // ("isHide" false) and then lets MainActivity show its popup.
                                MainActivity.PushSystemMessageStatic("ShowEnterButton", "isHide", "false");
                                MainActivity.ShowPopup();
                                break;
                        }
                    }
                }).show();
                break;
            default:
                WebView.contents(new Notice.InGame()).show();
                break;
        }
    }

    public void showPromotionView(int type) {
        // The type is passed straight to UIView. All four events are logged and then forwarded to
        // the shared handlers.
        UIView.show(type, new UIView.UIViewListener() {
            @Override public void onRewarded() {
                Log.i(TAG, "showPromotionView onRewarded");
                _onRewarded();
            }

            @Override public void onOpened() {
                Log.i(TAG, "showPromotionView onOpened");
                _onOpened();
            }

            @Override public void onFailed() {
                Log.i(TAG, "showPromotionView onFailed");
                _onFailed();
            }

            @Override public void onClosed() {
                Log.i(TAG, "showPromotionView onClosed");
                _onClosed();
            }
        });
    }

    public void showCouponView() {
        WebView.contents(new Coupon()).show();
    }

    public void showCustomerSupportView() {
        WebView.contents(new CustomerSupport.Home()).show();
    }

    public void showGameReviewView() {
        UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
            @Override public void onRewarded() {
                Log.i(TAG, "showGameReviewView onRewarded");
                _onRewarded();
            }

            @Override public void onOpened() {
                Log.i(TAG, "showGameReviewView onOpened");
                _onOpened();
            }

            @Override public void onFailed() {
                Log.i(TAG, "showGameReviewView onFailed");
                _onFailed();
            }

            @Override public void onClosed() {
                Log.i(TAG, "showGameReviewView onClosed");
                _onClosed();
            }
        });
    }

    public void showExitView() {
        // No listener is given, so the exit view's events reach no code here.
        UIView.show(Exit.EXIT, null);
    }

    public void showRewardView(List<String> rewardIds) {
    }

    /**
     * Starts false for each ZalvovanUI instance and becomes true once the terms view closes.
     * Nothing here resets it.
     */
    boolean isTermsViewOK  = false;
    public void showTermsOfServiceView() {
        UIView.show(TermsOfService.TERMS_OF_SERVICE, new UIView.UIViewListener() {
            @Override public void onRewarded() {
                Log.i(TAG, "TermsOfServiceView onRewarded");
            }

            @Override public void onOpened() {
                Log.i(TAG, "TermsOfServiceView onOpened");
            }

            @Override public void onFailed() {
                Log.i(TAG, "TermsOfServiceView onFailed");
            }

            @Override public void onClosed() {
                isTermsViewOK = true;
                Log.i(TAG, "TermsOfServiceView onClosed");
            }
        });
    }
}
