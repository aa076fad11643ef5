package com.fentafen.athome.util;

/**
 * Helpers for the e-file return types shown in Quick Look.
 */
public final class StateUtil {

    private StateUtil() {
    }

    /**
     * The return types the e-file status service reports (a refund line's tag): FD for the
     * federal return, otherwise the state's code. Each gives the abbreviation whose lower-case
     * form names the line's icon drawable.
     */
    public enum EFileState {
        FD("US"),
        AL("AL"), AK("AK"), AZ("AZ"), AR("AR"), CA("CA"), CO("CO"), CT("CT"), DE("DE"), DC("DC"),
        FL("FL"), GA("GA"), HI("HI"), ID("ID"), IL("IL"), IN("IN"), IA("IA"), KS("KS"), KY("KY"),
        LA("LA"), ME("ME"), MD("MD"), MA("MA"), MI("MI"), MN("MN"), MS("MS"), MO("MO"), MT("MT"),
        NE("NE"), NV("NV"), NH("NH"), NJ("NJ"), NM("NM"), NY("NY"), NC("NC"), ND("ND"), OH("OH"),
        OK("OK"), OR("OR"), PA("PA"), RI("RI"), SC("SC"), SD("SD"), TN("TN"), TX("TX"), UT("UT"),
        VT("VT"), VA("VA"), WA("WA"), WV("WV"), WI("WI"), WY("WY");

        private final String eFileStateAbr;

        EFileState(String eFileStateAbr) {
            this.eFileStateAbr = eFileStateAbr;
        }

        public String geteFileStateAbr() {
            return eFileStateAbr;
        }
    }
}
