package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.formbean.model.IFormBean;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IValidatableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules for a form bean scoped to one page flow. They are stored in the controller as a
 * validatable bean keyed by the bean's fully qualified type. The bean is created with the first
 * rules and removed when emptied.
 */
public class EditJpfValidationRules
  extends EditValidationRulesAction
{
  private IFormBeanReference _formBeanRef = null;
  private IPageFlowModel _model = null;
  private static final ResourceLoader _resPkg =
    new ResourceLoader( EditJpfValidationRules.class );
  
  /**
   * Constructor
   * 
   * @param fb The form bean
   */
  public EditJpfValidationRules( IFormBeanReference fb, 
      IPageFlowModel model ) 
  {
    super( _resPkg.resource( "name" ) );
    assert fb != null && model != null;
    _formBeanRef = fb;
    _model = model;
    
    setEnabled( _formBeanRef.getFormBeanModel() != null 
        && _formBeanRef.getFormBeanModel().getFormBean() != null );
    
    // The assertion message is built only when the controller is missing. Every getter below
    // dereferences the controller.
    if ( _model.getController() == null )
    {
      assert _model.getController() != null : 
        "Pageflow model does not have controller yet: " + model; 
    }
  }
  
  /**
   * Get IFormBean object
   */

  public IFormBean getFormBean() 
  {
    assert _formBeanRef.getFormBeanModel() != null;
    assert _formBeanRef.getFormBeanModel().getFormBean() != null;
    return _formBeanRef.getFormBeanModel().getFormBean();
  }
  
  /**
   * Get IPageFlowModel object
   */

  public IPageFlowModel getPageFlowModel()
  {
    return _model;
  }

  /**
   *  Remove all validation fields
   */
  
  public void removeAllValidationFields() 
  {
    // only nuke all validation fields if the bean exists and is NOT inherited
    IValidatablePropertyContainer vBean = getValidationContainer();
    // Fields are cleared only when the controller has its own bean for this type. A missing or
    // inherited bean is left alone.
    if ( vBean != null && !vBean.isInherited() )
    {
      super.removeAllValidationFields();
    }
  }

  /**
   * Add validation fields to the selected validation container
   * 
   * @param validationFields
   */
  
  public void addValidationFields(ValidatablePropertyStructure[] validationFields) 
  {
    // only add validation fields to an existing validatable bean that is 
    // NOT inherited
    IValidatablePropertyContainer vBean = getValidationContainer();
    // Four cases apply. An own bean with no fields is removed. An own bean with fields takes them.
    // With no own bean, fields create a new one. With no own bean and no fields, nothing happens.
    if ( vBean != null && !vBean.isInherited() )
    {
      // if we are now creating a validatable bean, with no fields,
      // this is a bad thing, so we will remove the bean
      if(validationFields.length == 0) {
        assert vBean instanceof IValidatableBean;
        IValidatableBean ivb = (IValidatableBean)vBean;
        ivb.requestRemove();
      }
      else {
        super.addValidationFields( validationFields );
      }
    }
    else if ( validationFields.length > 0 )
    {
      // create a validatable bean
      List<ValidatablePropertyStructure> valFieldsList = 
        new ArrayList<ValidatablePropertyStructure>();
      for ( ValidatablePropertyStructure valProp : validationFields )
      {
        valFieldsList.add( valProp );
      }
      
      _model.getController().requestAddValidatableBean(
          _formBeanRef.getFullyQualifiedType(), valFieldsList );
    }
  }
  
  /**
   * Get IValidatablePropertyContainer object
   */

  public IValidatablePropertyContainer getValidationContainer() 
  {
    // Null when the controller has no bean for this type.
    return _model.getController().getValidatableBean(
        _formBeanRef.getFullyQualifiedType() );
  }
  
  /**
   * Get IMessageBundleContainer object
   */

  public IMessageBundleContainer getMessageBundleContainer()
  {
    return _model.getController();
  }

  /**
   * Return a description of the bean containing the validation rules
   */

  public String getScopeDescription() 
  {
    return _resPkg.resource( "scope-desc" );
  }

  /**
   * Return a description of how the message will get resolved
   */

  public String getDefaultBundleDescription()
  {
    return _resPkg.resource( "bundle-desc" );
  }
  
  /**
   * Return true since validation rules can be overridden
   */

  public boolean canRulesBeOverriden() 
  {
    return true;
  }
  
  /**
   * Post process on close of the dialog
   */
  protected void postProcess() 
  {
    _formBeanRef = null;
    _model = null;
  }
  
  /**
   * Return true if we can ignore inherited status, i.e. this isn't inherited
   */
  public boolean canIgnoreInheritedStatus() {
    IValidatablePropertyContainer vBean = getValidationContainer();
    // True when no bean exists yet or when the controller owns it.
    return (vBean == null || !vBean.isInherited());
  }
}
