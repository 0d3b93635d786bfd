package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import org.eclipse.core.resources.IFolder;

/**
 * Context handed to the rule editor. EditValidationRulesAction supplies defaults for several
 * methods.
 */
public interface IValidationRulesContext
{

    /**
     * Get the form bean associated with the current validation rule set.
     *
     * @return the current form bean
     */
    public IFormBean getFormBean();

    /**
     * Get the PageFlowModel associated with the current validation ruleset.
     *
     * @return the current pageflow model
     */
    public IPageFlowModel getPageFlowModel();

    /**
     * Retrieve the Validatable Property Container object.
     *
     * @return a valid validatable properties container object, will never be null
     */
    public IValidatablePropertyContainer getValidationContainer();

    /**
     * Remove all current validation fields, this should only be called when editing
     * of a {@link IValidatablePropertyContainer} object has been started.
     */
    public void removeAllValidationFields();

    /**
     * Add validation fields that have previously been discovered from the Java
     * source, this should only be called when editing of a
     * {@link IValidatablePropertyContainer} object has been started.
     *
     * @param validationFields list of fields to add
     */
    public void addValidationFields(ValidatablePropertyStructure[] validationFields);

    /**
     * Container of message bundles the rule editor works against.
     */
    public IMessageBundleContainer getMessageBundleContainer();

    public String getScopeDescription();

    /**
     * True means the user is told when the editor's default bundle changes; the base action
     * returns true.
     */
    public boolean notifyUserForDefaultBundleChange();

    public String getDefaultBundleDescription();

    /**
     * Returns whether or not the rule editor should be able to edit rules defined
     * in a parent level configuration file.
     *
     * @return true if inherited rules can be overriden false if not
     */
    public boolean canRulesBeOverriden();

    /**
     * Returns whether or not the validation rule editor should ever ignore a rule
     * that is inherited
     */
    public boolean canIgnoreInheritedStatus();

    /**
     * Default base implementation: the folder containing the page flow file.
     */
    public IFolder getDefaultBundleFolder();

    /**
     * Plain flag held by the implementation; the base action starts it false.
     */
    public boolean isOverrideMode();

    /**
     * Stored as given; no validation.
     */
    public void setOverrideMode(boolean overrideMode);

}
