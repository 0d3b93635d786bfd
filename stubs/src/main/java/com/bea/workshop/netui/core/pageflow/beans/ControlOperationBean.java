/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes the call of a control method a new action makes: the control field, the method and
 * its signature, the argument expressions, and where the result goes (a variable handed on as
 * an action output, or an output form bean).
 */
public class ControlOperationBean {

    private String _controlName;
    private String _methodName;
    private String _returnType;
    private String _resultsVariableName;
    private final List<String> _parameterNames = new ArrayList<String>();
    private final List<String> _parameterTypes = new ArrayList<String>();
    private final List<String> _parameters = new ArrayList<String>();
    private final List<String> _exceptionsThrown = new ArrayList<String>();
    private ActionOutputBean _actionOutput;
    private boolean _hasOutputForm;
    private FormBeanObject _outputForm;
    private boolean _isParameterFormProperty;
    private boolean _loadArgsFromRequest;

    /** The name of the control field. */
    public String getControlName() {
        return _controlName;
    }

    public void setControlName(String controlName) {
        _controlName = controlName;
    }

    public String getMethodName() {
        return _methodName;
    }

    public void setMethodName(String methodName) {
        _methodName = methodName;
    }

    public String getReturnType() {
        return _returnType;
    }

    public void setReturnType(String returnType) {
        _returnType = returnType;
    }

    public String getResultsVariableName() {
        return _resultsVariableName;
    }

    public void setResultsVariableName(String resultsVariableName) {
        _resultsVariableName = resultsVariableName;
    }

    public List<String> getParameterNames() {
        return _parameterNames;
    }

    public void addAllParameterNames(Collection<String> names) {
        _parameterNames.addAll(names);
    }

    public List<String> getParameterTypes() {
        return _parameterTypes;
    }

    public void addAllParameterTypes(Collection<String> types) {
        _parameterTypes.addAll(types);
    }

    /** The argument expressions, one per parameter (null: not mapped). */
    public List<String> getParameters() {
        return _parameters;
    }

    public void addAllParameters(Collection<String> expressions) {
        _parameters.addAll(expressions);
    }

    public List<String> getExceptionsThrown() {
        return _exceptionsThrown;
    }

    public void setExceptionsThrown(Collection<String> exceptionTypes) {
        _exceptionsThrown.clear();
        _exceptionsThrown.addAll(exceptionTypes);
    }

    public ActionOutputBean getActionOutput() {
        return _actionOutput;
    }

    public void setActionOutput(ActionOutputBean actionOutput) {
        _actionOutput = actionOutput;
    }

    public boolean hasOutputForm() {
        return _hasOutputForm;
    }

    public void setHasOutputForm(boolean hasOutputForm) {
        _hasOutputForm = hasOutputForm;
    }

    public FormBeanObject getOutputForm() {
        return _outputForm;
    }

    public void setOutputForm(FormBeanObject outputForm) {
        _outputForm = outputForm;
    }

    /** The arguments are properties of the action's form bean. */
    public boolean isParameterFormProperty() {
        return _isParameterFormProperty;
    }

    public void setIsParameterFormProperty(boolean isParameterFormProperty) {
        _isParameterFormProperty = isParameterFormProperty;
    }

    /** The arguments are read from the request parameters. */
    public boolean getLoadArgsFromRequest() {
        return _loadArgsFromRequest;
    }

    public void setLoadArgsFromRequest(boolean loadArgsFromRequest) {
        _loadArgsFromRequest = loadArgsFromRequest;
    }
}
