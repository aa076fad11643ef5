/*
 * Turns a three-letter tax type code into a ProductCode by exact, case-sensitive match; unlisted
 * codes become NOT_SELECTED_YET.
 */
package com.fentafen.athome.util

/**
 * Maps a tax type code to the matching product code
 */
object TaxTypeMapper {
    fun fromTaxType(taxType: String):ProductCode {
        // OTP and SEP both give SELF_EMPLOYED, and OFF gives AOL, so the mapping cannot be
        // reversed one to one.
        return when(taxType){
            "DOV" -> ProductCode.DOV
            "EXT" -> ProductCode.EXT
            "OAB" -> ProductCode.OAB
            "OAD" -> ProductCode.OAD
            "OAP" -> ProductCode.OAP
            "OAS" -> ProductCode.OAS
            "OFF" -> ProductCode.AOL
            "OPP" -> ProductCode.PREMIUM
            "OTP" -> ProductCode.SELF_EMPLOYED
            "SEP" -> ProductCode.SELF_EMPLOYED
            "SMB" -> ProductCode.SMB
            "TCD" -> ProductCode.DELUXE_TCD
            "TCF" -> ProductCode.TCF
            "TCL" -> ProductCode.PLUS
            "TFM" -> ProductCode.TFM
            else -> ProductCode.NOT_SELECTED_YET

        }
    }

}
