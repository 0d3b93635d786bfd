/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

/**
 * Whether a suppressible message is shown.
 */
public enum ShowDontShowToggleValue implements IToggleValue {
    SHOW, DONTSHOW;

    private static final ResourceLoader _resourceLoader = new ResourceLoader(DialogService.class);

    public ShowDontShowToggleValue parse(String text) {
        for (ShowDontShowToggleValue value : values()) {
            if (value.toString().equals(text)) {
                return value;
            }
        }
        return this;
    }

    public IToggleValue[] getValues() {
        return values();
    }

    public String getLabel() {
        return _resourceLoader.resource("toggle." + name());
    }
}
