/*
 * EditText that installs a PrintableCharFilter from all three constructors, whether it is built in
 * code or inflated from XML.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class PassphraseEditText extends EditText {

    public PassphraseEditText(Context context) {
        super(context);
        init();
    }

    public PassphraseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PassphraseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // setFilters replaces the whole filter array, so this filter is the only one left.
        setFilters(new InputFilter[]{new PrintableCharFilter()});
    }
}
