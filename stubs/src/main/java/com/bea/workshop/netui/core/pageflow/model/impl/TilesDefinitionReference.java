/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.netui.core.pageflow.model.ITilesDefinitionReference;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A tiles definition a forward leads to. */
public class TilesDefinitionReference extends ModelObject implements ITilesDefinitionReference {

    private final String _name;
    private final IFile _configFile;

    TilesDefinitionReference(PageFlowModel model, String name, IFile configFile) {
        super(model, IdUtil.makeId("tiles", name));
        _name = name;
        _configFile = configFile;
    }

    public String getName() {
        return _name;
    }

    public IFile getTilesConfigFile() {
        return _configFile;
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_configFile);
    }

    /** Its label in the views, whose label provider has no case of its own for tiles definitions. */
    public String toString() {
        return _name;
    }
}
