/*
 * A page flow controller that starts at start.jsp, refers to the shared flow common and holds a
 * Counter control; of its two actions, only go forwards to a page, done.jsp.
 */
package flow;

import org.apache.beehive.controls.api.bean.Control;
import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "start.jsp")
    },
    sharedFlowRefs = {
        @Jpf.SharedFlowRef(name = "common", type = common.CommonFlow.class)
    }
)
public class FlowController extends PageFlowController {

    @Control
    private Counter _counter;

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "done.jsp")
    })
    public Forward go() {
        return new Forward("success");
    }

    // This forward carries a name but no path or other target.
    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success")
    })
    public Forward later() {
        return new Forward("success");
    }
}
