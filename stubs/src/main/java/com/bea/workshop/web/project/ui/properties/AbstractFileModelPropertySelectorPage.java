/*
 * Working replacement of the maker's web plug-ins (com.bea.workshop.web), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.web.project.ui.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.util.ResourceLoader;

/**
 * A project property page that chooses where the tools read a kind of file's model from: the
 * editor's contents as they are typed ({@link #SOURCE_EDITOR}, the default) or the saved files
 * only ({@link #SOURCE_SAVED}). The choice is the project's persistent property (pluginId,
 * propertyName); no reader of it is known to the page flow tools.
 */
public abstract class AbstractFileModelPropertySelectorPage extends PropertyPage {

    private static final String SOURCE_EDITOR = "editor";
    private static final String SOURCE_SAVED = "saved";

    private static final ResourceLoader _resourceLoader =
            new ResourceLoader(AbstractFileModelPropertySelectorPage.class);

    private final QualifiedName _property;
    private Button _editor;
    private Button _saved;

    protected AbstractFileModelPropertySelectorPage(String pluginId, String propertyName) {
        _property = new QualifiedName(pluginId, propertyName);
    }

    protected abstract String getDescriptionText();

    protected abstract String getNoteText();

    protected abstract String getPageHelpText();

    /** The help context of the page, or null. */
    protected String getHelpContextID() {
        return null;
    }

    /** The project's stored choice: {@link #SOURCE_SAVED}, else {@link #SOURCE_EDITOR}. */
    private String getModelSource() {
        try {
            return SOURCE_SAVED.equals(getProject().getPersistentProperty(_property)) ? SOURCE_SAVED : SOURCE_EDITOR;
        } catch (CoreException e) {
            return SOURCE_EDITOR;
        }
    }

    private IProject getProject() {
        return Adapters.adapt(getElement(), IProject.class);
    }

    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        newLabel(composite, getDescriptionText());
        Group group = new Group(composite, SWT.NONE);
        group.setText(getPageHelpText());
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _editor = new Button(group, SWT.RADIO);
        _editor.setText(_resourceLoader.resource("source.editor"));
        _saved = new Button(group, SWT.RADIO);
        _saved.setText(_resourceLoader.resource("source.saved"));
        select(getModelSource());
        newLabel(composite, getNoteText());
        if (getHelpContextID() != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, getHelpContextID());
        }
        return composite;
    }

    private static void newLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 300;
        label.setLayoutData(data);
    }

    private void select(String source) {
        _editor.setSelection(SOURCE_EDITOR.equals(source));
        _saved.setSelection(SOURCE_SAVED.equals(source));
    }

    protected void performDefaults() {
        select(SOURCE_EDITOR);
        super.performDefaults();
    }

    public boolean performOk() {
        try {
            getProject().setPersistentProperty(_property, _saved.getSelection() ? SOURCE_SAVED : null);
            return true;
        } catch (CoreException e) {
            DialogService.showErrorDialog(e);
            return false;
        }
    }
}
