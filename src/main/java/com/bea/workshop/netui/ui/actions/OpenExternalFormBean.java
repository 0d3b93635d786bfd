/*
 * Action that opens the Java type behind an external form bean reference. The constructor checks
 * that the reference is present and external and sets the label. getArtifactReference resolves the
 * type by its fully qualified name in the project of the page flow model's file.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.actions.OpenArtifactAction;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Action, when executed, to open an external formBean.
 *
 */

public class OpenExternalFormBean
    extends OpenArtifactAction
{
    //======================================================================================
    // Private Static Members
    //======================================================================================

    private static final ResourceLoader _resourceLoader = new ResourceLoader( OpenExternalFormBean.class );

    //======================================================================================
    // Private Members
    //======================================================================================

    private IFormBeanReference _formBean;

    //======================================================================================
    // Public Constructors
    //======================================================================================

    /**
     * C'tor, provide UI-oriented information.
     * @param fb the formbean reference to the external type
     */
    public OpenExternalFormBean( IFormBeanReference fb )
    {
        // These checks run only when assertions are enabled; otherwise a null or non-external
        // reference is stored as given.
        assert fb != null;
        assert fb.isExternal();

        _formBean = fb;
        setText( _resourceLoader.resource( "text" ) ); //$NON-NLS-1$
    }

    //======================================================================================
    // Generated Methods
    //======================================================================================

    /**
     * {@inheritDoc}
     */

    public IAdaptable getArtifactReference()
    {
        // Resolved on every call and never cached; the reference's model must be an IPageFlowModel
        // for the cast to succeed.
        return ClassUtil.getType(_formBean.getFullyQualifiedType(), ((IPageFlowModel)_formBean.getModel()).getFile().getProject() );
    }
}
