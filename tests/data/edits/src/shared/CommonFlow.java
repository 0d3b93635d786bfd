/*
 * The shared flow that BaseFlow refers to as common; its help action forwards by an absolute path
 * into the edits folder.
 */
package shared;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.SharedFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller
public class CommonFlow extends SharedFlowController {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "/edits/index.jsp")
    })
    public Forward help() {
        return new Forward("success");
    }
}
