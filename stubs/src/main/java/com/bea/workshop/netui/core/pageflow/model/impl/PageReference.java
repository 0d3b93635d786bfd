/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;

import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;

/**
 * A page of the flow: a page file in the flow's directory, or a page (or URL) a forward or catch
 * names, which may be missing (ghost) or outside the directory (external).
 */
public class PageReference extends ModelObject implements IPageReference {

    private final String _path;
    private final String _forwardPath;
    private final IFile _file;
    private final boolean _faces;
    private final boolean _external;

    /**
     * @param key what identifies the page: its file, else its absolute path
     * @param file the page file (a handle when missing), or null for a URL or an unresolvable path
     */
    PageReference(PageFlowModel model, String key, String path, String forwardPath, IFile file, boolean faces,
            boolean external) {
        super(model, IdUtil.makeId("page", key));
        _path = path;
        _forwardPath = forwardPath;
        _file = file;
        _faces = faces;
        _external = external;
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
        return _external;
    }

    public boolean isFaces() {
        return _faces;
    }

    public boolean artifactExists() {
        return _file == null ? PathUtil.isAbsoluteURI(_path) : _file.exists();
    }

    public boolean isReadOnly() {
        return _file != null && _file.exists() && _file.isReadOnly();
    }

    public IPageModel getPageModel() {
        return _file != null && _file.exists() ? PageManager.getPageModel(_file) : null;
    }

    public void createArtifactIfNecessary(boolean isFaces) {
        ControllerEditor.createArtifactIfNecessary(this, isFaces);
    }

    /**
     * True when the page declares inputs that don't match the outputs: an output without an input
     * of its name and type, or a required input without an output of its name.
     */
    public boolean doActionOutputsConflictWithPageInputs(List<IActionOutput> actionOutputs) {
        IPageModel pageModel = getPageModel();
        List<IPageInput> inputs = pageModel != null ? pageModel.getModelObjectsByClass(IPageInput.class) : null;
        if (inputs == null || inputs.isEmpty()) {
            return false;
        }
        for (IActionOutput output : actionOutputs) {
            IPageInput input = null;
            for (IPageInput candidate : inputs) {
                if (candidate.getName().equals(output.getName())) {
                    input = candidate;
                }
            }
            if (input == null || !ObjectUtil.areEqual(output.getType(), input.getType())) {
                return true;
            }
        }
        for (IPageInput input : inputs) {
            boolean given = false;
            for (IActionOutput output : actionOutputs) {
                given |= output.getName().equals(input.getName());
            }
            if (input.isRequired() && !given) {
                return true;
            }
        }
        return false;
    }

    public IStatus requestSetPath(String path) {
        return ControllerEditor.requestSetPath(this, path);
    }

    public ValidationResult<String> validatePath(String path) {
        return ControllerEditor.validatePath(this, path);
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(_path).append('|').append(_forwardPath).append(artifactExists()).append(_faces)
                .append(_external);
    }
}
