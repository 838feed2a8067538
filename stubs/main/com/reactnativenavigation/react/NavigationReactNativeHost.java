// Stand-in for react-native-navigation's NavigationReactNativeHost (its Android library cannot be
// built here): same supertype and constructor as the real one of the React Native 0.74 era.
package com.reactnativenavigation.react;

import com.facebook.react.defaults.DefaultReactNativeHost;
import com.reactnativenavigation.NavigationApplication;

public abstract class NavigationReactNativeHost extends DefaultReactNativeHost {

    public NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }
}
