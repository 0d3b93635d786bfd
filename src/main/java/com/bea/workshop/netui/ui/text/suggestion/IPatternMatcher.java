package com.bea.workshop.netui.ui.text.suggestion;

/**
 * Matcher that has a label and tests a pattern against it, with or without case.
 */
public interface IPatternMatcher {
    /**
     * Returns the label of this labeled pattern matcher. Meaningful names are
     * encouraged.
     */
    String getLabel();

    /**
     * Tests if this labeled pattern matcher matches the specified label.
     * @param pattern the pattern to match.
     * @param checkCase if true, pattern must match the case of label.
     */
    boolean matchesLabel(String pattern, boolean checkCase);
}
