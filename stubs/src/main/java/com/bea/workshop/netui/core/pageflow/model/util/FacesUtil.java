/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/** Paths of JavaServer Faces pages: a Faces page foo.jsp is requested as foo.faces. */
public class FacesUtil {

    /** The extension the Faces servlet is mapped to when web.xml maps it to no extension. */
    public static final String DEFAULT_FACES_SUFFIX = "faces";

    private static final Pattern SERVLET = Pattern.compile(
            "<servlet>.*?<servlet-name>\\s*([^<]*?)\\s*</servlet-name>.*?<servlet-class>\\s*"
            + "javax\\.faces\\.webapp\\.FacesServlet\\s*</servlet-class>", Pattern.DOTALL);

    /**
     * The extension (without the dot) of Faces requests in the project: the "*.ext" url-pattern the
     * Faces servlet is mapped to in WEB-INF/web.xml, else "faces".
     */
    public static String getDefaultFacesSuffix(IProject project) {
        String webXml = readWebXml(project);
        if (webXml != null) {
            Matcher servlet = SERVLET.matcher(webXml);
            if (servlet.find()) {
                Matcher mapping = Pattern.compile("<servlet-mapping>\\s*<servlet-name>\\s*"
                        + Pattern.quote(servlet.group(1)) + "\\s*</servlet-name>\\s*<url-pattern>\\s*\\*\\.(\\w+)\\s*"
                        + "</url-pattern>", Pattern.DOTALL).matcher(webXml);
                if (mapping.find()) {
                    return mapping.group(1);
                }
            }
        }
        return DEFAULT_FACES_SUFFIX;
    }

    /** The path with its extension replaced by the project's Faces suffix ("a/b.jsp" gives "a/b.faces"). */
    public static String makeFacesPath(IProject project, String path) {
        return PathUtil.removeExtension(path) + '.' + getDefaultFacesSuffix(project);
    }

    private static String readWebXml(IProject project) {
        WebProject webProject = WebProjectManager.getWebProject(project);
        IContainer root = webProject != null ? webProject.getWebAppRootContainer() : null;
        IFile file = root != null ? root.getFile(new org.eclipse.core.runtime.Path("WEB-INF/web.xml")) : null;
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = file.getContents(true)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (CoreException | IOException e) {
            return null;
        }
    }
}
