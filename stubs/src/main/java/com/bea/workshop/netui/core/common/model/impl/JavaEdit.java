/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model.impl;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.ui.PlatformUI;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.pageflow.model.impl.Annotations;
import com.bea.workshop.netui.core.pageflow.model.impl.SourceEdit;

/** Parses Java sources and edits the declaration of a type through a SourceEdit. */
public class JavaEdit {

    /** An edit of the declaration of a type in the parse of its file's current text. */
    public interface TypeEdit {
        void edit(SourceEdit edit, AbstractTypeDeclaration declaration) throws CoreException;
    }

    /** An edit of a source file's current text. */
    public interface FileEdit {
        void edit(SourceEdit edit) throws CoreException;
    }

    /**
     * Applies the edit to the declaration of the type (of a source file) and saves the file. An
     * error status when that failed.
     */
    public static IStatus run(IType type, TypeEdit edit) {
        return run((IFile) type.getResource(), source -> {
            AbstractTypeDeclaration declaration = findType(source.getUnit(), type.getTypeQualifiedName('.'));
            if (declaration != null) {
                edit.edit(source, declaration);
            }
        });
    }

    /**
     * Runs the edit on the file and saves it; a failure is logged and returned as an error. It runs
     * on the UI thread, where file buffers an editor shares may change (the Swing dialogs call in
     * from theirs).
     */
    public static IStatus run(IFile file, FileEdit edit) {
        if (offUiThread()) {
            IStatus[] status = new IStatus[1];
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> status[0] = run(file, edit));
            return status[0];
        }
        SourceEdit source = null;
        try {
            source = SourceEdit.open(file);
            edit.edit(source);
            source.apply();
            return Status.OK_STATUS;
        } catch (CoreException | RuntimeException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            return new Status(IStatus.ERROR, "com.bea.workshop.netui.core", e.getMessage() != null ? e.getMessage()
                    : e.toString(), e);
        } finally {
            try {
                if (source != null) {
                    source.release();
                }
            } catch (CoreException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }
    }

    /** Whether this runs on a thread other than the workbench's UI thread. */
    public static boolean offUiThread() {
        return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getDisplay().getThread() != Thread
                .currentThread();
    }

    public static CompilationUnit parse(ICompilationUnit unit) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(unit);
        return (CompilationUnit) parser.createAST(null);
    }

    /** The declaration of the type of that dotted name in the unit ("Outer.Inner"), or null. */
    public static AbstractTypeDeclaration findType(CompilationUnit ast, String typeQualifiedName) {
        List<?> members = ast.types();
        AbstractTypeDeclaration found = null;
        for (String name : typeQualifiedName.split("\\.")) {
            found = null;
            for (Object member : members) {
                if (member instanceof AbstractTypeDeclaration
                        && ((AbstractTypeDeclaration) member).getName().getIdentifier().equals(name)) {
                    found = (AbstractTypeDeclaration) member;
                }
            }
            if (found == null) {
                return null;
            }
            members = found.bodyDeclarations();
        }
        return found;
    }

    /**
     * Replaces the declaration's annotation of that name ("Jpf.FormBean") by the source, or adds it
     * first; imports Jpf.
     */
    public static void setAnnotation(SourceEdit edit, BodyDeclaration declaration, String name, String source) {
        edit.type(SourceEdit.JPF);
        Annotation old = Annotations.find(declaration.modifiers(), name);
        if (old != null) {
            edit.replace(old, source);
        } else {
            edit.getRewrite().getListRewrite(declaration, declaration.getModifiersProperty()).insertFirst(
                    edit.getRewrite().createStringPlaceholder(source, ASTNode.NORMAL_ANNOTATION), null);
        }
    }

    /** The text as a Java string literal. */
    public static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\t", "\\t") + '"';
    }
}
