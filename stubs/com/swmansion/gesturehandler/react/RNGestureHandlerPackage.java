/*
 * Stand-in for react-native-gesture-handler's React package (see standin.StandInPackage).
 */
package com.swmansion.gesturehandler.react;

import standin.StandInPackage;

public class RNGestureHandlerPackage extends StandInPackage {
}
