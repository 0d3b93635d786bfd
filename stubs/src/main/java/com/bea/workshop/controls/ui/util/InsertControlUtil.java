/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.ui.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SelectionDialog;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.ControlManager;
import com.bea.workshop.controls.core.model.IControlModel;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.common.model.impl.JavaEdit;

/**
 * Lets the user pick a control interface of the project and adds a field for it to a class:
 * {@code @Control private Foo foo;} after the class's last field, with the imports, saved.
 */
public class InsertControlUtil {

    private static final String CONTROL_ANNOTATION = "org.apache.beehive.controls.api.bean.Control";

    private static final ResourceLoader _resourceLoader = new ResourceLoader(InsertControlUtil.class);

    /** Shows the dialog; on OK inserts the field. Returns the dialog's return code (Window.OK...). */
    public static int insertControl(IProject project, ICompilationUnit unit) {
        Shell shell = Display.getCurrent().getActiveShell();
        final IControlModel controls = ControlManager.getControlModel(project);
        try {
            SelectionDialog dialog = JavaUI.createTypeDialog(shell, new ProgressMonitorDialog(shell),
                    SearchEngine.createJavaSearchScope(new IJavaElement[] { JavaCore.create(project) }),
                    IJavaElementSearchConstants.CONSIDER_INTERFACES, false, "",
                    new TypeSelectionExtension() {
                        public ISelectionStatusValidator getSelectionValidator() {
                            return new ISelectionStatusValidator() {
                                public IStatus validate(Object[] selection) {
                                    String type = selection.length == 1 && selection[0] instanceof IType
                                            ? ((IType) selection[0]).getFullyQualifiedName('.') : null;
                                    return type != null && controls.getControl(type) != null ? Status.OK_STATUS
                                            : new Status(IStatus.ERROR, JavaUI.ID_PLUGIN,
                                                    _resourceLoader.resource("not-a-control"));
                                }
                            };
                        }
                    });
            dialog.setTitle(_resourceLoader.resource("title"));
            dialog.setMessage(_resourceLoader.resource("message"));
            if (dialog.open() != Window.OK) {
                return Window.CANCEL;
            }
            insertField(unit, ((IType) dialog.getResult()[0]).getFullyQualifiedName('.'));
            return Window.OK;
        } catch (Exception e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            DialogService.showErrorDialog(e);
            return Window.CANCEL;
        }
    }

    private static void insertField(ICompilationUnit unit, String controlType) throws Exception {
        unit.becomeWorkingCopy(null);
        try {
            CompilationUnit root = JavaEdit.parse(unit);
            AbstractTypeDeclaration type = (AbstractTypeDeclaration) root.types().get(0);
            String primary = JavaCore.removeJavaLikeExtension(unit.getElementName());
            for (Object o : root.types()) {
                if (((AbstractTypeDeclaration) o).getName().getIdentifier().equals(primary)) {
                    type = (AbstractTypeDeclaration) o;
                }
            }
            ImportRewrite imports = ImportRewrite.create(root, true);
            AST ast = root.getAST();
            MarkerAnnotation annotation = ast.newMarkerAnnotation();
            annotation.setTypeName(ast.newName(imports.addImport(CONTROL_ANNOTATION)));

            // The field is named after the interface, made unique in the class: foo, foo1, foo2...
            Set<String> names = new HashSet<String>();
            FieldDeclaration last = null;
            for (Object o : type.bodyDeclarations()) {
                if (o instanceof FieldDeclaration) {
                    last = (FieldDeclaration) o;
                    for (Object f : last.fragments()) {
                        names.add(((VariableDeclarationFragment) f).getName().getIdentifier());
                    }
                }
            }
            String base = StringUtil.lowerCaseFirstLetter(StringUtil.stripPackage(controlType));
            String name = base;
            for (int i = 1; names.contains(name); i++) {
                name = base + i;
            }
            VariableDeclarationFragment fragment = ast.newVariableDeclarationFragment();
            fragment.setName(ast.newSimpleName(name));
            FieldDeclaration field = ast.newFieldDeclaration(fragment);
            field.modifiers().add(annotation);
            field.modifiers().addAll(ast.newModifiers(Modifier.PRIVATE));
            field.setType(ast.newSimpleType(ast.newName(imports.addImport(controlType))));

            ASTRewrite rewrite = ASTRewrite.create(ast);
            ListRewrite body = rewrite.getListRewrite(type, type.getBodyDeclarationsProperty());
            if (last != null) {
                body.insertAfter(field, last, null);
            } else {
                body.insertFirst(field, null);
            }
            // The body edit comes after the imports, so applying it first leaves their offsets valid.
            unit.applyTextEdit(rewrite.rewriteAST(), null);
            unit.applyTextEdit(imports.rewriteImports(null), null);
            unit.commitWorkingCopy(false, null);
        } finally {
            unit.discardWorkingCopy();
        }
    }
}
