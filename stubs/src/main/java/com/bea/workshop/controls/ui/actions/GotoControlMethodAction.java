/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.ui.actions;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IMethod;

import com.bea.workshop.common.ui.actions.OpenArtifactAction;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.controls.core.model.IControlMethod;

/** Opens the declaration of a control method in its editor; disabled when it is not there. */
public class GotoControlMethodAction extends OpenArtifactAction {

    private static final ResourceLoader _resourceLoader = new ResourceLoader(GotoControlMethodAction.class);

    private final IMethod _method;

    public GotoControlMethodAction(IControlMethod method) {
        _method = method == null ? null : Adapters.adapt(method, IMethod.class);
        setText(_resourceLoader.resource("text"));
        setEnabled(_method != null && _method.exists());
    }

    public IAdaptable getArtifactReference() {
        return _method;
    }
}
