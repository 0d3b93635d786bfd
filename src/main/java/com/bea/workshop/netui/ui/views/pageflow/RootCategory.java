/*
 * Builds the top node of the explorer tree for one page flow, labelled with the flow's unqualified
 * name and holding the model itself followed by the given categories.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.ArrayList;
import java.util.List;

/**
 * TreeNode implementation for a root element i.e. pageflow.
 * 
 */
public class RootCategory extends BaseCategory
{
  // **************************************************************************
  // CONSTRUCTOR

  public RootCategory( PageFlowExplorer explorer, IPageFlowModel model, List< BaseCategory > subCats )
  {
    // No label or object type is passed up; the label is computed below, and the tooltip shows the
    // page flow name with each backslash turned into a forward slash, so a backslash-separated
    // name displays as a/b.
    super( explorer, model, null, null, IconSvc.get().getImage( "folders/page-flow-root-folder-16.gif" ) );
    assert( model != null );

    _label = PageFlowExplorer.getUnqualifiedPageFlowName( _model.getProject(), _model.getFile() );
    _toolTip = _model.getPageFlowName().replace( '\\', '/' );
    _subCategories = subCats;

    // Each category gets this root as its parent, so getParent on a category node returns it.
    for (BaseCategory child : _subCategories) {
      child.setParent(this);
    }
  }
  
  
  // **************************************************************************
  // PUBLIC API
  
  /* (non-Javadoc)
   * @see com.bea.workshop.netui.ui.views.pageflow.BaseCategory#getChildren()
   */
  public Object[] getChildren()
  {
    List< Object > children = new ArrayList<Object>();
    
    children.add( _model );
    children.addAll( _subCategories );
    
    return children.toArray();
  }
  
  
  // **************************************************************************
  // PRIVATE DATA
  
  private List< BaseCategory > _subCategories;
}
