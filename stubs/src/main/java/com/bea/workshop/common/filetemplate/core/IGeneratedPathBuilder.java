/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.filetemplate.core;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Tells which files a generation would write, without writing them.
 */
public interface IGeneratedPathBuilder {

    /** The workspace paths of the files the generation would write. */
    List<IPath> getExpectedOutputFiles();
}
