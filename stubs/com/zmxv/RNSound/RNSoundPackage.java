/*
 * Stand-in for react-native-sound's React package (see standin.StandInPackage).
 */
package com.zmxv.RNSound;

import standin.StandInPackage;

public class RNSoundPackage extends StandInPackage {
}
