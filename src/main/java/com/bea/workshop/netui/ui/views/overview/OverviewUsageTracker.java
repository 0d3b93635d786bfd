/*
 * Counts overview actions (printing, image export, and switching tracing or link labels on and
 * off) through the usage tracker that UsageTrackStartupPlugin supplies. The constructor fetches
 * that tracker once. Each report method returns at once when the tracker is null. Otherwise it
 * picks one key and passes track a Runnable that reads the key's stored Long under the same plugin
 * id and writes it back one higher. The actions in this package create a new instance for each
 * event they report.
 */
package com.bea.workshop.netui.ui.views.overview;

import com.bea.workshop.common.usagetrack.startup.IUsageTracker;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;

public class OverviewUsageTracker 
{
    /**
     * Key names under which the per-event counts are stored. Each report method uses exactly one
     * of them, and the toggle methods choose between the on and off keys by their boolean
     * argument.
     */
    public final static String OVERVIEW_USAGE_TRACK_PRINT_ID                 = "workshop.netui.overview.print"; //$NON-NLS-1$
    public final static String OVERVIEW_USAGE_TRACK_EXPORT_ID                = "workshop.netui.overview.export"; //$NON-NLS-1$
    
    public final static String OVERVIEW_USAGE_TRACK_TRACING_ON_ID            = "workshop.netui.overview.tracingOn"; //$NON-NLS-1$
    public final static String OVERVIEW_USAGE_TRACK_TRACING_OFF_ID           = "workshop.netui.overview.tracingOff"; //$NON-NLS-1$
    
    public final static String OVERVIEW_USAGE_TRACK_LABEL_ON_ID              = "workshop.netui.overview.labelOn"; //$NON-NLS-1$
    public final static String OVERVIEW_USAGE_TRACK_LABEL_OFF_ID             = "workshop.netui.overview.labelOff"; //$NON-NLS-1$
    
    /**
     * Assigned only in the constructor and may be null. When it is null, no report method records
     * anything. The anonymous Runnables read this field as well.
     */
    private IUsageTracker _tracker;
    
    public OverviewUsageTracker ()
    {
        _tracker = UsageTrackStartupPlugin.getDefault().getTracker();
    }
    
    public void reportTracingUsage(final boolean traceOn) 
    {
        if (_tracker == null)
        {
            return;
        }
    	// Declared final so that the anonymous Runnable can capture it. true selects the tracingOn
    	// key and false selects the tracingOff key.
    	final String key = traceOn ? OVERVIEW_USAGE_TRACK_TRACING_ON_ID : OVERVIEW_USAGE_TRACK_TRACING_OFF_ID ;
    	_tracker.track("com.bea.workshop.netui.ui", new Runnable() {
    	    public void run() {
    	        // Example: a stored count of 4 is written back as 5, and a missing entry (null) is
    	        // written as 1. The ++l unboxes, increments and reboxes only the local copy before
    	        // setNamedLong stores it.
    	        Long l = _tracker.getNamedLong("com.bea.workshop.netui.ui", key);
    	        _tracker.setNamedLong("com.bea.workshop.netui.ui",
    	                key, l == null ? 1 : ++l);	                
    	    };
    	});
    }
    
    public void reportLabelUsage(final boolean labelOn) 
    {
        if (_tracker == null)
        {
            return;
        }
    	final String key = labelOn ? OVERVIEW_USAGE_TRACK_LABEL_ON_ID : OVERVIEW_USAGE_TRACK_LABEL_OFF_ID ;
    	_tracker.track("com.bea.workshop.netui.ui", new Runnable() {
    	    public void run() {
    	        Long l = _tracker.getNamedLong("com.bea.workshop.netui.ui", key);
    	        _tracker.setNamedLong("com.bea.workshop.netui.ui",
    	                key, l == null ? 1 : ++l);
    	    };
    	});
    }
    
    public void reportPrint() 
    {
        if (_tracker == null)
        {
            return;
        }
    	
    	// The same read-and-increment pattern as the toggle methods, but with a single fixed key,
    	// so prints are not split into on and off counts.
    	final String key = OVERVIEW_USAGE_TRACK_PRINT_ID;
    	_tracker.track("com.bea.workshop.netui.ui", new Runnable() {
    	    public void run() {
    	        Long l = _tracker.getNamedLong("com.bea.workshop.netui.ui", key);
    	        _tracker.setNamedLong("com.bea.workshop.netui.ui",
    	                key, l == null ? 1 : ++l);
    	    };
    	});
    }
    
    public void reportExportToImage() 
    {
        if (_tracker == null)
        {
            return;
        }
    	
    	final String key = OVERVIEW_USAGE_TRACK_EXPORT_ID;
    	_tracker.track("com.bea.workshop.netui.ui", new Runnable() {
    	    public void run() {
    	        Long l = _tracker.getNamedLong("com.bea.workshop.netui.ui", key);
    	        _tracker.setNamedLong("com.bea.workshop.netui.ui",
    	                key, l == null ? 1 : ++l);
    	    };
    	});
    }
}
