/*
 * A page flow controller that EditsController extends. Its start forward, its catch of
 * IllegalArgumentException, the message bundle named base, the shared flow reference common and
 * the action inherited are what a subclass gets by inheritance instead of declaring them itself.
 */
package edits;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    forwards = {
        @Jpf.Forward(name = "start", path = "index.jsp")
    },
    catches = {
        @Jpf.Catch(type = IllegalArgumentException.class, method = "handleBase")
    },
    messageBundles = {
        @Jpf.MessageBundle(bundlePath = "edits.BaseMessages", bundleName = "base")
    },
    sharedFlowRefs = {
        @Jpf.SharedFlowRef(name = "common", type = shared.CommonFlow.class)
    }
)
public class BaseFlow extends PageFlowController {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "index.jsp")
    })
    public Forward inherited() {
        return new Forward("success");
    }

    // The catch in the controller annotation reaches this method by its name, handleBase. The four
    // parameters follow the exception handler form: the thrown exception, the action's name, the
    // message and the form bean.
    @Jpf.ExceptionHandler(forwards = {
        @Jpf.Forward(name = "error", path = "index.jsp")
    })
    protected Forward handleBase(IllegalArgumentException e, String actionName, String message, Object form) {
        return new Forward("error");
    }
}
