/*
 * Holds shared label strings, each read once through a ResourceLoader for this class when the
 * class is first initialized.
 */
package com.bea.workshop.netui.ui.util;

import com.bea.workshop.common.util.ResourceLoader;

public class CommonLabels 
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(CommonLabels.class);
    public static final String FLOW_PATH_LABEL = _resourceLoader.resource("flow-path-label", new Object[0]);
    public static final String PAGE_FLOW_LABEL = _resourceLoader.resource("page-flow-label", new Object[0]);
    public static final String SHARED_FLOW_LABEL = _resourceLoader.resource("shared-flow-label", new Object[0]);
}
