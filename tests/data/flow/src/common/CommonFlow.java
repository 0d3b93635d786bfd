/*
 * A shared flow whose logout action forwards by an absolute path to start.jsp in the flow folder.
 */
package common;

import org.apache.beehive.netui.pageflow.SharedFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "logout", path = "/flow/start.jsp")
    }
)
public class CommonFlow extends SharedFlowController {
}
