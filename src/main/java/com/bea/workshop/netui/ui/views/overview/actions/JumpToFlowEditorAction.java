/*
 * Menu action that brings up the flow editor view from the overview. When that view was not
 * already among the page's views, it also hands the view the last selected overview element. The
 * workbench page comes from the active window in the constructor, so run acts on that page even if
 * another window is active later. A PartInitException from showing the view is logged through the
 * plugin rather than thrown.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;
import com.bea.workshop.netui.ui.views.overview.Overview;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A jump to the flow editor carrying the currently selected element in the
 * overview.
 */
public class JumpToFlowEditorAction extends Action 
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( JumpToFlowEditorAction.class );
    
    private final IWorkbenchPage _page;
    private final Overview _overview;

    public JumpToFlowEditorAction( Overview overview ) 
    {
        assert( overview != null );

        _overview = overview;
        this.setText( _resourceLoader.resource( "text" ) );
        _page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public void run() 
    {
        IModelObject[] sels = _overview.getSelection();

        // should have at least one element selected if we are jumping!
        assert( (sels != null) && (sels.length > 0) );

        try 
        {
            // The scan must run before showView, which opens or activates the view. Only a view
            // that was not open before this call is synchronized below.
            IViewReference[] viewRefs = _page.getViewReferences();
            boolean isFlowViewShowing = false;

            for (IViewReference vr : viewRefs) {
                
                if ( vr.getId().equals( "com.bea.wlw.netui.ui.views.floweditor.FlowEditor" ) ){
                    isFlowViewShowing = true;
                    break;
                }
            }
            _page.showView( "com.bea.wlw.netui.ui.views.floweditor.FlowEditor" );

            if ( !isFlowViewShowing ) 
            {
                // get the model from the selected node
                assert( sels[sels.length - 1] instanceof IPageFlowModelObject );
                // Uses the last element of the selection array, which must be an
                // IPageFlowModelObject or the cast throws a ClassCastException. An already open
                // flow editor keeps its own selection.
                FlowEditor.get().synchronizeSelectionFromOverview( (IPageFlowModelObject) sels[sels.length - 1] );
            }
        } 
        catch (PartInitException pie) 
        {
            LoggingService.logException( NetuiUIPlugin.getDefault(), pie );
        }
    }

}
