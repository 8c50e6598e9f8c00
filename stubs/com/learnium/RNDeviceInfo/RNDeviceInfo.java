/*
 * Stand-in for react-native-device-info's React package (see standin.StandInPackage).
 */
package com.learnium.RNDeviceInfo;

import standin.StandInPackage;

public class RNDeviceInfo extends StandInPackage {
}
