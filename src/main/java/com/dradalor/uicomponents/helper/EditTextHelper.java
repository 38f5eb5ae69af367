/*
 * Builds input filters for names that cap the length and keep only letters, digits, apostrophes
 * and space characters. Filters run in array order, so the length cap applies before characters
 * are stripped.
 */
package com.dradalor.uicomponents.helper;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class EditTextHelper {

    private final InputFilter mHomeKitNameFilter = new InputFilter(){

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {

            final StringBuilder builder = new StringBuilder(end - start);
            boolean keepOriginal = true;

            for (int i = start; i < end; i++) {
                final char c = source.charAt(i);
                if (isCharAllowed(c)) {
                    builder.append(c);
                }
                else{
                    keepOriginal = false;
                }
            }
            // Returning null tells the editor to accept the input unchanged, which keeps its spans
            // as they are.
            if (keepOriginal) {
                return null;
            }
            else{
                // When styled text is filtered, spans from the source are carried over to the
                // reduced text. For example, typing "a-b" yields "ab".
                if (source instanceof Spanned)
                {
                    final SpannableString finalText = new SpannableString(builder);
                    TextUtils.copySpansFrom((Spanned)source, start, builder.length(), null, finalText, 0);
                    return finalText;
                }
                else
                {
                    return builder;
                }
            }
        }

        private boolean isCharAllowed(final char c) {
            final boolean isApostrophe = (c == '\'');
            // isSpaceChar accepts Unicode space separators such as the no-break space, but not tab
            // or newline.
            final boolean isSpace = Character.isSpaceChar(c);
            return Character.isLetterOrDigit(c) || isApostrophe || isSpace;
        }
    };

    public InputFilter[] getHomeKitNameFilters(final int maxLength) {
        // A new array is returned on each call, while the character filter instance is shared; it
        // holds no per-call state.
        return new InputFilter[] { new InputFilter.LengthFilter(maxLength), mHomeKitNameFilter };
    }

}
