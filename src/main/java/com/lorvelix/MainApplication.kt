/*
 * Application whose React Native host is a MainReactNativeHost built around this application.
 */
package com.lorvelix

import com.facebook.react.ReactNativeHost
import com.reactnativenavigation.NavigationApplication

class MainApplication : NavigationApplication() {

    override val reactNativeHost: ReactNativeHost = MainReactNativeHost(this)
}
