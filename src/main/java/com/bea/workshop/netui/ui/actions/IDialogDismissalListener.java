package com.bea.workshop.netui.ui.actions;

/**
 * Lets a caller learn whether an action's dialog was confirmed; actions here call it once per run.
 */
public interface IDialogDismissalListener
{
    /**
     * Callback to be invoked when a dialog launched by an action is dismissed.
     * @param confirmed true if the dialog completed successfully.
     */
    public void dialogDismissed(boolean confirmed);
}
