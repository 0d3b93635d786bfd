/*
 * Opens the Page Flow perspective in the active window and checks that its page holds a reference
 * for each of three view ids, failing with the missing id.
 */
package com.bea.workshop.netui.ui.tests;

import static org.junit.Assert.assertNotNull;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.bea.workshop.netui.ui.perspective.PageFlowPerspectiveFactory;

/**
 * Window > Open Perspective > Page Flow lays out the plug-in's three views.
 */
public class PerspectiveTest {

    @Test
    public void pageFlowPerspectiveOpensWithItsViews() throws Exception {
        // showPerspective switches the window to the perspective and returns its page, so the
        // lookups below read that layout.
        IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(PageFlowPerspectiveFactory.PFPERSPECTIVE_ID,
                PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        for (String id : new String[] {"com.bea.wlw.netui.ui.views.pageflow.PageFlowExplorer",
                "com.bea.wlw.netui.ui.views.floweditor.FlowEditor", "com.bea.wlw.netui.ui.views.overview.Overview"}) {
            assertNotNull(id, page.findViewReference(id));
        }
    }
}
