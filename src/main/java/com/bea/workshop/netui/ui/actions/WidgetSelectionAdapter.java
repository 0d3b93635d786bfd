package com.bea.workshop.netui.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MenuItem;

/**
 * WidgetSelectionAdapter adapts menu item selections generically to the actions
 * which are actually associated with the item. This allow actions to be nicely
 * enabled/disabled through their implicit plugin integration.
 */
public class WidgetSelectionAdapter implements SelectionListener,
        IDialogDismissalListener
{
    private final Action _delegate;

    /**
     * Default constructor jsut sets up the delegate
     * 
     * @param delegate
     */
    public WidgetSelectionAdapter( Action delegate )
    {
        // This constructor attaches to no widget; the caller must register the adapter as a
        // listener itself.
        _delegate = delegate;
    }

    /**
     * The constructor which is most often used - sets up the delegate AND
     * attaches to the menuItem as a selection listener.
     * 
     * @param menuItem
     * @param delegate
     */
    public WidgetSelectionAdapter( MenuItem menuItem, Action delegate )
    {
        // Text, image and enabled state are copied from the action once, here. Later changes to
        // the action do not reach the menu item.
        menuItem.addSelectionListener( this );

        _delegate = delegate;

        menuItem.setText( _delegate.getText() );
        ImageDescriptor id = _delegate.getImageDescriptor();
        if ( id != null )
        {
            final Image image = id.createImage();
            menuItem.setImage( image );
            menuItem.addDisposeListener( new DisposeListener()
            {
                public void widgetDisposed( DisposeEvent e )
                {
                    image.dispose();
                }
            } );
        }

        menuItem.setEnabled( delegate.isEnabled() );
    }


    /**
     * React to a selection by dispatching the selection event
     */
    public void widgetSelected( SelectionEvent e )
    {
        // Plain and default selection both run the delegate, so either way of choosing the item
        // has the same effect.
        _delegate.run();
    }


    /**
     * React to a selection by dispatching the selection event
     */
    public void widgetDefaultSelected( SelectionEvent e )
    {
        _delegate.run();
    }

    /**
     * trivial accessor
     */
    public Action getDelegate()
    {
        return _delegate;
    }


    /**
     * notification from dialog containers
     */
    public void dialogDismissed( boolean successful )
    {
        // do nothing
    }
}
