/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

import com.bea.workshop.netui.core.page.model.impl.PageModel;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

/** Entry point to the page models: one shared model per page file. */
public class PageManager {

    private static final Map<IFile, PageModel> MODELS = new HashMap<IFile, PageModel>();

    /** The model of the page, or null when the file is missing or no JSP or HTML page. */
    public static synchronized IPageModel getPageModel(IFile page) {
        if (page == null || !page.exists() || !JSPCorePlugin.isPageExtension(page.getFileExtension())) {
            return null;
        }
        PageModel model = MODELS.get(page);
        if (model == null) {
            model = new PageModel(page);
            MODELS.put(page, model);
        }
        return model;
    }
}
