package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;

/**
 * Rules kept on the form bean itself. The bean serves as both the validation container and the
 * message bundle container.
 */
public class EditFormBeanValidationRules
  extends EditValidationRulesAction
{
  private IFormBeanReference _formBeanRef = null;
  private IFormBean _formBean = null;
  private static final ResourceLoader _resPkg =
    new ResourceLoader( EditFormBeanValidationRules.class );
  
  /**
   * Constructor
   * 
   * @param fb The form bean
   */
  public EditFormBeanValidationRules( IFormBeanReference fb ) 
  {
    super( _resPkg.resource( "name" ) );
    assert fb != null;
    _formBeanRef = fb;
    
    // Enabled only when the bean's declaring type has a resource. getDefaultBundleFolder() relies
    // on that resource.
    if(_formBeanRef.getFormBeanModel() != null) {
      _formBean = _formBeanRef.getFormBeanModel().getFormBean();    
      setEnabled( _formBean != null 
          && _formBean.getDeclaringType() != null 
          && _formBean.getDeclaringType().getResource() != null ); 
    }
    else {
      setEnabled( false );
    }
  }

  /**
   *  Remove all validation fields
   */
  public void removeAllValidationFields()
  {
    IValidatablePropertyContainer fldContainer = getValidationContainer();
    assert fldContainer != null;
    List<IValidatableProperty> valFields = fldContainer.getValidatableProperties();
    // only remove the non-inherited fields
    for(IValidatableProperty fld : valFields) {
      if(!fld.isInherited()) {
        fld.requestRemove();
      }
    }
  }
  
  /**
   * Get IFormBean object
   */

  public IFormBean getFormBean() 
  {
    // Null when the reference had no model or no bean at construction.
    return _formBean;
  }

  /**
   * Get IPageFlowModel object
   */

  public IPageFlowModel getPageFlowModel()
  {
    return (IPageFlowModel) _formBeanRef.getModel();
  }
  
  /**
   * Get IValidatablePropertyContainer object
   */

  public IValidatablePropertyContainer getValidationContainer() 
  {
    return _formBean;
  }
  
  /**
   * Get IMessageBundleContainer object
   */

  public IMessageBundleContainer getMessageBundleContainer()
  {
    return _formBean;
  }
  
  /**
   * Return a description of the bean containing the validation rules
   */

  public String getScopeDescription() 
  {
    return _resPkg.resource( "scope-desc" );
  }

  /**
   * Do not notify the user if the resolved bundle changes
   */

  public boolean notifyUserForDefaultBundleChange()
  {
    return false;
  }

  /**
   * Return a description of how the message will get resolved
   */

  public String getDefaultBundleDescription()
  {
    return _resPkg.resource( "bundle-desc" );
  }
  
  /**
   * Post process on close of the dialog
   */
  protected void postProcess() {
    // After close, the getters return null and getDefaultBundleFolder() fails on the null bean.
    _formBeanRef = null;
    _formBean = null;
  }
  
  /**
   * Get the folder where the default properties file 
   * should be created
   */
  public IFolder getDefaultBundleFolder() {
    IType javaModel = _formBean.getDeclaringType();
    if(javaModel != null) {
      IResource res = javaModel.getResource();
      assert res != null;
      // The default bundle goes next to the bean's source file. The cast assumes that parent is a
      // folder.
      return (IFolder)res.getParent();
    }
    else {
      return super.getDefaultBundleFolder();
    }
  }
  
  /**
   * Returns false; the inherited status of form bean rules is not ignored
   */
  public boolean canIgnoreInheritedStatus() {
    return false;
  }
}
