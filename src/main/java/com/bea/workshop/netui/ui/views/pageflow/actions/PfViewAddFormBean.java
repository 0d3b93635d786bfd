/*
 * Adds a new inner-class form bean through NewInnerClassBeanAction, registering a
 * NewInnerClassBeanModelListener on the delegate's model before the action runs.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.actions.NewInnerClassBeanAction;

import org.eclipse.jface.action.IAction;

public class PfViewAddFormBean extends PfViewAddModelObject
{
    public PfViewAddFormBean()
    {
        super( new NewInnerClassBeanAction( null ) );
    }
    
    public void run( IAction action )
    {
        IPageFlowModel model = _delegateAction.getModel();
        assert model != null : "Expected a non-null IPageFlowModel";
        // Registered before delegating so the listener is attached when the bean is added; the
        // delegate must already have a model.
        model.addListener( new NewInnerClassBeanModelListener() );
        super.run( action );
    }
}
