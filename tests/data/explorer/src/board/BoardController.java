/*
 * A page flow controller with three simple actions: one to a JSP page, one to a JSF page and one
 * to another flow's controller. It also has a shared flow reference, a message bundle and an
 * injected Counter control. Its two actions take different form beans: PostForm, nested in this
 * class, and the top-level class NoteForm.
 */
package board;

import org.apache.beehive.controls.api.bean.Control;
import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp"),
        @Jpf.SimpleAction(name = "edit", path = "edit.faces"),
        @Jpf.SimpleAction(name = "leave", path = "/other/OtherController.jpf")
    },
    forwards = {
        @Jpf.Forward(name = "lost", path = "lost.jsp")
    },
    sharedFlowRefs = {
        @Jpf.SharedFlowRef(name = "common", type = common.CommonFlow.class)
    },
    messageBundles = {
        @Jpf.MessageBundle(bundlePath = "board.messages")
    }
)
public class BoardController extends PageFlowController {

    // Beehive fills this field with a Counter control instance at run time; it is not set by any
    // shown code.
    @Control
    private Counter _counter;

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "done", path = "index.jsp")
    })
    public Forward post(PostForm form) {
        return new Forward("done");
    }

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "done", path = "index.jsp")
    })
    public Forward note(NoteForm form) {
        return new Forward("done");
    }

    public static class PostForm implements java.io.Serializable {
    }
}
