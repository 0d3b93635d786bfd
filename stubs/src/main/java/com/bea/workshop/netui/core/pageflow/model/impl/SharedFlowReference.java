/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A @Jpf.SharedFlowRef of the class annotation. */
public class SharedFlowReference extends ModelObject implements ISharedFlowReference {

    private final String _name;
    private final String _type;
    private final IFile _file;

    /** @param file the shared flow's source file, or null when its type isn't found */
    SharedFlowReference(PageFlowModel model, String name, String type, IFile file) {
        super(model, IdUtil.makeId("sharedflow", name));
        _name = name;
        _type = type;
        _file = file;
    }

    public String getName() {
        return _name;
    }

    public String getTypeAttributeValue() {
        return _type;
    }

    public boolean artifactExists() {
        return _file != null && _file.exists();
    }

    public IPageFlowModel getSharedFlowModel() {
        return artifactExists() ? PageFlowManager.getPageFlowModel(_file) : null;
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(artifactExists());
    }
}
