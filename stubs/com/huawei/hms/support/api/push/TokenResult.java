// Stand-in for Huawei Mobile Services (HMS) TokenResult, which no registry serves.
// The app reads nothing from it (BaseActivity.getToken only awaits it): the token itself reaches
// the app's PushReceiver.onToken, as with the real service.
package com.huawei.hms.support.api.push;

/** Result of HuaweiPush.HuaweiPushApi.getToken; the token is delivered to the PushReceiver. */
public class TokenResult {
}
