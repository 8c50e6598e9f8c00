/*
 * Stand-in for react-native-orientation's React package (see standin.StandInPackage).
 */
package com.github.yamill.orientation;

import standin.StandInPackage;

public class OrientationPackage extends StandInPackage {
}
