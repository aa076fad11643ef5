/*
 * Lists product codes, each holding a short string; NOT_SELECTED_YET holds an empty one, and
 * several names differ from their strings.
 */
package com.fentafen.athome.util

enum class ProductCode(val str: String){
    TFM("TFM"),
    TCF("TCF"),
    PLUS("TCL"),
    PREMIUM("OPP"),
    DELUXE_TCD("TCD"),
    SELF_EMPLOYED("SEP"),
    AOL("OFF"),
    DOV("DOV"),
    OAB("OAB"),
    OAD("OAD"),
    OAP("OAP"),
    OAS("OAS"),
    SMB("SMB"),
    EXT("EXT"),
    NOT_SELECTED_YET("")

}
