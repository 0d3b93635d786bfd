/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import com.bea.workshop.web.jsp.ui.preferences.JSPPreferenceInitializer;

/**
 * The plain text of new files: page flow and shared flow controllers, NetUI JSP pages (from the
 * project's default page template) and Faces pages.
 */
public final class SourceTemplates {

    private static final Pattern LEADING_DIRECTIVES = Pattern.compile("(?:\\s*<%@[^%]*%>[ \\t]*\\r?\\n?)*");
    private static final Pattern URI = Pattern.compile("uri=\"[^\"]*\"");
    /** The end of a page's body: a plain or a prefixed (NetUI) body tag. */
    public static final Pattern BODY_END = Pattern.compile("(?i)</([\\w-]+:)?body>");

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
     * A page: a Faces page, or a NetUI JSP page that starts from the project's default page template.
     * @param anchorAction the action a link of the page raises, or null
     * @param inputs the page inputs it declares: name, type and "true"/"false" (required) each
     */
    public static String page(IProject project, String title, boolean faces, String anchorAction, String anchorText,
            List<String[]> inputs) {
        StringBuilder buf = new StringBuilder();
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
        if (!faces) {
            return fromTemplate(JSPPreferenceInitializer.getPreferredTemplatePropertyHandler().getTemplate(project),
                    buf.toString(), title, link);
        }
        buf.insert(0, "<%@ page language=\"java\" contentType=\"text/html;charset=UTF-8\"%>\n");
        buf.append("<f:view>\n<html>\n    <head>\n        <title>").append(title).append("</title>\n    </head>\n")
                .append("    <body>\n        <p>").append(title).append("</p>\n").append(link)
                .append("    </body>\n</html>\n</f:view>\n");
        return buf.toString();
    }

    /**
     * The template with the lines it lacks after its leading directives (a taglib it already
     * declares is left out), the title in its empty title element and the link at the end of its body.
     */
    private static String fromTemplate(String template, String lines, String title, String link) {
        Matcher directives = LEADING_DIRECTIVES.matcher(template);
        int offset = directives.lookingAt() ? directives.end() : 0;
        StringBuilder added = new StringBuilder();
        for (String line : lines.split("(?<=\n)")) {
            Matcher uri = URI.matcher(line);
            if (!uri.find() || !template.contains(uri.group())) {
                added.append(line);
            }
        }
        String text = (template.substring(0, offset) + added + template.substring(offset))
                .replaceFirst("(?i)<title>\\s*</title>", "<title>" + Matcher.quoteReplacement(title) + "</title>");
        Matcher body = BODY_END.matcher(text);
        int end = text.length();
        while (body.find()) {
            end = body.start();
        }
        return text.substring(0, end) + link + text.substring(end);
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
