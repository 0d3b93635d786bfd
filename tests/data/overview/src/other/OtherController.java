/*
 * The page flow that FlowsController's visit action goes to; entering it runs begin, which shows
 * index.jsp.
 */
package other;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp")
    }
)
public class OtherController extends PageFlowController {
}
