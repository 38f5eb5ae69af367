package com.dradalor.lutronconnect.common;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Input filter for names that are sent to the bridge in telnet commands: it drops line breaks,
 * tabs and other control characters, which would end or break the command line. Commas, quotes and
 * spaces are kept; they are encoded when the command is built.
 */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end,
                               final Spanned dest, final int dstart, final int dend) {
        // This first pass only checks, so that input with nothing to drop is returned as null and
        // keeps its spans.
        boolean allValid = true;
        for (int i = start; i < end; i++) {
            if (Character.isISOControl(source.charAt(i))) {
                allValid = false;
                break;
            }
        }
        if (allValid) {
            // null keeps the input as typed
            return null;
        }

        // Only start..end, the text being inserted, is copied; the returned text replaces that
        // range.
        final SpannableStringBuilder filtered = new SpannableStringBuilder(source, start, end);
        // Deleting from the end keeps the indexes of the characters not yet checked valid. For
        // example, "a\tb" becomes "ab".
        for (int i = filtered.length() - 1; i >= 0; i--) {
            if (Character.isISOControl(filtered.charAt(i))) {
                filtered.delete(i, i + 1);
            }
        }
        return filtered;
    }
}
