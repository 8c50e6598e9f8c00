/*
 * Stand-in for react-native-admob (an ad service)'s React package (see standin.StandInPackage).
 */
package com.sbugert.rnadmob;

import standin.StandInPackage;

public class RNAdMobPackage extends StandInPackage {
}
