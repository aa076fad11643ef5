/*
 * Three outcomes a dialog can report: canceled, allowed or denied.
 */
package com.normerel.sdk.domain.entity

sealed interface DialogResult {
  object Canceled : DialogResult
  object Allowed : DialogResult
  object Denied : DialogResult
}
