/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A preference field with one radio button for each value of a toggle value's kind.
 */
public class ToggleValueFieldEditor extends RadioGroupFieldEditor {

    /**
     * @param value any value of the kind to offer (callers pass the default)
     */
    public ToggleValueFieldEditor(String name, IToggleValue value, String labelText, Composite parent) {
        super(name, labelText, value.getValues().length, labelsAndValues(value), parent, true);
    }

    private static String[][] labelsAndValues(IToggleValue value) {
        IToggleValue[] values = value.getValues();
        String[][] result = new String[values.length][];
        for (int i = 0; i < values.length; i++) {
            result[i] = new String[] { values[i].getLabel(), values[i].toString() };
        }
        return result;
    }
}
