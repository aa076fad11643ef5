// Stand-in for the Salesforce service SDK's screen orientation (the SDK is not served).
package com.salesforce.android.service.common.utilities.display;

public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE
}
