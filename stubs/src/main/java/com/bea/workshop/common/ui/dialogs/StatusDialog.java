/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A dialog over the active workbench window with a status line above its buttons. Subclasses check
 * their fields in {@link #validate()} and report through {@link #setStatus(IStatus)}; OK is enabled
 * only while the status is OK (or none). The fields are first checked when the dialog is created,
 * without showing an error message then.
 */
public abstract class StatusDialog extends org.eclipse.jface.dialogs.StatusDialog {

    private static final String PLUGIN_ID = "com.bea.workshop.stubs";

    protected StatusDialog(String title) {
        super(DialogService.getShell());
        setTitle(title);
    }

    /** Checks the fields and calls {@link #setStatus(IStatus)}. */
    protected abstract void validate();

    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        validate();
        return contents;
    }

    /** Shows the status; null clears it. */
    public void setStatus(IStatus status) {
        updateStatus(status != null ? status : Status.OK_STATUS);
    }

    protected IStatus makeStatus(int severity, String message) {
        return new Status(severity, PLUGIN_ID, message);
    }

    protected IStatus makeErrorStatus(String message) {
        return makeStatus(IStatus.ERROR, message);
    }

    protected IStatus makeInfoStatus(String message) {
        return makeStatus(IStatus.INFO, message);
    }

    protected void updateButtonsEnableState(IStatus status) {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null && !ok.isDisposed()) {
            ok.setEnabled(status.isOK());
        }
    }
}
