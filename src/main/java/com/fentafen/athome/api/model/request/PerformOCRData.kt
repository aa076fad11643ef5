/*
 * Holds five mutable fields that Gson writes as JSON; each SerializedName pins its key to the
 * quoted text, so renaming a Kotlin property leaves the sent keys unchanged.
 */
package com.fentafen.athome.api.model.request

import com.google.gson.annotations.SerializedName

class PerformOCRData ( @SerializedName("OcrImage")
                       var OcrImage: String ,
                       @SerializedName("PerformSmartImport")
                       var PerformSmartImport:Boolean,
                       @SerializedName("ApplicationName")
                       var ApplicationName:String,
                       @SerializedName("Notes")
                       var Notes:String,
                       @SerializedName("CaptureLocation")
                       var CaptureLocation:String)
