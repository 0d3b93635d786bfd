/*
 * Empty page flow controller that its controller annotation declares as nested.
 */
package flows.sub;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(nested = true)
public class SubController extends PageFlowController {
}
