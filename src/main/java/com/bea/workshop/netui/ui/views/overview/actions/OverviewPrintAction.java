package com.bea.workshop.netui.ui.views.overview.actions;

import com.bea.workshop.common.ui.dialogs.PrintModeDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.views.overview.OverviewUsageTracker;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Derivation of PrintAction that asks for a print mode before printing the overview.
 */
public class OverviewPrintAction extends PrintAction 
{

	public OverviewPrintAction(IWorkbenchPart part) 
	{
		super( part );
        setImageDescriptor( IconSvc.get().loadImageDescriptor( "overview/print.gif" ) );
	}

    public void run()
    {
        GraphicalViewer viewer = (GraphicalViewer) getWorkbenchPart().getAdapter( GraphicalViewer.class );
        
        // Display the appropriate dialog to get user input as to print mode.
        int style = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getStyle();
        // Copies the workbench window's right-to-left mirroring onto the dialog's parent shell.
        Shell shell = new Shell( ((style & SWT.MIRRORED) != 0) ? SWT.RIGHT_TO_LEFT : 0 );
        int printMode = new PrintModeDialog( shell ).open();
        
        // If no mode was selected or the selection was canceled, return.
        if ( printMode == -1 )
        {
        	// A result of -1 means no mode was chosen or the dialog was cancelled, so printing is
        	// skipped.
        	return;
        }
        
        // Display the standard print dialog to gather general parameters.
        PrintDialog dialog = new PrintDialog( viewer.getControl().getShell(), SWT.NULL );
        // A null result means the print dialog was cancelled.
        PrinterData data = dialog.open();
        
        // If the user hasn't canceled, print the view.
        if ( data != null )
        {
            Printer printer = new Printer( data );
            OverviewPrintGraphicalViewerOperation op = new OverviewPrintGraphicalViewerOperation( printer, viewer );
            
            // Print using the selected print mode.
            op.setPrintMode( printMode );
            op.run( getWorkbenchPart().getTitle() );
            // The printer is disposed here once the operation has run.
            printer.dispose();
            
            // Usage tracking
            OverviewUsageTracker usageTracker = new OverviewUsageTracker();
            // Only counted when a print actually ran, not when a dialog was cancelled.
            usageTracker.reportPrint();
        }
    }
}
