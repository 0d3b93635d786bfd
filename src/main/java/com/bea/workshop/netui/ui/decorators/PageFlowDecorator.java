/*
 * Overlays Java files carrying the page-flow content type with one of three icons. The
 * global-application icon is used when the file's primary type is global.Global. The nested
 * page-flow icon is used when the content description is marked nested, and the plain page-flow
 * icon otherwise. Non-files, names failing Java compilation-unit rules and files without that
 * content type are left undecorated.
 */
package com.bea.workshop.netui.ui.decorators;

import com.bea.workshop.common.ui.util.AbstractDecorator;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;

public class PageFlowDecorator extends AbstractDecorator
{
    public static final ImageDescriptor PAGE_FLOW_DECORATOR =
            NetuiUIPlugin.imageDescriptorFromPlugin("com.bea.workshop.netui.ui",
                    "icons/decorators/pageflow-8.gif"); //$NON-NLS-1$
    public static final ImageDescriptor NESTED_PAGE_FLOW_DECORATOR =
            NetuiUIPlugin.imageDescriptorFromPlugin("com.bea.workshop.netui.ui",
                    "icons/decorators/nested-pageflow-8.gif"); //$NON-NLS-1$

    public static final ImageDescriptor GLOBAL_APP_DECORATOR =
            NetuiUIPlugin.imageDescriptorFromPlugin("com.bea.workshop.netui.ui",
                                                               "icons/decorators/global-app-8.gif");

    public void decorate(Object element, IDecoration decoration)
    {
        // 1) make sure it's a file
        if (!(element instanceof IFile))
            return;

        IFile file = (IFile) element;

        // make sure the name follows Java naming rules
        if (JavaConventions.validateCompilationUnitName(file.getName()).getSeverity() == IStatus.ERROR)
        {
            // Only an ERROR status rejects the name, so a name like My-Flow.java stops here while
            // names drawing just a warning go on.
            return;
        }

        // 2) check for the pageflow content type
        IContentDescription desc = PageFlowProject.getPageFlowContentDescription(file);

        if (desc != null)
        {
            IJavaElement javaElt = JavaCore.create(file);

            boolean global = false;
            // When the file doesn't map to a compilation unit, or it has no primary type, global
            // stays false and the nested test decides.
            if (javaElt != null && javaElt.getElementType() == IJavaElement.COMPILATION_UNIT)
            {
                IType type = ((ICompilationUnit) javaElt).findPrimaryType();

                if (type != null)
                    global = type.getFullyQualifiedName().equals("global.Global");
            }
            // Global wins over nested: a global/Global.java page flow gets the global icon even if
            // its description is nested.
            ImageDescriptor imageDesc = (global ?
                                         GLOBAL_APP_DECORATOR :
                                         (PageFlowProject.isNested(desc) ?
                                          NESTED_PAGE_FLOW_DECORATOR :
                                          PAGE_FLOW_DECORATOR));

            decoration.addOverlay(imageDesc, IDecoration.BOTTOM_RIGHT);
        }
    }
}
