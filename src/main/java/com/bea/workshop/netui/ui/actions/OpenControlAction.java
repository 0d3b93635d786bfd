package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.actions.OpenArtifactAction;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IType;

/**
 * Action, to be used in widgets, to open a control's interface or implementation.
 *
 */
public class OpenControlAction extends OpenArtifactAction
{
    //======================================================================================
    // Private Static Members
    //======================================================================================

    private static final ResourceLoader _resourceLoader = new ResourceLoader( OpenControlAction.class );

    //======================================================================================
    // Private Members
    //======================================================================================
    
    private IType _controlType = null;

    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * C'tor, provide UI-oriented information.
     * @param ctrlRef the reference to the control to open.
     */
    public OpenControlAction( IControlReference ctrlRef )
    {
        this(ctrlRef, false);
    }

    /**
     * C'tor, provide UI-oriented information.
     * @param ctrlRef the reference to the control to open.
     * @param openIfc whether to open the control interface or implementation
     */
    public OpenControlAction( IControlReference ctrlRef, boolean openIfc)
    {
        // The project comes from the page flow model's file. The cast requires the reference's
        // model to be an IPageFlowModel.
        this( ctrlRef.getControl(), ((IPageFlowModel) ctrlRef.getModel()).getFile().getProject(), openIfc );
    }

    /**
     * C'tor, provide UI-oriented information.
     * @param ctrlRef the reference to the control to open.
     */
    public OpenControlAction( IBackingFileControlReference ctrlRef )
    {
    	this(ctrlRef, false);
    }

    /**
     * C'tor, provide UI-oriented information.
     * @param ctrlRef the reference to the control to open.
     * @param openIfc whether to open the control interface or implementation
     */
    public OpenControlAction( IBackingFileControlReference ctrlRef, boolean openIfc)
    {
        // For backing-file references, the project comes from the page model's artifact. The
        // artifact must be an IFile.
        this( ctrlRef.getControl(), ((IFile)((IPageModel) ctrlRef.getModel()).getArtifact()).getProject(), openIfc );
    }

    
    /**
     * Every public constructor ends here. It picks the text from openIfc and enables the action
     * only when a type resolves.
     */
    private OpenControlAction(IControl control, IProject project, boolean openIfc)
    {
        if( !openIfc)
        {
            setText( _resourceLoader.resource( "text" ) ); //$NON-NLS-1$
        }
        else
        {
            setText( _resourceLoader.resource( "text-interface" ) ); //$NON-NLS-1$
        }
        

        // A null control leaves the type null, so the action ends up disabled.
        if ( control != null )
        {
            // A control extension has no implementation class to open.
            if ( control.isControlExtension() && ! openIfc)
            {
                // A control extension has no implementation class, so only its interface can be
                // opened.
                setEnabled( false);
                return;
            }
           String typeName = control.getInterfaceType();
           // The interface type is the default. Unless the interface was asked for, it is replaced
           // by the implementation class.
           if( ! openIfc )
           {
               typeName =control.getImplementationClassName();
           }
            
            // The type is looked up within the given project. A null result disables the action.
            _controlType = ClassUtil.getType( typeName, project );
            
        }

        setEnabled( _controlType != null );
    }

    //======================================================================================
    // Generated Methods
    //======================================================================================

    /**
     * {@inheritDoc}
     */
    
    public IAdaptable getArtifactReference()
    {
        // Null exactly when the action is disabled.
        return _controlType;
    }
}
