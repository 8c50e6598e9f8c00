/*
 * Stand-in for react-native-video's React package (see standin.StandInPackage).
 */
package com.brentvatne.react;

import standin.StandInPackage;

public class ReactVideoPackage extends StandInPackage {
}
