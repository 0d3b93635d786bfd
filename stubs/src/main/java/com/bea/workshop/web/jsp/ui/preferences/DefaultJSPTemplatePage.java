/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.jsp.ui.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.osgi.service.prefs.BackingStoreException;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;

/**
 * Edits the default page template: the workspace's as a preference page, a project's (with the
 * choice to use it instead of the workspace's) as a property page of the project.
 */
public class DefaultJSPTemplatePage extends PropertyPage implements IWorkbenchPreferencePage {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(DefaultJSPTemplatePage.class);

    private Button _useProject;
    private Text _template;

    public void init(IWorkbench workbench) {
    }

    /** The project of the property page, null on the preference page. */
    private IProject getProject() {
        return getElement() == null ? null : Adapters.adapt(getElement(), IProject.class);
    }

    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        IProject project = getProject();
        if (project != null) {
            _useProject = new Button(composite, SWT.CHECK);
            _useProject.setText(_resourceLoader.resource("use-project"));
            _useProject.setSelection(JSPPreferenceInitializer.getPreferredTemplatePropertyHandler()
                    .usesProjectProperties(project));
            _useProject.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    _template.setEnabled(_useProject.getSelection());
                }
            });
        }
        new Label(composite, SWT.NONE).setText(_resourceLoader.resource("template"));
        _template = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = convertWidthInCharsToPixels(60);
        data.heightHint = convertHeightInCharsToPixels(12);
        _template.setLayoutData(data);
        _template.setText(project != null
                ? JSPPreferenceInitializer.getPreferredTemplatePropertyHandler().getTemplate(project)
                : JSPPreferenceInitializer.getWorkspaceTemplate());
        _template.setEnabled(_useProject == null || _useProject.getSelection());
        return composite;
    }

    protected void performDefaults() {
        if (_useProject != null) {
            _useProject.setSelection(false);
            _template.setEnabled(false);
        }
        _template.setText(_useProject != null ? JSPPreferenceInitializer.getWorkspaceTemplate()
                : JSPPreferenceInitializer.DEFAULT_TEMPLATE);
        super.performDefaults();
    }

    public boolean performOk() {
        IProject project = getProject();
        IEclipsePreferences node = project != null ? JSPPreferenceInitializer.projectNode(project)
                : JSPPreferenceInitializer.workspaceNode();
        if (_useProject == null) {
            node.put(JSPPreferenceInitializer.TEMPLATE, _template.getText());
        } else if (_useProject.getSelection()) {
            node.putBoolean(JSPPreferenceInitializer.USE_PROJECT, true);
            node.put(JSPPreferenceInitializer.TEMPLATE, _template.getText());
        } else {
            node.remove(JSPPreferenceInitializer.USE_PROJECT);
            node.remove(JSPPreferenceInitializer.TEMPLATE);
        }
        try {
            node.flush();
        } catch (BackingStoreException e) {
            DialogService.showErrorDialog(e);
            return false;
        }
        return true;
    }
}
