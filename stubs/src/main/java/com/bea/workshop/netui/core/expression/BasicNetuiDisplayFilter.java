/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.expression;

/** The properties NetUI expressions reach: bean properties, without those of java.lang.Object. */
public class BasicNetuiDisplayFilter implements IExpressionDisplayFilter {

    public boolean isDisplayed(String declaringType, String propertyName, String propertyType) {
        return !"java.lang.Object".equals(declaringType);
    }
}
