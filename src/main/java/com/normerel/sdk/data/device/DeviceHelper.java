/*
 * Declares a final class that has no fields or methods.
 */
package com.normerel.sdk.data.device;

public final class DeviceHelper {
}
