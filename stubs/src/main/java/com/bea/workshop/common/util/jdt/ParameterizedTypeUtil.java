/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util.jdt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads parameterized type names as the user types them ("java.util.Map<String, a.B>") and as
 * the Java model writes a generic type's declaration (IType#getFullyQualifiedParameterizedName,
 * e.g. "a.Box<T extends java.lang.Number>").
 */
public class ParameterizedTypeUtil {

    /** The type without its type arguments: "java.util.List<a.B>" gives "java.util.List". */
    public static String getGenericType(String typeName) {
        return ClassUtil.stripTypeParameters(typeName);
    }

    /** The text between the outer angle brackets, or null when there is none or it is empty. */
    public static String getParameterTypesAsStringForGenericType(String typeName) {
        if (typeName == null) {
            return null;
        }
        int start = typeName.indexOf('<');
        int end = typeName.lastIndexOf('>');
        if (start == -1 || end < start) {
            return null;
        }
        String params = typeName.substring(start + 1, end).trim();
        return params.length() == 0 ? null : params;
    }

    /** The top-level type arguments (or type parameters), trimmed; empty when there are none. */
    public static List<String> getParameterTypesForGenericType(String typeName) {
        List<String> result = new ArrayList<String>();
        String params = getParameterTypesAsStringForGenericType(typeName);
        if (params == null) {
            return result;
        }
        int depth = 0;
        int from = 0;
        for (int i = 0; i < params.length(); i++) {
            char c = params.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (c == ',' && depth == 0) {
                result.add(params.substring(from, i).trim());
                from = i + 1;
            }
        }
        result.add(params.substring(from).trim());
        return result;
    }

    /**
     * The type that stands for one type argument or parameter: its (first) bound for
     * "T extends B" or "? extends B", java.lang.Object for "? super B", else the text itself
     * ("?" included).
     */
    public static String getParameterType(String param) {
        String s = param.trim();
        if (s.startsWith("? super ")) {
            return "java.lang.Object";
        }
        int ext = s.indexOf(" extends ");
        if (ext != -1 && (s.indexOf('<') == -1 || ext < s.indexOf('<'))) {
            s = s.substring(ext + 9).trim();
            int and = s.indexOf(" & ");
            return and == -1 ? s : s.substring(0, and).trim();
        }
        return s;
    }
}
