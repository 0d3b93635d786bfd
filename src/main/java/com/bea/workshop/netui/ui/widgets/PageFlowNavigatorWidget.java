/*
 * Extends the navigator widget with a second label showing the active page flow's name, and with a
 * popup menu listing page flow files. setPageFlowFiles stores the collection that the popup later
 * offers. setActivePageFlow fills the name label and its tooltip, and switches the leading label
 * between the shared flow and page flow captions. addPopupListButtonListener wires the button so
 * that each click builds a menu from the stored files, passing it the current name. Because the
 * menu reads the stored files when the button is clicked, they should be set before that.
 */
package com.bea.workshop.netui.ui.widgets;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;
import com.bea.workshop.netui.ui.services.INetuiLabelProvider;
import com.bea.workshop.netui.ui.services.NetuiLabelProvider;
import com.bea.workshop.netui.ui.services.PopupContentsSvc;
import com.bea.workshop.netui.ui.util.CommonLabels;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class PageFlowNavigatorWidget extends NavigatorWidget {
	private Label _currentPageFlowLabel = new Label();
	private Collection<IFile> _pageFlowFiles;

	public PageFlowNavigatorWidget(String navLabelText, String navToolTip, String popupListButtonName) {
		super(navLabelText, navToolTip, popupListButtonName);

		_currentPageFlowLabel.setOpaque(false);
		_currentPageFlowLabel.setForegroundColor(ColorConstants.black);
	}

	/*
	 * Special version that takes the figure canvas to position the popup
	 */
	public void addPopupListButtonListener(final FigureCanvas figureCanvas) {
		// A new menu is built on every click, so it reflects whatever _pageFlowFiles and the name
		// label hold at that moment; the formatter gives menu entries the same text that
		// setActivePageFlow puts in the name label.
		_popupListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				final NetuiLabelProvider labelProvider = new NetuiLabelProvider();
				Menu menu = PopupContentsSvc.get().getPageFlowSelectionMenu(figureCanvas.getShell(),
						_pageFlowFiles, new INetuiLabelProvider.IPageFlowNameFormatter() {
							public String format(IFile ifile) {
								return labelProvider.getText(ifile);
							}
						}, _currentPageFlowLabel.getText());

				// Set the location of the popupmenu relative to the figure canvas
				Rectangle firstBounds = _currentPageFlowLabel.getBounds();

				// center the popup menu along the vertical centerline of the 1st label
				int actualY = firstBounds.y + firstBounds.height / 2;

				// toDisplay turns canvas-relative coordinates into the screen coordinates that
				// Menu.setLocation expects; for label bounds x=10, y=4, height=20, the canvas
				// point is (10, 14) before conversion.
				Point p = figureCanvas.toDisplay(firstBounds.x, actualY);
				menu.setLocation(p.x, p.y);
				menu.setVisible(true);
			}
		});
	}

	public Label getCurrentPageFlowLabel() {
		return _currentPageFlowLabel;
	}

	public void setPageFlowFiles(Collection<IFile> pageFlowFiles, Runnable runnable) {
		assert runnable != null;
		_pageFlowFiles = pageFlowFiles;
		// Display.getCurrent returns null off the UI thread, so the default display is used
		// instead; the runnable is queued and runs later on the UI thread, after this method has
		// returned.
		Display d = Display.getCurrent();
		if (d == null) {
			d = Display.getDefault();
		}
		d.asyncExec(runnable);
	}

	public Collection<IFile> getPageFlowFiles() {
		return _pageFlowFiles;
	}

	/**
	 * Set the name of the currently active pageflow. The model may be null.
	 */
	public void setActivePageFlow(IPageFlowModel model) {
		if (model == null) {
			// A null model clears the name and restores the plain page flow caption.
			_currentPageFlowLabel.setText("");
			setNavigatorLabelText(CommonLabels.PAGE_FLOW_LABEL);
		} else {
			final NetuiLabelProvider labelProvider = new NetuiLabelProvider();
			String pfName = labelProvider.getText(model.getFile());
			_currentPageFlowLabel.setText(pfName);
			_currentPageFlowLabel.setToolTip(new Label(labelProvider.getText(model.getFile())));
			// The caption depends on whether PageFlowDescriber reports the model's file as a
			// shared flow.
			setNavigatorLabelText(PageFlowDescriber.isSharedFlow(model.getFile()) ? CommonLabels.SHARED_FLOW_LABEL
					: CommonLabels.PAGE_FLOW_LABEL);
		}
	}
}
