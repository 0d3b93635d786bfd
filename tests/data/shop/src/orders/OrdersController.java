/*
 * Page flow controller whose annotation declares a begin simple action, a home global forward and
 * a catch that routes IllegalStateException to handleError. The submit action takes the nested
 * OrderForm bean and always returns its success forward, so its missing forward is declared but
 * never taken. handleError always answers with its own error forward, which also leads to
 * index.jsp.
 */
package orders;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp")
    },
    forwards = {
        @Jpf.Forward(name = "home", path = "index.jsp")
    },
    catches = {
        @Jpf.Catch(type = IllegalStateException.class, method = "handleError")
    }
)
public class OrdersController extends PageFlowController {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "confirm.jsp"),
        @Jpf.Forward(name = "missing", path = "missing.jsp")
    })
    public Forward submit(OrderForm form) {
        return new Forward("success");
    }

    @Jpf.ExceptionHandler(forwards = {
        @Jpf.Forward(name = "error", path = "index.jsp")
    })
    protected Forward handleError(IllegalStateException e, String actionName, String message, Object form) {
        // Returns the error forward declared on this handler; none of the four arguments is read.
        return new Forward("error");
    }

    // Nested serializable form bean with one string item, the parameter type of submit.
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
