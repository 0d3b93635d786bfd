/*
 * Turns an inherited page-flow artifact into a local override in the current page flow. The
 * constructor picks one private inner Action by the artifact's runtime type, and run() forwards to
 * it. Each inner action asserts that its artifact is inherited. It then either builds a bean or
 * argument list and hands it to an add request on the model or controller, or it runs an existing
 * add action for message bundles and shared-flow references. Where this class calls the model
 * directly, it calls ViewStateUtility.disable() just before the request.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.jface.action.Action;

public class OverrideInheritedArtifactAction extends AbstractModelAction
{
	private final Action _delegate;
	
	public OverrideInheritedArtifactAction(IPageFlowModelObject artifact)
	{
		// The label comes from the "text" key. The static _resourceLoader is already set up by
		// class initialization before any constructor runs, even though it is declared at the end
		// of the class.
		super(_resourceLoader.resource("text"), null);
		assert(artifact != null);
		// The model is taken from the artifact itself, so getModel() in every inner action targets
		// the page flow that owns the artifact. The cast assumes that model is an IPageFlowModel.
		setModel((IPageFlowModel)artifact.getModel());
		// The instanceof checks run in this order and the first match wins. An object that
		// implements several of these interfaces is handled as the earliest one listed.
		if(artifact instanceof IAction)
		{
			_delegate = new ActionOverride((IAction)artifact);
		}
		else if(artifact instanceof IExceptionHandler)
		{
			_delegate = new ExceptionHandlerOverride((IExceptionHandler)artifact);
		}
		else if(artifact instanceof ICatch)
		{
			_delegate = new CatchOverride((ICatch)artifact);
		}
		else if(artifact instanceof IForward)
		{
			_delegate = new ForwardOverride((IForward)artifact);
		}
		else if(artifact instanceof IMessageBundle)
		{
			_delegate = new MessageBundleOverride((IMessageBundle)artifact);
		}
		else if(artifact instanceof ISharedFlowReference)
		{
			_delegate = new SharedFlowReferenceOverride((ISharedFlowReference)artifact);
		}
		else
		{
			// _delegate is final, so every branch must either assign it or throw. Unsupported
			// artifact types fail here, at construction time, not when run() is called.
			throw new IllegalArgumentException("The given type " + artifact.getClass().getName() + " cannot be overriden");
		}
	}

	@Override
	public void run()
	{
		_delegate.run();
	}
	
	private class ActionOverride extends Action
	{
		private IAction _action;
		
		private ActionOverride(IAction action)
		{
			_action = action;
		}
		
		@Override
		public void run()
		{
			assert(_action.isInherited());

			// Build the bean up and send it in
			ActionBean ab = new ActionBean();
			// The bean is flagged as overriding so the model treats it as a local redefinition of
			// the inherited action and not as a new one.
			ab.setOverriding(true);
			ab.setSimple(_action.isSimple());
			ab.setName(_action.getName());
			String fbName = _action.getFormClass();
			// With no form class on the inherited action, the new bean gets no form bean at all.
			if(fbName != null)
			{
				FormBeanObject fb = new FormBeanObject();
				fb.setName(fbName);
				ab.setForm(fb);
			}
			
			// A simple action gets a forward with an empty path
			if(ab.isSimple())
			{
				ForwardBean fwd = new ForwardBean();
				fwd.setPath("");
				ab.addForward(fwd);
			}
			
			ViewStateUtility.disable();
			getModel().requestAddAction(ab);
		}
		
	}
	
	private class ExceptionHandlerOverride extends Action
	{
		private IExceptionHandler _except;
		
		private ExceptionHandlerOverride(IExceptionHandler except)
		{
			_except = except;
		}
		
		@Override
		public void run()
		{
			assert(_except.isInherited());
			// Only the name and exception type are copied into the new handler bean.
			ExceptionHandlerBean eh = new ExceptionHandlerBean();
			eh.setOverriding(true);
			eh.setName(_except.getName());
			eh.setType(_except.getExceptionType());
			ViewStateUtility.disable();
			getModel().requestAddExceptionHandler(eh);
		}
	}
	
	private class CatchOverride extends Action
	{
		private ICatch _catch;
		
		private CatchOverride(ICatch icatch)
		{
			_catch = icatch;
		}
		
		@Override
		public void run()
		{
			assert(_catch.isInherited());
			// Catches that hang off an action are ruled out by assertion. Only catches added
			// through the page-flow controller are handled here.
			assert(!(_catch.getOrigin() instanceof IAction));
			ILinkDestination dest = _catch.getDestination();
			ViewStateUtility.disable();
			// The destination type picks the controller overload. A path destination also passes
			// the exception type, while an exception-handler destination passes only the message
			// and message key.
			if(dest instanceof IPathDestination)
			{
				getModel().getController().requestAddCatch((IPathDestination)dest,
					_catch.getExceptionType(), _catch.getMessage(), _catch.getMessageKey());
			}
			else if(dest instanceof IExceptionHandler)
			{
				getModel().getController().requestAddCatch((IExceptionHandler)dest, _catch.getMessage(), 
					_catch.getMessageKey());
			}
			else
			{
				// With assertions disabled, any other destination type falls through and no catch
				// is added.
				assert(false) : "Unknown catch destination type: " + dest;
			}
		}
	}
	
	private class ForwardOverride extends Action
	{
		private IForward _forward;
		
		private ForwardOverride(IForward fwd)
		{
			_forward = fwd;
		}
		
		@Override
		public void run()
		{
			assert(_forward.isInherited());
			// Forwards whose origin is an action or an exception handler are excluded by these
			// assertions. The override is added as a controller-level forward with the same
			// destination and name.
			assert(!(_forward.getOrigin() instanceof IAction));
			assert(!(_forward.getOrigin() instanceof IExceptionHandler));
			ViewStateUtility.disable();
			getModel().getController().requestAddForward(_forward.getDestination(), _forward.getName());
		}
	}
	
	private class MessageBundleOverride extends Action
	{
		private IMessageBundle<IPageFlowModel> _msgBundle;
		
		private MessageBundleOverride(IMessageBundle<IPageFlowModel> msgBundle)
		{
			_msgBundle = msgBundle;
		}
		
		@Override
		public void run()
		{
			assert(_msgBundle.isInherited());
			// Unlike the other branches, this one does not call ViewStateUtility itself. It passes
			// the inherited bundle to AddMessageBundleAction and runs that action at once.
			new AddMessageBundleAction(_msgBundle).run();
		}
	}
	
	private class SharedFlowReferenceOverride extends Action
	{
		private ISharedFlowReference _sharedFlow;
		
		private SharedFlowReferenceOverride(ISharedFlowReference sharedFlow)
		{
			_sharedFlow = sharedFlow;
		}
		
		@Override
		public void run()
		{
			assert(_sharedFlow.isInherited());
			// This works like the message-bundle branch: the inherited reference is handed to
			// AddSharedFlowReferenceAction, which is run at once.
			new AddSharedFlowReferenceAction(_sharedFlow).run();
		}
	}
	
	private static final ResourceLoader _resourceLoader = new ResourceLoader(
		OverrideInheritedArtifactAction.class);
}
