/*
 * Stand-in for react-native-fast-image's React package (see standin.StandInPackage).
 */
package com.dylanvann.fastimage;

import standin.StandInPackage;

public class FastImageViewPackage extends StandInPackage {
}
