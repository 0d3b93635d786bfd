package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.ui.dialogs.ruleeditor.RuleEditor;

import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;

import org.eclipse.core.resources.IFolder;

/**
 * This is the base class for any actions that invoke the validation "rule editor"
 * dialog. This class handles running the dialog, defines the abstract method
 * {@link #getMessageBundleContainer()} and provides default implementations of
 * the following methods:
 * <ul>
 * <li>{@link #canRulesBeOverriden()}</li>
 * <li>{@link #getDefaultBundleFolder()}</li>
 * <li>{@link #notifyUserForDefaultBundleChange()}</li>
 * </ul>
 */
public abstract class EditValidationRulesAction extends SwingDialogLauncher implements IValidationRulesContext
{

    /**
     * This loader must be declared before RULE_EDITOR_TASK_BAR_TITLE, because static fields
     * initialise in textual order and the title reads from it.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(EditValidationRulesAction.class);

    public static final String RULE_EDITOR_TASK_BAR_TITLE = _resourceLoader.resource("task-bar-title");

    /**
     * Starts false; only setOverrideMode changes it.
     */
    private boolean _overrideMode;

    /**
     * The name becomes the action's menu text.
     */
    protected EditValidationRulesAction(String name)
    {
        super();
        this.setText(name);
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#removeAllValidationFields()
     */
    public void removeAllValidationFields()
    {
        // Implementations must never return null here. The assertion only checks that when
        // assertions are enabled.
        IValidatablePropertyContainer fldContainer = this.getValidationContainer();
        assert fldContainer != null;

        List<IValidatableProperty> valFields = fldContainer.getValidatableProperties();
        // Each property is asked to remove itself; an empty container does nothing.
        for (IValidatableProperty fld : valFields)
        {
            fld.requestRemove();
        }
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.SwingDialogLauncher#run()
     */
    @Override
    public void run()
    {
        super.run();
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#addValidationFields(com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure[])
     */
    public void addValidationFields(ValidatablePropertyStructure[] validationFields)
    {
        // Same non-null container contract as in removeAllValidationFields.
        IValidatablePropertyContainer fldContainer = this.getValidationContainer();
        assert fldContainer != null;

        // A null array throws; an empty array adds nothing. Each structure becomes one add request
        // carrying its five values.
        for (int i = 0; i < validationFields.length; i++)
        {
            fldContainer.requestAddValidatableProperty(validationFields[i].getPropertyName(),
                                                       validationFields[i].getDisplayName(),
                                                       validationFields[i].getDisplayNameKey(),
                                                       validationFields[i].getValidationRules(),
                                                       validationFields[i].getValidationLocaleRules());
        }
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#getMessageBundleContainer()
     */
    public abstract IMessageBundleContainer getMessageBundleContainer();

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#canRulesBeOverriden()
     */
    public boolean canRulesBeOverriden()
    {
        // NOTE: do not run the rule editor in override mode if the derived class
        //       does not support overridden, by default we do not support override mode
        return false;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#getDefaultBundleFolder()
     */
    public IFolder getDefaultBundleFolder()
    {
        // NOTE: this is the default default bundle folder, derived classes should
        //       override this if they want the default bundle folder to be different.
        return (IFolder) this.getPageFlowModel().getFile().getParent();
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#notifyUserForDefaultBundleChange()
     */
    public boolean notifyUserForDefaultBundleChange()
    {
        // NOTE: by default we notify the user if the default bundle for the rule
        //       editor changes.
        return true;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.SwingDialogLauncher#newSwingDialog(java.awt.Frame)
     */
    @Override
    protected JDialog newSwingDialog(Frame frame)
    {
        // A form bean must be chosen before the rule editor opens. The editor receives this action
        // as its IValidationRulesContext.
        assert this.getFormBean() != null;

        return new RuleEditor(frame, this);
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.SwingDialogLauncher#getWindowTaskBarTitle()
     */
    @Override
    protected String getWindowTaskBarTitle()
    {
        return RULE_EDITOR_TASK_BAR_TITLE;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#isOverrideMode()
     */
    public boolean isOverrideMode()
    {
        return _overrideMode;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.netui.ui.actions.IValidationRulesContext#setOverrideMode(boolean)
     */
    public void setOverrideMode(boolean overrideMode)
    {
        _overrideMode = overrideMode;
    }
}
