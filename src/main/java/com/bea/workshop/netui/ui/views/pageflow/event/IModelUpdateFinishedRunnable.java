/*
 * Declares a single callback, run, that reports its outcome as a boolean.
 */
package com.bea.workshop.netui.ui.views.pageflow.event;

public interface IModelUpdateFinishedRunnable {
	public boolean run();
}
