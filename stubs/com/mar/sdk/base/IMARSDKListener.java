// Stand-in for the host SDK's listener of the game's results.
package com.mar.sdk.base;

import com.mar.sdk.verify.UToken;

public interface IMARSDKListener {
    void onResult(int action, String msg);
    void onAuthResult(UToken authResult);
    void onPayResult(int status, String msg);
    void onLoginResult(String msg);
    void onSwitchAccount(String message);
    void onLogout();
    void onRedeemResult(String msg);
}
