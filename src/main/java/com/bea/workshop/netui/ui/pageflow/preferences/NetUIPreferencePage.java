/*
 * Workbench preference page, backed by the NetUI plug-in's preference store, where the user
 * decides whether two page-input dialogs are shown. createFieldEditors attaches context help, then
 * lays out a separator, a wrapped description and a toggle field editor for each dialog, ending
 * with a final separator. The field editors load and store the two keys defined by
 * PageFlowPreferenceInitializer, and their defaults are that class's default strings parsed into
 * toggle values.
 */
package com.bea.workshop.netui.ui.pageflow.preferences;

import com.bea.workshop.common.ui.dialogs.ShowDontShowPromptToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.ui.dialogs.ToggleValueFieldEditor;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class NetUIPreferencePage
        extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage
{

    private static final ResourceLoader _resourceLoader = new ResourceLoader(NetUIPreferencePage.class);
    /**
     * Suffix that is appended to the plug-in id to form the page's help context id.
     */
    private static final String HELP_CONTEXT_ID = ".suppressible_dialogs_preferences_context"; //$NON-NLS-1$

    public NetUIPreferencePage()
    {
        super(FLAT);

        // The store has to be set before the field editors are created, because they load from and
        // save to the page's store.
        setPreferenceStore(NetuiUIPlugin.getDefault().getPreferenceStore());
        this.setDescription(_resourceLoader.resource("pref-page-desc"));
    }

    @Override
    public void createFieldEditors()
    {
        Composite parent = getFieldEditorParent();

        // set the pref page context specific help
        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
        // Ties this page to its help topic, so help for the page opens that context.
        help.setHelp(parent, NetuiUIPlugin.getPluginID() + HELP_CONTEXT_ID);

        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        // Spans two columns so the separator runs the full width of the grid instead of filling
        // one cell.
        gd.horizontalSpan = 2;
        separator.setLayoutData(gd);

        Label label = new Label(parent, SWT.WRAP);
        // Describes the Resolve Page Input Fields toggle added next. Its default parses the PROMPT
        // string, so this setting has three states.
        String labelText = _resourceLoader.resource("resolve-page-inputs-description");
        label.setText(labelText);
        GridData gd2 = new GridData();
        gd2.horizontalAlignment = GridData.FILL;
        gd2.verticalAlignment = GridData.FILL;
        gd2.grabExcessHorizontalSpace = true;
        gd2.horizontalSpan = 2;
        label.setLayoutData(gd2);

        // the Resolve Page Input Fields dialog
        addField(new ToggleValueFieldEditor(PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS,
                ShowDontShowPromptToggleValue.SHOW.parse(PageFlowPreferenceInitializer.DEFAULT_PREF_RESOLVE_PAGE_INPUTS),
                _resourceLoader.resource("resolve-page-inputs-title"), parent));

        separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(gd);

        label = new Label(parent, SWT.WRAP);
        // Describes the Add Page Input Fields toggle. It uses the two-state show/don't-show value
        // and is stored under the suppress key.
        labelText = _resourceLoader.resource("add-page-inputs-description");
        label.setText(labelText);
        label.setLayoutData(gd2);

        // the Add Page Input Fields dialog
        addField(new ToggleValueFieldEditor(PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS,
                ShowDontShowToggleValue.DONTSHOW.parse(PageFlowPreferenceInitializer.DEFAULT_PREF_SUPPRESS_ADD_PAGE_INPUTS),
                _resourceLoader.resource("add-page-inputs-title"), parent));

        separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(gd);
    }

    /**
     * Nothing to prepare here; the constructor has already chosen the store.
     */
    public void init(IWorkbench workbench)
    {
    }
}
