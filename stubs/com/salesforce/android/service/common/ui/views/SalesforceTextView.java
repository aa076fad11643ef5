// Stand-in for the Salesforce service SDK's text view (the SDK is not served); the app's
// ImageSourceViewHolder sets its text.
package com.salesforce.android.service.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SalesforceTextView extends AppCompatTextView {
    public SalesforceTextView(Context context) {
        super(context);
    }

    public SalesforceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SalesforceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
