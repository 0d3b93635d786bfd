/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

import java.io.IOException;
import java.util.function.Supplier;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Shows the standard message dialogs over the active workbench window, from any thread. The
 * "don't show again" answer of a suppressible dialog is kept in the preference store passed in, or
 * without one in the stub bundle's instance preferences.
 */
public class DialogService {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(DialogService.class);
    private static IPreferenceStore _defaultStore;

    public static void showErrorDialog(String message) {
        onUIThread(() -> {
            MessageDialog.openError(getShell(), _resourceLoader.resource("error-title"), message);
            return null;
        });
    }

    public static void showErrorDialog(Throwable t) {
        String message = t.getLocalizedMessage();
        showErrorDialog(message != null ? message : t.toString());
    }

    public static void showInfoDialog(String title, String message) {
        onUIThread(() -> {
            MessageDialog.openInformation(getShell(), title, message);
            return null;
        });
    }

    /** Asks OK or Cancel; true for OK. */
    public static boolean showConfirmDialog(String title, String message) {
        return onUIThread(() -> MessageDialog.openConfirm(getShell(), title, message));
    }

    /**
     * Shows the message unless the store holds DONTSHOW under the key (a missing or unknown value
     * counts as the default). When the user ticks "don't show again", DONTSHOW is stored.
     */
    public static void showSuppressibleInfoDialog(String title, String message, IPreferenceStore store,
            String key, ShowDontShowToggleValue defaultValue) {
        IPreferenceStore prefs = store != null ? store : getDefaultStore();
        if (defaultValue.parse(prefs.getString(key)) == ShowDontShowToggleValue.DONTSHOW) {
            return;
        }
        onUIThread(() -> {
            MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(getShell(), title, message,
                    _resourceLoader.resource("dont-show-again"), false, null, null);
            if (dialog.getToggleState()) {
                store(prefs, key, ShowDontShowToggleValue.DONTSHOW);
            }
            return null;
        });
    }

    /**
     * Answers from the store when it holds SHOW (yes) or DONTSHOW (no) under the key; otherwise
     * (PROMPT, or a missing value with the default PROMPT) asks Yes or No. When the user ticks
     * "remember my decision", the answer is stored. Returns SHOW for yes, DONTSHOW for no.
     */
    public static ShowDontShowPromptToggleValue showSuppressibleYesNoDialog(String title, String message,
            IPreferenceStore store, String key, ShowDontShowPromptToggleValue defaultValue) {
        IPreferenceStore prefs = store != null ? store : getDefaultStore();
        ShowDontShowPromptToggleValue stored = defaultValue.parse(prefs.getString(key));
        if (stored != ShowDontShowPromptToggleValue.PROMPT) {
            return stored;
        }
        return onUIThread(() -> {
            MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(getShell(), title, message,
                    _resourceLoader.resource("remember-decision"), false, null, null);
            ShowDontShowPromptToggleValue answer = dialog.getReturnCode() == IDialogConstants.YES_ID
                    ? ShowDontShowPromptToggleValue.SHOW : ShowDontShowPromptToggleValue.DONTSHOW;
            if (dialog.getToggleState()) {
                store(prefs, key, answer);
            }
            return answer;
        });
    }

    private static void store(IPreferenceStore store, String key, IToggleValue value) {
        store.setValue(key, value.toString());
        if (store.needsSaving() && store instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) store).save();
            } catch (IOException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }
    }

    private static synchronized IPreferenceStore getDefaultStore() {
        if (_defaultStore == null) {
            _defaultStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.bea.workshop.stubs");
        }
        return _defaultStore;
    }

    /** The shell of the active workbench window, else the display's active shell (may be null). */
    static Shell getShell() {
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null) {
                return window.getShell();
            }
        }
        return Display.getDefault().getActiveShell();
    }

    private static <T> T onUIThread(Supplier<T> task) {
        if (Display.getCurrent() != null) {
            return task.get();
        }
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> result[0] = task.get());
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
