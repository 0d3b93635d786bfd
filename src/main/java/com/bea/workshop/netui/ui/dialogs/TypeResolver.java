/*
 * Type picker built on the JDT type selection dialog that refuses types whose name is ambiguous in
 * the given project. The inner validator turns the selected element into a fully qualified name
 * and asks ClassUtil whether that name is ambiguous. The dialog installs the validator as its
 * selection validator and runs it again in okPressed, closing only when it returns the OK status.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class TypeResolver extends TypeSelectionDialog2 {

	private static ResourceLoader _resourceLoader = new ResourceLoader(
			TypeResolver.class);
	/**
	 * Expects a non-null project and at most one selected element.
	 */
	private class TypeResolverValidator implements ISelectionStatusValidator
	{
		IProject _project;
		
		public TypeResolverValidator(IProject project)
		{
			assert(project != null);
			_project = project;
		}
		
		public IStatus validate(Object [] selection)
		{
			// An empty selection is an error, which also keeps okPressed from closing the dialog.
			if (selection.length == 0)
				return new StatusInfo(IStatus.ERROR, "");  // do not show a status message
			assert(selection.length == 1);
			
			String typeString = null;
			// The picker may hand back either an IType or a TypeNameMatch; both give a fully qualified
			// name.
			if (selection[0] instanceof IType)
			{
				IType t = (IType)selection[0];
				typeString = t.getFullyQualifiedName();
			}
			else if (selection[0] instanceof TypeNameMatch)
			{
				TypeNameMatch t = (TypeNameMatch)selection[0];
				typeString = t.getFullyQualifiedName();
			}
			
			if (typeString == null)
			{
			    LoggingService.logFatal (NetuiUIPlugin.getDefault(), "unknown type selected in type picker: " + selection[0].getClass());
			}
			
			if (ClassUtil.isAmbiguousType(typeString, _project))
				return new StatusInfo(IStatus.ERROR, _resourceLoader.resource ("ambiguous-type"));
			
			return StatusInfo.OK_STATUS;
		}
	}
		
    private TypeResolverValidator _validator;
    
	public TypeResolver(Shell parent, IJavaSearchScope scope, IProject project)
	{
		super(parent, false, new ProgressMonitorDialog(parent), scope, 256);
        setTitle (_resourceLoader.resource ("dlg-title"));
        setBlockOnOpen (true);
        setMessage (_resourceLoader.resource ("dlg-msg"));
        setStatusLineAboveButtons (true);
        _validator = new TypeResolverValidator(project);
        setValidator (_validator);
	}

    protected void okPressed () {
        // The identity comparison works because validate returns the shared StatusInfo.OK_STATUS
        // object on success; any error status leaves the dialog open.
        if (_validator.validate(getSelectedTypes()) == StatusInfo.OK_STATUS)
            super.okPressed();
    }	
}
