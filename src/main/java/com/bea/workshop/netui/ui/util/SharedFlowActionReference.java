/*
 * Pairs a shared flow reference with one of its actions, and derives from them a dotted display
 * path and a 16-pixel icon. Both parts are fixed at construction and are never null, so every
 * method reads them without checks.
 */
package com.bea.workshop.netui.ui.util;

import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.ui.services.IconSvc;

import org.eclipse.swt.graphics.Image;

/**
 * This class represents a shared flow action.  It is a compound class made up of an {@link ISharedFlowReference
 * shared flow reference}
 * and an {@link IAction action}.
 */
public class SharedFlowActionReference {
    public final ISharedFlowReference _sharedFlowReference;
    public final IAction _sharedFlowAction;

    /**
     * Creates a new <code>SharedFlowActionReference</code> for the specified shared flow reference and shared flow action.
     * @param sharedFlow The shared flow reference, it cannot be null.
     * @param action The shared flow action, it cannot be null.
     */
    public SharedFlowActionReference(ISharedFlowReference sharedFlow, IAction action) {
        if (sharedFlow == null || action == null) {
            throw new IllegalArgumentException("Neither the shared flow, nor its action can be null");
        }
        _sharedFlowReference = sharedFlow;
        _sharedFlowAction = action;
    }

    /**
     * Returns the path of the currentlly reference shared flow and action.  The the name of the shared flow, followed by
     * a '.' followed by the action name with extension.
     * @return Returns the shared flow action path.
     */
    public String getPath() {
        // For a shared flow named "sf" whose action path is "begin.do", this yields "sf.begin.do".
        return _sharedFlowReference.getName() + "." + _sharedFlowAction.getPath();
    }

    /**
     * Returns the path without the .do extension. The the name of the shared flow, followed by
     * a '.' followed by the action name without the .do extension.
     * @return Returns the shared flow action path minus the .do extenstion.
     */
    public String getPathWithoutDo() {
        final String path = getPath();
        // The cut is made at the last ".do" anywhere in the string, so "sf.begin.do" becomes
        // "sf.begin". A path with no ".do" is returned unchanged.
        final int ext = path.lastIndexOf(".do");
        return ext == -1 ? path : path.substring(0, ext);
    }

    /**
     * Overridden from {@link Object Object.toString}.
     * @return Returns the same value as <code>SharedFlowActionReference.getPathWithoutDo</code>
     * @see #getPathWithoutDo
     */
    public String toString() {
        return getPathWithoutDo();
    }

    /**
     * Returns the action image to be used based on whether or not it is simple, inherited or overriding and whether
     * or not the action's artifact exists.
     * @return Returns the image that represents this shared flow action.
     */
    public Image getImage() {
        // The order of the checks decides precedence: an action that is both inherited and
        // overriding gets the inherited icon. The simple flag only picks between the two variants
        // within each case.
        if (_sharedFlowAction.isInherited()) {
            return IconSvc.get().getImage((_sharedFlowAction.isSimple() ? "pfm16/shared-simple-action-inherited-16.gif" : "pfm16/shared-action-inherited-16.gif"));
        } else if (_sharedFlowAction.isOverriding()) {
            return IconSvc.get().getImage((_sharedFlowAction.isSimple() ? "pfm16/shared-simple-action-overriding-16.gif" : "pfm16/shared-action-overriding-16.gif"));
        } else if (_sharedFlowAction.isSimple()) {
            return IconSvc.get().getImage("pfm16/shared-simple-action-16.gif");
        } else {
            // The ghost icon, chosen when the action's artifact is missing, can only appear for an
            // action that is not simple, not inherited and not overriding.
            return IconSvc.get().getImage(_sharedFlowAction.artifactExists() ? "pfm16/shared-action-16.gif" : "pfm16/shared-action-ghost-16.gif");
        }
    }

}
