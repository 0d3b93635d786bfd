/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * String helpers.
 */
public class StringUtil {

    /** True for null and for the empty string (blanks are not empty). */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String capitalizeFirstLetter(String s) {
        return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String lowerCaseFirstLetter(String s) {
        return isEmpty(s) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** "Shared.java" gives "Shared"; a name without a dot is returned as it is. */
    public static String stripExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }

    /** "com.acme.Customer" gives "Customer". */
    public static String stripPackage(String typeName) {
        int dot = typeName == null ? -1 : typeName.lastIndexOf('.');
        return dot == -1 ? typeName : typeName.substring(dot + 1);
    }

    /**
     * Whether the name is a Java identifier (not a keyword). When it is not, the reason is
     * appended to the message buffer.
     */
    public static boolean validateJavaIdentifier(String name, StringBuffer message) {
        IStatus status = JavaConventions.validateIdentifier(name == null ? "" : name,
                JavaCore.VERSION_11, JavaCore.VERSION_11);
        if (status.getSeverity() == IStatus.ERROR) {
            if (message != null) {
                message.append(status.getMessage());
            }
            return false;
        }
        return true;
    }
}
