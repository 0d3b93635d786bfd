/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * The plain text of new files: page flow and shared flow controllers, NetUI JSP pages and
 * Faces pages.
 */
public final class SourceTemplates {

    /**
     * A page flow (or, with sharedFlow, a shared flow) controller class; a page flow gets a begin
     * action forwarding to beginPath.
     */
    public static String controller(String pkg, String name, boolean sharedFlow, boolean nested, String beginPath) {
        String base = sharedFlow ? "SharedFlowController" : "PageFlowController";
        StringBuilder buf = new StringBuilder();
        if (!pkg.isEmpty()) {
            buf.append("package ").append(pkg).append(";\n\n");
        }
        buf.append("import org.apache.beehive.netui.pageflow.").append(base).append(";\n");
        buf.append("import ").append(SourceEdit.JPF).append(";\n\n@Jpf.Controller");
        if (!sharedFlow) {
            buf.append("(").append(nested ? "nested = true, " : "").append("simpleActions = { ")
                    .append("@Jpf.SimpleAction(name = \"begin\", path = \"").append(beginPath).append("\") })");
        }
        return buf.append("\npublic class ").append(name).append(" extends ").append(base).append(" {\n}\n").toString();
    }

    /**
     * A page: a NetUI JSP page, or a Faces page.
     * @param anchorAction the action a link of the page raises, or null
     * @param inputs the page inputs it declares: name, type and "true"/"false" (required) each
     */
    public static String page(String title, boolean faces, String anchorAction, String anchorText,
            List<String[]> inputs) {
        StringBuilder buf = new StringBuilder("<%@ page language=\"java\" contentType=\"text/html;charset=UTF-8\"%>\n");
        if (faces) {
            buf.append("<%@ taglib uri=\"http://java.sun.com/jsf/core\" prefix=\"f\"%>\n");
            buf.append("<%@ taglib uri=\"http://java.sun.com/jsf/html\" prefix=\"h\"%>\n");
        } else {
            buf.append("<%@ taglib uri=\"http://beehive.apache.org/netui/tags-html-1.0\" prefix=\"netui\"%>\n");
        }
        if (!inputs.isEmpty()) {
            buf.append("<%@ taglib uri=\"http://beehive.apache.org/netui/tags-databinding-1.0\"")
                    .append(" prefix=\"netui-data\"%>\n");
        }
        for (String[] input : inputs) {
            buf.append("<netui-data:declarePageInput name=\"").append(input[0]).append("\" type=\"").append(input[1])
                    .append("\" required=\"").append(input[2]).append("\"/>\n");
        }
        String link = anchorAction == null ? "" : faces
                ? "        <h:form>\n            <h:commandLink action=\"" + anchorAction + "\" value=\"" + anchorText
                        + "\"/>\n        </h:form>\n"
                : "        <p><netui:anchor action=\"" + anchorAction + "\">" + anchorText + "</netui:anchor></p>\n";
        String html = faces ? "html>\n" : "netui:html>\n";
        String body = faces ? "body>\n" : "netui:body>\n";
        buf.append(faces ? "<f:view>\n<" : "<").append(html).append("    <head>\n        <title>").append(title)
                .append("</title>\n").append(faces ? "" : "        <netui:base/>\n").append("    </head>\n    <")
                .append(body).append("        <p>").append(title).append("</p>\n").append(link).append("    </")
                .append(body).append("</").append(html).append(faces ? "</f:view>\n" : "");
        return buf.toString();
    }

    /** Creates the file (and its missing folders) with the text. */
    public static void create(IFile file, String text) throws CoreException {
        createFolders(file.getParent());
        file.create(new ByteArrayInputStream(text.getBytes(Charset.forName(file.getParent().getDefaultCharset()))),
                false, null);
    }

    private static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(false, true, null);
        }
    }
}
