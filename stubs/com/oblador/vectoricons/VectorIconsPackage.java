/*
 * Stand-in for react-native-vector-icons's React package (see standin.StandInPackage).
 */
package com.oblador.vectoricons;

import standin.StandInPackage;

public class VectorIconsPackage extends StandInPackage {
}
