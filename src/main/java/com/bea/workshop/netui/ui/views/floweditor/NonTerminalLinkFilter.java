/*
 * Builds the list of nodes the user may link to or from a context node in a page flow model,
 * depending on whether the new link points into the context (Upstream) or out of it (Downstream).
 * getFilteredObjects picks candidates by the context's type: action, page reference, exception
 * handler or controller. It then removes exception handlers already downstream in the editor, the
 * context itself and the editor's focal node. addShardFlowActions appends shared-flow actions,
 * wrapped as SharedFlowActionReference, into the same _filteredNodes list that getFilteredObjects
 * fills and returns.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.ui.util.SharedFlowActionReference;
import com.bea.workshop.netui.ui.views.floweditor.actions.LinkToExistingNodeAction.NewLinkDirection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * A link-filtering class used to reduce the number of valid link targets/sources that appear in
 * the 'Link to Existing Node' dialog.
 *
 */
public class NonTerminalLinkFilter
{
    /**
     * Only stores the arguments; no filtering happens until getFilteredObjects is called.
     */
    public NonTerminalLinkFilter( IPageFlowModel model, IPageFlowModelObject filteredContext,
                                  NewLinkDirection direction )
    {
        _pageFlowModel = model;
        _direction = direction;
        _filteredContext = filteredContext;
    }

    public NewLinkDirection getDirection( )
    {
        return _direction;
    }

    public List<Object> getFilteredObjects( )
    {
        assert _pageFlowModel != null;
        // The project is looked up from the model, so both asserts rely on the model belonging to
        // a page flow project.
        PageFlowProject pfProj = PageFlowManager.getPageFlowProject( _pageFlowModel.getProject( ) );

        assert pfProj != null;

        List<IAction> actions = _pageFlowModel.getActions( );
        Collection<IFile> pageFlows = pfProj.getNonSharedFlows( );
        // The current flow's own file is taken out so that a flow is never offered as a link
        // target to itself.
        pageFlows.remove( _pageFlowModel.getFile( ) );

        // Context types are tested in this order. A null context, or one of another type, adds no
        // candidates. An action, page or handler whose artifact does not exist also adds none.
        if ( _filteredContext instanceof IAction )
        {
            IAction focalNodeAction = (IAction) _filteredContext;

            if ( ((IAction) _filteredContext).artifactExists( ))
            {
                List<IPageReference> pages = _pageFlowModel.getPageReferences( );
                List<IExceptionHandler> excepts = _pageFlowModel.getExceptionHandlers( );

                if ( _direction == NewLinkDirection.Upstream )
                {
                    // Focal is an action - upstream means PageReferences/ExceptionHandlers/Actions
                    for ( IAction action : actions )
                    {
                        // Upstream sources must exist and belong to this flow, so external and
                        // shared actions are skipped.
                        if ( action.artifactExists( ) && !action.isExternal( ) && !action.isShared( ) )
                        {
                            _filteredNodes.add( action );
                        }
                    }
                    for ( IPageReference page : pages )
                    {
                        if ( page.artifactExists( ) && !page.isExternal( ) )
                        {
                            _filteredNodes.add( page );
                        }
                    }

                    for ( IExceptionHandler except : excepts )
                    {
                        if ( except.artifactExists( ) )
                        {
                            _filteredNodes.add( except );
                        }
                    }
                }
                else
                {
                    // Action - downstream means Action/PageReference/ExceptionHandler/page flow targets.
                    _filteredNodes.addAll( actions );
                    _filteredNodes.addAll( pages );
                    _filteredNodes.addAll( excepts );
                    // Shared-flow actions go after local pages and handlers and before the other
                    // page flow files, which keeps that order in the result.
                    addShardFlowActions( );
                    _filteredNodes.addAll( pageFlows );
                }
            }
        }
        else if ( _filteredContext instanceof IPageReference )
        {
            if ( ((IPageReference) _filteredContext).artifactExists( ))
            {
                if ( _direction == NewLinkDirection.Upstream )
                {
                    // Exclude external and shared actions here.
                    for ( IAction action : actions )
                    {
                        if ( action.artifactExists( ) && !action.isExternal( ) && !action.isShared( ) )
                        {
                            _filteredNodes.add( action );
                        }
                    }
                }
                else
                {
                    // Downstream of a page only actions are offered, both local and shared; unlike
                    // the action and handler cases, no page flow files are added.
                    _filteredNodes.addAll( actions );
                    addShardFlowActions( );
                }
            }
        }
        else if ( _filteredContext instanceof IExceptionHandler )
        {
            if ( ((IExceptionHandler)_filteredContext).artifactExists( ))
            {
                if ( _direction == NewLinkDirection.Upstream )
                {
                    for ( IAction action : actions )
                    {
                        // An exception handler's upstream sources also exclude simple actions, on
                        // top of the existence, external and shared checks used for the other
                        // types.
                        if ( action.artifactExists( ) && !action.isSimple( ) && !action.isExternal() && !action.isShared( ))
                        {
                            _filteredNodes.add( action );
                        }
                    }
                }
                else
                {
                    _filteredNodes.addAll( actions );
                    // Pages here come from getModelObjectsByClass rather than getPageReferences,
                    // and this is the only branch that filters by class that way.
                    _filteredNodes.addAll( _pageFlowModel.getModelObjectsByClass( IPageReference.class ));
                    _filteredNodes.addAll( pageFlows );
                    addShardFlowActions( );
                }
            }
        }
        else if ( _filteredContext instanceof IController )
        {
            // A controller only gets downstream candidates; for Upstream the list stays empty
            // apart from anything already in it.
            if ( _direction == NewLinkDirection.Downstream )
            {
                List<IPageReference> pages = _pageFlowModel.getPageReferences( );
                List<IExceptionHandler> excepts = _pageFlowModel.getExceptionHandlers( );

                _filteredNodes.addAll( actions );
                _filteredNodes.addAll( pages );
                _filteredNodes.addAll( excepts );
                addShardFlowActions( );
                _filteredNodes.addAll( pageFlows );
            }
        }

        // Exception handlers that are already downstream of the focal node are not offered as targets.
        List<IPageFlowModelObject> disallowedNodes = new ArrayList<IPageFlowModelObject>();

        if ( _direction == NewLinkDirection.Downstream )
        {
            // Downstream nodes come from the FlowEditor singleton, so the result depends on the
            // editor's current state and not only on the constructor arguments.
            List<IPageFlowModelObject> dsNodes = FlowEditor.get( ).getDownstreamNodes( );

            for ( IPageFlowModelObject dsNode : dsNodes )
            {
              if ( dsNode instanceof IExceptionHandler )
              {
                  disallowedNodes.add( dsNode );
              }
            }
        }

        // Lastly, never include the 'filtered context' node.
        if ( _filteredContext != null )
        {
            disallowedNodes.add( _filteredContext );
        }

        // The focal node is read from the editor and is only marked for removal if it actually
        // made it into the candidates.
        IPageFlowModelObject focalNode = FlowEditor.get( ).getFocalNode( );

        // never include focal node in this list.
        if (( focalNode != null ) && (_filteredNodes.contains( focalNode )))
        {
            disallowedNodes.add( focalNode );
        }

        // removeAll drops every element equal to a disallowed node, including repeated entries.
        _filteredNodes.removeAll( disallowedNodes );

        // The caller receives the internal list itself rather than a copy.
        return _filteredNodes;
    }

