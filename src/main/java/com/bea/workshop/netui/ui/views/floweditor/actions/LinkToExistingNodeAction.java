package com.bea.workshop.netui.ui.views.floweditor.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.dialogs.ActionOutputResolutionLauncher;
import com.bea.workshop.netui.ui.dialogs.NewConditionalForwardDialog;
import com.bea.workshop.netui.ui.dialogs.OverloadedActionDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.services.NetuiLabelProvider;
import com.bea.workshop.netui.ui.util.ActionOutputMismatchListener;
import com.bea.workshop.netui.ui.util.SharedFlowActionReference;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.floweditor.NonTerminalLinkFilter;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Action that prompts the user to select an existing page flow node, merging
 * the selection with an existing node on the page flow model.
 */
public class LinkToExistingNodeAction extends Action
{
    //
    // DATA MEMBERS
    //

    private static final ResourceLoader _resourceLoader = new ResourceLoader(LinkToExistingNodeAction.class);

    /**
     * Direction is relative to the focal node. With Upstream, the chosen node gets the new link
     * into the focal node. With Downstream, the focal node gets the new link out to the chosen
     * node.
     */
    public enum NewLinkDirection {Upstream,Downstream}
    protected final NonTerminalLinkFilter _modelFilter;
    /**
     * Computed once in the constructor and not rebuilt by run(). ReconnectLinkAction removes
     * entries from this same list before it is shown.
     */
    protected List<Object> _filteredObjects = null;

    //
    // CONSTRUCTORS
    //

    public LinkToExistingNodeAction(NewLinkDirection dir)
    {
        // The editor's focal node at construction time becomes the filtering context. The other
        // constructor asserts it is non-null.
        this(dir, FlowEditor.get().getFocalNode(),
             _resourceLoader.resource("text"));
    }

    /**
     * @param dir Whether this link is being created upstream or downstream
     * in relation to the editing context
     * @param filteredContext Editing context for filtering purposes
     * @param text Text for this action
     */
    public LinkToExistingNodeAction(NewLinkDirection dir,
                                    IPageFlowModelObject filteredContext,
                                    String text)
    {
        // Checked only when assertions are enabled.
        assert filteredContext != null;

        super.setText(text);
        super.setImageDescriptor(IconSvc.get().
                                 loadImageDescriptor("pfm16/link-existing-node-16.gif"));

        // Get the list of objects that can be connected to & from
        this._modelFilter =
            new NonTerminalLinkFilter(FlowEditor.get().getModel(), filteredContext, dir);
        // Must be filled before setEnabled below, because an empty list disables the action and
        // swaps in the ghost icon.
        this._filteredObjects = _modelFilter.getFilteredObjects();
        assert _filteredObjects != null;

        // Enable/disable the action
        setEnabled(_filteredObjects.size() > 0);
    }

    //
    // PUBLIC METHODS
    //

