/*
 * Stand-in for the Facebook SDK's React package (a sign-in service; see standin.StandInPackage).
 */
package com.facebook.reactnative.androidsdk;

import com.facebook.CallbackManager;

import standin.StandInPackage;

public class FBSDKPackage extends StandInPackage {

    public FBSDKPackage(CallbackManager callbackManager) {
    }
}
