/*
 * Action that inverts whether the overview shows link labels, records the new state with the usage
 * tracker, and saves it as a preference. All three steps use the same newLabelState value.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.OverviewUsageTracker;

import org.eclipse.jface.action.Action;

/**
 * A text toggle action controlling the label state of the overview links. 
 */
public class ToggleShowLabelAction extends Action 
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( ToggleShowLabelAction.class );
    
    private final Overview _overview;

    public ToggleShowLabelAction( Overview overview ) 
    {
        assert( overview != null );

        _overview = overview;
        this.setText( _resourceLoader.resource( "text" ) );
        this.setImageDescriptor( IconSvc.get().loadImageDescriptor( "overview/edge-name-16.png" ) );
    }

    public void run() 
    {
        // Reads the current state from the overview each time instead of keeping its own flag, so
        // the toggle stays correct if labels were changed elsewhere.
        boolean newLabelState = !_overview.getLabelDisplayed();
        _overview.setLabelDisplayed( newLabelState );

        // usage tracker
        OverviewUsageTracker usageTracker = new OverviewUsageTracker();
        // true increments the labelOn count and false increments the labelOff count.
        usageTracker.reportLabelUsage( newLabelState );
        
        // Persisting the new state lets the preference match what the overview now shows.
        PageFlowPreferenceInitializer.get().setOverviewLinkLabelState( newLabelState );
    }
}