    /**
     * For each shared flow reference with a loaded model, every action is wrapped in a
     * SharedFlowActionReference. The wrapper is appended unless this model already has an action
     * with the same getPathWithoutDo path and form class. References whose model is null are
     * skipped.
     */
    private void addShardFlowActions( )
    {
        List<ISharedFlowReference> sharedFlows = _pageFlowModel.getSharedFlowReferences( );

        for ( ISharedFlowReference ref : sharedFlows )
        {
            IPageFlowModel sharedModel = ref.getSharedFlowModel( );

            if ( sharedModel == null )
            {
                continue;
            }

            List<IAction> sharedActions = sharedModel.getActions( );

            for ( IAction act : sharedActions )
            {
                SharedFlowActionReference sfar = new SharedFlowActionReference( ref, act );

                // only add shared actions that this model doesn't already contain.
                if ( _pageFlowModel.getAction( sfar.getPathWithoutDo( ), act.getFormClass( )) == null )
                {
                    _filteredNodes.add( sfar );
                }
            }
        }
    }

    /**
     * Holds model objects, IFile page flows and SharedFlowActionReference wrappers together, which
     * is why its element type is Object.
     */
    private List<Object>                _filteredNodes = new ArrayList<Object>( );
    private IPageFlowModelObject        _filteredContext;
    private IPageFlowModel              _pageFlowModel;
    private NewLinkDirection            _direction;
}
