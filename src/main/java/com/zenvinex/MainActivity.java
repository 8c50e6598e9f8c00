/*
 * Launcher activity that inherits all navigation behaviour from NavigationActivity unchanged.
 */
package com.zenvinex;

import mgm.navigation.NavigationActivity;

public class MainActivity extends NavigationActivity {
}
