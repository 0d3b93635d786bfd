/*
 * Exports the overview's graphical viewer to an image through the inherited export action, then
 * records one export with a new OverviewUsageTracker.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.ui.actions.ExportGEFViewToImageAction;
import com.bea.workshop.netui.ui.views.overview.OverviewUsageTracker;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.GraphicalViewer;

public class OverviewExportToImageAction extends ExportGEFViewToImageAction 
{

	public OverviewExportToImageAction(GraphicalViewer viewer,
			IFigure mainFigure, IProject project, String defaultFileName) 
	{
		super(viewer, mainFigure, project, defaultFileName);
	}

	public void run() 
	{
	    super.run();
	    
	    // Usage tracking
        OverviewUsageTracker usageTracker = new OverviewUsageTracker();
        usageTracker.reportExportToImage();
	}
}
