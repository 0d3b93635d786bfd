/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.model;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Reads a list of diagnostics: its worst severity and the colour that shows it.
 */
public class DiagnosticUtil {

    /** The most severe level in the list, or null when it holds none. */
    public static IDiagnostic.Level getMostSevereDiagnosticLevel(List<IDiagnostic> diagnostics) {
        IDiagnostic.Level worst = null;
        if (diagnostics != null) {
            for (IDiagnostic diagnostic : diagnostics) {
                if (worst == null || diagnostic.getLevel().compareTo(worst) > 0) {
                    worst = diagnostic.getLevel();
                }
            }
        }
        return worst;
    }

    /** Red for errors, yellow for warnings, null when there is nothing to show. */
    public static Color getDiagnosticColor(List<IDiagnostic> diagnostics) {
        IDiagnostic.Level level = getMostSevereDiagnosticLevel(diagnostics);
        if (level == IDiagnostic.Level.Error) {
            return Display.getDefault().getSystemColor(SWT.COLOR_RED);
        }
        if (level == IDiagnostic.Level.Warning) {
            return Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW);
        }
        return null;
    }
}
