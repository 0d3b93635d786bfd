package com.bea.workshop.netui.ui.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.ui.internal.ide.misc.ContainerContentProvider;

/**
 * Content model for the resource views that are used for choosing the location for the newly created page flow or
 * controller.
 */
public abstract class AbstractPageFlowContainerModel extends ContainerContentProvider {

    /**
     * Determines if the input container is a valid controller container.
     * 
     * @param container The currently-selected container.
     * @param pageFlowName The name of the page flow. Used to determine the name of what will be generated.
     * @param controllerName The proposed name of the top-level controller.
     * @param status A StringBuffer to add any error information to.
     * @return true if valid, otherwise false.
     */
    public abstract boolean isContainerValid(IContainer container, String pageFlowName, String controllerName, StringBuffer status);
}
