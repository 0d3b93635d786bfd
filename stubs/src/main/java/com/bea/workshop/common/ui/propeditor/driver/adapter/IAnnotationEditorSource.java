/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * What a workbench part offers an annotation property editor (through getAdapter): the Java source
 * and the node selected in it, and a notice when that selection changes.
 */
public interface IAnnotationEditorSource {

    /** Told when the source's selected node changes. */
    interface INodeSelectionListener {
        void nodeSelectionChanged(IAnnotationEditorSource source);
    }

    void init(IWorkbenchPart part);

    void release();

    ICompilationUnit getJavaSource();

    /** The selected node of the source, or null. */
    ASTNode getCurrentNode();

    /** The part's undo action for edits made in the editor, or null. */
    IAction getUndoDelegate();

    IAction getRedoDelegate();

    void addNodeSelectionListener(INodeSelectionListener listener);
}
