/*
 * Stand-in for react-native-fetch-blob's React package (see standin.StandInPackage).
 */
package com.RNFetchBlob;

import standin.StandInPackage;

public class RNFetchBlobPackage extends StandInPackage {
}
