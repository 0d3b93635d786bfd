/*
 * Empty controller that extends GlobalApp and carries the page flow controller annotation.
 */
package global;

import org.apache.beehive.netui.pageflow.GlobalApp;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller
public class Global extends GlobalApp {
}
