/*
 * Groups federal, state and extension status lists under one retail flag; each list is nullable,
 * so callers must handle a missing or null array.
 */
package com.fentafen.athome.api.model.response.efilestatus

import com.google.gson.annotations.SerializedName

class EFileStatus(
    @SerializedName("IsRetail") val isRetail: Boolean,
    @SerializedName("FederalStatuses") val federalStatuses: List<FederalStatus>?,
    @SerializedName("StateStatuses") val stateStatuses: List<StateStatus>?,
    @SerializedName("ExtensionStatuses") val extensionStatuses: List<ExtensionStatus>?
)
