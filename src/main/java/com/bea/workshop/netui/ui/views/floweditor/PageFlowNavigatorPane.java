/*
 * Runs the flow editor's top navigator pane, which shows the current page flow's name plus a popup
 * list button when the project has several flows. The constructor gives the superclass a
 * PageFlowNavigatorWidget, tags the canvas and hooks the popup button to it. setProjectPageFlows
 * passes the sorted flow files to the widget along with a callback that rebuilds the pane's
 * figures through updatePane. setActivePageFlow only forwards to the widget.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.util.CommonLabels;
import com.bea.workshop.netui.ui.views.AbstractPageFlowView;
import com.bea.workshop.netui.ui.widgets.PageFlowNavigatorWidget;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class PageFlowNavigatorPane extends AbstractNavigatorPane
{
    public PageFlowNavigatorPane( FlowEditor editor, Composite parent )
    {
        super( editor, parent, new PageFlowNavigatorWidget( CommonLabels.PAGE_FLOW_LABEL,
                                                            _resourceLoader.resource( "page-flow-icon-tool-tip" ),
                                                            NetuiUIWidgetNames.FLOW_EDITOR_PAGE_FLOW_LIST_BUTTON ));

        _figureCanvas.setData( "name", NetuiUIWidgetNames.FLOW_EDITOR_PAGE_FLOW_LIST_PANE );
        setColorsForTopNavigationPane();
        getPageFlowNavigatorWidget( ).addPopupListButtonListener( _figureCanvas );
    }

    private PageFlowNavigatorWidget getPageFlowNavigatorWidget( )
    {
        // The constructor hands the superclass a PageFlowNavigatorWidget; this cast depends on
        // _navigatorWidget still being that object.
        assert( _navigatorWidget instanceof PageFlowNavigatorWidget );

        return (PageFlowNavigatorWidget) _navigatorWidget;
    }

    void setActivePageFlow( IPageFlowModel model )
    {
        getPageFlowNavigatorWidget( ).setActivePageFlow( model );
    }

    void setProjectPageFlows( Collection<IFile> pageFlows )
    {
        // The widget decides when to run this callback; running it rebuilds the figures from the
        // files set on the widget.
        Runnable runnable = new Runnable( )
        {
            public void run( )
            {
                updatePane( );
            }
        };

        getPageFlowNavigatorWidget( ).setPageFlowFiles( AbstractPageFlowView.sortPageFlows( pageFlows ), runnable );
    }

    private void updatePane( )
    {
        // save current flow name, since the pane is rebuilt below
        String curPageFlow = getPageFlowNavigatorWidget( ).getCurrentPageFlowLabel( ).getText( );
        // The first free x is a 25-pixel margin plus the label width plus a 4-pixel gap; with a
        // label width of 60 that gives 89.
        int nextX = 25 + _labelWidth + 4;

        // Then remove all figures in this pane except the navigator label and collapse icon
        for ( Object o : new ArrayList<Object>( _contentPane.getChildren( )) )
        {
            if (( o != _navigatorWidget.getNavigatorLabel( )) && ( o != _collapseIcon ))
            {
                assert o instanceof Figure;
                _contentPane.remove( (Figure) o );
            }
        }

        Collection<IFile> pageFlowFiles = getPageFlowNavigatorWidget( ).getPageFlowFiles( );

        // show the popup list button only when there is more than one page flow.
        if (( pageFlowFiles != null ) && ( pageFlowFiles.size( ) > 1 ))
        {
            // The 16x11 button is vertically centered: a pane height of 28 gives y = (28 - 8) / 2
            // = 10.
            Rectangle r = new Rectangle( nextX, ( _paneHeight - 8 ) / 2, 16, 11 );

            _contentPane.add( _navigatorWidget.getPopupListButton( ), r );
            // Advances past the 16-pixel button plus a 5-pixel gap, so the flow label moves right
            // by 21 only when the button is shown.
            nextX += 21;
        }

        // A width of -1 lets the layout use the label's preferred width, so long flow names are
        // not clipped to a fixed size.
        Rectangle r = new Rectangle( nextX, _labelYPos, -1, _figureHeight );
        _contentPane.add( getPageFlowNavigatorWidget( ).getCurrentPageFlowLabel( ), r );

        // restore the saved flow name.
        getPageFlowNavigatorWidget( ).getCurrentPageFlowLabel( ).setText( curPageFlow );
        _contentPane.repaint( );
    }

    protected FlowEditor.NavigatorPaneState getState( )
    {
        // Returns the editor's state object reserved for the page flow navigator pane.
        return _editor.PageFlowNavigatorState;
    }

    protected boolean isTopPane( )
    {
        // This pane always sits on top, which matches the top-pane colors set in the constructor.
        return true;
    }

    private static final ResourceLoader _resourceLoader = new ResourceLoader( PageFlowNavigatorPane.class );

}
