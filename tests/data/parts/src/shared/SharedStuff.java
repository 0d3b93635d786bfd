/*
 * Empty shared flow controller that carries the page flow controller annotation.
 */
package shared;

import org.apache.beehive.netui.pageflow.SharedFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller
public class SharedStuff extends SharedFlowController {
}
