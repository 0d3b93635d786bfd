/*
 * Menu toggle that switches the overview graph between its two layout directions and saves the
 * result as a preference.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.views.overview.Overview;

import org.eclipse.jface.action.Action;

public class ToggleGraphDirectionAction extends Action 
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( ToggleGraphDirectionAction.class );
    
    private final Overview _overview;

    public ToggleGraphDirectionAction( Overview overview ) 
    {
        assert( overview != null );

        _overview = overview;
        this.setText( _resourceLoader.resource( "vertical-layout" ) );
        
        // Checked when the layout is vertical.
        this.setChecked( !_overview.isLayoutWestToEast() );
    }

    public void run() 
    {
        // Flip the layout direction and store the resulting orientation.
        boolean newOrientation = !_overview.isLayoutWestToEast();
        _overview.setLayout( newOrientation );
        // The preference receives the negation of the value passed to setLayout. When
        // isLayoutWestToEast() was true, setLayout gets false and the stored orientation is true.
        PageFlowPreferenceInitializer.get().setOverviewGraphOrientation( !newOrientation );
    }
}
