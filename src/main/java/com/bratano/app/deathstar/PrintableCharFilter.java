/*
 * Input filter that keeps only characters from space through tilde, codes 32 to 126.
 */
package com.bratano.app.deathstar;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

class PrintableCharFilter implements InputFilter {
    private boolean isPrintableAscii(char c) {
        // Both bounds are inclusive: space (32) and tilde (126) pass, while tab (9) and DEL (127)
        // do not.
        if(c < 32 || c > 126) {
            return false;
        }

        return true;
    }

    private boolean isExtraAllowed(char c) {
        return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Editable input is pruned in place and returned, so spans on the remaining text stay.
        if (source instanceof SpannableStringBuilder) {
            SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
            // Walks backward so each delete leaves the indexes still to visit unchanged.
            for (int i = end - 1; i >= start; i--) {
                char currentChar = source.charAt(i);
                if (!isPrintableAscii(currentChar) && !isExtraAllowed(currentChar)) {
                    sourceAsSpannableBuilder.delete(i, i+1);
                }
            }

            return source;
        }
        else {
            // Other sources are copied into a new plain string holding only the kept characters.
            StringBuilder filteredStringBuilder = new StringBuilder();
            for (int i = 0; i < end; i++) {
                char currentChar = source.charAt(i);
                if (isPrintableAscii(currentChar) || isExtraAllowed(currentChar)) {
                    filteredStringBuilder.append(currentChar);
                }
            }

            return filteredStringBuilder.toString();
        }
    }
}
