/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model;

/**
 * A model object backed by a source artifact (a method, a file, a class) that may be missing: then
 * it is shown "ghosted" and can be created.
 */
public interface IArtifactModelObject extends IPageFlowModelObject {

    boolean artifactExists();
}
