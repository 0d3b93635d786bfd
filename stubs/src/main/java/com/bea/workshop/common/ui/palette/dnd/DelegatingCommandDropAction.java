/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.palette.dnd;

/**
 * A palette item dropped on an editor is handed to a workbench command; these are the keys of the
 * parameters the command is executed with.
 */
public class DelegatingCommandDropAction {

    public interface DelegatingCommandDropActionParameters {

        /** The id of the palette item that was dropped. */
        String EXE_PARAM_PALETTEITEM_ID = "com.bea.workshop.common.ui.palette.itemId";
    }
}
