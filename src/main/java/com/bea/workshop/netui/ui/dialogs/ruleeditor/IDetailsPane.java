/*
 * Holds a details pane's data object and exposes its message key combos.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import javax.swing.JComboBox;

public interface IDetailsPane
{
    public void setData( Object data );
    public Object getData();
    public JComboBox[] getMessageKeyCombos();
}
