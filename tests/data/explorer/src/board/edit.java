/*
 * A JSF backing bean for the edit page that BoardController's edit action forwards to. It holds
 * its own Counter control, and its save handler raises begin.
 */
package board;

import org.apache.beehive.controls.api.bean.Control;
import org.apache.beehive.netui.pageflow.FacesBackingBean;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.FacesBacking
public class edit extends FacesBackingBean {

    @Control
    private Counter _pageCounter;

    @Jpf.CommandHandler(raiseActions = {
        @Jpf.RaiseAction(action = "begin")
    })
    public String save() {
        return null;
    }
}
