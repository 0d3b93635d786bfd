/*
 * Shows a Swing dialog from an Eclipse action by parenting it to an AWT frame embedded in an SWT
 * shell. run() sets the system look and feel and builds the shell, canvas and frame under a busy
 * cursor. It then shows the dialog and starts a thread that polls until the dialog is hidden. That
 * thread posts cleanup to the display thread, where postProcess runs between shell disposal and
 * frame disposal. The _parent field carries the shell from setup to that cleanup.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;

import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class SwingDialogLauncher extends Action
{
    protected SwingDialogLauncher()
    {
    }

    /**
     * Called once per run(), inside the busy-indicator runnable, with the newly embedded frame;
     * the result must be non-null because run() shows it straight away.
     */
    protected abstract JDialog newSwingDialog(Frame parent);
    
    protected abstract String getWindowTaskBarTitle();

    public void run()
    {
        try
        {
            String sysLAFclassName = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(sysLAFclassName);
        }
        catch (Exception e)
        {
            // A look-and-feel failure is only logged and, with assertions enabled, raised as an
            // assertion error; with assertions off the launch continues under the current look and
            // feel.
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
            assert e instanceof ClassNotFoundException
                    || e instanceof IllegalAccessException
                    || e instanceof InstantiationException
                    || e instanceof UnsupportedLookAndFeelException : "Exception is of an unexpected type: "
                                                                      + e.getClass().getName();
            assert false : "Assuming none of these exceptions will actually happen.";
        }
        
        final Display display = PlatformUI.getWorkbench().getDisplay();
        // One-element arrays let the anonymous runnable and thread set and read these objects from
        // captured final locals.
        final JDialog[] dlg = new JDialog[1];
        final Frame[]   f   = new Frame[1];
        final Canvas[]  c   = new Canvas[1];
        
        // BusyIndicator.showWhile runs the runnable on the calling thread before returning, so all
        // three arrays are filled when the dialog is shown below.
        BusyIndicator.showWhile(display,
                                new Runnable()
                                {
                                   public void run()
                                   {
                                       _parent = new Shell(display, SWT.APPLICATION_MODAL);

                                       _parent.setLayout( new FillLayout() );

                                       // create an embedded canvas to host the AWT frame
                                       c[0] = new Canvas(_parent, SWT.EMBEDDED);

                                       f[0] = SWT_AWT.new_Frame(c[0]);
                                       dlg[0] = newSwingDialog(f[0]);
                                       f[0].setName(getWindowTaskBarTitle());
                                       
                                       _parent.setText(getWindowTaskBarTitle());
                                       _parent.setSize(0, 0);
                                       _parent.setVisible(true);
                                   }
                                });
        
        // Show the dialog on the primary monitor.
        WorkbenchUtil.setPrimaryMonitor();
        
        // A non-modal dialog makes setVisible return at once, so the polling thread below is what
        // waits for it to close.
        dlg[0].setModal(false);
        dlg[0].setVisible(true);


        Thread t = new Thread()
          {
              public void run()
              {
                  
                  // Polls once a second; an interrupt is only logged and the loop keeps waiting
                  // while the dialog stays visible.
                  while ( dlg[ 0 ].isVisible()  )
                  {
                      try
                      {
                          sleep(1000);
                      }
                      catch (InterruptedException ie)
                      {
                          LoggingService.logDebug(NetuiUIPlugin.getDefault(), ie.getLocalizedMessage());
                      }
                  }
                  // SWT widgets must be disposed on the display thread, so cleanup is posted there
                  // with asyncExec rather than run on this thread.
                  display.asyncExec( new Runnable()
                  {
                      public void run()
                      {
                          // Canvas and shell are disposed before postProcess runs; the AWT frame
                          // is disposed after it, queued on the AWT thread: disposing the canvas
                          // already queued one dispose there, which drops a waiting second one.
                          c[0].dispose();
                          _parent.dispose();
                          postProcess();
                          EventQueue.invokeLater(f[0]::dispose);
                          _parent = null;
                      }
                  });
              }
          };
      t.start();
    }
    
    // Override if needed to perform processing after the swing dialog is disposed.
    protected void postProcess()
    {
    }
    
    private Shell _parent;
 
}
