/*
 * Supplies the JFace tree viewer of the page flow explorer with content drawn from the page flow
 * model set as viewer input. inputChanged stores the model, and getElements builds a single root
 * category holding a fixed list of sub-categories; deeper children come from the tree nodes
 * themselves. getParent maps model objects back to their nodes by searching depth first from the
 * root built by the latest getElements call, so getElements must run for the current input first.
 * While the model is null, every query returns null, false or an empty array.
 */
package com.bea.workshop.netui.ui.views.pageflow;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.services.IconSvc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PageFlowExplorerContentProvider implements ITreeContentProvider
{
  /**
   * Category labels are read once, when the class loads, from resources keyed by the strings
   * below; the shared-flow sub-categories reuse the actions and catches labels.
   */
  private final static ResourceLoader _resourceLoader = 
    new ResourceLoader( PageFlowExplorerContentProvider.class );
  
  static String ACTIONS_LABEL =  
    _resourceLoader.resource( "actions-category-name" );

  static String EXCEPTION_HANDLERS_LABEL =  
    _resourceLoader.resource( "exception-handlers-category-name" );

  static String PAGES_LABEL =  
    _resourceLoader.resource( "pages-category-name" );

  static String FORWARDS_LABEL =  
    _resourceLoader.resource( "forwards-category-name" );

  static String CATCHES_LABEL =  
    _resourceLoader.resource( "catches-category-name" );

  static String EXTERNAL_JPF_LABEL =  
    _resourceLoader.resource( "page-flows-category-name" );

  static String MESSAGE_BUNDLES_LABEL =  
    _resourceLoader.resource( "message-bundles-category-name" );

  public static String CONTROLS_LABEL =  
    _resourceLoader.resource( "controls-category-name" );

  static String SHARED_FLOW_LABEL =  
    _resourceLoader.resource( "shared-flows-category-name" );

  static String FORM_BEAN_LABEL =  
    _resourceLoader.resource( "form-beans-category-name" );
  
  public PageFlowExplorerContentProvider( PageFlowExplorer explorer )
  {
    assert( explorer != null );
    _explorer = explorer;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
   */
  public Object[] getChildren( Object parentElement ) {
    if (_model == null) {
      return null;
    }

    // Only tree nodes have children; bare model objects, such as the page flow model listed under
    // the root, are leaves.
    if (parentElement instanceof ITreeNode) {
      return (( ITreeNode ) parentElement).getChildren();
    }
    else {
      return null;
    }
  }
  


  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
   */
  public Object getParent( final Object element ) 
  {
    if ( _model == null ) return null;
    
    // A page flow model object is found by an identity search from the root; if no node holds it,
    // the result is null.
    if ( element instanceof IPageFlowModelObject ) 
    {
      ITreeNode wrapperNode = getWrapperNodeForModelObject( _root, ( IPageFlowModelObject ) element );
      if ( wrapperNode == null ) return null;

      return wrapperNode.getParent();
    }
    else if ( element instanceof IPageFlowModel ) 
    {
      // The page flow model itself is always listed directly under the root.
      return _root;
    }
    else if ( element instanceof ITreeNode )
    {
      if ( element instanceof ModelObjectWrapperNode )
      {
        getParent(((ModelObjectWrapperNode)element).getModelObject());
      }
      
      return (( ITreeNode ) element).getParent();
    } 
    else if ( element instanceof ICommandHandler )
    {
      // A command handler belongs to a page model, whose file is matched to a page reference. For
      // a Faces page, the handler's parent is that page node's first child, the command-handler
      // category that FacesPageTreeNode adds first. Non-Faces pages and unmatched files give null.
      ICommandHandler ch = ( ICommandHandler ) element;

      IPageReference pageRef = getPageReferenceForIFile( (( IFile ) (( IPageModel ) ch.getModel() ).getArtifact() ) );

      if ( pageRef == null )
      {
        LoggingService.logDebug( 
          NetuiUIPlugin.getDefault(),
          "Could not find page reference for ifile " 
          + ( ( IFile ) ( ( IPageModel ) ch.getModel() ).getArtifact() ).getFullPath().toOSString() );
      } 
      else
      {
        ITreeNode wrapperNode = getWrapperNodeForModelObject( _root, pageRef );

        if ( wrapperNode instanceof PagesCategory.FacesPageTreeNode ) {
          Object[] children = wrapperNode.getChildren();

          assert( children != null && children.length > 0 );
          return children[0];
        }  
      }
      
    } 
    else if ( element instanceof IBackingFileControlReference )
    {
      // A backing-file control reference resolves the same way, but to the second child: the
      // controls category, added after the command handlers.
      IFile pageIFile = ( ( IFile ) (( IPageModel ) ((( IBackingFileControlReference )element).getModel()) ).getArtifact() );
      IPageReference pageRef = getPageReferenceForIFile( pageIFile );
      
      if ( pageRef == null )
      {
        LoggingService.logInfo( 
          NetuiUIPlugin.getDefault(),
          "Could not find page reference for ifile " + pageIFile.getFullPath().toOSString() );
      }
      else
      {
        ITreeNode wrapperNode = getWrapperNodeForModelObject( _root, pageRef );

        if ( wrapperNode instanceof PagesCategory.FacesPageTreeNode ) {

          Object[] children = wrapperNode.getChildren();

          assert( children != null && children.length > 1 );
          return children[1];
        }
      }

    }


    return null;
  }

  /**
   * Scans the model's page references in order and returns the first whose file equals the given
   * one, or null when none matches.
   */
  private IPageReference getPageReferenceForIFile( IFile pageIFile )
  {
    assert( pageIFile != null );
    
      List<IPageReference> pages = _model.getPageReferences();
      Iterator<IPageReference> iter = pages.iterator();
      while ( iter.hasNext() )
      {
        IPageReference compare = iter.next(); 
        if ( pageIFile.equals( compare.getFile() ) )
        {
          return compare;
        }
      }
      
      return null;
  }
  
  /**
   * Depth-first search that compares model objects by identity, not equals. The starting node
   * matches only when it is a category node for the object. Each child is tested before its own
   * subtree is searched, and the first hit in child order wins. For example, a page reference is
   * found while the pages category's children are scanned, before any later category is visited.
   */
  private ITreeNode getWrapperNodeForModelObject( ITreeNode parent, IPageFlowModelObject pfmObj ) 
  {
    if ( parent instanceof ModelObjectCategoryNode ) {
      if ( (( ModelObjectCategoryNode ) parent).getModelObject() == pfmObj ) {
        return parent;
      }
    }
    Object[] children = parent.getChildren();

    for ( Object child : children ) {

      if ( child instanceof ModelObjectWrapperNode ) {

        ModelObjectWrapperNode wrapperNode = ( ModelObjectWrapperNode ) child;

        if ( wrapperNode.getModelObject() == pfmObj ) {
          return wrapperNode;
        }
      }
  		else if ( child instanceof ModelObjectCategoryNode ) 
      {
        ModelObjectCategoryNode catNode = ( ModelObjectCategoryNode ) child;
        if ( catNode.getModelObject() == pfmObj) 
        {
         return catNode;
        }
      }

      if ( child instanceof ITreeNode ) 
      {

        ITreeNode wrapperNode = getWrapperNodeForModelObject( ( ITreeNode ) child, pfmObj );
        if ( wrapperNode != null ) 
        {
          return wrapperNode;
        }
      }
    }

    return null;
  }

  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
   */
  public boolean hasChildren( Object element ) {
    if (_model == null) {
      return false;
    }
    else if (element instanceof ITreeNode) {
      // Decides by building the node's full child array, so it costs as much as getChildren and
      // repeats its side effects, such as listener registration in the pages category.
      return (( ITreeNode )element).getChildren().length > 0 ;
    }
    else {
      return false;
    }
  }
  
  /**
   * Rebuilds the root and every category on each call and replaces _root, which getParent
   * searches.
   */
  public Object[] getElements( Object inputElement ) 
  {
    if ( _model != null )
    {
      List< BaseCategory > subCats = new ArrayList< BaseCategory >();

      ActionsCategory actionCategory = new ActionsCategory( _explorer, _model, ACTIONS_LABEL );
      PagesCategory pageCategory = new PagesCategory( _explorer, _model, PAGES_LABEL );
      FormBeanCategory formBeanCategory = new FormBeanCategory( _explorer, _model, FORM_BEAN_LABEL );
      BaseCategory externalJpfCategory = new BaseCategory( _explorer, _model, EXTERNAL_JPF_LABEL, IExternalPageFlow.class, IconSvc.get().getImage( "folders/page-flow-folder-16.gif" ) );
      ExceptionHandlerCategory exceptionHandlerCategory = new ExceptionHandlerCategory( _explorer, _model, EXCEPTION_HANDLERS_LABEL );  
      MessageBundlesCategory messageBundles = new MessageBundlesCategory( _explorer, _model, MESSAGE_BUNDLES_LABEL );
      GlobalForwardsCategory forwards = new GlobalForwardsCategory( _explorer, _model, FORWARDS_LABEL );
      CatchesCategory catches = new CatchesCategory( _explorer, _model, CATCHES_LABEL );
      ControlsCategory controls = new ControlsCategory( _explorer, _model, CONTROLS_LABEL );

      // Display order: actions, pages, form beans, exception handlers, controls, external page
      // flows, shared flows when present, message bundles, global forwards, catches.
      subCats.add( actionCategory );
      subCats.add( pageCategory );
      subCats.add( formBeanCategory );
      subCats.add( exceptionHandlerCategory );
      subCats.add( controls );

      subCats.add( externalJpfCategory );

      // shared flows are only listed for page flows that aren't shared flows themselves
      if ( _model.getController() != null && !_model.getController().isSharedFlow() ) {
        SharedFlowsCategory sharedFlows = new SharedFlowsCategory( _explorer, _model, SHARED_FLOW_LABEL );
        
        subCats.add( sharedFlows );
      }
      
      subCats.add( messageBundles );
      subCats.add( forwards );
      subCats.add( catches );

      _root = new RootCategory( _explorer, _model, subCats );
      return new Object[] { _root };
    } 
    else {
      return new Object[0];
    }
  }



  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#dispose()
   */
  public void dispose()
  {
    // After disposal the provider answers as if it had no input.
    _model = null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) 
  {
    // The input must be a page flow model or null; any other type fails this cast with a
    // ClassCastException.
    _model = ( IPageFlowModel )newInput;
  }
  
  
  /**
   * Null until getElements has run.
   */
  public RootCategory getRootCategory() {
    return _root;
  }


  private RootCategory _root;
  private IPageFlowModel _model;
  private PageFlowExplorer _explorer;

}
