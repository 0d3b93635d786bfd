/*
 * Empty form bean that takes all its behavior from the FormData base class.
 */
package beans;

import org.apache.beehive.netui.pageflow.FormData;

public class OtherForm extends FormData {
}
