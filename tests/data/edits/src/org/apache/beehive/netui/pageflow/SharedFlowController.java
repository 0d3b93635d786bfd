package org.apache.beehive.netui.pageflow;

/** Stand-in of the framework class, so that shared flow types resolve in the test project. */
public abstract class SharedFlowController {
}