    /**
     * Set the enabled state and the icon at the same time.
     */
    @Override
    public void setEnabled(boolean b)
    {
        // The superclass call comes first so isEnabled() reflects the new state. The ghost icon is
        // applied only on disable; re-enabling leaves the current image in place.
        super.setEnabled(b);

        // If disabled, use a different image to indicate that
        if(isEnabled() == false)
            super.setImageDescriptor(IconSvc.get().
                            loadImageDescriptor("pfm16/link-existing-node-ghost-16.gif"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        Display display = Display.getDefault();
        Shell shell = display.getActiveShell();
        ElementListSelectionDialog dlg =
            new ElementListSelectionDialog(shell, new LinkToExistingNodeLabelProvider());

        // Set up the dialog UI
        dlg.setBlockOnOpen(true); // Dialog is modal
        dlg.setAllowDuplicates(false);
        dlg.setImage(getDialogImage());
        // Messages and elements come from overridable hooks. ReconnectLinkAction replaces both,
        // and its element hook prunes the shared list.
        setDialogMessages(dlg);
        setDialogElements(dlg);
        
        // Show the dialog and, if the user did not cancel it, we need
        // to merge the downstream node.
        if (dlg.open() == Window.OK) 
        {
            // Dispatch on the element type. Model objects, shared flow action references and files
            // each have their own handler. Anything else is reported in an error dialog using its
            // toString().
            Object selection = dlg.getFirstResult();
            if (selection instanceof IPageFlowModelObject)
                pageFlowNodeHasBeenSelected((IPageFlowModelObject) selection);
            else if (selection instanceof SharedFlowActionReference)
                sharedFlowActionReferenceHasBeenSelected((SharedFlowActionReference) selection);
            else if(selection instanceof IFile)
                externalPageFlowHasBeenSelected((IFile) selection);
            else
                DialogService.showErrorDialog(_resourceLoader.resource("dlg-wrong-dest", selection.toString()));
        }
    }

    /**
     * Get the icon image to be used at the top of the dialog window.
     * @returns the image to be displayed.
     */
    protected Image getDialogImage()
    {
        return IconSvc.get().
            loadImageDescriptor("pfm16/link-existing-node-16.gif").
            createImage();
    }

    /**
     * Set various messages associated with the dialog window.
     */
    protected void setDialogMessages(ElementListSelectionDialog dlg)
    {
        // Tell the user what to do
        dlg.setMessage(_resourceLoader.resource("dlg-msg"));
        dlg.setEmptyListMessage(_resourceLoader.resource("empty-list-msg"));
        dlg.setTitle(_resourceLoader.resource("dlg-title"));

        // Give the user feedback if s/he attempts to OK without
        // selecting anything
        dlg.setEmptySelectionMessage(_resourceLoader.resource("empty-selection-msg"));
    }

    /**
     * Populate the dialog window with the set of valid page flow nodes.
     */
    protected void setDialogElements(ElementListSelectionDialog dlg)
    {
        // The dialog receives an array copy of the list as it stands at this moment.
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
    protected void pageFlowNodeHasBeenSelected(IPageFlowModelObject pfmObject)
    {
        // If the user selected an action, this actual method is going
        // to be used, but we still want to pop up a dialog if
        // possible to collect additional information representing the
        // difference between the overloaded actions.
        if(pfmObject instanceof IAction)
            OverloadedActionDialog.show((IAction)pfmObject);

        // Reify the model object into a concrete link.  This method
        // works in either direction, but the two cases require some
        // different typecasting.
        IPageFlowModelObject focalNode = FlowEditor.get().getFocalNode();
        // Upstream means the chosen node becomes the origin of the new link, so the chosen action
        // owns any forward that is created.
        if(_modelFilter.getDirection() == NewLinkDirection.Upstream)
        {
            // When connecting a page reference upstream of an action,
            // a dialog may pop up to resolve ambiguous action outputs
            if(focalNode instanceof IPageReference && pfmObject instanceof IAction)
                ((IPageFlowModel)focalNode.getModel()).addListener(new ActionOutputMismatchListener());

            // When connecting an existing simple action upstream of the
            // focal node, we need to get the condition of the forward
            // which will be going downstream.  Use the focal node as
            // the name of the thing which we're transitioning to
            String cond = null;
            // Only a simple action needs a forward condition here. A null condition returns
            // without connecting anything.
            if(pfmObject instanceof IAction && ((IAction)pfmObject).isSimple())
            {
                // The focal node's display label is shown as the forward's destination.
                String dest = ((ILabelProvider) focalNode.getAdapter(ILabelProvider.class)).getText(focalNode);
                cond = NewConditionalForwardDialog.getNewForwardCondition((IAction)pfmObject,dest);

                if(null == cond)
                    return;
            }

            // Actually connect the nodes
            (new AddUpstreamNodeAction((IPageFlowModelObject) pfmObject, cond)).run();
        }
        else
        {
            // A chosen page reference is resolved with no existing forward passed in, before the
            // link is created.
            if(pfmObject instanceof IPageReference)
            {
                new ActionOutputResolutionLauncher(
                    new NetUIJSPBaseBean(), null, (IPageReference)pfmObject).requestUserResponse();
            }

            // When connecting an existing simple action downstream
            // of the focal node, we need to get the condition of
            // the forward which will be going downstream.  The
            // trick here is to catch the two cases where a forward
            // name is not required, one such case being an
            // exception handler
            String newLinkName = null;
            // Here the focal action owns the forward, the reverse of the upstream case. No name is
            // asked for when the target is an exception handler, or when the focal node is not a
            // simple action.
            if(focalNode instanceof IAction && ((IAction)focalNode).isSimple() &&
               !(pfmObject instanceof IExceptionHandler))
            {
                // The chosen node's display label is shown as the forward's destination.
                String dest = ((ILabelProvider) pfmObject.getAdapter(ILabelProvider.class)).getText(pfmObject);
                newLinkName = NewConditionalForwardDialog.
                    getNewForwardCondition((IAction)focalNode, dest);

                // A null name returns without connecting the nodes.
                if(null == newLinkName)
                    return;
            }

            // Actually connect the nodes
            (new AddDownstreamNodeAction
             ((IPageFlowModelObject) pfmObject,newLinkName)).run();
        }
    }

    /**
     * Called when the user selects from the dialog a Shared Flow action
     * reference.
     * @param pfmObject the SharedFlowActionReference associated with the shared flow to be connected to
     */
    protected void sharedFlowActionReferenceHasBeenSelected(SharedFlowActionReference pfmObject)
    {
        // Shared flow references are always added downstream with a null link name, whatever the
        // direction.
        OverloadedActionDialog.show(pfmObject._sharedFlowAction);
        (new AddDownstreamExternalNodeAction(pfmObject, null)).run();
    }

    /**
     * Called when the user selects from the dialog an external page flow.
     * @param pageFlow the IFile associated with the selected external page flow
     */
    protected void externalPageFlowHasBeenSelected(IFile pageFlow)
    {
        // External page flows are expected only for downstream links. This is checked only with
        // assertions enabled.
        assert _modelFilter.getDirection() == LinkToExistingNodeAction.NewLinkDirection.Downstream ;

        // When connecting the existing simple action downstream
        // of the focal node, we need to get the condition of
        // the forward which will be going downstream.
        String newLinkName = null;
        IPageFlowModelObject focalNode = FlowEditor.get().getFocalNode();
        if(focalNode instanceof IAction && ((IAction)focalNode).isSimple())
        {
            // The file name serves as the destination label in the condition dialog.
            String dest = pageFlow.getName();
            newLinkName = NewConditionalForwardDialog.getNewForwardCondition((IAction)focalNode, dest);

            if(newLinkName == null)
                return;
        }

        // Actually connect the nodes
        (new AddDownstreamExternalNodeAction(pageFlow,newLinkName,true)).run();
    }

    /**
     * Label provider for elements which might be in the list.  Knows how to
     * deal with page flow model objects as well as
     * @see SharedFlowActionReference
     */
    protected class LinkToExistingNodeLabelProvider extends NetuiLabelProvider
    {
        @Override
        public Image getImage(Object element)
        {
            // Shared flow references supply their own icon. Every other element uses
            // NetuiLabelProvider's image.
            if(element instanceof SharedFlowActionReference)
                return ((SharedFlowActionReference)element).getImage();
            else
                return super.getImage(element);
        }
    }
}
