/*
 * A page flow controller, a subclass of BaseFlow, whose annotations gather many kinds of forward
 * target in one place. These are simple actions with conditional forwards, a JSF page (.faces), a
 * simple action with a form bean type, catches by method and an action-level catch by path. There
 * are also a validation error forward, a return action and a previous-page forward. Its own
 * forwards, catches, bundle and shared flow reference sit beside those inherited from BaseFlow.
 */
package edits;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp", conditionalForwards = {
            @Jpf.ConditionalForward(condition = "${pageFlow.ready}", path = "done.jsp"),
            @Jpf.ConditionalForward(condition = "${pageFlow.late}", path = "late.jsp")
        }),
        @Jpf.SimpleAction(name = "quick", path = "done.jsp"),
        @Jpf.SimpleAction(name = "store", path = "shop.faces"),
        @Jpf.SimpleAction(name = "browse", path = "index.jsp", useFormBeanType = shared.Address.class)
    },
    forwards = {
        @Jpf.Forward(name = "home", path = "index.jsp")
    },
    catches = {
        @Jpf.Catch(type = IllegalStateException.class, method = "handleError"),
        @Jpf.Catch(type = UnsupportedOperationException.class, method = "handleMissing")
    },
    messageBundles = {
        @Jpf.MessageBundle(bundlePath = "edits.Labels")
    },
    sharedFlowRefs = {
        @Jpf.SharedFlowRef(name = "gone", type = gone.GoneFlow.class)
    }
)
public class EditsController extends BaseFlow {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "done.jsp"),
        @Jpf.Forward(name = "back", navigateTo = Jpf.NavigateTo.previousPage)
    }, catches = {
        @Jpf.Catch(type = java.io.IOException.class, path = "index.jsp")
    }, validationErrorForward = @Jpf.Forward(name = "fix", path = "index.jsp"))
    public Forward submit(OrderForm form) {
        return new Forward("success");
    }

    // One forward of each path kind: a page, an action name ending in .do, and the controller of
    // another page flow ending in .jpf.
    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "missing.jsp"),
        @Jpf.Forward(name = "next", path = "ghostAction.do"),
        @Jpf.Forward(name = "away", path = "/other/OtherController.jpf")
    })
    public Forward plain() {
        return new Forward("success");
    }

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "done", returnAction = "finished")
    })
    public Forward leave(shared.Address form) {
        return new Forward("done");
    }

    @Jpf.Action
    public Forward toHome() {
        return new Forward("home");
    }

    @Jpf.ExceptionHandler(forwards = {
        @Jpf.Forward(name = "error", path = "index.jsp")
    })
    protected Forward handleError(IllegalStateException e, String actionName, String message, Object form) {
        return new Forward("error");
    }

    public static class OrderForm implements java.io.Serializable {
        private String _item;

        public String getItem() {
            return _item;
        }

        public void setItem(String item) {
            _item = item;
        }
    }
}
