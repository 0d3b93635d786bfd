/*
 * Page flow controller with a begin simple action, a field annotated as a Catalog control, and a
 * show action. That action takes the nested ItemForm and always returns its success forward to
 * index.jsp.
 */
package shop;

import org.apache.beehive.controls.api.bean.Control;
import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp")
    }
)
public class ShopController extends PageFlowController {

    // Field annotated as a control of the Catalog interface; nothing in this class reads it.
    @Control
    private Catalog _catalog;

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "index.jsp")
    })
    public Forward show(ItemForm form) {
        return new Forward("success");
    }

    // Nested serializable form bean that pairs an int id, which is 0 until set, with an Item
    // reference, which is null until set.
    public static class ItemForm implements java.io.Serializable {
        private int _id;
        private Item _item;

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            _id = id;
        }

        public Item getItem() {
            return _item;
        }

        public void setItem(Item item) {
            _item = item;
        }
    }
}
