/*
 * A nested page flow (nested = true) whose begin and finish actions both show sub.jsp.
 */
package flow.sub;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    nested = true,
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "sub.jsp")
    }
)
public class SubController extends PageFlowController {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "sub.jsp")
    })
    public Forward finish() {
        return new Forward("success");
    }
}
