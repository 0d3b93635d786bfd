/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

/**
 * A value of a dialog's "show" preference. Its {@link Object#toString()} is what the preference
 * store keeps.
 */
public interface IToggleValue {

    /** The value stored as that text, or this value when the text is none of the values. */
    IToggleValue parse(String text);

    /** All values of this kind, in the order a preference page offers them. */
    IToggleValue[] getValues();

    /** The name a preference page shows for the value. */
    String getLabel();
}
