/*
 * Records, per page flow file, the ids of model objects that have been made the focal node, in one
 * static map shared by all callers while the class is loaded. newFocalNode adds to it and
 * hasBeenVisited queries it; both key files by the OS-form full path of the model's file and
 * objects by IdUtil's object id, so a node counts as visited only if both keys match.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * Tracks the objects that have been made the focal node, per page flow file,
 * so that visited objects can be told apart from the others.
 */
public class VisitedNodes {
    //
    //
    //////////////////////////////////////////////////////////////////////
    //
    // Data
    //
    //////////////////////////////////////////////////////////////////////
    //
    private static Map<String,List<String>> _visitedNodesMap = new HashMap<String,List<String>>();

    
    //
    //
    //////////////////////////////////////////////////////////////////////
    //
    // Public Methods
    //
    //////////////////////////////////////////////////////////////////////
    //
    public static void newFocalNode(IPageFlowModelObject newNode) {
        // A null node, or one whose model has no file, is ignored, so such nodes are never
        // recorded.
        if (newNode == null)
            return;
            
        //
        // Get the list of visited nodes for this model.
        //
        IPageFlowModel model = (IPageFlowModel) newNode.getModel();
        if (model == null || model.getFile() == null)
            return;
        String path = model.getFile().getFullPath().toOSString();
        List<String> vnList = _visitedNodesMap.get(path);
        if (vnList == null) {
            // The list for a file is created on that file's first focal node.
            vnList = new ArrayList<String>();
            _visitedNodesMap.put(path, vnList);
        }
        
        //
        // newNode has now been visited, add it to the list
        //
        String objectId = IdUtil.getObjectId(newNode);
        // The contains check keeps each id once per file, at the cost of a linear scan.
        if (!vnList.contains(objectId))
            vnList.add(objectId);
    }
    
    public static boolean hasBeenVisited(IPageFlowModelObject newNode) {
        assert (newNode != null);
        assert (!newNode.isDisposed());
        
        IPageFlowModel model = (IPageFlowModel) newNode.getModel();
        // A missing model is taken as a disposed object: logged at debug level and reported as not
        // visited.
        if (model  == null){
        	LoggingService.logDebug(NetuiUIPlugin.getDefault(),"Got disposed model object: "+newNode);
        	return false;
        }
        IFile file = model.getFile();
        if (file == null) {
        	// Nodes without a file are never recorded by newFocalNode, so false is the consistent
        	// answer.
        	return false;
        }
        String path = file.getFullPath().toOSString();

        List<String> vnList = _visitedNodesMap.get(path);
        // No list means no node of this file has yet been the focal node.
        if (vnList == null)
            return false;
        
        return vnList.contains(IdUtil.getObjectId(newNode));
    }
}
