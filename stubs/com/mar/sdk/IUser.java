// Stand-in for the host SDK's user plugin interface.
package com.mar.sdk;

public interface IUser {
    void login();
    void loginCustom(String loginType);
    void switchLogin();
    boolean showAccountCenter();
    void logout();
    void submitExtraData(UserExtraData extraData);
    void exit();
    void postGiftCode(String code);
    void realNameRegister();
    void queryAntiAddiction();
    boolean isSupportMethod(String methodName);
}
