package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

/**
 * Validation rules scoped to one action. The action is the validation container, and its page
 * flow's controller holds the message bundles.
 */
public class EditActionValidationRules extends EditValidationRulesAction {
  private IAction _action = null;
  private IFormBean _formBean = null;
  private static final ResourceLoader _resPkg = 
                                                                                new ResourceLoader( EditActionValidationRules.class );
  
  /**
   * Constructor
   * @param act
   */
  public EditActionValidationRules( IAction act ) {
    super( _resPkg.resource( "name" ));
    assert act != null;
    _action = act;
    
    IFormBeanReference fbRef = _action.getFormBeanReference();
    // Enabled only when the whole chain from reference to model to form bean resolves.
    // getFormBean() asserts the same chain.
    setEnabled(fbRef != null 
        && fbRef.getFormBeanModel() != null
        && fbRef.getFormBeanModel().getFormBean() != null );
  }
  
  /**
   * Return IFormBean object
   */
  public IFormBean getFormBean() {
    assert _action != null;
    // Cached after the first lookup, so a later change to the action's form bean reference is not
    // seen.
    if ( _formBean == null ) {
      IFormBeanReference fbRef = _action.getFormBeanReference();
      assert fbRef != null;
      assert fbRef.getFormBeanModel() != null;
      assert fbRef.getFormBeanModel().getFormBean() != null;
      _formBean = fbRef.getFormBeanModel().getFormBean();
    }
    return _formBean;
  }
  
  /**
   * Get IValidatablePropertyContainer object
   */
  public IValidatablePropertyContainer getValidationContainer() {
    return _action;
  }
  
  /**
   * Get IPageFlowModel object
   */
  public IPageFlowModel getPageFlowModel() {
    return (IPageFlowModel) _action.getModel();
  }
  
  /**
   * Get IMessageBundleContainer object
   */
  public IMessageBundleContainer getMessageBundleContainer() {
    return ((IPageFlowModel)_action.getModel()).getController();
  }
  
  /**
   * Return a description of the bean containing the validation rules
   */
  public String getScopeDescription() {
    return _resPkg.resource( "scope-desc" );
  }
  
  /**
   * Return a description of how the message will get resolved
   */
  public String getDefaultBundleDescription() {
    return _resPkg.resource( "bundle-desc" );
  }
  
  /**
   * Post process on close of the dialog
   */
  protected void postProcess() {
    // Clears the action, so this instance must not be used after the dialog closes. The getters
    // dereference it.
    _action = null;
  }
  
  /**
   * Returns true since we don't support inherited rules in this dialog
   */
  public boolean canIgnoreInheritedStatus() {
    return true;
  }
}
