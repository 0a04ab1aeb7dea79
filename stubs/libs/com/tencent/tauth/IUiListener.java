/*
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), which no registry serves.
 * The older three-method form the app implements (no onWarning).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
