/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.common.model;

/** An argument of a validation message: a literal text or a key in a bundle, at a position ({0}...). */
public class MessageArg {

    protected String _arg;
    protected String _argKey;
    private final String _bundleName;
    private final int _position;

    public MessageArg(String arg, String argKey, String bundleName, int position) {
        _arg = arg;
        _argKey = argKey;
        _bundleName = bundleName;
        _position = position;
    }

    public String getArg() {
        return _arg;
    }

    public String getArgKey() {
        return _argKey;
    }

    /** The bundle of the key; null for the default bundle. */
    public String getBundleName() {
        return _bundleName;
    }

    public int getPosition() {
        return _position;
    }
}
