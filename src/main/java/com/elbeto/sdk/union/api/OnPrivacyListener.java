/*
 * A listener type that declares no methods.
 */
package com.elbeto.sdk.union.api;

public interface OnPrivacyListener {
}
