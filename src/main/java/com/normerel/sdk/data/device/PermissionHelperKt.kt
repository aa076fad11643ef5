/*
 * Request codes that select which permission flow ScreenShareActivity runs.
 */
@file:JvmName("PermissionHelperKt")

package com.normerel.sdk.data.device

const val DRAW_OVER_REQUEST_CODE = 101

const val CAMERA_REQUEST_CODE = 102

const val MICRO_REQUEST_CODE = 103
