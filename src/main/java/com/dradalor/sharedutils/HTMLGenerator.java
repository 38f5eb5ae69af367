package com.dradalor.sharedutils;

/**
 * The HTML generator to generate the HTML string.
 */
public class HTMLGenerator {

    private static final String TAG_HTML_START = "<HTML>";
    private static final String TAG_HTML_END = "</HTML>";

    private static final String TAG_BODY_START = "<BODY>";
    private static final String TAG_BODY_END = "</BODY>";

    private static final String TAG_PARAGRAPH_START = "<P>";
    private static final String TAG_PARAGRAPH_END = "</P>";

    private static final String TAG_TITLE_START = "<TITLE>";
    private static final String TAG_TITLE_END = "</TITLE>";

    private static final String TAG_LINE_BREAK = "<BR>";

    private static final String TAG_FONT_COLOR_START = "<font color =";
    private static final String TAG_FONT_END = "</font>";

    private static final String TAG_HREF_START = "<a href =";
    private static final String TAG_HREF_END = "</a>";

    private static final String TAG_IMG = "<img src=";

    private static final String ATTR_WIDTH = "width =";

    private static final String QUOTATION = "\"";

    private static final String TAG_END_DELIMITER = ">";

    /**
     * Create the HTML string enclosed in the {@link #TAG_HTML_START} and {@link #TAG_HTML_END},
     * and preserve the newline character as the {@link #TAG_LINE_BREAK}.
     *
     * @param html the html text
     * @return the HTML string
     */
    public static String enclosedInHTML(String html) {
        // A null html throws NullPointerException here, since replace is called on it; "a\nb"
        // becomes "<HTML>a<BR>b</HTML>".
        return combineString(TAG_HTML_START, html.replace("\n", TAG_LINE_BREAK), TAG_HTML_END);
    }

    /**
     * Create the HTML body string enclosed in the {@link #TAG_BODY_START} and {@link #TAG_BODY_END}.
     *
     * @param body a list of html bodies
     * @return the HTML body string
     */
    public static String enclosedInHTMLBody(String... body) {
        // The inner join uses no delimiter, so the bodies run together; an empty or null array
        // gives "<BODY></BODY>".
        return combineString(TAG_BODY_START,
                combineString(body),
                TAG_BODY_END);
    }

    /**
     * Create the HTML title string enclosed in the {@link #TAG_TITLE_START} and {@link #TAG_TITLE_END}.
     *
     * @param title the title text
     * @return the HTML title string
     */
    public static String enclosedInTitle(String title) {
        return combineString(
                TAG_TITLE_START,
                title,
                TAG_TITLE_END);
    }

    /**
     * Create the HTML paragraph string enclosed in the {@link #TAG_PARAGRAPH_START} and {@link #TAG_PARAGRAPH_END}.
     *
     * @param contents a list of html contents
     * @return the HTML paragraph string
     */
    public static String enclosedInParagraph(String... contents) {
        // Contents are separated by line breaks, not wrapped one per paragraph: ("a", "b") gives
        // "<P>a<BR>b</P>".
        return combineString(TAG_PARAGRAPH_START,
                combineStringWithLineBreak(contents),
                TAG_PARAGRAPH_END);
    }

    /**
     * Set the color of the HTML text with the color tag.
     *
     * @param html  the html text
     * @param color the text color
     * @return the HTML color string
     */
    public static String setFontColor(String html, String color) {
        // Neither color nor html is escaped, so a quote in color ends the attribute early.
        // Example: ("Hi", "red") gives <font color ="red">Hi</font>.
        return combineString(
                /* the color tag of start */ TAG_FONT_COLOR_START, QUOTATION,
                /* the color */  color, QUOTATION, TAG_END_DELIMITER,
                /* the text contents */ html,
                /* the font end tag */ TAG_FONT_END);
    }

    /**
     * Set the hyperlink of the HTML text with the href tag.
     *
     * @param html the html text
     * @param link the link of the url
     * @return the HTML hyperlink string
     */
    public static String enclosedWithHref(String html, String link) {
        // The tag is built with %s placeholders and then formatted, so a percent sign in link or
        // html is copied as is rather than read as a format code.
        return String.format(
                combineString(
                        /* the href tag of start */ TAG_HREF_START, QUOTATION,
                        /* the href link */  "%s", QUOTATION, TAG_END_DELIMITER,
                        /* the text contents */ "%s",
                        /* the href end tag */ TAG_HREF_END),
                link,
                html);
    }

    /**
     * Add images in the HTML text with the img tag.
     *
     * @param imageFilePath the image file path
     * @param width         the expected width of the image
     * @return the HTML images string
     */
    public static String enclosedImage(String imageFilePath, int width) {
        // Width is turned into text by string concatenation; (path, 100) gives <img
        // src="path"width ="100"> with no space before width.
        return combineString(
                /* the image tag */ TAG_IMG, QUOTATION,
                /* the image path */ imageFilePath, QUOTATION,
                /* the image width tag */ ATTR_WIDTH, QUOTATION,
                /* the image width */ width + "", QUOTATION, TAG_END_DELIMITER);
    }

    /**
     * Combine the string array without a delimiter.
     *
     * @param strings the string array of the string
     * @return a non-null combined string.
     */
    private static String combineString(String... strings) {
        // A null delimiter means the parts are joined directly.
        return combineString(null, strings);
    }

    /**
     * Combine the string array with the {@link #TAG_LINE_BREAK} as delimiter.
     *
     * @param strings the string array of the string
     * @return a non-null combined string.
     */
    private static String combineStringWithLineBreak(String... strings) {
        return combineString(TAG_LINE_BREAK, strings);
    }

    /**
     * Combine the string array with the specific delimiter.
     *
     * @param delimiter the delimiter of the combined string
     * @param strings   the string array of the string
     * @return a non-null combined string.
     */
    private static String combineString(CharSequence delimiter, String... strings) {
        // This stays the result when strings is null or empty, so callers always get a non-null
        // string.
        String combined = "";
        if (strings != null && strings.length > 0) {
            StringBuilder builder  = new StringBuilder();
            // The first element is appended even when null, which adds the text "null"; later null
            // elements are skipped together with their delimiter.
            builder.append(strings[0]);
            for (int i = 1; i < strings.length; i++) {
                if (strings[i] != null) {
                    // The delimiter only goes before a non-null element after the first, so it
                    // never trails: ("<BR>", "a", null, "b") gives "a<BR>b".
                    if (delimiter != null) {
                        builder.append(delimiter);
                    }
                    builder.append(strings[i]);
                }
            }
            combined = builder.toString();
        }
        return combined;
    }

}
