/*
 * A page flow whose four simple actions each forward to one of four pages. Every action name and
 * page name is long, and begin goes to the first page.
 */
package chain;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "theFirstPageOfTheLongChain.jsp"),
        @Jpf.SimpleAction(name = "continueToTheSecondPageOfTheChain", path = "theSecondPageOfTheLongChain.jsp"),
        @Jpf.SimpleAction(name = "continueToTheThirdPageOfTheChain", path = "theThirdPageOfTheLongChain.jsp"),
        @Jpf.SimpleAction(name = "continueToTheLastPageOfTheChain", path = "theLastPageOfTheLongChain.jsp")
    }
)
public class ChainController extends PageFlowController {
}
