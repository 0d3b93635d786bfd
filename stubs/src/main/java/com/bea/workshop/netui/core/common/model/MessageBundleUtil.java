/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;

/** Reads and writes message bundle (.properties) files, and maps bundle paths to files. */
public class MessageBundleUtil {

    /** Creates an empty properties file (and its folders). */
    public static void createResourceFile(IFile file, IProject project) throws CoreException {
        createFolders(file.getParent());
        if (!file.exists()) {
            file.create(new ByteArrayInputStream(new byte[0]), true, null);
        }
    }

    private static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /** The file's properties; empty when the file doesn't exist. */
    public static Properties readPropertiesFromFile(IFile file) {
        Properties properties = new Properties();
        if (file != null && file.exists()) {
            try (InputStream in = file.getContents(true)) {
                properties.load(in);
            } catch (CoreException | IOException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }
        return properties;
    }

    /** Writes the properties sorted by key, creating the file when it is missing. */
    public static void writePropertiesToFile(Properties properties, IFile file) {
        final Map<Object, Object> sorted = new TreeMap<Object, Object>(properties);
        Properties writer = new Properties() {
            private static final long serialVersionUID = 1L;

            public Set<Map.Entry<Object, Object>> entrySet() {
                return Collections.unmodifiableSet(sorted.entrySet());
            }
        };
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writer.store(out, null);
            String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            byte[] bytes = text.substring(text.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1);
            if (file.exists()) {
                file.setContents(new ByteArrayInputStream(bytes), true, true, null);
            } else {
                createFolders(file.getParent());
                file.create(new ByteArrayInputStream(bytes), true, null);
            }
        } catch (CoreException | IOException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
    }

    /**
     * The file of a bundle path ("a.b.Messages"): the existing a/b/Messages.properties of a Java
     * source folder of the project, else a handle in its last source folder; null without one.
     */
    public static IFile getBundleFile(IProject project, String bundlePath) {
        IPath path = new Path(bundlePath.replace('.', '/')).addFileExtension("properties");
        IFile file = null;
        for (IContainer root : PathUtil.getSourceFolders(project)) {
            if (file == null || !file.exists()) {
                file = root.getFile(path);
            }
        }
        return file;
    }

    /** The bundle path of a properties file: its dotted path in its source folder (else in its project). */
    public static String getBundlePath(IFile file) {
        IPath path = PathUtil.getJavaSourceRelativePath(file.getProject(), file);
        if (path == null) {
            path = file.getProjectRelativePath();
        }
        return path.removeFileExtension().toString().replace('/', '.');
    }
}
