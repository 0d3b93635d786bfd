/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.util.List;

import org.eclipse.core.resources.IFile;

/** What declares message bundles: a controller or a form bean. */
public interface IMessageBundleContainer {

    List<IMessageBundle> getMessageBundles();

    /** The bundle of that name (null: the default bundle), or null. */
    IMessageBundle getMessageBundle(String bundleName);

    /**
     * Declares the properties file as a message bundle.
     * @param bundleName the bundle's name, null for the default bundle
     * @param overriding it replaces a bundle of the base class
     */
    void requestAddMessageBundle(IFile bundleFile, String bundleName, boolean overriding);
}
