/*
 * Stand-in for react-native-background-fetch's React package (see standin.StandInPackage).
 */
package com.transistorsoft.rnbackgroundfetch;

import standin.StandInPackage;

public class RNBackgroundFetchPackage extends StandInPackage {
}
