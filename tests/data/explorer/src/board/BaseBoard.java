/*
 * An abstract page flow controller with no members of its own.
 */
package board;

import org.apache.beehive.netui.pageflow.PageFlowController;

public abstract class BaseBoard extends PageFlowController {
}
