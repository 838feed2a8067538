// Stand-in for the BuildConfig that react-native-contacts' Gradle build generates; the Maven build
// compiles the library's sources directly, so this one line of it is written here.
package com.rt2zz.reactnativecontacts;

public final class BuildConfig {
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
