/*
 * Lists a page flow's page references as children of the pages category. A Faces page becomes a
 * node with its own sub-categories; any other page becomes a plain wrapper leaf. The child array
 * is rebuilt on every getChildren call, and each call also registers a page-model listener with
 * the explorer for each page.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.List;

public class PagesCategory extends BaseCategory
{
  // **************************************************************************
  // CONSTRUCTOR

  public PagesCategory( PageFlowExplorer explorer, IPageFlowModel model, String label )
  {
    super( explorer, model, label, IPageReference.class, IconSvc.get().getImage( "folders/page-folder-16.gif" ) );
  }

  
  // **************************************************************************
  // PUBLIC METHODS
  
	public Object[] getChildren() 
	{
	  List< IPageReference > pages = _model.getModelObjectsByClass( IPageReference.class ); 
	  
  	if ( pages == null || pages.size() == 0 )
  	{
  	  return new Object[0];
  	}

    sortModelObjects( pages );

  	Object[] newChildren = new Object[pages.size()];
  	
  	for ( int i = 0; i < pages.size(); i++ )
  	{
  		IPageReference pageRef = pages.get( i );

      // Registration runs on every call, not once per page.
      _explorer.addListenerForPageModel( pageRef );

  		if ( pageRef.isFaces() ) {
        newChildren[i] = new FacesPageTreeNode( pageRef );
      }
      else {
        newChildren[i] = new ModelObjectWrapperNode( pageRef, this );
      }
  	}
  	
  	return newChildren;
	}

  // is faces pagebean implementation for pages
  class FacesPageTreeNode extends ModelObjectCategoryNode {

    /**
     * Sub-categories are added only when the page file exists and its page model has a backing
     * file. Their order, command handlers first and then controls, is what the content provider's
     * getParent relies on when it picks child 0 or child 1.
     */
    private FacesPageTreeNode( IPageReference facesPage ) {
      super( facesPage, PagesCategory.this );

      IPageModel pageModel = facesPage.getPageModel();
      if ( facesPage.artifactExists() && pageModel != null && pageModel.getBackingFile() != null ) {
        addChild( new FacesCategoryCommandHandlers( _explorer, facesPage ) );
        addChild( new FacesCategoryControls( _explorer, facesPage ) );
      }
    }
  }
}
