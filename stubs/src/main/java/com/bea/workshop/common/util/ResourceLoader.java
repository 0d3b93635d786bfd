/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * The strings of a class: the file &lt;simple name&gt;.properties in the class's package, read
 * through the class's loader. A missing file or key is logged once and the key is returned.
 */
public class ResourceLoader {

    private static final Set<String> _reported = new HashSet<String>();

    private final String _baseName;
    private ResourceBundle _bundle;

    public ResourceLoader(Class<?> owner) {
        _baseName = owner.getPackageName() + "." + owner.getSimpleName();
        try {
            _bundle = ResourceBundle.getBundle(_baseName, Locale.getDefault(), owner.getClassLoader(),
                    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        } catch (MissingResourceException e) {
            reportOnce(_baseName, "Missing resource file " + _baseName.replace('.', '/') + ".properties");
        }
    }

    /**
     * The text for the key; with arguments it is a {@link MessageFormat} pattern filled with them.
     */
    public String resource(String key, Object... args) {
        String text = null;
        if (_bundle != null) {
            try {
                text = _bundle.getString(key);
            } catch (MissingResourceException e) {
                reportOnce(_baseName + "#" + key, "Missing resource " + key + " in " + _baseName);
            }
        }
        if (text == null) {
            return key;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    private static void reportOnce(String what, String message) {
        synchronized (_reported) {
            if (!_reported.add(what)) {
                return;
            }
        }
        LoggingService.logWarning(NetuiPlugin.getDefault(), message);
    }
}
