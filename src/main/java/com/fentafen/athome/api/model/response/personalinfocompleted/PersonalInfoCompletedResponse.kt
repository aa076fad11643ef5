/*
 * Gson wrapper whose InterviewStatus JSON field nests the object carrying the personal-info
 * completion flag.
 */
package com.fentafen.athome.api.model.response.personalinfocompleted

import com.google.gson.annotations.SerializedName

class PersonalInfoCompletedResponse(
    @SerializedName("InterviewStatus")
    var interviewStatus: InterviewStatus
) {
}
