/*
 * A JSF backing bean for the shop page that EditsController's store action forwards to; its buy
 * handler raises that flow's quick action.
 */
package edits;

import org.apache.beehive.netui.pageflow.FacesBackingBean;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.FacesBacking
public class shop extends FacesBackingBean {

    @Jpf.CommandHandler(raiseActions = {
        @Jpf.RaiseAction(action = "quick")
    })
    public String buy() {
        return "quick";
    }
}
