/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.dialogs;

import com.bea.workshop.common.util.ResourceLoader;

/**
 * Whether a suppressible question is answered yes (SHOW) or no (DONTSHOW) without asking, or is
 * asked (PROMPT).
 */
public enum ShowDontShowPromptToggleValue implements IToggleValue {
    SHOW, DONTSHOW, PROMPT;

    private static final ResourceLoader _resourceLoader = new ResourceLoader(DialogService.class);

    public ShowDontShowPromptToggleValue parse(String text) {
        for (ShowDontShowPromptToggleValue value : values()) {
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
        return _resourceLoader.resource("prompt." + name());
    }
}
