package com.bea.workshop.netui.ui;

/**
 * Ids this plug-in hands to commands of other plug-ins.
 */
public interface CommandConstants
{
    /** Id of the form palette item, given to the form wizard command as the palette item to drop. */
    String GLOBAL_ID_FORM = "com.bea.workshop.netui.ui.palette.form";
}
