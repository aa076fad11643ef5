/*
 * Two constant values, LASER_POINTER and REMOTE_CONTROL, with no fields or methods.
 */
package com.normerel.sdk;

public enum Entitlement {
  LASER_POINTER,
  REMOTE_CONTROL
}
