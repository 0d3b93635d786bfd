/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.jsp.core;

import java.util.Arrays;

/** The file extensions of JSP and HTML pages. */
public class JSPCorePlugin {

    public static final String[] ALL_JSP_EXTENSIONS = { "jsp", "jspf", "jspx" };
    public static final String[] ALL_HTML_EXTENSIONS = { "html", "htm" };
    public static final String[] ALL_PAGE_EXTENSIONS = { "jsp", "jspf", "jspx", "html", "htm" };

    public static boolean isJSPExtension(String extension) {
        return contains(ALL_JSP_EXTENSIONS, extension);
    }

    public static boolean isHTMLExtension(String extension) {
        return contains(ALL_HTML_EXTENSIONS, extension);
    }

    public static boolean isPageExtension(String extension) {
        return contains(ALL_PAGE_EXTENSIONS, extension);
    }

    private static boolean contains(String[] extensions, String extension) {
        return extension != null && Arrays.asList(extensions).contains(extension.toLowerCase());
    }
}
