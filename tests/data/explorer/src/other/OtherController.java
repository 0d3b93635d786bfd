/*
 * The target flow of BoardController's leave action; entering the flow runs its begin action,
 * which shows start.jsp.
 */
package other;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "start.jsp")
    }
)
public class OtherController extends PageFlowController {
}
