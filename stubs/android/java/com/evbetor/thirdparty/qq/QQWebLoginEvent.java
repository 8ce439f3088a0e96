// Stand-in for the QQ web sign-in result event of the app's third-party module
// (com.evbetor.thirdparty, not in this project): posted on the app's bus; only SUCCESS carries a
// code. The stand-in sign-in never posts SUCCESS.
package com.evbetor.thirdparty.qq;

public enum QQWebLoginEvent {
    SUCCESS, CANCELLED;

    public String code;
}
