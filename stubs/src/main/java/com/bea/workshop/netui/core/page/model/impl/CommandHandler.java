/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;

import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.impl.Diagnostic;

/** A @Jpf.CommandHandler method of a backing file, or (without a method) one the page names that is missing. */
public class CommandHandler extends ModelObject implements ICommandHandler {

    private final String _name;
    private final MethodDeclaration _method;
    private final IType _type;

    CommandHandler(PageModel model, String name, MethodDeclaration method, IType type) {
        super(model, "commandHandler:" + name);
        _name = name;
        _method = method;
        _type = type;
    }

    public IPageModel getModel() {
        return (IPageModel) _model;
    }

    public String getName() {
        return _name;
    }

    public List<IDiagnostic> getDiagnostics() {
        List<IDiagnostic> diagnostics = new ArrayList<IDiagnostic>();
        if (_method == null) {
            diagnostics.add(new Diagnostic(IDiagnostic.Level.Warning, "The page names the command handler " + _name
                    + ", which the backing file lacks."));
        }
        return diagnostics;
    }

    public MethodDeclaration getASTNode() {
        return _method;
    }

    public IType getDeclaringType() {
        return _type;
    }

    public int getStartPosition() {
        return _method != null ? _method.getStartPosition() : -1;
    }

    public IStatus requestRemove() {
        return ((PageModel) _model).removeCommandHandler(_name);
    }

    public void requestSetName(String name) {
        ((PageModel) _model).renameCommandHandler(_name, name);
    }

    public ValidationResult<String> validateName(String name) {
        StringBuffer message = new StringBuffer();
        if (!StringUtil.validateJavaIdentifier(name, message)) {
            return new ValidationResult<String>(ValidationResult.Result.Error, message.toString(), name);
        }
        if (!name.equals(_name) && getModel().getBackingFile().getCommandHandler(name) != null) {
            return new ValidationResult<String>(ValidationResult.Result.Error, "The backing file has a command handler "
                    + name + " already.", name);
        }
        return new ValidationResult<String>(ValidationResult.Result.Ok, null, name);
    }

    protected String getState() {
        return String.valueOf(_method);
    }
}
