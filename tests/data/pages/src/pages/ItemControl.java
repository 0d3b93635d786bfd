/*
 * A control interface with one method that looks up a string by name.
 */
package pages;

import org.apache.beehive.controls.api.bean.ControlInterface;

@ControlInterface
public interface ItemControl {

    String lookup(String name);
}
