/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a new action: an action method (or a simple action of the class annotation) with its
 * form bean, forwards, catches and an optional control call.
 */
public class ActionBean {

    private String _name;
    private boolean _simple;
    private boolean _overriding;
    private FormBeanObject _form;
    private ControlOperationBean _controlOperation;
    private final List<ForwardBean> _forwards = new ArrayList<ForwardBean>();
    private final List<CatchBean> _catches = new ArrayList<CatchBean>();
    private boolean _addPageInputs;
    private String _pageForPageInputs;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public boolean isSimple() {
        return _simple;
    }

    public void setSimple(boolean simple) {
        _simple = simple;
    }

    /** It overrides an action of the base controller. */
    public boolean isOverriding() {
        return _overriding;
    }

    public void setOverriding(boolean overriding) {
        _overriding = overriding;
    }

    /** The form bean the action takes, or null. */
    public FormBeanObject getForm() {
        return _form;
    }

    public void setForm(FormBeanObject form) {
        _form = form;
    }

    public ControlOperationBean getControlOperation() {
        return _controlOperation;
    }

    public void setControlOperation(ControlOperationBean controlOperation) {
        _controlOperation = controlOperation;
    }

    public boolean hasControlOperation() {
        return _controlOperation != null;
    }

    public void removeControlOperation() {
        _controlOperation = null;
    }

    public List<ForwardBean> getAllForwards() {
        return _forwards;
    }

    public void addForward(ForwardBean forward) {
        _forwards.add(forward);
    }

    public boolean hasForwards() {
        return !_forwards.isEmpty();
    }

    public void removeAllForwards() {
        _forwards.clear();
    }

    public List<CatchBean> getAllCatches() {
        return _catches;
    }

    public void addCatch(CatchBean caught) {
        _catches.add(caught);
    }

    /** After adding the action, add page inputs matching its forward's action outputs. */
    public boolean shouldAddPageInputs() {
        return _addPageInputs;
    }

    public void setAddPageInputs(boolean addPageInputs) {
        _addPageInputs = addPageInputs;
    }

    /** The path of the page that gets the page inputs. */
    public String getPageForPageInputs() {
        return _pageForPageInputs;
    }

    public void setPageForPageInputs(String pageForPageInputs) {
        _pageForPageInputs = pageForPageInputs;
    }
}
