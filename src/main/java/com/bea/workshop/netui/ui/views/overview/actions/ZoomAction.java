/*
 * Menu action for one zoom level of the overview, whose display text serves as both its label and
 * its value. Running it applies the level to the zoom manager of the viewer's root edit part and
 * tells the overview the current level. It also stores the unmodified text as the zoom preference.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.views.overview.Overview;

import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.Action;

public class ZoomAction extends Action 
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( ZoomAction.class );
    
    /**
     * Two resource strings for the fit-to-window entry. A zoomLevel equal to either one makes run
     * apply ZoomManager.FIT_ALL and report FIT_TO_WINDOW to the overview.
     */
    public static final String FIT_TO_WINDOW = _resourceLoader.resource( "fit-to-window" );
    public static final String FIT_TO_WINDOW_CONTEXT_MENU = _resourceLoader.resource( "fit-to-window-context-menu-text" );
    
    private final Overview _overview;
    private final ZoomManager _zoomManager;
    private final String _zoomLevel;

    public ZoomAction( Overview overview, String zoomLevel ) 
    {
        assert( overview != null );
        assert( zoomLevel != null );

        _overview = overview;

        ScrollingGraphicalViewer viewer = overview.getViewer();
        
        // The cast requires the viewer's root edit part to be a ScalableFreeformRootEditPart. The
        // zoom manager is fetched once here and reused by every run.
        ScalableFreeformRootEditPart rootEditPart = (ScalableFreeformRootEditPart) viewer.getRootEditPart();
        _zoomManager = rootEditPart.getZoomManager();

        _zoomLevel = zoomLevel;
        this.setText( _zoomLevel );
    }

    public void run() 
    {
        if ( _zoomLevel.equals( FIT_TO_WINDOW ) || _zoomLevel.equals( FIT_TO_WINDOW_CONTEXT_MENU ) )
        {
            _zoomManager.setZoomAsText( ZoomManager.FIT_ALL );
            // Both fit-to-window strings are reported to the overview as FIT_TO_WINDOW, so the
            // overview sees a single value for them.
            _overview.setCurrentZoomLevel( FIT_TO_WINDOW );
        }
        else
        {
            // strip the mnemonic '&' from the displayed text
            int ampIndex = _zoomLevel.indexOf( '&' );
            // Only the first '&' is removed. Example: "1&00%" becomes "100%" before it goes to
            // setZoomAsText. Text without '&' passes through unchanged.
            String zl = ampIndex == -1 ? _zoomLevel : _zoomLevel.substring( 0, ampIndex ) + _zoomLevel.substring( ampIndex + 1 );

            _zoomManager.setZoomAsText( zl );
            _overview.setCurrentZoomLevel( zl );
        }

        // The preference keeps the original text with the mnemonic included, not the stripped
        // value or FIT_TO_WINDOW.
        PageFlowPreferenceInitializer.get().setOverviewZoomSetting( _zoomLevel );
    }
}
