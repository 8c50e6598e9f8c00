/*
 * Stand-in for react-native-localization's React package (see standin.StandInPackage).
 */
package com.babisoft.ReactNativeLocalization;

import standin.StandInPackage;

public class ReactNativeLocalizationPackage extends StandInPackage {
}
