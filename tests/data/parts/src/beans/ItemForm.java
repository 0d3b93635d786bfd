/*
 * Serializable form bean holding one string property, item, and marked with the page flow form
 * bean annotation.
 */
package beans;

import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.FormBean
public class ItemForm implements java.io.Serializable {
    private String _item;

    public String getItem() {
        return _item;
    }

    public void setItem(String item) {
        _item = item;
    }
}
