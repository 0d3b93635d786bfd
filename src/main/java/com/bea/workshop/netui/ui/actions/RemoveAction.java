/*
 * Confirms with the user and then requests removal of one or more model objects, each either a
 * command handler or a page-flow object. Every instance carries a RemoveActionMessaging value that
 * supplies the menu text, the dialog title and, for multiple selections, the dialog message. The
 * public array constructor derives this value by combining the messaging of each removable
 * object's own delete action. The action is enabled when at least one object is removable. run()
 * opens the controller file of the first live non-page page-flow object, asks for confirmation,
 * passes the answer to verficationDialogDismissed, and on yes removes each removable object,
 * reporting every failed status.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.services.IMenuProvider;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;

/**
 * Removes the given model object from the pageflow.  If it isn't possible
 * to remove the object, then the caller may check to see this via isEnabled();
 * 
 */
public class RemoveAction
    extends Action
{
    /**
     * Enumeration to specify the messaging to be shown
     *
     */
    public enum RemoveActionMessaging
    {
        /** Single delete selection */
        DeleteSingleElement(_resourceLoader.resource("delete-menu-item"), 
            _resourceLoader.resource("delete-confirm-shell-title"), null),
        /** Single remove selection */
        RemoveSingleElement(_resourceLoader.resource("remove-menu-item"), 
            _resourceLoader.resource("remove-confirm-shell-title"), null),
        /** Delete from multiple selection */
        DeleteMultipleElements(_resourceLoader.resource("delete-menu-item"), 
            _resourceLoader.resource("delete-confirm-shell-title"),
            _resourceLoader.resource("multiple-delete-msg")),
        /** Delete from multiple selection w/ page(s) */
        DeleteMultipleElementsWPages(_resourceLoader.resource("delete-menu-item"), 
            _resourceLoader.resource("delete-confirm-shell-title"),
            _resourceLoader.resource("multiple-delete-msg-w-page")),
        /** Delete from heterogeneous selection. */
        DeleteRemoveMultipleElements(_resourceLoader.resource("hetero-menu-item"), 
            _resourceLoader.resource("hetero-confirm-shell-title"),
            _resourceLoader.resource("hetero-msg")),
        /** Delete from heterogeneous selection w/ pages. */
        DeleteRemoveMultipleElementsWPages(_resourceLoader.resource("hetero-menu-item"), 
            _resourceLoader.resource("hetero-confirm-shell-title"),
            _resourceLoader.resource("hetero-msg-w-page")),
        /** Remove from multiple selection */
        RemoveMultipleElements(_resourceLoader.resource("remove-menu-item"), 
            _resourceLoader.resource("remove-confirm-shell-title"),
            _resourceLoader.resource("multiple-remove-msg"));
        
        /**
         * Enumeration constructor
         * @param menu The menu text
         * @param dlgTitle The dialog title
         * @param dlgMsg The dialog message
         */
        RemoveActionMessaging(String menu, String dlgTitle, String dlgMsg)
        {
            // All three strings are resolved once, when the enum constants are created. A null
            // dialog message, which both single-element constants use, makes run() build the
            // message from the target's label provider instead.
            _menuItemText = menu;
            _confirmDialogTitle = dlgTitle;
            _confirmDialogMsg = dlgMsg;
        }
        
        private String _menuItemText;
        private String _confirmDialogTitle;
        private String _confirmDialogMsg;
    }

    /**
     * Construct a remove action.
     * 
     * @param obj The target object.
     */
    public RemoveAction(IModelObject obj)
    {
        // A single object defaults to delete wording.
        this(obj, RemoveActionMessaging.DeleteSingleElement);
    }

    /**
     * Construct a remove action.
     * 
     * @param obj The target object.
     * @param messaging enumeration specifying messaging properties on this action
     */
    public RemoveAction(IModelObject obj, RemoveActionMessaging messaging)
    {
        // A single object is wrapped in a one-element array, so all later code handles just the
        // array form.
        this(new IModelObject[] { obj }, messaging);
    }

    /**
     * Construct a remove action for heterogeneous multiple selection.
     * 
     * @param objects the selected model objects.
     */
    public RemoveAction(IModelObject[] objects)
    {
        // The messaging is derived from the objects themselves, so a mixed selection gets combined
        // menu and dialog text.
        this(objects, getMessagingForMulitpleObjects(objects));
    }

    private RemoveAction(IModelObject[] objects, RemoveActionMessaging messaging)
    {
        assert (objects != null);
        assert (messaging != null);
        
        _modelObjects = objects;
        _messaging = messaging;
        
        // Both icons come from the workbench's shared image registry under its delete-tool keys.
        setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_TOOL_DELETE"));
        setDisabledImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_TOOL_DELETE_DISABLED"));
        setText(_messaging._menuItemText);
        
        //Set enabled if any of the model objects are removable.
        boolean enabled = false;
        // The loop stops at the first removable object. An empty array leaves the action disabled.
        for (IModelObject obj : objects)
        {
            if (isObjectRemovable(obj))
            {
                enabled = true;
                break;
            }
        }
        setEnabled(enabled);
    }

    @Override
    public void run()
    {
        // Open the controller file of the first live page flow object (pages excluded)
        for (IModelObject obj : _modelObjects)
        {
            // Page references and disposed objects are skipped. Only the first object that
            // qualifies opens a file, and the break stops the loop after it.
            if (obj instanceof IPageFlowModelObject && !(obj instanceof IPageReference))
            {
                IPageFlowModelObject pfmObject = (IPageFlowModelObject)obj;
                
                if (!pfmObject.isDisposed())
                {
                    // The file opened is the one belonging to the controller's own model, reached
                    // through the object's page-flow model.
                    IController controller = ((IPageFlowModel) pfmObject.getModel()).getController();
                    
                    IAction action = new OpenLocalFileAction(((IPageFlowModel)controller.getModel()).getFile());
                    action.run();                    
                    break;
                }
            }
        }
        
        // Ask user for confirmation
        String confirmMsg = _messaging._confirmDialogMsg;
        // Only the single-element constants leave the message null. For them, the text comes from
        // the first removable object.
        if (confirmMsg == null)
        {
            confirmMsg = getSingleElementConfirmationMessage();
        }
        
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        // openQuestion returns true only when the user answers yes. Either way, the subclass hook
        // is told the answer before any removal happens.
        if (MessageDialog.openQuestion(shell, 
                _messaging._confirmDialogTitle, 
                confirmMsg))
        {
            // Verification completed with true
            verficationDialogDismissed(true);
            
            // Let model objects remove themselves from the AST
            ViewStateUtility.disable();
            for (IModelObject obj : _modelObjects)
            {
                // Removability is checked again for each object, so entries that cannot be removed
                // in a mixed selection are skipped, not attempted.
                if(isObjectRemovable(obj))
                {
                IStatus status = removeObject(obj);
                    // Each failure opens its own error dialog, and the loop then goes on with the
                    // remaining objects.
                    if (!status.isOK())
                    {
                        MessageDialog.openError(shell,
                            _resourceLoader.resource("error-dialog-title"),
                            status.getMessage());
                    }
                }
            }
        }
        else
        {
            // Verification completed with false
            verficationDialogDismissed(false);
        }
    }

    private String getSingleElementConfirmationMessage()
    {
        for (IModelObject obj : _modelObjects)
        {
            if (isObjectRemovable(obj))
            {
                // The cast assumes that the object's ILabelProvider adapter is an
                // INetuiLabelProvider, which supplies the object-specific remove prompt.
                return ((INetuiLabelProvider)obj.getAdapter(ILabelProvider.class)).getRemoveText(obj);
            }
        }
        
        assert false : "Expected at least one element to be removable";
        // This is reached only when no object is removable. With assertions off, null is returned
        // as the dialog message.
        return null;
    }
    
    /**
     * Request removal of the given object.
     * @return The status of the removal.
     */
    private IStatus removeObject(IModelObject obj)
    {
        // ICommandHandler is tested first, in the same order as isObjectRemovable, so an object
        // implementing both types takes the command-handler route in both places.
        if (obj instanceof ICommandHandler)
        {
            return ((ICommandHandler)obj).requestRemove();
        }
        else
        {
            assert(obj instanceof IPageFlowModelObject);
            return ((IPageFlowModelObject)obj).requestRemove();
        }
    }

    /**
     * Method that is called when the verification dialog is dismissed.
     * @param shouldDelete
     */
    protected void verficationDialogDismissed(boolean shouldDelete)
    {
    }

    /**
     * Folds the messaging of each removable object's own delete action into one value. Objects
     * without a menu provider add nothing. Example for the kinds [Delete, Delete, Remove]: null
     * becomes DeleteSingleElement, then DeleteMultipleElements because it matches, then
     * DeleteRemoveMultipleElements because the other kind appears. Example for [Delete, Remove]:
     * DeleteSingleElement is followed by a different single kind, so the last else branch gives
     * DeleteRemoveMultipleElements.
     */
    private static RemoveActionMessaging getMessagingForMulitpleObjects(IModelObject[] modelObjects)
    {
        boolean isPageBeingDeleted = false;
        RemoveActionMessaging currentMessaging = null;
        if (modelObjects != null)
        {
            for (IModelObject mo : modelObjects)
            {
                if (isObjectRemovable(mo))
                {
                    IMenuProvider menuProv = PopupContentsSvc.get().getMenuProvider(mo);
                    if (menuProv != null)
                    {
                        IAction removeAction = menuProv.getDeleteAction(mo);
                        // The cast relies on the provider's delete action being a RemoveAction.
                        // Its private _messaging can be read here because the code is inside the
                        // same class.
                        assert removeAction instanceof RemoveAction;
                        
                        RemoveActionMessaging newMessaging = ((RemoveAction)removeAction)._messaging;
                        // The page flag is set only for a page reference whose own delete action
                        // uses DeleteSingleElement. Once set, it stays set for the rest of the
                        // loop.
                        if (mo instanceof IPageReference && 
                                (newMessaging == RemoveActionMessaging.DeleteSingleElement))
                            isPageBeingDeleted = true;
                        
                        // Once the selection is mixed, a later object changes the result only if
                        // the page flag is set. That switches the result to the with-pages variant
                        // and ends the loop.
                        if (currentMessaging == RemoveActionMessaging.DeleteRemoveMultipleElements)
                        {
                            if (isPageBeingDeleted)
                            {
                                currentMessaging = RemoveActionMessaging.DeleteRemoveMultipleElementsWPages;
                                break;
                            }
                        }
                        else if (currentMessaging == null)
                        {
                            currentMessaging = newMessaging;
                        }
                        else if (currentMessaging == newMessaging)
                        {
                            // Two matching single kinds become the matching multiple kind.
                            // DeleteSingleElement maps to DeleteMultipleElements, and any other
                            // match maps to RemoveMultipleElements.
                            currentMessaging = newMessaging == RemoveActionMessaging.DeleteSingleElement ? 
                                RemoveActionMessaging.DeleteMultipleElements : RemoveActionMessaging.RemoveMultipleElements;
                        }
                        else if (currentMessaging != RemoveActionMessaging.DeleteSingleElement &&
                            currentMessaging != RemoveActionMessaging.RemoveSingleElement)
                        {
                            //A multiple selection so far becomes heterogeneous once the other kind is added
                            if((currentMessaging == RemoveActionMessaging.DeleteMultipleElements &&
                                newMessaging == RemoveActionMessaging.RemoveSingleElement)
                            ||
                            (currentMessaging == RemoveActionMessaging.RemoveMultipleElements &&
                                newMessaging == RemoveActionMessaging.DeleteSingleElement))
                            {
                                if (isPageBeingDeleted)
                                {
                                    currentMessaging = RemoveActionMessaging.DeleteRemoveMultipleElementsWPages;
                                    break;
                                }
                                currentMessaging = RemoveActionMessaging.DeleteRemoveMultipleElements;
                            }
                        }
                        else
                        {
                            //Heterogeneous because the elements in the last two 
                            //iterations of the loop did not match
                            if (isPageBeingDeleted)
                            {
                                currentMessaging = RemoveActionMessaging.DeleteRemoveMultipleElementsWPages;
                                break;
                            }
                            currentMessaging = RemoveActionMessaging.DeleteRemoveMultipleElements;
                        }
                    }
                }
            } // end for mo...
        }
        
        // Only an all-delete multiple selection is upgraded to the page-aware message. For
        // example, two page references give DeleteMultipleElements with the page flag set, which
        // becomes DeleteMultipleElementsWPages.
        if (currentMessaging == RemoveActionMessaging.DeleteMultipleElements && isPageBeingDeleted)
            currentMessaging = RemoveActionMessaging.DeleteMultipleElementsWPages;
            
        // A null or empty array, or one with no contributing objects, falls back to single-delete
        // wording.
        return currentMessaging != null ? currentMessaging : RemoveActionMessaging.DeleteSingleElement;
    }

    /**
     * Is a model object removable
     * @param obj
     * @return true if model object can be removed
     */
    public static boolean isObjectRemovable(IModelObject obj)
    {
        // A command handler counts as removable when it has an AST node. A page-flow object counts
        // when it is not disposed and reports canDelete. Every other type is never removable.
        if (obj instanceof ICommandHandler)
        {
            return ((ICommandHandler)obj).getASTNode() != null;
        }
        else if (obj instanceof IPageFlowModelObject)
        {
            if (obj.isDisposed())
            {
                return false;
            }
            
            return ((IPageFlowModelObject)obj).canDelete();
        }
        else
        {
            return false;
        }
    }
    
    
    private IModelObject[] _modelObjects;
    private RemoveActionMessaging _messaging;
    /**
     * Menu, dialog and error strings for this class are all looked up through this loader by key.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(
        RemoveAction.class);
}
