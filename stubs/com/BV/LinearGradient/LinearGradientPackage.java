/*
 * Stand-in for react-native-linear-gradient's React package (see standin.StandInPackage).
 */
package com.BV.LinearGradient;

import standin.StandInPackage;

public class LinearGradientPackage extends StandInPackage {
}
