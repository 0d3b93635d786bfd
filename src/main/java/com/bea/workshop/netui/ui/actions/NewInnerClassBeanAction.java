/*
 * Adds a new form bean to a page flow model and, when an action was supplied, sets that action's
 * form class to the new bean. The constructor stores the model through setModel and keeps the
 * optional action. run wraps both edits in one ISingleEditRequest handed to the model's
 * runRequest, so the bean addition and the form-class change are submitted as a single request.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;

public class NewInnerClassBeanAction extends AbstractModelAction
{

    //======================================================================================
    // Private Members
    //======================================================================================

    private static final ResourceLoader _resourceLoader = new ResourceLoader( 
            NewInnerClassBeanAction.class );
    /**
     * Optional target action; when null the bean is only added to the model, and the name
     * generator receives no action name.
     */
    private IAction _action;
    
    
    
    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * @param model the page flow model to add the form bean to
     */
    public NewInnerClassBeanAction(IPageFlowModel model)
    {
        // Delegates with a null action, so only the bean is created.
        this(model, null);
    }
    
    
    /**
     * @param model the page flow model to add the form bean to
     * @param action the action whose form class is set to the new bean, or null
     */
    public NewInnerClassBeanAction(IPageFlowModel model, IAction action)
    {
        super( _resourceLoader.resource( "text"), //$NON-NLS-1$
            IconSvc.get().loadImageDescriptor( "pfm16/form-bean-formdata-16.gif" ) ); //$NON-NLS-1$
        setModel( model );
        _action = action;

    }
    
    //======================================================================================
    // Generated Methods
    //======================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        final IPageFlowModel model = getModel();
        assert model != null;
        // Called before the edit request is submitted, as the other actions in this package do
        // before each model change.
        ViewStateUtility.disable();

        model.runRequest( new ISingleEditRequest()
        {
            public IStatus runRequest() throws ModelEditException
            {
                FormBeanObject fb = new FormBeanObject();
                // The action's name, when there is one, is passed so the bean name can be derived
                // from it; otherwise the generator gets null.
                String fbName = LabelGenerator.generateInnerClassFormBeanName( model, _action != null ? _action.getName() : null );
                fb.setName( fbName  );
                model.requestAddFormBean( fb );
                if(_action != null)
                {
                    // Simple actions refer to the inner class by its qualified name.
                    if(_action.isSimple())
                    {
                    // Prefixes the model artifact's simple type name, e.g. artifact type
                    // Controller and bean FooForm give Controller.FooForm; the cast requires the
                    // model's artifact to be an IType whenever the action is simple.
                    fbName = ((IType) model.getArtifact()).getElementName() + '.' + fbName;
                    }
                    // Non-simple actions get the bare generated bean name.
                    _action.requestSetFormClass(fbName);
                }

                // Returns OK in every normal case; a ModelEditException from the model calls
                // propagates out of runRequest instead.
                return Status.OK_STATUS;
            }
        } );
    }
}
