/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

import org.eclipse.core.resources.IFile;

/** A tiles definition a forward leads to. */
public interface ITilesDefinitionReference extends IForwardDestination {

    String getName();

    /** The tiles configuration file that defines it, or null. */
    IFile getTilesConfigFile();
}
