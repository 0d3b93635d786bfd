/*
 * Action that inverts the overview's tracing state, records the new state with the usage tracker,
 * and saves it as a preference. All three steps use the same newState value.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.overview.Overview;
import com.bea.workshop.netui.ui.views.overview.OverviewUsageTracker;

import org.eclipse.jface.action.Action;

/**
 * A text toggle action controlling the tracing state of the overview canvas. 
 */
public class ToggleGraphTracingAction extends Action 
{
    private final static ResourceLoader _resourceLoader = new ResourceLoader( ToggleGraphTracingAction.class );
    
    private final Overview _overview;

    public ToggleGraphTracingAction( Overview overview ) 
    {
        assert( overview != null );

        _overview = overview;
        this.setText( _resourceLoader.resource( "text" ) );
        this.setImageDescriptor( IconSvc.get().loadImageDescriptor( "overview/node-selection-16.png" ) );
    }

    public void run() 
    {
        // Reads the current state from the overview each time instead of keeping its own flag, so
        // the toggle stays correct if tracing was changed elsewhere.
        boolean newState = !_overview.isTracingEnabled();
        _overview.setTracingEnabled( newState );

        // usage tracker
        OverviewUsageTracker usageTracker = new OverviewUsageTracker();
        // true increments the tracingOn count and false increments the tracingOff count.
        usageTracker.reportTracingUsage( newState );
        
        // Persisting the new state lets the preference match what the overview now shows.
        PageFlowPreferenceInitializer.get().setOverviewGraphTracingState( newState );
    }
}
