/*
 * Sets up the React Native host that the navigation library starts from the app's MainApplication.
 * It gives the runtime its native module packages, names the JavaScript entry module, turns off
 * developer support, and turns on the new architecture and the Hermes engine.
 */
package com.lorvelix

import com.lorvelix.utils.cardScan.CardScannerPackage
import com.lorvelix.utils.cardToServer.CardToServerPackage
import com.lorvelix.utils.checkVpnStatus.CheckVpnStatusPackage
import com.lorvelix.utils.credentials.CredentialPackage
import com.lorvelix.utils.deviceCheck.PingHelper
import com.lorvelix.utils.deviceInfo.DeviceInfoPackage
import com.lorvelix.utils.encryptionModule.OrientationHelper
import com.lorvelix.utils.exitAppModule.ExitAppPackage
import com.lorvelix.utils.faceet.FaceetPackage
import com.lorvelix.utils.flagSecure.FlagSecurePackage
import com.lorvelix.utils.logoutInSplashHandle.LogoutInSplashHandlePackage
import com.lorvelix.utils.mozipModule.MozipPackage
import com.lorvelix.utils.recorder.RecorderPackage
import com.lorvelix.utils.smsConsent.SmsConsentPackage
import com.lorvelix.utils.smsRetriever.SmsRetrieverPackage
import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.reactnativenavigation.react.NavigationReactNativeHost
import com.rt2zz.reactnativecontacts.ReactNativeContacts

class MainReactNativeHost(
    application: MainApplication
) : NavigationReactNativeHost(application) {

    override fun getPackages(): List<ReactPackage> {
        PackageList(this).packages
        // Autolinked packages plus the ones registered by hand
        return PackageList(application).packages.toMutableList().apply {
            add(FaceetPackage())
            add(DeviceInfoPackage())
            add(CredentialPackage())
            add(CardScannerPackage())
            add(OrientationHelper())
            add(RecorderPackage())
            add(ExitAppPackage())
            add(FlagSecurePackage())
            add(PingHelper())
            add(CheckVpnStatusPackage())
            add(SmsRetrieverPackage())
            add(SmsConsentPackage())
            add(ReactNativeContacts())
            add(LogoutInSplashHandlePackage())
            add(MozipPackage())
            add(CardToServerPackage())
            add(ReactNativePushNotificationPackage())
        }
    }

    /**
     * The runtime loads its JavaScript starting from the module named here.
     */
    override fun getJSMainModuleName(): String = "index"

    /**
     * With this false, the host loads the bundled JavaScript rather than fetching it from a
     * development server.
     */
    override fun getUseDeveloperSupport(): Boolean = false

    /**
     * The host reads this flag to decide whether to run on the new React Native architecture.
     */
    override val isNewArchEnabled: Boolean = true

    /**
     * The host reads this flag to choose Hermes as the JavaScript engine.
     */
    override val isHermesEnabled: Boolean = true
}
