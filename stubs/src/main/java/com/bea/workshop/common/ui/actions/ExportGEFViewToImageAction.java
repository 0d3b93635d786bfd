/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.actions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.SaveAsDialog;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Saves a picture of a GEF view into a workspace file the user picks (PNG, or JPEG or BMP by the
 * file's extension). The picture covers the main figure's bounds and shows the viewer's printable
 * layers, so connections are in it too.
 */
public abstract class ExportGEFViewToImageAction extends Action {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(ExportGEFViewToImageAction.class);

    private final GraphicalViewer _viewer;
    private final IFigure _figure;
    private final IProject _project;
    private final String _defaultFileName;

    protected ExportGEFViewToImageAction(GraphicalViewer viewer, IFigure figure, IProject project,
            String defaultFileName) {
        _viewer = viewer;
        _figure = figure;
        _project = project;
        _defaultFileName = defaultFileName;
        setText(_resourceLoader.resource("text"));
    }

    public void run() {
        SaveAsDialog dialog = new SaveAsDialog(_viewer.getControl().getShell());
        String name = _defaultFileName.indexOf('.') == -1 ? _defaultFileName + ".png" : _defaultFileName;
        if (_project != null) {
            dialog.setOriginalFile(_project.getFile(name));
        } else {
            dialog.setOriginalName(name);
        }
        dialog.create();
        dialog.setTitle(_resourceLoader.resource("dialog-title"));
        dialog.setMessage(_resourceLoader.resource("dialog-message"));
        if (dialog.open() != Window.OK || dialog.getResult() == null) {
            return;
        }
        IPath path = dialog.getResult();
        String extension = path.getFileExtension() == null ? "" : path.getFileExtension().toLowerCase();
        int format = SWT.IMAGE_PNG;
        if (extension.equals("jpg") || extension.equals("jpeg")) {
            format = SWT.IMAGE_JPEG;
        } else if (extension.equals("bmp")) {
            format = SWT.IMAGE_BMP;
        } else if (!extension.equals("png")) {
            path = path.addFileExtension("png");
        }
        try {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
            ByteArrayInputStream contents = new ByteArrayInputStream(paint(format));
            if (file.exists()) {
                file.setContents(contents, IResource.FORCE | IResource.KEEP_HISTORY, null);
            } else {
                file.create(contents, IResource.FORCE, null);
            }
        } catch (CoreException | RuntimeException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            DialogService.showErrorDialog(e);
        }
    }

    private byte[] paint(int format) {
        IFigure source = _figure;
        LayerManager layers = (LayerManager) _viewer.getEditPartRegistry().get(LayerManager.ID);
        if (layers != null && layers.getLayer(LayerConstants.PRINTABLE_LAYERS) != null) {
            source = layers.getLayer(LayerConstants.PRINTABLE_LAYERS);
        }
        Rectangle bounds = _figure.getBounds();
        Image image = new Image(Display.getCurrent(), Math.max(1, bounds.width), Math.max(1, bounds.height));
        GC gc = new GC(image);
        SWTGraphics graphics = new SWTGraphics(gc);
        try {
            graphics.translate(-bounds.x, -bounds.y);
            source.paint(graphics);
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] { image.getImageData() };
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            loader.save(out, format);
            return out.toByteArray();
        } finally {
            graphics.dispose();
            gc.dispose();
            image.dispose();
        }
    }
}
