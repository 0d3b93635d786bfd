/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.filetemplate.ui.widgets;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Where, and with which project variables, files are generated from templates (a new-file
 * wizard, typically).
 */
public interface IFileTemplateContextProvider {

    /** Variables of the target project that templates may use, by name. */
    Map<String, String> getProjectVariables();

    String getTargetFileName();

    IPath getTargetPath();

    IProject getTargetProject();
}
