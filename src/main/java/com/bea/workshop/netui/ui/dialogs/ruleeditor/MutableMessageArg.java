package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.netui.core.common.model.MessageArg;

/**
 * MessageArg objects are immutable, which is fine in general. In the case of
 * the RuleEditor, though, the MessageArg objects are interim containers but are
 * not truly associated with the Rule they eventually get assigned to. Thus,
 * this small MutableMessageArg class is used when the values of the arg list
 * are being collected.
 */
public class MutableMessageArg extends MessageArg {

    public MutableMessageArg(String arg, String argKey, String bundleName, int position) {
        super(arg, argKey, bundleName, position);
    }

    /**
     * Writes the inherited field directly, and null clears it. Bundle name and position keep their
     * constructor values.
     */
    public void setArgKey(String argKey) {
        _argKey = argKey;
    }

    public void setArg(String arg) {
        _arg = arg;
    }

}
