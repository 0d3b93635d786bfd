package com.bea.workshop.netui.ui.widgets;

import com.bea.workshop.netui.ui.services.IconSvc;

import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;

public class NavigatorWidget {
	// label for either 'Shared Flow' or 'Page Flow'
	protected final Label _navigatorLabel = new Label();
	protected final String _popupListButtonName;
	// key for the swt button's swt listener lookup
	protected Button _popupListButton = new Button(IconSvc.get().getImage("flowpathlist_misc.gif")) {
		@Override
		public String toString() {
			return _popupListButtonName;
		}
	};

	/**
	 * navLabelText - the label text of the left most label navToolTip - the
	 * popuplist button tooltip popupListButtonName - the swt key lookup for the
	 * popup list button
	 */
	public NavigatorWidget(String navLabelText, String navToolTip, String popupListButtonName) {
		_navigatorLabel.setOpaque(false);
		_navigatorLabel.setForegroundColor(ColorConstants.black);
		_navigatorLabel.setText(navLabelText);
		_navigatorLabel.setLabelAlignment(PositionConstants.LEFT);

		_popupListButton.setRolloverEnabled(true);
		_popupListButton.setOpaque(false);
		_popupListButton.setToolTip(new Label(navToolTip));
		// Assigned after the button field is built, so the button's toString returns null until
		// this line has run.
		_popupListButtonName = popupListButtonName;
	}

	/**
	 * Adds an ActionListener to the popup list button.
	 */
	public void addPopupListButtonListener(ActionListener listener) {
		// Null listeners are rejected here instead of being passed on to the button.
		if (listener == null)
			throw new IllegalArgumentException("Popup list listener cannot be null");
		_popupListButton.addActionListener(listener);
	}

	public Button getPopupListButton() {
		return _popupListButton;
	}

	public Label getNavigatorLabel() {
		return _navigatorLabel;
	}

	public void setNavigatorLabelText(String text) {
		_navigatorLabel.setText(text);
	}
}
