/*
 * Stand-in for react-native-blur's React package (see standin.StandInPackage).
 */
package com.cmcewen.blurview;

import standin.StandInPackage;

public class BlurViewPackage extends StandInPackage {
}
