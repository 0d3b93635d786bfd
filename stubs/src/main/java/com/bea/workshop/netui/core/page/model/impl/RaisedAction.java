/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.IRaisedAction;

/** A tag's action attribute: the index-th place of the page that raises the action of that name. */
public class RaisedAction extends ModelObject implements IRaisedAction {

    private final String _actionName;
    private final int _index;
    private final String _linkId;
    private final int _offset;
    private IMarker _marker;

    RaisedAction(PageModel model, String actionName, int index, String linkId, int offset) {
        super(model, "raisedAction:" + actionName + '#' + index);
        _actionName = actionName;
        _index = index;
        _linkId = linkId;
        _offset = offset;
    }

    public IPageModel getModel() {
        return (IPageModel) _model;
    }

    public String getActionName() {
        return _actionName;
    }

    /** The tag's tagId, or null. */
    public String getLinkId() {
        return _linkId;
    }

    public IMarker getSourceMarker() {
        if (_marker == null) {
            try {
                _marker = ((IFile) getModel().getArtifact()).createMarker(IMarker.TEXT);
                _marker.setAttribute(IMarker.TRANSIENT, true);
                _marker.setAttribute(IMarker.CHAR_START, _offset);
                _marker.setAttribute(IMarker.CHAR_END, _offset + _actionName.length());
            } catch (CoreException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }
        return _marker;
    }

    public void requestSetName(String actionName) {
        ((PageModel) _model).renameRaisedAction(_actionName, _index, actionName);
    }

    protected String getState() {
        return _linkId + _offset;
    }
}
