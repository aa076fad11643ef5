/*
 * Form field made of a label above a Spinner, inflated from a layout, that passes most calls
 * straight to the spinner. Construction sets the layout's orientation, minimum height and state
 * sharing, then finds the label and spinner and makes the spinner open on touch release. After
 * that it reads an optional label from the attributes. The id, adapter, selection and
 * item-selection listener all go to the spinner rather than to this layout.
 */
package com.salesforce.android.service.common.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import servicechat.R;

import com.salesforce.android.service.common.ui.util.ViewUtils;

/**
 * A LinearLayout object that contains a label and a Spinner.
 */
public class SalesforcePickListView extends LinearLayout {

    private TextView labelView;
    Spinner spinner;

    public SalesforcePickListView(Context context) {
        this(context, null);
    }

    public SalesforcePickListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SalesforcePickListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(VERTICAL);
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.salesforce_input_minimum_height));
        // The layout takes on its children's drawable states, such as focused or pressed, so its
        // background can react to the spinner.
        setAddStatesFromChildren(true);

        LayoutInflater.from(context).inflate(R.layout.salesforce_pick_list_view, this, true);

        labelView = (TextView) findViewById(R.id.pick_list_label);
        setupSpinner();

        ((ViewGroup) findViewById(R.id.pick_list_spinner_frame)).setAddStatesFromChildren(true);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SalesforcePickListView, defStyle, 0);
        CharSequence label = a.getText(R.styleable.SalesforcePickListView_salesforce_label);
        // An absent or empty label leaves whatever text the inflated layout gives the label view.
        if (!TextUtils.isEmpty(label)) {
            setLabel(label);
        }

        a.recycle();
    }

    private void setupSpinner() {
        spinner = (Spinner) findViewById(R.id.pick_list_spinner);

        // Lets the spinner take focus, also in touch mode
        spinner.setFocusableInTouchMode(true);
        spinner.setFocusable(true);

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the release keeps the Spinner from handling it a second time; down and
                // move events return false and reach the Spinner as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Open the dropdown when the touch is released
                    spinner.performClick();
                    return true;
                }
                // Let the Spinner process the touch event
                return false;
            }
        });
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * Returns AdapterView.INVALID_POSITION, which is -1, while nothing is selected.
     */
    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public Spinner getSpinner() {
        return spinner;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Applied before this layout's own enabled state changes.
        ViewUtils.setEnabled(this, isEnabled);

        super.setEnabled(isEnabled);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    @Override
    public void setId(int id) {
        // The id goes to the spinner and the superclass setId is not called, so this layout's own
        // id does not change.
        spinner.setId(id);
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }
}
