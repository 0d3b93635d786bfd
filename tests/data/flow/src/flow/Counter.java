/*
 * The control interface that FlowController holds as an injected control field.
 */
package flow;

import org.apache.beehive.controls.api.bean.ControlInterface;

@ControlInterface
public interface Counter {

    int next(int step);
}
