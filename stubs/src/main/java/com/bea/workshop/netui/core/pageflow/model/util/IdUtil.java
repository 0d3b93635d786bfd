/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.util;

import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;

/**
 * Ids of page flow model objects. An id names the kind of object and what identifies it in the
 * source (an action's name and form type, a forward's origin and name, a page's path...), so the
 * object read again from changed source gets the same id.
 */
public class IdUtil {

    private static final char SEPARATOR = '|';

    public static String getObjectId(IPageFlowModelObject obj) {
        return obj.getObjectId();
    }

    /** The id of an object of the given kind named by the given parts (null parts count as ""). */
    public static String makeId(String kind, String... parts) {
        StringBuilder buf = new StringBuilder(kind);
        for (String part : parts) {
            buf.append(SEPARATOR).append(part != null ? part : "");
        }
        return buf.toString();
    }
}
