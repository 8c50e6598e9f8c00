/*
 * Stand-in for CodePush's React package (an update service). No update is ever downloaded here, so
 * the deployment key is sent nowhere and the bundle is always the one that ships inside the app.
 */
package com.microsoft.codepush.react;

import android.content.Context;

import standin.StandInPackage;

public class CodePush extends StandInPackage {

    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
    }

    public static String getJSBundleFile() {
        return "assets://index.android.bundle";
    }
}
