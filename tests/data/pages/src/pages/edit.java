/*
 * A JSF backing bean for edit.faces; its save handler returns save and raises the PagesController
 * action of that name.
 */
package pages;

import org.apache.beehive.netui.pageflow.FacesBackingBean;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.FacesBacking
public class edit extends FacesBackingBean {

    @Jpf.CommandHandler(raiseActions = {
        @Jpf.RaiseAction(action = "save")
    })
    public String save() {
        return "save";
    }
}
