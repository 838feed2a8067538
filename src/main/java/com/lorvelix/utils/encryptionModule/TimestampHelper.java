/*
 * Names three channels, each with a string value matching its constant name and, through switches,
 * a key-store alias and a server key name.
 */
package com.lorvelix.utils.encryptionModule;

public enum TimestampHelper {
    dara("dara"),
    otp("otp"),
    push("push");

    private final String value;

    TimestampHelper(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKeyStoreAlias() {
        switch (this) {
            case otp:
                return "otp-stored";
            case push:
                return "chapar-stored";
            // Only dara reaches this default, as in getServerKeyName, so a new constant without
            // its own case would share dara's names.
            default:
                return "dara-stored";
        }
    }

    public String getServerKeyName() {
        switch (this) {
            case otp:
                return "key.ecc.secret";
            case push:
                return "chapar.stored";
            default:
                return "ekey.ecc.secret";
        }
    }
}
