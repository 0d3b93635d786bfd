/*
 * Working replacement of the maker's controls plug-ins (com.bea.workshop.controls), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.controls.core.model;

import com.bea.workshop.common.model.IComponentModel;

/** The controls of a project; tells its listeners when a control's source changes. */
public interface IControlModel extends IComponentModel {

    /**
     * The control whose interface (or extension) has that fully qualified type, or whose
     * interface Foo has the bean class FooBean of that type; null when there is none.
     */
    IControl getControl(String fullyQualifiedType);
}
