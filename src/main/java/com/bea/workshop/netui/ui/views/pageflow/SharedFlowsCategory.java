/*
 * Builds the shared flows branch of the explorer: one category node per shared flow reference in
 * the page flow model. Each node has actions and catches sub-categories read from the referenced
 * shared flow's own model. The inner categories list the shared flow's local, existing actions and
 * its controller's catches, each wrapped in a leaf whose icon shows whether the item is inherited,
 * overriding or simple. Nodes are rebuilt on every getChildren call.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class SharedFlowsCategory extends BaseCategory
{
  // **************************************************************************
  // CONSTRUCTOR
  
  public SharedFlowsCategory( PageFlowExplorer explorer, IPageFlowModel model, String label )
  {
    super( explorer, model, label, ISharedFlowReference.class, 
      IconSvc.get().getImage("folders/shared-flow-folder-16.gif") );
  }

  
  // **************************************************************************
  // PUBLIC API
  
  public Object[] getChildren()
  {
    // References keep model order here; only the inner categories sort their children.
    List< ISharedFlowReference > children = _model.getModelObjectsByClass( ISharedFlowReference.class );
    ModelObjectCategoryNode[] sharedFlowCategories = new ModelObjectCategoryNode[children.size()];
    
    for ( int i = 0; i < children.size(); i++ )
    {
      ISharedFlowReference sharedFlow = children.get( i );
      sharedFlowCategories[i] = new ModelObjectCategoryNode( sharedFlow, this );

      // we probably won't have sub categories if this is an invalid (dangling) 
      // reference.
      if ( sharedFlow.artifactExists() && sharedFlow.getSharedFlowModel() != null ) 
      {
        // Each sub-category gets the reference's node as its parent before being added, actions
        // first and then catches.
        SharedFlowActionsCategory actionCategory = new SharedFlowActionsCategory( sharedFlow );
        actionCategory.setParent( sharedFlowCategories[i] );
        sharedFlowCategories[i].addChild( actionCategory );
      
        SharedFlowCatchesCategory catchesCategory = new SharedFlowCatchesCategory( sharedFlow );
        catchesCategory.setParent( sharedFlowCategories[i] );
        sharedFlowCategories[i].addChild( catchesCategory );
      }
    }

    // The array holds category nodes rather than wrappers, and the content provider's search
    // matches them through their own model object.
    return sharedFlowCategories;
  }


  // ***************************************************************************
  // TREE NODE CLASS IMPLEMENTATIONS

  /**
   * Custom category (i.e. sub-category) for walking the object tree of
   * our model and finding all the Actions for a particular sharedflow.  
   * Also allows navigation/editing capability for these Actions.
   * 
   * 
   */
  private class SharedFlowActionsCategory extends BaseCategory
  {
    /**
     * Uses the shared flow's model, not the enclosing page flow model, so its object queries cover
     * that shared flow; the caller checks beforehand that this model is not null.
     */
    private SharedFlowActionsCategory( ISharedFlowReference sharedFlow )
    {
      super( SharedFlowsCategory.this._explorer, sharedFlow.getSharedFlowModel(), 
        PageFlowExplorerContentProvider.ACTIONS_LABEL, IAction.class,
        IconSvc.get().getImage( "folders/shared-action-folder-16.gif" ) );
    }
    
    public Object[] getChildren()
    {
      assert( _model != null );
      List<? extends IModelObject> children = _model.getModelObjectsByClass( _objectType );
      if ( children == null || children.size() == 0 ) {
                      return new ModelObjectWrapperNode[0];
                  }

                  // only local actions whose artifact exists are shown
                  Iterator<? extends IModelObject> it = children.iterator();
                  while (it.hasNext()) {
                      IModelObject obj = it.next();
                      assert( obj instanceof IAction );
                      IAction act = (IAction ) obj;
                      
                      // Removal goes through the iterator on the list the model returned, so
                      // sorting and indexing below see only the kept actions; for example, three
                      // actions with one external leave two nodes.
                      if (act.isExternal() || !act.artifactExists()) {
                          it.remove();
                      }
                  }
                  
                  // Sorting follows filtering, so array positions match the sorted, filtered list.
                  sortModelObjects(children);

      SharedActionWrapperNode[] wrapperNodes = new SharedActionWrapperNode[children.size()];

      for ( int i = 0; i < children.size(); i++ )
      {
        wrapperNodes[i] = new SharedActionWrapperNode( children.get( i ), this );
      }
      
      return wrapperNodes;
    }
  }

  /**
   * Custom category (i.e. sub-category) for walking the object tree of
   * our model and finding all the Catches for a particular sharedflow.  
   * Also allows navigation/editing capability for these Catches.
   * 
   * 
   */
  private class SharedFlowCatchesCategory extends BaseCategory
  {

    private SharedFlowCatchesCategory( ISharedFlowReference sharedFlow )
    {
      super( SharedFlowsCategory.this._explorer, sharedFlow.getSharedFlowModel(), 
        PageFlowExplorerContentProvider.CATCHES_LABEL, ICatch.class,
        IconSvc.get().getImage( "folders/shared-catch-folder-16.gif" ) );
    }
    
    public Object[] getChildren()
    {
      assert( _model != null );
      // Catches come from the shared flow's controller rather than a lookup by class; without a
      // controller there are none.
      IController controller = _model.getController();
      if ( controller == null ) {
          return new Object[0];
      }
      // A null or empty catch list gives an empty array of the base wrapper type.
      List<ICatch> children =  controller.getCatches();
      
      if ( children == null || children.size() == 0 ) {
          return new ModelObjectWrapperNode[0];
      }

      sortModelObjects(children);

      SharedCatchWrapperNode[] wrapperNodes = new SharedCatchWrapperNode[children.size()];

      for ( int i = 0; i < children.size(); i++ )
      {
        wrapperNodes[i] = new SharedCatchWrapperNode( children.get( i ), this );
      }

      return wrapperNodes;
    }
  }


  /**
   * TreeNode implementation for an Action in the shared flows portion of the model.
   * 
   * 
   */
  private class SharedActionWrapperNode extends ModelObjectWrapperNode
  {
    private SharedActionWrapperNode( IModelObject mo, Object parent )
    {
      super( mo, parent );
    }

    /**
     * Picks the icon from the first matching flag in the order inherited, overriding, simple,
     * plain; the inherited and overriding icons each still depend on whether the action is simple.
     * An action that is both inherited and overriding therefore gets an inherited icon, and a
     * plain action whose artifact is missing gets the ghost icon. The chosen image is then badged
     * for the action.
     */
    public Image getImage()
    {
      IModelObject obj = getModelObject();
      assert( obj instanceof IAction );
      
      IAction act = ( IAction )obj;
      Image image = null;
      
      if (act.isInherited()) {
        image = IconSvc.get().getImage( act.isSimple() 
          ? "pfm16/shared-simple-action-inherited-16.gif" 
          : "pfm16/shared-action-inherited-16.gif" );
      } else if (act.isOverriding()) {
        image = IconSvc.get().getImage( act.isSimple() 
          ? "pfm16/shared-simple-action-overriding-16.gif" 
          : "pfm16/shared-action-overriding-16.gif" );
      } else if ( act.isSimple() ) {
        image = IconSvc.get().getImage( "pfm16/shared-simple-action-16.gif" );
      } else {
        image = IconSvc.get().getImage( act.artifactExists() 
          ? "pfm16/shared-action-16.gif" 
          : "pfm16/shared-action-ghost-16.gif" );
      }
      
      return IconSvc.get().badgeImage( act, image );
    }
  }

  /**
   * TreeNode implementation for an Catch in the shared flows portion of the model.
   * 
   * 
   */
  private class SharedCatchWrapperNode extends ModelObjectWrapperNode
  {
    private SharedCatchWrapperNode( IModelObject mo, Object parent )
    {
      super( mo, parent );
    }

    /**
     * Same precedence as for actions, inherited before overriding, but with no simple or
     * missing-artifact variants and no badge.
     */
    public Image getImage()
    {
      IModelObject obj = getModelObject();
      assert( obj instanceof ICatch );
      
      ICatch theCatch = ( ICatch ) obj;
      
      if ( theCatch.isInherited() ) {
        return IconSvc.get().getImage( "pfm16/shared-catch-inherited-16.gif" );
      }
      else if ( theCatch.isOverriding() ) {
        return IconSvc.get().getImage( "pfm16/shared-catch-overriding-16.gif" );
      }
      else {
        return IconSvc.get().getImage( "pfm16/shared-catch-16.gif" );
      }
    }
  }
}
