/*
 * Page flow controller with a begin simple action to index.jsp and a show action that declares two
 * forwards, success and list, each with an item output.
 */
package flows;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp")
    }
)
public class FlowsController extends PageFlowController {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "show.jsp", actionOutputs = {
            @Jpf.ActionOutput(name = "item", type = String.class, required = true)
        }),
        @Jpf.Forward(name = "list", path = "list.jsp", actionOutputs = {
            @Jpf.ActionOutput(name = "item", type = String.class)
        })
    })
    public Forward show() {
        // Always returns the success forward with its item output set to "x", which fills that
        // forward's required output; the list forward is declared but never returned here.
        return new Forward("success", "item", "x");
    }
}
