/*
 * Gson model holding the PersonalInfoCompleted flag read from a JSON interview-status object.
 */
package com.fentafen.athome.api.model.response.personalinfocompleted

import com.google.gson.annotations.SerializedName

class InterviewStatus(
    @SerializedName("PersonalInfoCompleted")
    var personalInfoCompleted: Boolean
)
