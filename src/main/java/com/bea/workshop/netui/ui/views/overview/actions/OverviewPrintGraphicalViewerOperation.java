/*
 * Subclasses GEF's print operation without changing any of its behaviour: the constructor only
 * hands the printer and viewer to the superclass, so running this operation prints exactly as
 * PrintGraphicalViewerOperation does.
 */
package com.bea.workshop.netui.ui.views.overview.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.swt.printing.Printer;

/**
 * Prints the overview graph: the viewer's printable layers, which in the overview also hold the
 * link labels. The selection is cleared while printing and restored afterwards.
 */
public class OverviewPrintGraphicalViewerOperation extends PrintGraphicalViewerOperation
{
    public OverviewPrintGraphicalViewerOperation(Printer printer, GraphicalViewer viewer)
    {
        super(printer, viewer);
    }
}
