/*
 * Builds the SWT pop-up menus for the page flow editor: a canvas menu, page flow pickers, and a
 * context menu for each kind of model object. A single lazily created instance maps model
 * interfaces to inner provider classes, and getMenuProvider picks the provider whose key the
 * object's class implements. A provider's getPopupContents creates a Menu, stores it in the shared
 * _popupMenu field, then fills it through helpers that all append to that field, so menus are
 * built one at a time. Providers also supply double-click, delete and rename actions. Static
 * helpers resolve shared and global actions and shared forwards to their defining flow.
 */
package com.bea.workshop.netui.ui.services;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.util.ObjectUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.ui.actions.GotoControlMethodAction;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.IRaisedAction;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionCall;
import com.bea.workshop.netui.core.pageflow.model.IArtifactModelObject;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.ICatchOrigin;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardDestination;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.ITilesDefinitionReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.ConvertReturnToAction;
import com.bea.workshop.netui.ui.actions.ConvertSimpleActionToMethodAction;
import com.bea.workshop.netui.ui.actions.ConvertToCatchAction;
import com.bea.workshop.netui.ui.actions.ConvertToForwardAction;
import com.bea.workshop.netui.ui.actions.ConvertToValidationForwardAction;
import com.bea.workshop.netui.ui.actions.CreateGhostedArtifactAction;
import com.bea.workshop.netui.ui.actions.CreateGhostedArtifactModelAction;
import com.bea.workshop.netui.ui.actions.DebugOnServerAction;
import com.bea.workshop.netui.ui.actions.EditActionOutputAction;
import com.bea.workshop.netui.ui.actions.EditActionValidationRules;
import com.bea.workshop.netui.ui.actions.EditFormBeanValidationRules;
import com.bea.workshop.netui.ui.actions.EditJpfValidationRules;
import com.bea.workshop.netui.ui.actions.GenerateBackingFileAction;
import com.bea.workshop.netui.ui.actions.GotoSourceAction;
import com.bea.workshop.netui.ui.actions.NewActionAction;
import com.bea.workshop.netui.ui.actions.NewExistingBeanForAction;
import com.bea.workshop.netui.ui.actions.NewInnerClassBeanAction;
import com.bea.workshop.netui.ui.actions.NewPageFlowAction;
import com.bea.workshop.netui.ui.actions.NewSharedFlowAction;
import com.bea.workshop.netui.ui.actions.OpenControlAction;
import com.bea.workshop.netui.ui.actions.OpenExternalFormBean;
import com.bea.workshop.netui.ui.actions.OpenLocalFileAction;
import com.bea.workshop.netui.ui.actions.OverrideInheritedArtifactAction;
import com.bea.workshop.netui.ui.actions.RemoveAction;
import com.bea.workshop.netui.ui.actions.RemoveFormBeanAction;
import com.bea.workshop.netui.ui.actions.RenameAction;
import com.bea.workshop.netui.ui.actions.RunOnServerAction;
import com.bea.workshop.netui.ui.actions.WidgetSelectionAdapter;
import com.bea.workshop.netui.ui.dnd.ModelObjectTransfer;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class PopupContentsSvc 
{
    /**
     * Menu currently being filled by whichever provider ran last. Every getPopupContents call
     * replaces it, and every add* helper in every provider appends to it. A menu built earlier is
     * no longer reachable through this field once the next call starts.
     */
    private Menu _popupMenu = null;
    
    /**
     * Keys are model interfaces and values are the providers that handle them. The map is filled
     * once in the constructor, and getMenuProvider tests keys by assignability, so a key matches
     * any class that implements it.
     */
    protected Map<Class<? extends IModelObject>, AbstractMenuProvider<? extends IModelObject>> _menuProviderMap = 
        new HashMap<Class<? extends IModelObject>, AbstractMenuProvider<? extends IModelObject>>();
    
    /**
     * Widget-data key under which each page flow item keeps its IFile, so the item's selection
     * listener can read the file back from the widget that fired.
     */
    private static final String IFILE_KEY = "PageFlowIfileKey";
    private static final String IMODEL_KEY = "PageFlowImodelKey";
    
    /**
     * Supplies the labels for the items whose text is set in this class, looked up by key such as
     * "new-page-flow" or "validation-rules-sub-menu".
     */
    private static final ResourceLoader _resourceLoader = 
        new ResourceLoader(PopupContentsSvc.class);
    
    /**
     * Registers one provider per model interface. Providers are inner classes, so each one is
     * bound to this instance and shares its _popupMenu.
     */
    private PopupContentsSvc() 
    {
        
        _menuProviderMap.put(IAction.class, new ActionMenuProvider());
        _menuProviderMap.put(IPageReference.class, new PageMenuProvider());
        _menuProviderMap.put(IForward.class, new ForwardMenuProvider());
        _menuProviderMap.put(IExceptionHandler.class, new ExceptionHandlerMenuProvider());
        _menuProviderMap.put(ICatch.class, new CatchMenuProvider());    	
        _menuProviderMap.put(IFormBeanReference.class, new FormBeanMenuProvider());
        _menuProviderMap.put(IExternalPageFlow.class, new ExternalPageFlowMenuProvider());
        _menuProviderMap.put(IReturnAction.class, new ReturnActionMenuProvider());
        _menuProviderMap.put(INavigateTo.class, new NavigateToMenuProvider());
        _menuProviderMap.put(IUnspecifiedPathDestination.class, new DanglingForwardDestMenuProvider());
        _menuProviderMap.put(ISharedFlowReference.class, new SharedFlowMenuProvider());
        _menuProviderMap.put(IController.class, new ControllerMenuProvider());
        _menuProviderMap.put(IMessageBundle.class, new MessageBundleMenuProvider());
        _menuProviderMap.put(ITilesDefinitionReference.class, new TilesDefinitionMenuProvider());
        _menuProviderMap.put(ICommandHandler.class, new CommandHandlerMenuProvider());
        _menuProviderMap.put(IControlReference.class, new ControlInstanceMenuProvider());
        _menuProviderMap.put(IBackingFileControlReference.class, new BackingFileControlMenuProvider());
        _menuProviderMap.put(IControlMethod.class, new ControlMethodMenuProvider());
        _menuProviderMap.put(IActionCall.class, new ActionCallMenuProvider());

    }
    
    /**
     * The single instance handed out by get(); it stays null until the first call.
     */
    private static PopupContentsSvc _instance = null;
    
    /**
     * Creates the instance on the first call and returns that same one afterwards. The constructor
     * is private, so this is the only way to obtain the service.
     */
    public static PopupContentsSvc get()
    {
        if (_instance == null)
        {
            _instance = new PopupContentsSvc();
        }
        
        return _instance;
    }
    
    
    /**
     * Canvas menu with two push items: a new page flow action built with the flag true, then a new
     * shared flow action. No text is set here. Each item is tied to its action only through the
     * adapter.
     */
    public Menu getCanvasPopupContents(Control canvas)
    {
        Menu popupMenu = new Menu(canvas);

        NewPageFlowAction newPfAct = new NewPageFlowAction(true);
        MenuItem mi = new MenuItem(popupMenu, SWT.PUSH);
        new WidgetSelectionAdapter(mi, newPfAct);
        
        NewSharedFlowAction newSfAct = new NewSharedFlowAction();
        mi = new MenuItem(popupMenu, SWT.PUSH);
        new WidgetSelectionAdapter(mi, newSfAct);
        
        return popupMenu;
    }
    
    
    /**
     * Pop-up menu on the shell with one item per page flow file and nothing else. An empty
     * collection gives an empty menu. The collection is iterated directly, so it must not be null.
     */
    public Menu getPageFlowSelectionMenu(Shell shell, Collection<IFile> pageFlowFiles, 
            INetuiLabelProvider.IPageFlowNameFormatter formatter, String defaultMenuItem)
    {
        Menu menu = new Menu(shell, SWT.POP_UP);
        
        addPageFlowMenuItems(menu, pageFlowFiles, formatter, defaultMenuItem);
        
        return menu;
    }
    
    /**
     * The new-page-flow item always comes first. The separator and the file items follow only when
     * the collection is non-null and non-empty, so, unlike getPageFlowSelectionMenu, this method
     * accepts a null collection.
     */
    public Menu getNewSelectPageFlowMenu(Shell shell, IPageFlowModel model, Collection<IFile> pageFlowFiles, 
        INetuiLabelProvider.IPageFlowNameFormatter formatter, String defaultMenuItem)
    {
        Menu menu = new Menu(shell, SWT.POP_UP);
        
        addNewPageFlowMenuItem(menu, model);
        
        if (pageFlowFiles != null && !pageFlowFiles.isEmpty())
        {
            new MenuItem(menu, SWT.SEPARATOR);
            addPageFlowMenuItems(menu, pageFlowFiles, formatter, defaultMenuItem);
        }
        
        return menu;
    }
    
    /**
     * Adds a labelled, iconed item whose NewPageFlowAction is built with flags true and false and
     * given the current model, so selecting it creates a page flow with that model in hand.
     */
    protected void addNewPageFlowMenuItem(Menu menu, IPageFlowModel model)
    {
        MenuItem newPageFlow = new MenuItem(menu, SWT.PUSH);
        newPageFlow.setText(_resourceLoader.resource("new-page-flow"));
        newPageFlow.setImage(IconSvc.get().getImage("pfm16/pageflow-16_wiz.gif"));
        
        NewPageFlowAction npfAction = new NewPageFlowAction(true, false);
        npfAction.setModel(model);
        new WidgetSelectionAdapter(newPageFlow, npfAction);
    }
    
    /**
     * For each file, the formatter supplies the item text and a fresh label provider supplies the
     * image. Selecting the item opens that file.
     */
    protected void addPageFlowMenuItems(Menu menu, Collection<IFile> pageFlowFiles, 
            INetuiLabelProvider.IPageFlowNameFormatter formatter, String defaultMenuItem)
    {
        NetuiLabelProvider labelProv = new NetuiLabelProvider();
        
        for (IFile pfFile : pageFlowFiles)
        {
            MenuItem mi = new MenuItem(menu, SWT.PUSH);
            String text = formatter.format(pfFile); 
            mi.setText(text);
            mi.setImage(labelProv.getImage(pfFile));
            // Keeps the file on the widget rather than relying on the loop variable, because the
            // listener below reads it back from the event's widget.
            mi.setData(IFILE_KEY, pfFile);
            mi.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    assert e.widget instanceof MenuItem;
                    // The asserts document that only these items carry this listener. The cookie
                    // is cast to IFile and opened at once when the item is chosen.
                    Object cookie = ((MenuItem)e.widget).getData(IFILE_KEY);
                    assert cookie instanceof IFile;
                    
                    new OpenLocalFileAction((IFile)cookie).run();
                }
            });
            
            // An item becomes the default only when its formatted text equals defaultMenuItem
            // exactly. A null default never matches. If several texts match, each match calls
            // setDefaultItem again, so the last matching item ends up as the default.
            if (text.equals(defaultMenuItem))
                menu.setDefaultItem(mi);
        }
    }
    
    
    /**
     * Returns the provider registered for a type the object's class implements, or null when no
     * key is assignable. Callers must handle null, for example for model kinds with no
     * registration.
     */
    public IMenuProvider<? extends IModelObject> getMenuProvider(IModelObject obj)
    {
        assert obj != null;
        
        AbstractMenuProvider<? extends IModelObject> pci = null;

        Class<? extends IModelObject> clazz = obj.getClass();
        
        // first matching registered type wins
        for (Class<? extends IModelObject> c : _menuProviderMap.keySet())
        {
            // isAssignableFrom(clazz) holds when clazz implements or extends key c. For example, a
            // concrete forward class implementing IForward matches the IForward.class key.
            if (c.isAssignableFrom(clazz))
            {
                pci = _menuProviderMap.get(c);
                break;
            }
        }

        return pci;
    }
    
    /**
     * Base for every provider. Subclasses supply setPopupContents, and the helpers here append
     * items to the outer instance's _popupMenu, which getPopupContents must have created first.
     */
    protected abstract class AbstractMenuProvider<T extends IModelObject> implements IMenuProvider<T>
    { 
        /**
         * By default the current editor model is ignored. ActionMenuProvider and CatchMenuProvider
         * override this to treat objects that come from a different model separately.
         */
        protected void setPopupContents(T forModel, IPageFlowModel currentModel)
        {
            setPopupContents(forModel);
        }
        
        protected abstract void setPopupContents(T forModel);
        
        /**
         * Appends an item that opens the given file. Some callers pass null, for example
         * SharedFlowMenuProvider when the shared flow model did not resolve.
         */
        protected MenuItem addOpenLocalFileAction(IFile file)
        {
            OpenLocalFileAction act = new OpenLocalFileAction(file);
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            new WidgetSelectionAdapter(mi, act);
            return mi;
        }
        
        /**
         * Creates the menu before filling it. Reversing these steps would make the helpers append
         * to the previous menu or to null.
         */
        public Menu getPopupContents(Control parent, T forModel, IPageFlowModel currentModel)
        {
            _popupMenu = new Menu(parent);
            setPopupContents(forModel, currentModel);
            return _popupMenu;
        }
        
        /**
         * Same as the three-argument form without a current model, so cross-model handling in the
         * overriding providers never applies.
         */
        public Menu getPopupContents(Control parent, T forModel)
        {
            _popupMenu = new Menu(parent);
            setPopupContents(forModel);
            return _popupMenu;
        }
        
        /**
         * Remove item built with RemoveSingleElement messaging. Providers use it for references,
         * external, shared, global and inherited objects, while addDeleteAction, with the default
         * messaging, is used for objects declared in the current flow.
         */
        protected MenuItem addRemoveAction(IModelObject obj)
        {
            RemoveAction ra = new RemoveAction(obj, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            return addRemoveActionToMenu(obj, ra);
        }
        
        /**
         * Returns the item so callers can disable it afterwards, as the default-forward case does.
         */
        protected MenuItem addRemoveActionToMenu(IModelObject pfmObj, RemoveAction ra)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            new WidgetSelectionAdapter(mi, ra);
            
            return mi;
        }
        
        protected MenuItem addDeleteAction(IModelObject obj)
        {
            RemoveAction ra = new RemoveAction(obj);
            return addRemoveActionToMenu(obj, ra);
        }
        
        /**
         * Push item running a RenameAction on the object, with the action's own default label.
         */
        protected MenuItem addRenameAction(IModelObject obj)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            RenameAction rename = new RenameAction(obj);
            new WidgetSelectionAdapter(mi, rename);
            return mi;
        }
        
        protected MenuItem addGotoSourceAction(ASTNode srcNode, IFile srcFile)
        {
            return addGotoSourceAction(srcNode, srcFile, null);
        }
        
        /**
         * With null text the two-argument GotoSourceAction constructor is used, so the action's
         * own label applies. Otherwise the given text labels the item. Node and file may both be
         * null.
         */
        protected MenuItem addGotoSourceAction(ASTNode srcNode, IFile srcFile, String text)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            
            GotoSourceAction gotoJpf;
            if (text == null)
            {
                gotoJpf = new GotoSourceAction(srcNode, srcFile);
            }
            else
            {
                gotoJpf = new GotoSourceAction(text, srcNode, srcFile);
            }
            new WidgetSelectionAdapter(mi, gotoJpf);
            
            return mi;        	
        }
        
        /**
         * Final, so every provider places separators the same way in the shared menu.
         */
        protected final void addSeparator()
        {
            new MenuItem(_popupMenu, SWT.SEPARATOR);
        }

        /**
         * Defaults: no double-click action, a plain RemoveAction for delete, and no rename.
         * Providers override these per object kind.
         */
        public org.eclipse.jface.action.IAction getDoubleClickAction(T forObject)
        {
            return null;
        }

        public org.eclipse.jface.action.IAction getDeleteAction(T forObject)
        {
            return new RemoveAction(forObject);
        }

        public org.eclipse.jface.action.IAction getRenameAction(T forObject)
        {
            return null;
        }
    }
    
    /**
     * Adds source navigation for page flow model objects. These helpers cast the object to
     * ISourceReference and find its AST node and declaring file.
     */
    private abstract class AbstractPageFlowObjectMenuProvider<T extends IPageFlowModelObject> 
        extends AbstractMenuProvider<T>
    {
        /**
         * The file is taken from the declaring type's resource only when an AST node exists.
         * Otherwise both node and file are null, and the GotoSourceAction receives nothing to
         * navigate to.
         */
        protected MenuItem addGotoSourceAction(T pfmObj, String text)
        {
            assert pfmObj instanceof ISourceReference;

            ISourceReference srcRef = (ISourceReference)pfmObj;
            ASTNode srcNode = srcRef.getASTNode();
            IFile file = srcNode != null? (IFile)(srcRef.getDeclaringType().getResource()) : null;

            return addGotoSourceAction(srcNode, file, text);
        }
        
        /**
         * This method and the next two differ only in label key. Each goes to the object's own AST
         * node, including addGotoBaseClassAction.
         */
        protected MenuItem addEditAnnotationsAction(T pfmObj)
        {
            return addGotoSourceAction(pfmObj, _resourceLoader.resource("edit-annotation-action-text"));
        }        

        protected MenuItem addEditSourceAction(T pfmObj)
        {
            return addGotoSourceAction(pfmObj, _resourceLoader.resource("edit-source-action-text"));
        }
        
        protected MenuItem addGotoBaseClassAction(T pfmObj)
        {
            return addGotoSourceAction(pfmObj, _resourceLoader.resource("edit-base-class-action-text"));
        }  
        
        /**
         * Unlike the go-to helpers, the edit items run a RenameAction with a custom label rather
         * than a GotoSourceAction. The default label key is "edit-src-action-text".
         */
        protected MenuItem addEditAction(T pfmObj)
        {
            return addEditAction(pfmObj, _resourceLoader.resource("edit-src-action-text"));
        }
        
        protected MenuItem addEditAction(T pfmObj, String text)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            RenameAction rename = new RenameAction(text, pfmObj);
            new WidgetSelectionAdapter(mi, rename);
            return mi;
        }

        /**
         * Layout used for inherited objects: go to the base class, override locally, separator,
         * then remove with single-element messaging.
         */
        protected void setInheritedPopupContents(T pfmObj)
        {
            addGotoBaseClassAction(pfmObj);
            addOverrideInheritedArtifactAction(pfmObj);
            addSeparator();
            addRemoveAction(pfmObj);
        }

        protected MenuItem addOverrideInheritedArtifactAction(T pfmObj)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            OverrideInheritedArtifactAction overrideAction = new OverrideInheritedArtifactAction(pfmObj);
            new WidgetSelectionAdapter(mi, overrideAction);
            return mi;
        }
        
        /**
         * Double-click goes to source only when the object is a source reference with an AST node.
         * Otherwise it returns null, and null input also yields null because the instanceof test
         * fails.
         */
        public org.eclipse.jface.action.IAction getDoubleClickAction(T forObject)
        {
            if (forObject instanceof ISourceReference)
            {
                ISourceReference srcRef = (ISourceReference)forObject;
                ASTNode astNode = srcRef.getASTNode();
                if (astNode != null)
                {
                    IFile file = (IFile) srcRef.getDeclaringType().getResource();
                    return new GotoSourceAction(astNode, file);
                }
            }
            
            return null;
        }
        
        /**
         * Item that creates the missing artifact for an object whose artifact is ghosted. The
         * action decides its own enablement.
         */
        protected MenuItem addCreateGhostedArtifactAction(IArtifactModelObject artifact)
        {
            CreateGhostedArtifactAction act = new CreateGhostedArtifactAction(artifact);
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            new WidgetSelectionAdapter(mi, act);
            
            return mi;
        }
        
    }
    
    /**
     * Actions take several layouts depending on whether they are inherited, shared, global,
     * simple, external or ordinary method actions. Edit-source and double-click are redirected to
     * the action's definition when it lives in another flow.
     */
    private class ActionMenuProvider extends AbstractPageFlowObjectMenuProvider<IAction>
    {
        /**
         * Example: while editing flow A, an action whose model is a shared flow gets the
         * shared-reference layout. An action from another, non-shared model gets the normal
         * dispatch. When currentModel is null or the action belongs to it, the normal dispatch
         * applies too.
         */
        protected void setPopupContents(IAction action, IPageFlowModel currentModel)
        {
            IPageFlowModel actionsModel = (IPageFlowModel) action.getModel();
            // if the current model is not null and the action is not of the current page flow 
            // then we are pointing to either a global action or a shared flow action
            if (currentModel != null && actionsModel != currentModel)
            {
                if (actionsModel.getController().isSharedFlow())
                {
                    setSharedActionReferencePopupContents(action);
                }
                else
                {
                    setPopupContents(action);
                }
            }
            else
            {
                setPopupContents(action);
            }
        }
        
        /**
         * Checks are ordered: inherited first, then shared, global and simple, with ordinary
         * actions last. An action that is both inherited and shared therefore gets the inherited
         * layout.
         */
        protected void setPopupContents(IAction action)
        {
            if (action.isInherited())
            {
                setInheritedPopupContents(action);
            }
            else if (action.isShared())
            {
                setSharedActionReferencePopupContents(action);
            }
            else if (action.isGlobal())
            {
                setGlobalActionPopupContents(action);
            }
            else if (action.isSimple())
            {
                setSimpleActionPopupContents(action);
            }
            else
            {
            	setBasicActionPopupContents(action);
            }
        }

        /**
         * Local method action: edit source, then form bean and validation submenus, rename,
         * create-ghosted and delete. External actions only get remove, since the flow does not own
         * them.
         */
        private void setBasicActionPopupContents(IAction action)
        {
            addEditSourceAction(action);
            addSeparator();
            
            if (!action.isExternal())
            {
                addFormBeanSubMenu(action);
                addValidationRulesSubMenu(action);
                addSeparator();
                addRenameAction(action);
                addCreateGhostedArtifactAction(action);
                addDeleteAction(action);
            }
            else
            {
                addRemoveAction(action);
            }
            
        }
        
        /**
         * For an external action the source item targets the matching action in the external model
         * when getExternalAction resolves one. Otherwise, as for local actions, it targets the
         * action itself.
         */
        protected MenuItem addEditSourceAction(IAction action)
        {
            if (action.isExternal())
            {
                IAction extAction = getExternalAction(action);
                if (extAction != null)
                    return super.addEditSourceAction(extAction);
            }
            
            return super.addEditSourceAction(action);
        }
        
        /**
         * Same as the basic layout, plus an item that converts the simple annotation action into a
         * method. Simple actions get no create-ghosted item.
         */
        private void setSimpleActionPopupContents(IAction action)
        {
            addEditSourceAction(action);
            addSeparator();
            
            if (!action.isExternal())
            {
                MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                ConvertSimpleActionToMethodAction csatma= new ConvertSimpleActionToMethodAction(action);
                new WidgetSelectionAdapter(mi, csatma);
                addSeparator();
                addFormBeanSubMenu(action);
                addValidationRulesSubMenu(action);
                addSeparator();
                addRenameAction(action);                
                addDeleteAction(action);
            }
            else
            {
                addRemoveAction(action);
            }
        }
        
        /**
         * Cascade item for validation rules. Its label is set before the checks, so even a
         * disabled entry shows text.
         */
        private void addValidationRulesSubMenu(IAction action)
        {
            IFormBeanReference fb = action.getFormBeanReference();
            
            MenuItem mi = new MenuItem(_popupMenu, SWT.CASCADE);
            mi.setText(_resourceLoader.resource("validation-rules-sub-menu"));
            
            // The submenu is left out and the item disabled unless the action has a form bean
            // reference whose model and form bean both resolve.
            if (fb == null || fb.getFormBeanModel() == null || fb.getFormBeanModel().getFormBean() == null)
            {
                mi.setEnabled(false);
            }
            else
            {
                Menu valMenu = new Menu(mi);
                mi.setMenu(valMenu);
    
                // Three entries: rules for this action, page-flow level rules for the bean in the
                // action's model, and the form bean's own rules.
                mi = new MenuItem(valMenu, SWT.PUSH);
                EditActionValidationRules eavr = new EditActionValidationRules(action);
                new WidgetSelectionAdapter(mi, eavr);
                
                mi = new MenuItem(valMenu, SWT.PUSH);
                EditJpfValidationRules editJpfValRules = 
                    new EditJpfValidationRules(fb, (IPageFlowModel) action.getModel());
            new WidgetSelectionAdapter(mi, editJpfValRules);
            
            mi = new MenuItem(valMenu, SWT.PUSH);
            EditFormBeanValidationRules act = new EditFormBeanValidationRules(fb);
            new WidgetSelectionAdapter(mi, act);
            }
        }
        
        /**
         * The cascade holds the two ways to add a form bean. A remove-form-bean item always
         * follows it, whether or not the action has a bean.
         */
        private void addFormBeanSubMenu(IAction action)
        {
            boolean artifactExists = action.artifactExists();
            
            MenuItem mi = new MenuItem(_popupMenu, SWT.CASCADE);
            mi.setText(_resourceLoader.resource("add-form-bean-menu"));

            IFormBeanReference fb = action.getFormBeanReference();
            if (fb == null)
            {
                Menu fbMenu = new Menu(mi);
                mi.setMenu(fbMenu);
                // With no bean yet the submenu is built, but it is enabled only when the action's
                // artifact exists.
                mi.setEnabled(artifactExists);
                
                mi = new MenuItem(fbMenu, SWT.PUSH);
                NewExistingBeanForAction nebfa = new NewExistingBeanForAction(action);
                new WidgetSelectionAdapter(mi, nebfa);
                
                mi = new MenuItem(fbMenu, SWT.PUSH);
                NewInnerClassBeanAction nicba = new NewInnerClassBeanAction((IPageFlowModel)action.getModel(), action);
                new WidgetSelectionAdapter(mi, nicba);
            }
            else
            {
                // An action that already has a form bean gets a disabled cascade with no submenu.
                mi.setEnabled(false);
            }     
            
            // Added in both branches. Whether it is usable is left to RemoveFormBeanAction.
            mi = new MenuItem(_popupMenu, SWT.PUSH);
            RemoveFormBeanAction rfba = new RemoveFormBeanAction(action);
            new WidgetSelectionAdapter(mi, rfba);
        }

        /**
         * Edit source goes to the matching action inside the shared flow when the reference and
         * its model resolve, and falls back to this action otherwise. Remove always targets the
         * reference itself.
         */
        private void setSharedActionReferencePopupContents(IAction action)
        {
            IAction refAction = action;
            IPageFlowModel sharedFlowModel = null;
            ISharedFlowReference sharedFlowRef = action.getSharedFlowReference();
            if (sharedFlowRef != null)
            	sharedFlowModel = action.getSharedFlowReference().getSharedFlowModel();
            if (sharedFlowModel != null)
                refAction = findReferencedAction(action, sharedFlowModel);
            
            addEditSourceAction(refAction);
            addSeparator();
            addRemoveAction(action);
        }

        /**
         * Looks the action up in the project's global app model. If none exists, edit source
         * targets the action as shown.
         */
        private void setGlobalActionPopupContents(IAction action)
        {
            IPageFlowModel globalApp = 
                PageFlowManager.getGlobalAppModel(((IPageFlowModel)action.getModel()).getProject());
            IAction refAction = action;
            if (globalApp != null)
                refAction = findReferencedAction(action, globalApp);
            
            addEditSourceAction(refAction);
            addSeparator();
            addRemoveAction(action);
        }
        
        /**
         * Resolves the action whose source a double-click opens: the shared flow's action, the
         * global app's action, or the external flow's action. When getExternalAction returns null,
         * super receives null and returns null.
         */
        public org.eclipse.jface.action.IAction getDoubleClickAction(IAction forObject)
        {
            IAction refAction = forObject;
            if (forObject.isShared())
            {
                IPageFlowModel sharedFlowModel = null;
                ISharedFlowReference sharedFlowRef = forObject.getSharedFlowReference();
                if (sharedFlowRef != null)
                    sharedFlowModel = forObject.getSharedFlowReference().getSharedFlowModel();
                if (sharedFlowModel != null)
                    refAction = findReferencedAction(forObject, sharedFlowModel);
            }
            else if (forObject.isGlobal())
            {
                IPageFlowModel globalApp = 
                    PageFlowManager.getGlobalAppModel(((IPageFlowModel)forObject.getModel()).getProject());
                if (globalApp != null)
                    refAction = findReferencedAction(forObject, globalApp);
            }
            else if (forObject.isExternal())
            {
                refAction = getExternalAction(forObject);
            }
            
            return super.getDoubleClickAction(refAction);
        }

        /**
         * Every action not owned by the current flow, meaning external, global, shared or
         * inherited, is removed with single-element messaging. Only local actions get the default
         * RemoveAction.
         */
        public org.eclipse.jface.action.IAction getDeleteAction(IAction forObject)
        {
            if (forObject.isExternal() || forObject.isGlobal() || forObject.isShared() || forObject.isInherited())
            {
                return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            }

            return super.getDeleteAction(forObject);
        }

        @Override
        public org.eclipse.jface.action.IAction getRenameAction(IAction forObject)
        {
            // Renaming is offered for every action except external ones.
            if (!forObject.isExternal())
            {
                return new RenameAction(forObject);
            }
            
            return null;
        }

        /**
         * Example: path "/flows/other/doIt" gives idx 12 and looks up "doIt" in the external
         * model. A path whose only slash is at index 0, or with no slash, skips the lookup and
         * returns null. It also returns null when the action has no external model.
         */
        private IAction getExternalAction(IAction action)
        {
            IAction refAction = null;
            
            IPageFlowModel extModel = action.getExternalModel();
            if (extModel != null)
            {
                String fullPath = action.getPath();
                int idx = fullPath.lastIndexOf('/');
                if (idx > 0)
                {
                    String path = fullPath.substring(idx + 1);
                    refAction = extModel.getDominantLocalAction(path);
                }
            }
            
            return refAction;
        }
    }
    
    /**
     * Forward menus depend on inheritance, on whether the forward is class-level or action-level,
     * and on whether its origin action is simple or shared.
     */
    private class ForwardMenuProvider extends AbstractPageFlowObjectMenuProvider<IForward>
    {
        protected void setPopupContents(IForward fwd)
        {
            // A forward is class-level when its origin is the controller rather than an action.
            boolean isClassLevel = fwd.getOrigin() instanceof IController;
            
            if (fwd.isInherited())
            {
                if (isClassLevel)
                {
                    setInheritedPopupContents(fwd);
                }
                else // not a class level, but an action level, just remove it
                {
                    addGotoBaseClassAction(fwd);
                    addSeparator();
                    addRemoveAction(fwd);
                    return; 
                }
            }
            else
            {
                IForwardOrigin origin = fwd.getOrigin();
                boolean isOrignAnAction = origin instanceof IAction;
                // Simple-action origins are checked before shared ones, so
                // setPopupContentsForSimpleActionForward handles the shared case itself.
                if (isOrignAnAction && ((IAction)origin).isSimple())
                {
                    setPopupContentsForSimpleActionForward(fwd);
                    return;
                }
                else if (PopupContentsSvc.isSharedForward(fwd))
                {
                    setPopupContentsForSaredForward(fwd);
                    return;
                }
                else
                {
                    // Ordinary forward: edit source and edit output. Convert items appear only for
                    // action-level forwards.
                    addEditSourceAction(fwd);
                    MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                    EditActionOutputAction eoa = new EditActionOutputAction(fwd);
                    new WidgetSelectionAdapter(mi, eoa);
                    
                    if (!isClassLevel && isOrignAnAction)
                    {
                        addConvertForwardMenuItems(fwd);
                    }
                    
                    addSeparator();
                    // Rename is offered only when a RenameDriver user object is attached to the
                    // forward. Delete is always added.
                    RenameAction.RenameDriver driver = 
                    (RenameAction.RenameDriver)fwd.getUserObject(RenameAction.RenameDriver.class);
                    if (driver != null)
                        addRenameAction(fwd);
                    addDeleteAction(fwd);
                }
            }
        }
        
        /**
         * A shared forward of a simple action points edit-source at the shared flow's forward and
         * offers only remove.
         */
        private void setPopupContentsForSimpleActionForward(IForward fwd)
        {
            if (PopupContentsSvc.isSharedForward(fwd))
            {
                addEditSourceAction(getSharedForward(fwd));
                addSeparator();
                addRemoveAction(fwd);
            }
            else
            {
                MenuItem mi = addEditAction(fwd, _resourceLoader.resource("edit-condition-action-text"));
    
                // A forward with an empty name is the default forward. Its edit-condition and
                // delete items stay present but are disabled, and it gets no convert items.
                boolean isDefaultFwd = StringUtil.isEmpty(fwd.getName());
                if (isDefaultFwd)
                    mi.setEnabled(false);
                addEditSourceAction(fwd);
                if (!isDefaultFwd)
                    addConvertForwardMenuItems(fwd);
                addSeparator();
                mi = addDeleteAction(fwd);
                if (isDefaultFwd)
                    mi.setEnabled(false);
            }
        }
        
        private void setPopupContentsForSaredForward(IForward fwd)
        {
            addEditSourceAction(getSharedForward(fwd));
            addSeparator();
            addRemoveAction(fwd);    				
        }
        
        /**
         * Adds a toggle between a normal and a validation-error forward, then a convert-to-catch
         * item. The origin must be an action.
         */
        private void addConvertForwardMenuItems(IForward fwd)
        {
            addSeparator();
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            IForwardOrigin origin = fwd.getOrigin();
            assert origin instanceof IAction;
            IAction originAct = ((IAction)origin);
            
            Action invocation;
            
            // A validation-error forward can be turned back into a normal forward. Any other
            // forward can become one, with the enablement check below.
            if ( fwd.isValidationErrorForward() )
            {
                invocation = new ConvertToForwardAction(fwd);
            }
            else
            {
                invocation = new ConvertToValidationForwardAction(fwd);
                // This only narrows enablement: an action that already has a validation-error
                // forward cannot get a second one, and an action already disabled stays disabled.
                if ( invocation.isEnabled() )
                    invocation.setEnabled(!originAct.hasValidationErrorForward());
            }
            
            new WidgetSelectionAdapter(mi, invocation);
            mi = new MenuItem(_popupMenu, SWT.PUSH);
            ConvertToCatchAction convertToCatch = new ConvertToCatchAction(fwd);
            // Forwards whose destination is a navigate-to or a return action cannot become
            // catches. As above, enablement is only ever narrowed.
            if (convertToCatch.isEnabled())
            {
            	IForwardDestination destination = fwd.getDestination();
            	if (destination instanceof INavigateTo || destination instanceof IReturnAction)
            		convertToCatch.setEnabled(false);
            }
            new WidgetSelectionAdapter(mi, convertToCatch);
            	
        }
        
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(IForward forObject)
        {
            // A shared forward opens the source of the matching forward in the shared flow. It
            // returns null when that forward has no AST node or the go-to action reports itself
            // disabled.
            if (PopupContentsSvc.isSharedForward(forObject))
            {
                IForward sharedFwd = PopupContentsSvc.getSharedForward(forObject);
                assert sharedFwd != null;
                ASTNode astNode = sharedFwd.getASTNode();
                if (astNode != null)
                {
                    IFile file = (IFile)(sharedFwd.getDeclaringType().getResource());
                    GotoSourceAction gtsa = new GotoSourceAction(astNode, file);
                    return gtsa.isEnabled()? gtsa : null;
                }
                else
                    return null;
            }
            
            return super.getDoubleClickAction(forObject);
        }

        /**
         * Shared and inherited forwards are removed with single-element messaging and cannot be
         * renamed. Other forwards fall back to the defaults.
         */
        public org.eclipse.jface.action.IAction getDeleteAction(IForward forObject)
        {
            if (PopupContentsSvc.isSharedForward(forObject) || forObject.isInherited())
            {
                return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            }

            return super.getDeleteAction(forObject);
        }

        public org.eclipse.jface.action.IAction getRenameAction(IForward forObject)
        {
            if (PopupContentsSvc.isSharedForward(forObject) || forObject.isInherited())
                return null;
            
            return new RenameAction(forObject);
        }
    }

    /**
     * Page menus vary with whether the page file resolves and whether the page is inherited, HTML,
     * Faces or external.
     */
    public class PageMenuProvider extends AbstractPageFlowObjectMenuProvider<IPageReference>
    {
        protected void setPopupContents(IPageReference page)
        {
            IFile pageFile = page.getFile();
            
            // With no resolvable file, only rename and delete are offered.
            if (pageFile == null)
            {
                addRenameAction(page);
                addSeparator();
                addDeleteAction(page);
            }
            else
            {
                addOpenLocalFileAction(pageFile);
                
                // Inherited pages can be opened and removed, nothing else.
                if (page.isInherited())
                {
                	addSeparator();
                	addRemoveAction(page);
                }
                else
                {
                    // The HTML check comes from the file extension. HTML pages get no
                    // create-ghosted item at all.
                    boolean isHTMLPage = JSPCorePlugin.isHTMLExtension(pageFile.getFileExtension());
                    boolean isFacesPage = page.isFaces();
    
                    if (isFacesPage )
                    {
                        OpenLocalFileAction openBackingFile = getOpenBackingFileAction(page);
                        MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                        new WidgetSelectionAdapter(mi, openBackingFile);
                    }
                    
                    if (!isHTMLPage)
                    {
                        addSeparator();
                        MenuItem mi = addCreateGhostedArtifactAction(page);
                        // Enablement is only narrowed here: an item the action already disabled
                        // stays disabled, and non-JSP extensions are switched off.
                        if (mi.isEnabled() && !JSPCorePlugin.isJSPExtension(pageFile.getFileExtension()))
                        {
                            // only JSP pages can be ghosted
                            mi.setEnabled(false);
                        }
                    }
    
                    // Faces pages get both an open-backing-file item and a generate-backing-file
                    // item for the page flow's project.
                    if (isFacesPage)
                    {
                        GenerateBackingFileAction backingAction = 
                            new GenerateBackingFileAction(((IPageFlowModel)page.getModel()).getProject(), page);
                        MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                        new WidgetSelectionAdapter(mi, backingAction);
                    }
    
                    addSeparator();
                    
                    // External pages are only removed from the flow. Local pages can be renamed
                    // and deleted.
                    if (page.isExternal())
                    {
                        addRemoveAction(page);
                    }
                    else
                    {
                        addRenameAction(page);
                        addDeleteAction(page);
                    }
                }
            }
        }
        
        /**
         * Double-click opens the page only when the file resolves and its artifact exists.
         * Otherwise it returns null.
         */
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(IPageReference forObject)
        {
            IFile pageFile = forObject.getFile();
            return pageFile != null && forObject.artifactExists() ? new OpenLocalFileAction(pageFile) : null;
        }

        @Override
        public org.eclipse.jface.action.IAction getDeleteAction(IPageReference forObject)
        {
            // External and inherited pages use single-element removal and return null for rename.
            if (forObject.isExternal() || forObject.isInherited())
            {
                return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            }

            return super.getDeleteAction(forObject);
        }

        @Override
        public org.eclipse.jface.action.IAction getRenameAction(IPageReference forObject)
        {
            if (forObject.isExternal() || forObject.isInherited())
                return null;
            
            return new RenameAction(forObject);
        }
        
        /**
         * The file is null when the page model or its backing file is missing. The action is built
         * and returned anyway, so its enablement is left to OpenLocalFileAction.
         */
        public OpenLocalFileAction getOpenBackingFileAction(IPageReference page)
        {
            assert page.isFaces();
            
            IPageModel pm = page.getPageModel();
            IFile bFile = null;
            if (pm != null)
            {
                IBackingFile bf = pm.getBackingFile();
                if (bf != null)
                {
                    bFile = (IFile)bf.getArtifact().getResource();
                }
            }
            OpenLocalFileAction openBackingFile = 
                new OpenLocalFileAction(_resourceLoader.resource("open-backing-file-text"), bFile);
            return openBackingFile;
        }
    }

    /**
     * Exception handlers: local ones get edit source, create-ghosted, rename and delete. Inherited
     * ones use the inherited layout and then return early.
     */
    private class ExceptionHandlerMenuProvider extends AbstractPageFlowObjectMenuProvider<IExceptionHandler>
    {
        protected void setPopupContents(IExceptionHandler eh)
        {
            if (eh.isInherited())
            {
                setInheritedPopupContents(eh);
                addSeparator();
                addRemoveAction(eh);
                return;
            }
            
            addEditSourceAction(eh);
            
            addSeparator();
            
            addCreateGhostedArtifactAction(eh);
            
            addRenameAction(eh);
            addDeleteAction(eh);
        }

        @Override
        public org.eclipse.jface.action.IAction getDeleteAction(IExceptionHandler forObject)
        {
            // Inherited handlers get single-element removal and no rename. Local handlers get the
            // defaults and a RenameAction.
            if (forObject.isInherited())
            {
                return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            }

            return super.getDeleteAction(forObject);
        }

        @Override
        public org.eclipse.jface.action.IAction getRenameAction(IExceptionHandler forObject)
        {
            if (forObject.isInherited())
                return null;
            
            return new RenameAction(forObject);
        }
    }

    /**
     * Catches mirror forwards: the layout depends on inheritance, on being class-level, and on
     * whether the catch comes from a shared flow shown while another flow is being edited.
     */
    private class CatchMenuProvider extends AbstractPageFlowObjectMenuProvider<ICatch>
    {
        /**
         * A catch whose model is a shared flow other than the one being edited gets only an
         * edit-source item. Every other case uses the one-argument layout.
         */
        protected void setPopupContents(ICatch theCatch, IPageFlowModel currentModel)
        {
            IPageFlowModel catchesModel = (IPageFlowModel) theCatch.getModel();
            
            if (currentModel != null && catchesModel != currentModel)
            {
                if (catchesModel.getController().isSharedFlow())
                {
                    addEditSourceAction(theCatch);
                }
                else
                {
                    setPopupContents(theCatch);
                }
            }
            else
            {
                setPopupContents(theCatch);
            }
        }

        protected void setPopupContents(ICatch theCatch)
        {
            ICatchOrigin origin = theCatch.getOrigin();
            boolean isClassLevel = origin instanceof IController;
            
            if (theCatch.isInherited())
            {
                if (isClassLevel)
                {
                    setInheritedPopupContents(theCatch);
                }
                else // not a class level, but an action level, just remove it
                {
                    addGotoBaseClassAction(theCatch);
                    addSeparator();
                    addRemoveAction(theCatch);
                    return; 
                }
            }
            else
            {
            	addEditSourceAction(theCatch);
            	ILinkDestination dest = theCatch.getDestination();
            	// Only action-level catches whose destination is not an exception handler can be
            	// converted into a forward or a validation-error forward.
            	boolean canConvert = !isClassLevel && !(dest instanceof IExceptionHandler);
            	if (canConvert)
            	{
            		addSeparator();
            		
                    MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                    // The assert holds for the test above only when the non-controller origin is
                    // an action, and the cast relies on it.
                    assert origin instanceof IAction;
                    IAction action = (IAction)origin;
                    ConvertToForwardAction convertToFwd = new ConvertToForwardAction(theCatch);
                    new WidgetSelectionAdapter(mi, convertToFwd);
                    
                    mi = new MenuItem(_popupMenu, SWT.PUSH);
                    ConvertToValidationForwardAction convertToValFwd = new ConvertToValidationForwardAction(theCatch);
                    // As for forwards, the validation option is disabled when the origin action
                    // already has a validation-error forward. Enablement is never raised.
                    if (convertToValFwd.isEnabled())
                        convertToValFwd.setEnabled(!action.hasValidationErrorForward());
                    new WidgetSelectionAdapter(mi, convertToValFwd);
                    addSeparator();
            	}
                addDeleteAction(theCatch);
            }
        }

        @Override
        public org.eclipse.jface.action.IAction getDeleteAction(ICatch forObject)
        {
            // Inherited catches use single-element removal and offer no rename.
            if (forObject.isInherited())
            {
                return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            }

            return super.getDeleteAction(forObject);
        }

        @Override
        public org.eclipse.jface.action.IAction getRenameAction(ICatch forObject)
        {
            if (forObject.isInherited())
                return null;
            
            return new RenameAction(forObject);
        }
    }

    /**
     * Form bean menus split on whether the bean is external. Both kinds get the same validation
     * submenu.
     */
    private class FormBeanMenuProvider extends AbstractPageFlowObjectMenuProvider<IFormBeanReference>
    {
        protected void setPopupContents(IFormBeanReference fb)
        {
            if (!fb.isExternal())
            {
                addEditSourceAction(fb);
            }
            else
            {
                // An external bean is opened through OpenExternalFormBean rather than by source
                // navigation. That item is disabled when the bean's artifact does not exist.
                MenuItem openMi = new MenuItem(_popupMenu, SWT.PUSH);
                OpenExternalFormBean open = new OpenExternalFormBean(fb);
                
                if (!fb.artifactExists())
                    open.setEnabled(false);
                
                new WidgetSelectionAdapter(openMi, open);
            }
            
            addSeparator();
            
            // Unlike the action-level submenu, this one is always enabled and has two entries:
            // page-flow level rules in the bean's model and the bean's own rules.
            MenuItem mi = new MenuItem(_popupMenu, SWT.CASCADE);
            mi.setText(_resourceLoader.resource("validation-rules-sub-menu"));

            Menu valMenu = new Menu(mi);
            mi.setMenu(valMenu);

            mi = new MenuItem(valMenu, SWT.PUSH);
            EditJpfValidationRules editJpfValRules = 
                new EditJpfValidationRules(fb, (IPageFlowModel) fb.getModel());
            new WidgetSelectionAdapter(mi, editJpfValRules);
            
            mi = new MenuItem(valMenu, SWT.PUSH);
            EditFormBeanValidationRules act = new EditFormBeanValidationRules(fb);
            new WidgetSelectionAdapter(mi, act);

            addSeparator();
            
            // Local beans can be renamed and deleted. External ones are only removed.
            if (!fb.isExternal())
            {
                addRenameAction(fb);
                addDeleteAction(fb);
            }
            else
            {
                addRemoveAction(fb);
            }
        }

        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(IFormBeanReference forObject)
        {
            // Double-click goes to source for local beans and opens the external bean otherwise,
            // without the artifact check the menu item makes.
            if (!forObject.isExternal())
            {
                return super.getDoubleClickAction(forObject);
            }

            return new OpenExternalFormBean(forObject);
        }

        @Override
        public org.eclipse.jface.action.IAction getDeleteAction(IFormBeanReference forObject)
        {
            if (forObject.isExternal())
            {
                return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            }

            return super.getDeleteAction(forObject);
        }

        @Override
        public org.eclipse.jface.action.IAction getRenameAction(IFormBeanReference forObject)
        {
            if (forObject.isExternal())
                return null;
            
            return new RenameAction(forObject);
        }
    }
    
    /**
     * External page flow: open its file, create-ghosted, and remove from this flow. Delete always
     * uses single-element messaging.
     */
    private class ExternalPageFlowMenuProvider extends AbstractPageFlowObjectMenuProvider<IExternalPageFlow>
    {
        protected void setPopupContents(IExternalPageFlow jpf)
        {
            addOpenLocalFileAction(jpf.getFile());
            addSeparator();
            addCreateGhostedArtifactAction(jpf);
            addRemoveAction(jpf);
        }
        
        public org.eclipse.jface.action.IAction getDoubleClickAction(IExternalPageFlow forObject)
        {
            // Double-click opens the file only when the artifact exists. Otherwise it returns
            // null.
            return forObject.artifactExists() ? new OpenLocalFileAction(forObject.getFile()) : null;
        }

        public org.eclipse.jface.action.IAction getDeleteAction(IExternalPageFlow forObject)
        {
            return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
        }
    }

    /**
     * Return actions offer only rename and delete, and renaming is always available.
     */
    private class ReturnActionMenuProvider extends AbstractPageFlowObjectMenuProvider<IReturnAction>
    {
        protected void setPopupContents(IReturnAction pfmObj)
        {
            addRenameAction(pfmObj);
            addDeleteAction(pfmObj);
        }

        @Override
        public org.eclipse.jface.action.IAction getRenameAction(IReturnAction forObject)
        {
            return new RenameAction(forObject);
        }
    }

    /**
     * Offers conversion to each of the three navigate-to types. The entry for the current type is
     * disabled. For example, type "previousPage" leaves "currentPage" and "previousAction" enabled
     * and disables the middle entry.
     */
    private class NavigateToMenuProvider extends AbstractPageFlowObjectMenuProvider<INavigateTo>
    {
        @Override
        protected void setPopupContents(INavigateTo rt)
        {
            ConvertReturnToAction act = new ConvertReturnToAction(rt, "currentPage");
            MenuItem mi  = new MenuItem(_popupMenu, SWT.PUSH);
            if (ObjectUtil.areEqual(rt.getType(), "currentPage"))
            {
                act.setEnabled(false);
            }
            new WidgetSelectionAdapter(mi, act);

            act = new ConvertReturnToAction(rt, "previousPage");
            mi = new MenuItem(_popupMenu, SWT.PUSH);
            if (ObjectUtil.areEqual(rt.getType(), "previousPage"))
            {
                act.setEnabled(false);
            }
            new WidgetSelectionAdapter(mi, act);

            act = new ConvertReturnToAction(rt, "previousAction");
            mi = new MenuItem(_popupMenu, SWT.PUSH);
            if (ObjectUtil.areEqual(rt.getType(), "previousAction"))
            {
                act.setEnabled(false);
            }
            new WidgetSelectionAdapter(mi, act);

            addSeparator();
            addDeleteAction(rt);
        }
    }
    
    /**
     * Registered under IMessageBundle but typed on IModelObject, so each method asserts and casts.
     * Inherited bundles get an override item instead of removal.
     */
    private class MessageBundleMenuProvider extends AbstractMenuProvider<IModelObject>
    {
        protected void setPopupContents(IModelObject obj)
        {
            assert obj instanceof IMessageBundle;
            
            IPageFlowModelObject pfmObj = (IPageFlowModelObject)obj;
            IMessageBundle<IPageFlowModel> msgBundle = (IMessageBundle<IPageFlowModel>)pfmObj;
            // The first item opens the bundle's artifact file. Only non-inherited bundles get the
            // create-ghosted item after it.
            addOpenLocalFileAction(msgBundle.getBundleArtifact());
            
            if (!msgBundle.isInherited())
            {
                addSeparator();
                MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                CreateGhostedArtifactAction cgaa = new CreateGhostedArtifactAction(msgBundle);
                new WidgetSelectionAdapter(mi, cgaa);
            }
            
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            ASTNode srcNode = msgBundle.getASTNode();
            // The annotation go-to resolves the file only when an AST node exists, as in the page
            // flow provider helper.
            IFile file = srcNode != null? (IFile)msgBundle.getDeclaringType().getResource() : null;
            
            GotoSourceAction gotoJpf = new GotoSourceAction(_resourceLoader.resource("edit-annotation-action-text"), srcNode, file);
            new WidgetSelectionAdapter(mi, gotoJpf);

            addSeparator();
            
            // Inherited bundles stop after the override item, so they never get a remove item.
            if (msgBundle.isInherited())
            {
                mi = new MenuItem(_popupMenu, SWT.PUSH);
                OverrideInheritedArtifactAction overrideAction = new OverrideInheritedArtifactAction(pfmObj);
                new WidgetSelectionAdapter(mi, overrideAction);
                return;
            }

            RemoveAction ra = new RemoveAction(pfmObj, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
            // Removal is enabled only when the bundle reports that it can be deleted.
            ra.setEnabled(pfmObj.canDelete());
            
            mi = new MenuItem(_popupMenu, SWT.PUSH);
            new WidgetSelectionAdapter(mi, ra);
        }
        
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(IModelObject pfmObj)
        {
            assert pfmObj instanceof IMessageBundle;
            
            IMessageBundle<IPageFlowModel> msgBundle = (IMessageBundle<IPageFlowModel>)pfmObj;
            // Opens the bundle's artifact when there is one. Otherwise it defers to the base
            // default, which returns null.
            return msgBundle.getBundleArtifact() != null? new OpenLocalFileAction(msgBundle.getBundleArtifact()) : super.getDoubleClickAction(pfmObj);
        }

        @Override
        public org.eclipse.jface.action.IAction getDeleteAction(IModelObject obj)
        {
            assert obj instanceof IMessageBundle;
            
            IPageFlowModelObject pfmObj = (IPageFlowModelObject)obj;
            IMessageBundle<IPageFlowModel> msgBundle = (IMessageBundle<IPageFlowModel>)pfmObj;
            return new RemoveAction(msgBundle, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
        }        
    }
    
    /**
     * Unspecified-path destinations offer only delete.
     */
    private class DanglingForwardDestMenuProvider extends AbstractPageFlowObjectMenuProvider<IUnspecifiedPathDestination>
    {
        @Override
        protected void setPopupContents(IUnspecifiedPathDestination dfd)
        {
            addDeleteAction(dfd);
        }
    }

    /**
     * Shared flow references: open the flow file, go to the annotation, create-ghosted, then
     * override when inherited or remove otherwise.
     */
    private class SharedFlowMenuProvider extends AbstractPageFlowObjectMenuProvider<ISharedFlowReference>
    {
        protected void setPopupContents(ISharedFlowReference sharedFlow)
        {
            IPageFlowModel sharedFlowModel = sharedFlow.getSharedFlowModel();
            // When the shared flow model does not resolve, the open item is built with a null
            // file.
            addOpenLocalFileAction(sharedFlowModel != null? sharedFlowModel.getFile() : null);
            addEditAnnotationsAction(sharedFlow);
            addSeparator();
            addCreateGhostedArtifactAction(sharedFlow);
            
            if (sharedFlow.isInherited())
            {
                addOverrideInheritedArtifactAction(sharedFlow);
                return;
            }

            addRemoveAction(sharedFlow);
        }
        
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(ISharedFlowReference forObject)
        {
            IPageFlowModel sharedFlowModel = forObject.getSharedFlowModel();
            // Double-click opens the shared flow's file when its model resolves, and returns null
            // otherwise. The assert records that a resolved model always has a file.
            if (sharedFlowModel != null)
            {
                assert sharedFlowModel.getFile() != null;
                return new OpenLocalFileAction(sharedFlowModel.getFile());
            }
            
            return null;
        }

        @Override
        public org.eclipse.jface.action.IAction getDeleteAction(ISharedFlowReference forObject)
        {
            return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
        }
    }
    
    /**
     * The controller stands for the page flow itself: its menu opens the flow file and offers run
     * and debug on the server for that model.
     */
    private class ControllerMenuProvider extends AbstractPageFlowObjectMenuProvider<IController>
    {
        @Override
        protected void setPopupContents(IController controller)
        {
            addOpenLocalFileAction(((IPageFlowModel)controller.getModel()).getFile());
            addSeparator();
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            
            RunOnServerAction rosa = new RunOnServerAction((IPageFlowModel)controller.getModel());
            new WidgetSelectionAdapter(mi, rosa);
            
            MenuItem dosmi = new MenuItem(_popupMenu, SWT.PUSH);
            DebugOnServerAction dosa = new DebugOnServerAction((IPageFlowModel)controller.getModel());
            new WidgetSelectionAdapter(dosmi, dosa);
            
        }
        
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(IController controller)
        {
            // Double-click always opens the flow file. The assert records that the controller's
            // model has one.
            assert ((IPageFlowModel)controller.getModel()).getFile() != null;
            return new OpenLocalFileAction(((IPageFlowModel)controller.getModel()).getFile());
        }
    }

    /**
     * Tiles definitions open their config file and can be removed. The open item may be built with
     * a null file.
     */
    private class TilesDefinitionMenuProvider extends AbstractPageFlowObjectMenuProvider<ITilesDefinitionReference>
    {
        @Override
        protected void setPopupContents(ITilesDefinitionReference tilesDef)
        {
            addOpenLocalFileAction(tilesDef.getTilesConfigFile());
            addRemoveAction(tilesDef);
        }
        
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(ITilesDefinitionReference tilesDef)
        {
            // Double-click is offered only when a config file is known.
            if (tilesDef.getTilesConfigFile() != null)
            {
                return new OpenLocalFileAction(tilesDef.getTilesConfigFile());
            }
            
            return null;
        }
    }

    /**
     * Command handlers live in a page's backing file. The chained calls require the handler's
     * model to be a page model with a backing file.
     */
    private class CommandHandlerMenuProvider extends AbstractMenuProvider<ICommandHandler>
    {
        @Override
        protected void setPopupContents(ICommandHandler obj)
        {
            addGotoSourceAction(obj.getASTNode(), 
                (IFile)(((IPageModel)obj.getModel()).getBackingFile().getArtifact().getResource()));

            addSeparator();
            
            // Ghosting here uses the model-level create action rather than
            // CreateGhostedArtifactAction.
            CreateGhostedArtifactModelAction act = new CreateGhostedArtifactModelAction(obj);
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            new WidgetSelectionAdapter(mi, act);
            
            addRenameAction(obj);
            addDeleteAction(obj);
        }
        
        public org.eclipse.jface.action.IAction getDoubleClickAction(ICommandHandler obj)
        {
            // Double-click navigates only when the handler has an AST node. The backing-file
            // lookup runs only in that case.
            return obj.getASTNode() != null? 
                new GotoSourceAction(obj.getASTNode(), 
                    (IFile)(((IPageModel)obj.getModel()).getBackingFile().getArtifact().getResource())) : 
                null;
        }
        
        @Override
        public org.eclipse.jface.action.IAction getRenameAction(ICommandHandler obj)
        {
            // Command handlers can always be renamed.
            return new RenameAction(obj);
        }        
    }

    /**
     * Control references offer two open actions: one built without a flag and one with true. After
     * those come edit annotations and remove.
     */
    private class ControlInstanceMenuProvider extends AbstractPageFlowObjectMenuProvider<IControlReference>
    {
        @Override
        protected void setPopupContents(IControlReference control)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            OpenControlAction oca = new OpenControlAction(control);
            new WidgetSelectionAdapter(mi, oca);

            mi = new MenuItem(_popupMenu, SWT.PUSH);
            oca = new OpenControlAction(control, true);
            new WidgetSelectionAdapter(mi, oca);
            
            addEditAnnotationsAction(control);
            addSeparator();
            addRemoveAction(control);
        }
        
        public org.eclipse.jface.action.IAction getDoubleClickAction(IControlReference forObject)
        {
            // Double-click prefers the first open action. It falls back to the flagged one only
            // when the first is disabled, and returns null when both are.
            OpenControlAction oca = new OpenControlAction(forObject);
            if (oca.isEnabled())
            {
                return oca;
            }

            oca = new OpenControlAction(forObject, true);
            return oca.isEnabled() ? oca : null;
        }

        public org.eclipse.jface.action.IAction getDeleteAction(IControlReference forObject)
        {
            return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
        }
    }
    
    /**
     * Same as the control instance provider, except that the annotation go-to targets the page's
     * backing file. That requires the control's model to be a page model with a backing file.
     */
    private class BackingFileControlMenuProvider extends AbstractMenuProvider<IBackingFileControlReference>
    {
        @Override
        protected void setPopupContents(IBackingFileControlReference control)
        {
            MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
            OpenControlAction oca = new OpenControlAction(control);
            new WidgetSelectionAdapter(mi, oca);

            mi = new MenuItem(_popupMenu, SWT.PUSH);
            oca = new OpenControlAction(control, true);
            new WidgetSelectionAdapter(mi, oca);
            
            addGotoSourceAction(control.getASTNode(), 
                (IFile)(((IPageModel)control.getModel()).getBackingFile().getArtifact().getResource()),
                _resourceLoader.resource("edit-annotation-action-text"));
            
            addSeparator();
            addRemoveAction(control);
        }
        
        public org.eclipse.jface.action.IAction getDoubleClickAction(IBackingFileControlReference forObject)
        {
            OpenControlAction oca = new OpenControlAction(forObject);
            if (oca.isEnabled())
            {
                return oca;
            }

            oca = new OpenControlAction(forObject, true);
            return oca.isEnabled() ? oca : null;
        }

        public org.eclipse.jface.action.IAction getDeleteAction(IBackingFileControlReference forObject)
        {
            return new RemoveAction(forObject, RemoveAction.RemoveActionMessaging.RemoveSingleElement);
        }
    }
    
    
    /**
     * The control method's menu depends on the user object stored under the
     * IControlReference.class key. Any other value, including null, leaves the menu empty.
     */
    private class ControlMethodMenuProvider extends AbstractMenuProvider<IControlMethod>
    {
        @Override
        protected void setPopupContents(IControlMethod meth)
        {
            Object userObj = meth.getUserObject(IControlReference.class);
            if (userObj instanceof IControlReference)
            {
                MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                NewActionAction newActionAction = null;
                IControlReference controlRef = (IControlReference) userObj; 
                if (controlRef != null)
                {
                    // Wraps the method and its control reference so the new action is created
                    // against that control, within the reference's page flow model.
                    newActionAction = new NewActionAction(
                        new ModelObjectTransfer.ControlMethodInfo(meth, controlRef));
                    newActionAction.setModel((IPageFlowModel) controlRef.getModel());
                }
                else
                {
                    // add a disabled Add Action
                    newActionAction = new NewActionAction();
                    newActionAction.setEnabled(false);
                }
                new WidgetSelectionAdapter(mi, newActionAction);
                
                // After the new-action item comes an item that goes to the method's declaration.
                mi = new MenuItem(_popupMenu, SWT.PUSH);
                GotoControlMethodAction ncma = new GotoControlMethodAction(meth);
                new WidgetSelectionAdapter(mi, ncma);
            }
            else if (userObj instanceof IBackingFileControlReference)
            {
                // Methods reached through a backing-file control offer only the go-to item.
                MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
                GotoControlMethodAction ncma = new GotoControlMethodAction(meth);
                new WidgetSelectionAdapter(mi, ncma);
            }
        }
        
        public org.eclipse.jface.action.IAction getDoubleClickAction(IControlMethod meth)
        {
            GotoControlMethodAction ncma = new GotoControlMethodAction(meth);
            // Returns the go-to action only when it reports itself enabled, and null otherwise.
            return ncma != null && ncma.isEnabled() ? ncma : null;
        }
    }
    
    /**
     * Finds the action in refModel with the same simple name and a matching form class, and
     * returns the input action when none matches. Callers always receive a non-null action, given
     * a non-null input.
     */
    private static IAction findReferencedAction(IAction action, 
            IPageFlowModel refModel)
    {
        List<IAction> refActions = refModel.getActions();
        String actionName = action.getName();
        
        // Drops any dotted prefix, so a reference named "shared.doIt" is compared as "doIt". A
        // name with no dot is used as is.
        int lastDot = actionName.lastIndexOf('.');
        if (lastDot != -1)
            actionName = actionName.substring(lastDot + 1);
        
        for (IAction refAct : refActions)
        {
            // Name and form class must both agree. Two empty or null form classes match each
            // other. A non-null form class must equal the other one exactly. So "doIt" with form
            // "Bean" does not match "doIt" with no form.
            if (actionName.equals(refAct.getName()))
            {
                // an empty form class only matches another empty form class
                if ((StringUtil.isEmpty(action.getFormClass()) && 
                    StringUtil.isEmpty(refAct.getFormClass())) ||
                    (action.getFormClass() != null && action.getFormClass().equals(refAct.getFormClass())))
                {
                    return refAct;
                }
            }
        }
        
        // Falling back to the argument lets callers use the result directly, for example as a
        // source target, when the definition cannot be found.
        return action;
    }

    /**
     * True only for forwards whose origin is a shared action. Class-level forwards, whose origin
     * is the controller, never count.
     */
    public static boolean isSharedForward(IForward fwd)
    {
        IForwardOrigin origin = fwd.getOrigin();
        
        return origin instanceof IAction &&
            ((IAction)origin).isShared();
    }
    
    /**
     * Precondition: fwd is a shared forward. Returns the forward with the same name on the
     * matching shared-flow action. If the shared flow reference does not resolve to a model, or
     * no action matches, the name is looked up on the origin action instead.
     */
    public static IForward getSharedForward(IForward fwd)
    {
        IForwardOrigin origin = fwd.getOrigin();
        assert origin instanceof IAction;
        IAction originAction = (IAction)origin;
        assert originAction.isShared();
        
        ISharedFlowReference sharedFlowRef = originAction.getSharedFlowReference();
        IPageFlowModel sharedFlowModel = sharedFlowRef != null ? sharedFlowRef.getSharedFlowModel() : null;
        // findReferencedAction returns the origin action itself when nothing matches. The forward
        // is then looked up on the origin action, as the contract above states.
        IAction act = sharedFlowModel != null ? findReferencedAction(originAction, sharedFlowModel) : originAction;
        assert act != null;
        IForward srFwd = act.getForward(fwd.getName());
        assert srFwd != null;
        
        return srFwd;
    }


	/**
	 * Action calls link a page or an external page flow to an action. Both the menu item and the
	 * double-click go to where the call is raised.
	 */
	private class ActionCallMenuProvider extends AbstractPageFlowObjectMenuProvider<IActionCall>
	{

		@Override
		protected void setPopupContents(IActionCall actionCall)
		{
			MenuItem mi = new MenuItem(_popupMenu, SWT.PUSH);
			GotoSourceAction gotoAction = getGotoSourceAction(actionCall);			
            new WidgetSelectionAdapter(mi, gotoAction);
		}
        
        @Override
        public org.eclipse.jface.action.IAction getDoubleClickAction(IActionCall actionCall)
        {
            // for actioncalls the double-click action should be to go to source
            GotoSourceAction gotoAction = getGotoSourceAction(actionCall);
        	// Double-click uses the same target as the menu but returns it only when it reports
        	// itself enabled, so a call that cannot be located yields null.
        	return gotoAction.isEnabled() ? gotoAction : null;
        }
		

		/**
		 * Builds the go-to action for the call's origin: for a page, the first raised action
		 * recorded under the call's raw name in its page model; otherwise the raised action of the
		 * external page flow that has the destination's name.
		 */
		private GotoSourceAction getGotoSourceAction(IActionCall actionCall)
		{
			IAction action = actionCall.getDestination();
			IFileDestination fileDest = actionCall.getOrigin();
			
			if (fileDest instanceof IPageReference)
			{
				IPageReference pageRef = (IPageReference)fileDest;
				IPageModel pageModel = pageRef.getPageModel();
				IRaisedAction ra = null;
				if (pageModel != null)
				{
					// Only the first raised action for the raw name is used, even when the page
					// raises it in several places.
					List<IRaisedAction> raisedActions = pageModel.getRaisedActions(actionCall.getRawActionName());
					if (raisedActions.size() > 0)
					{
						ra = raisedActions.get(0);
					}
				}
				// No page model, or no raised action, logs an info message and returns a go-to
				// built with null.
				if (ra == null)
				{
					LoggingService.logInfo(NetuiUIPlugin.getDefault(), "Unable to locate a rasied action " + action.getName() + " in page " + pageRef.getForwardPath());
					return new GotoSourceAction(null);
				}
				else
				{
		            return new GotoSourceAction(ra.getSourceMarker());
				}
			}
			else
			{
				// Any origin that is not a page is assumed to be an external page flow. It is
				// searched by action name, and the file used is that flow's file.
				assert(fileDest instanceof IExternalPageFlow);
				IExternalPageFlow epf = (IExternalPageFlow)fileDest;
				List<IAction> actions= epf.getRaisedActions();
				for (IAction ra : actions)
				{
					if (ra.getName().equals(action.getName()))
					{
			            return new GotoSourceAction(ra.getASTNode(), fileDest.getFile());
					}
				}
			}
			// Reached when no external raised action matches, giving the same null-target go-to as
			// the page case.
			return new GotoSourceAction(null);
		}
		
	}

}
