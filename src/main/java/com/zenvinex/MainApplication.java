/*
 * Supplies the settings that the navigation base application reads when it builds its React
 * gateway: developer support off, only the core React package, and index.android as the JavaScript
 * entry module.
 */
package com.zenvinex;

import android.support.annotation.Nullable;

import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

import mgm.navigation.NavigationApplication;

public class MainApplication extends NavigationApplication {

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs after super.onCreate, which has already built the gateway from these getters.
    SoLoader.init(this, /* native exopackage */ false);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return false;
  }

  @Nullable
  @Override
  public List<ReactPackage> getPackages() {
    return Arrays.<ReactPackage>asList(
        new MainReactPackage()
    );
  }

  @Override
  public String getJSMainModuleName() {
    return "index.android";
  }
}
