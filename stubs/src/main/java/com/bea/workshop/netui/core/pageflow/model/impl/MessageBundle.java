/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;

/** A @Jpf.MessageBundle of the class annotation: its name and its properties file in a source folder. */
public class MessageBundle extends ModelObject implements IMessageBundle<IPageFlowModel> {

    private final String _bundleName;
    private final IFile _file;

    /** @param file the bundle's properties file (a handle when missing), or null when it can't be placed */
    MessageBundle(PageFlowModel model, String bundleName, IFile file) {
        super(model, IdUtil.makeId("bundle", bundleName));
        _bundleName = bundleName;
        _file = file;
    }

    public String getBundleName() {
        return _bundleName;
    }

    public IFile getBundleArtifact() {
        return _file;
    }

    public boolean bundleArtifactExists() {
        return _file != null && _file.exists();
    }

    public boolean createBundleArtifact() {
        if (_file == null) {
            return false;
        }
        try {
            MessageBundleUtil.createResourceFile(_file, getModel().getProject());
            return true;
        } catch (CoreException e) {
            return false;
        }
    }

    public Properties getMessages() {
        return bundleArtifactExists() ? MessageBundleUtil.readPropertiesFromFile(_file) : new Properties();
    }

    void appendState(StringBuilder buf) {
        buf.append('|').append(bundleArtifactExists());
    }
}
