package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IRaisedAction;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionCall;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.ILinkOrigin;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.dialogs.ActionOutputResolutionLauncher;
import com.bea.workshop.netui.ui.dialogs.OverloadedActionDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.SharedFlowActionReference;
import com.bea.workshop.netui.ui.views.floweditor.event.ReconnectLinkModelListener;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Action that prompts the user to select an existing page flow node as
 * the new destination of a link.
 */
public class ReconnectLinkAction extends LinkToExistingNodeAction
{
    //
    // DATA MEMBERS
    //

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ReconnectLinkAction.class);
    /**
     * The link whose destination is replaced. It is never reassigned after construction.
     */
    private ILink _link;


    //
    // CONSTRUCTOR(S)
    //

    /**
     * ReconnectLinkAction takes a single parameter which is the link
     * whose destination is to be updated.
     */
    public ReconnectLinkAction(ILink link)
    {
        // Always downstream, and filtered from the link's origin. The offered nodes are therefore
        // those the origin can link to.
        super(LinkToExistingNodeAction.NewLinkDirection.Downstream,
              link.getOrigin(),
              _resourceLoader.resource("text"));
        // This replaces the icon the superclass set, including the ghost icon if the superclass
        // constructor disabled the action.
        super.setImageDescriptor(IconSvc.get().
                                 loadImageDescriptor("pfm16/reconnect-node-16.gif"));
        _link = link;
    }

    //
    // OVERRIDING BEHAVIOR
    //

    @Override
    protected void setDialogMessages(ElementListSelectionDialog dlg)
    {
        // Same dialog keys as the superclass, but looked up in this class's resources.
        dlg.setMessage(_resourceLoader.resource("dlg-msg"));
        dlg.setEmptyListMessage(_resourceLoader.resource("empty-list-msg"));
        dlg.setTitle(_resourceLoader.resource("dlg-title"));
        dlg.setEmptySelectionMessage(_resourceLoader.resource("empty-selection-msg"));
    }

    /**
     * Filter the results from the full set of possible elements,
     * removing the previous element and,
     * when appropriate, possible exception handlers.
     */
    @Override
    protected void setDialogElements(ElementListSelectionDialog dlg)
    {
        // Remove the element which is currently the destination for the link
        _filteredObjects.remove(_link.getDestination());

        // If the ILink represents a simple action and if the ILink is an
        // IForward that has no name, then we should prevent the user from selecting
        // an exception handler, since that would be invalid
        ILinkOrigin origin = _link.getOrigin();
        // The current destination was just removed from the shared list itself. An unnamed forward
        // of a simple action cannot target an exception handler.
        boolean isOrignAnAction = origin instanceof IAction;
        boolean isLinkAForward = _link instanceof IForward;
        if(isLinkAForward && isOrignAnAction                &&
           ((IAction)origin).isSimple()                     &&
           StringUtil.isEmpty(((IForward)_link).getName()))
        {
            // Every exception handler in the model is removed from the choices.
            List<IExceptionHandler> excepts =
                ((IPageFlowModel)_link.getModel()).
                getExceptionHandlers();
            _filteredObjects.removeAll(excepts);
        }

        // The removals above modify the list built at construction, not a copy.
        dlg.setElements(_filteredObjects.toArray());
    }

    /**
     * Called when the user selects from the dialog an object in the
     * page flow model which represents a possible link destination.
     *
     * @param pfmObject the page flow node selected by the user
     * @see com.bea.workshop.netui.core.pageflow.model.IAction
     * @see com.bea.workshop.netui.core.pageflow.model.IExceptionHandler
     * @see com.bea.workshop.netui.core.pageflow.model.IPageReference
     */
    @Override
    public void pageFlowNodeHasBeenSelected(IPageFlowModelObject pfmObject)
    {
        // The reconnect listener is registered before any dialog or request, so it sees the
        // resulting model changes. This applies even when nothing else happens.
        assert pfmObject instanceof ILinkDestination;

        // Regardless of what happens, add the listener that
        // can update labels as necessary.  This action always uses a
        // downstream direction
        ((IPageFlowModel)_link.getModel()).
            addListener(new ReconnectLinkModelListener(_link));

        // Handle the dialog additions up-front
        if(pfmObject instanceof IPageReference &&
           _link instanceof IForward)
        {
            // A page reference target resolves action outputs against the existing forward. The
            // overloaded-action dialog is shown only when this branch is not taken.
            new ActionOutputResolutionLauncher(
                new NetUIJSPBaseBean(), (IForward)_link,
                (IPageReference)pfmObject).requestUserResponse();
        }

        // If the user selected an action, this actual method is going
        // to be used, but we still want to pop up a dialog if
        // possible to collect additional information representing the
        // difference between the overloaded actions.
        else if(pfmObject instanceof IAction)
            OverloadedActionDialog.show((IAction)pfmObject);

        // A forward reconnected to an exception handler is turned
        // into a catch for the handler's exception type.
        if(pfmObject instanceof IExceptionHandler &&
           _link instanceof IForward)
        {
            // Get the parent of the forward and make sure it is an
            // action
            ILinkOrigin lo = _link.getOrigin();
            // A forward's origin is expected to be an action. This is checked only with assertions
            // enabled.
            assert lo instanceof IAction;

            // Set the forward to be a catch.
            ((IAction)lo).
                requestChangeForwardToCatch
                ((IForward)_link,
                 ((IExceptionHandler)pfmObject).
                 getExceptionType());
        }
        else
        {
            // Actually connect the nodes based on the new destination
            this._link.requestSetDestination((ILinkDestination) pfmObject);
        }
    }

    /**
     * Called when the user selects from the dialog a Shared Flow action
     * reference.
     * @param ref the SharedFlowActionReference associated with the shared
     * flow to be connected to
     */
    @Override
    public void sharedFlowActionReferenceHasBeenSelected(SharedFlowActionReference ref)
    {
        // The dialog is shown before the link kind is checked, so it appears even when no branch
        // below applies.
        OverloadedActionDialog.show(ref._sharedFlowAction);

        // If the current link is a forward or catch, link it
        // to the shared flow.
        if(_link instanceof IForward)
        {
            ((IPageFlowModel)_link.getModel()).
                addListener(new ReconnectLinkModelListener(_link));
            ((IForward)_link).requestSetPath(ref.getPath());
        }
        else if(_link instanceof ICatch)
        {
            ((IPageFlowModel)_link.getModel()).
                addListener(new ReconnectLinkModelListener(_link));
            ((ICatch)_link).requestSetPath(ref.getPath());
        }
        
        // If the link is an action call, rename the action raised
        // by the calling page
        else if(_link instanceof IActionCall)
        {
            IActionCall actionCall = (IActionCall)_link;

            // Renaming and updating label are taken care of in the model
            // listener.
            IAction action = (IAction)actionCall.getDestination();
            // An action call's origin must be a page reference. The raised action is found by the
            // current destination's name and form class.
            IFileDestination fileDest = (IFileDestination)actionCall.getOrigin();
            assert fileDest instanceof IPageReference;
            IPage pageModelPage = ((IPageReference)fileDest).getPageModel().getPage();

            // Get raised events for the page model for the calling
            // page.  If the event is not specified, then notify the
            // user of what just happened...
            IRaisedAction ra = pageModelPage.
                getRaisedAction(action.getName(),
                                action.getFormClass());
            // With no matching raised action, the user is informed, and the link and listeners are
            // left unchanged.
            if(ra==null)
            {
                DialogService.showInfoDialog
                    (_resourceLoader.resource("changing-dest-failed-title"),
                     _resourceLoader.resource("changing-dest-failed-msg"));
            }
            else
            {
                ((IPageFlowModel)_link.getModel()).
                    addListener(new ReconnectLinkModelListener(_link));
                // The listener added just above handles the label update after this rename.
                ra.requestSetName(ref.getPathWithoutDo());
            }
        }
    }

    /**
     * Called when the user selects from the dialog an external page flow.
     * @param ifile the IFile associated with the selected external page flow
     */
    @Override
    public void externalPageFlowHasBeenSelected(IFile ifile)
    {
        // Only forwards can be redirected to an external page flow file. This is checked only with
        // assertions enabled.
        assert _link instanceof IForward;
        ((IPageFlowModel)_link.getModel()).
            addListener(new ReconnectLinkModelListener(_link));
        ((IForward)_link).requestSetDestination(ifile);
    }

    @Override
    protected Image getDialogImage()
    {
        return IconSvc.get().
            loadImageDescriptor("pfm16/reconnect-node-16.gif").
            createImage();
    }
}
