/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.dom.ASTNode;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;

/**
 * A message bundle a controller or form bean declares (a @Jpf.MessageBundle): its name and its
 * .properties file in a source folder.
 * @param <M> the kind of model that declares it
 */
public interface IMessageBundle<M extends IComponentModel> extends IModelObject, ISourceReference<ASTNode>, IInheritable {

    M getModel();

    /** The bundle's name; null for the default bundle. */
    String getBundleName();

    /** The bundle's properties file (which may not exist). */
    IFile getBundleArtifact();

    boolean bundleArtifactExists();

    /** Creates the missing properties file; false when that failed. */
    boolean createBundleArtifact();

    /** The messages of the properties file (empty when it doesn't exist). */
    Properties getMessages();

    boolean isOverriding();

    IStatus requestRemove();
}
