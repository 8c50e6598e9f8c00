/*
 * Stand-in for react-native-firebase's React package (see standin.StandInPackage).
 */
package io.invertase.firebase;

import standin.StandInPackage;

public class RNFirebasePackage extends StandInPackage {
}
