// Stand-in for react-native-navigation's NavigationApplication (its Android library cannot be
// built here): the app's Application base class, with the same supertypes. The real one also
// initialises SoLoader and its ReactGateway in onCreate; nothing here calls them.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

public abstract class NavigationApplication extends Application implements ReactApplication {
}
