/*
 * Wraps one model object as a leaf of the page flow explorer tree and keeps the parent node it was
 * built under. Category nodes create these wrappers afresh each time their children are requested,
 * so equality and hash code follow the wrapped model object, not the wrapper instance. The node
 * also supplies its icon and the most severe diagnostic level of its object.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.services.IconSvc;

import org.eclipse.swt.graphics.Image;

public class ModelObjectWrapperNode implements ITreeNode 
{

  public ModelObjectWrapperNode( IModelObject mo, Object parent )
  {
    assert( mo != null );
    assert( parent != null );
    
    _modelObject = mo;
    _parent = parent;
  }

  
  public Object getParent() 
  {
    return _parent;
  }
  
  public Object[] getChildren()
  {
    return new Object[0];
  }
  
  public IModelObject getModelObject()
  {
    return _modelObject;
  }

  /**
   * Checks the three diagnostic-bearing types in this order and returns the most severe level of
   * the first match; any other model object yields null, meaning no level.
   */
  public IDiagnostic.Level getDiagnosticLevel()
  {
    if ( _modelObject instanceof IPageFlowModelObject )
    {
      return DiagnosticUtil.getMostSevereDiagnosticLevel( (( IPageFlowModelObject )_modelObject).getDiagnostics() );
    }

    if ( _modelObject instanceof ICommandHandler )
    {
      return DiagnosticUtil.getMostSevereDiagnosticLevel( (( ICommandHandler )_modelObject).getDiagnostics() );
    }

    if ( _modelObject instanceof IControlReference )
    {
      return DiagnosticUtil.getMostSevereDiagnosticLevel( (( IControlReference )_modelObject).getDiagnostics() );
    }
    
    return null;
  }

  /**
   * Two wrappers are equal when their model objects are equal, whatever their parents; any other
   * argument falls back to identity.
   */
  public boolean equals( final Object compare )
  {
    if ( compare instanceof ModelObjectWrapperNode ) {
      return getModelObject().equals( (( ModelObjectWrapperNode )compare).getModelObject() ); 
    }

    return super.equals( compare );
  }

  public int hashCode()
  {
    return getModelObject().hashCode();
  }

  public Image getImage()
  {
    return  IconSvc.get().getIcon16( getModelObject() );
  }
  
  private final IModelObject _modelObject;
  private final Object _parent;
}
