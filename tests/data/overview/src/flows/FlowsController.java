/*
 * A nested page flow whose simple actions each use a different kind of target. These are a page,
 * the previous page, a return action to the calling flow, another flow's controller, a Tiles
 * definition and an action of this flow ending in .do.
 */
package flows;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    nested = true,
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp"),
        @Jpf.SimpleAction(name = "back", navigateTo = Jpf.NavigateTo.previousPage),
        @Jpf.SimpleAction(name = "finish", returnAction = "flowDone"),
        @Jpf.SimpleAction(name = "visit", path = "/other/OtherController.jpf"),
        @Jpf.SimpleAction(name = "layout", tilesDefinition = "mainLayout"),
        @Jpf.SimpleAction(name = "again", path = "begin.do")
    }
)
public class FlowsController extends PageFlowController {

    // The forward somewhere names no path or other target.
    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "somewhere")
    })
    public Forward decide() {
        return new Forward("somewhere");
    }
}
