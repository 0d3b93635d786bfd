/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** Another page flow a forward leads to ("/dir/Controller.jpf"), nested or not. */
public class ExternalPageFlow extends ModelObject implements IExternalPageFlow {

    private final String _path;
    private final String _forwardPath;
    private final IFile _file;
    private final boolean _nested;
    final List<IAction> _raisedActions = new ArrayList<IAction>();

    /** @param file the controller file (a handle when missing), or null when it can't be placed */
    ExternalPageFlow(PageFlowModel model, String path, String forwardPath, IFile file, boolean nested) {
        super(model, IdUtil.makeId("flow", file != null ? file.getFullPath().toString() : forwardPath));
        _path = path;
        _forwardPath = forwardPath;
        _file = file;
        _nested = nested;
    }

    public String getPath() {
        return _path;
    }

    public String getForwardPath() {
        return _forwardPath;
    }

    public IFile getFile() {
        return _file;
    }

    public boolean isExternal() {
        return true;
    }

    public boolean isNested() {
        return _nested;
    }

    public boolean artifactExists() {
        return _file != null && _file.exists();
    }

    /**
     * For a nested flow: the places in its controller that return to this flow, as actions named
     * after the return action they raise (their source node is the nested flow's exit forward).
     */
    public List<IAction> getRaisedActions() {
        return new ArrayList<IAction>(_raisedActions);
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_path).append(artifactExists()).append(_nested).append(_raisedActions.size());
    }
}
