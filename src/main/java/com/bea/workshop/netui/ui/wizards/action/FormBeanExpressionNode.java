package com.bea.workshop.netui.ui.wizards.action;

import com.bea.workshop.netui.core.expression.BasicNetuiDisplayFilter;
import com.bea.workshop.netui.core.expression.ExpressionNode;
import com.bea.workshop.netui.core.expression.ExpressionSvc;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * 
 *         The purpose of this class is to create a cache containing the root
 *         expression node for a form bean object. The key into the
 *         form bean expression node map is a form bean object. The value of the
 *         map is an expression node. The top level expression is "form" and
 *         the root node of the expression tree is a synthetic node to represent a
 *         form bean object.
 */

public class FormBeanExpressionNode {

    /**
     * Shared by all callers and kept until clearCache; entries are never removed singly, so a tree
     * built once is reused for that form from then on.
     */
    private static HashMap<FormBeanObject, ExpressionNode> _formBeanExpressionNodeMap = new HashMap<FormBeanObject, ExpressionNode>();

    /**
     * Answers with the available Expression Nodes that match the supplied type
     * for the Form Bean Class
     * 
     * @return the matching expression nodes, never null.
     */
    public static List<ExpressionNode> getMatchingExpressionNodes( FormBeanObject form, String fullyQualifiedType,
                                                                   IFile file, IProject project ) {
        // A new list each call, empty when nothing matches.
        List<ExpressionNode> assignableNodes = new ArrayList<ExpressionNode>();
        ExpressionNode rootNode;

        if ( _formBeanExpressionNodeMap.containsKey( form ) ) {
            rootNode = _formBeanExpressionNodeMap.get( form );
        } else {
            // Built only on a cache miss, so file matters only on the first call for a form; later
            // calls reuse that tree whatever file they pass.
            rootNode = ExpressionSvc.get().getExpressionTree( new String[] { "form" },
                                                              form.getFullyQualifiedType(), file,
                                                              ExpressionSvc.ELType.NETUI_EL_TYPE,
                                                              new BasicNetuiDisplayFilter() ).getRootNode();
            _formBeanExpressionNodeMap.put( form, rootNode );

        }

        List<ExpressionNode> nodes = new ArrayList<ExpressionNode>();

        // The synthetic root itself is not collected, only its descendants.
        getAllChildenAsFlatList( rootNode, nodes );

        for ( int i = 0; i < nodes.size(); i++ ) {
            final ExpressionNode node = nodes.get( i );

            // Unreadable nodes are dropped before any type check.
            if ( !node.isReadable() )
                continue;
            String nodeType = node.getTypeName();

            boolean assignableFrom = ActionWizardUtil.isAssignableFrom( nodeType, fullyQualifiedType, project );
            if ( assignableFrom )
                assignableNodes.add( node );
        }

        return assignableNodes;
    }

    /**
     * The next lookup for any form rebuilds its tree.
     */
    public static void clearCache() {
        _formBeanExpressionNodeMap.clear();
    }

    /**
     * Get *all* of the children as a list; children of repeating types are not descended into.
     * 
     * @param parentNode the node whose descendants are collected
     * @param childrenList the list the descendants are added to
     */
    private static void getAllChildenAsFlatList( ExpressionNode parentNode, List<ExpressionNode> childrenList ) {
        List<ExpressionNode> nodes = parentNode.getChildren();
        for ( ExpressionNode node : nodes ) {
            childrenList.add( node );
            // A repeating-type node is itself listed, but its children are not, so no element
            // paths below a collection are offered.
            if ( !node.isRepeatingType() )
                getAllChildenAsFlatList( node, childrenList );
        }
    }

}
