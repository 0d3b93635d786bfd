/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.beans.netui;

/** Describes a NetUI anchor of a new page: the action it raises and its text. */
public class AnchorBean {

    private String _actionName;
    private String _bodyText;

    public String getActionName() {
        return _actionName;
    }

    public void setActionName(String actionName) {
        _actionName = actionName;
    }

    public String getBodyText() {
        return _bodyText;
    }

    public void setBodyText(String bodyText) {
        _bodyText = bodyText;
    }
}
