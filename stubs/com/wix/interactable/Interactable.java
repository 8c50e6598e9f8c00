/*
 * Stand-in for react-native-interactable's React package (see standin.StandInPackage).
 */
package com.wix.interactable;

import standin.StandInPackage;

public class Interactable extends StandInPackage {
}
