/*
 * Filter consulted for each attached child index before its divider is drawn.
 */
package com.dradalor.uicomponents.adaptors.decorations;

public interface DecorationCustomizer
{
    boolean shouldDecorate(int position);
}
