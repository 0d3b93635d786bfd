/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The custom tags (prefix:name) and taglib directives of a JSP page's text, found with regular
 * expressions; JSP comments are skipped. Values are the attributes' text as written.
 */
class PageText {

    static final String HTML_URI = "http://beehive.apache.org/netui/tags-html-1.0";
    static final String DATA_URI = "http://beehive.apache.org/netui/tags-databinding-1.0";
    static final String FACES_URI = "http://java.sun.com/jsf/html";

    private static final Pattern TAG = Pattern.compile(
            "<([\\w-]+):([\\w-]+)((?:\\s+[\\w:.-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*/?>");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern DIRECTIVE = Pattern.compile("<%@\\s*(\\w+)([^%]*)%>");
    private static final Pattern COMMENT = Pattern.compile("<%--.*?--%>", Pattern.DOTALL);
    private static final Pattern HANDLER = Pattern.compile("#\\{\\s*backing\\.(\\w+)\\s*\\}");

    /** A tag: where it is and its attributes (value and the offset of the value). */
    static class Tag {
        String _name;
        int _start;
        int _end;
        final Map<String, String> _values = new LinkedHashMap<String, String>();
        final Map<String, Integer> _offsets = new LinkedHashMap<String, Integer>();

        String get(String attribute) {
            return _values.get(attribute);
        }
    }

    final String _text;
    final List<Tag> _tags = new ArrayList<Tag>();
    /** The taglib prefixes by uri. */
    final Map<String, String> _prefixes = new LinkedHashMap<String, String>();
    /** Where the page's leading directives end (0 when there are none). */
    int _directivesEnd;

    PageText(String text) {
        _text = text;
        Matcher comment = COMMENT.matcher(text);
        StringBuilder scan = new StringBuilder(text);
        while (comment.find()) {
            for (int i = comment.start(); i < comment.end(); i++) {
                scan.setCharAt(i, ' ');
            }
        }
        Matcher directive = DIRECTIVE.matcher(scan);
        while (directive.find()) {
            _directivesEnd = Math.max(_directivesEnd, lineEnd(directive.end()));
            Map<String, String> attributes = attributes(directive.group(2), 0, null);
            if (directive.group(1).equals("taglib") && attributes.get("uri") != null) {
                _prefixes.put(attributes.get("uri"), attributes.get("prefix"));
            }
        }
        Matcher tag = TAG.matcher(scan);
        while (tag.find()) {
            Tag found = new Tag();
            found._name = tag.group(2);
            found._start = tag.start();
            found._end = tag.end();
            found._values.putAll(attributes(tag.group(3), tag.start(3), found._offsets));
            _tags.add(found);
        }
    }

    private static Map<String, String> attributes(String text, int offset, Map<String, Integer> offsets) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find()) {
            int group = attribute.group(2) != null ? 2 : 3;
            attributes.put(attribute.group(1), attribute.group(group));
            if (offsets != null) {
                offsets.put(attribute.group(1), offset + attribute.start(group));
            }
        }
        return attributes;
    }

    /** The offset after the line break that ends the line of the offset. */
    int lineEnd(int offset) {
        int end = _text.indexOf('\n', offset);
        return end == -1 ? _text.length() : end + 1;
    }

    List<Tag> getTags(String name) {
        List<Tag> tags = new ArrayList<Tag>();
        for (Tag tag : _tags) {
            if (tag._name.equals(name)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** The action a tag raises: its literal action attribute, or null. */
    static String getAction(Tag tag) {
        String action = tag.get("action");
        return action == null || action.contains("{") || action.contains("<%") ? null : action;
    }

    /** The command handler a Faces tag's action names ("#{backing.name}"), or null. */
    static String getCommandHandler(Tag tag) {
        String action = tag.get("action");
        Matcher matcher = action != null ? HANDLER.matcher(action) : null;
        return matcher != null && matcher.matches() ? matcher.group(1) : null;
    }

    /** The prefix of the taglib of the uri, or the default one. */
    String getPrefix(String uri, String defaultPrefix) {
        String prefix = _prefixes.get(uri);
        return prefix != null ? prefix : defaultPrefix;
    }

    /**
     * Inserts the text at the offset (not before the leading directives), and a taglib directive
     * for the uri when the page has none.
     */
    String insert(int offset, String insertion, String uri, String prefix) {
        String text = _text.substring(0, offset) + insertion + _text.substring(offset);
        return _prefixes.containsKey(uri) ? text : _text.substring(0, _directivesEnd) + "<%@ taglib uri=\"" + uri
                + "\" prefix=\"" + prefix + "\"%>\n" + text.substring(_directivesEnd);
    }

    /** The text with the range removed, with its line when nothing else is on it. */
    String remove(int start, int end) {
        int lineStart = _text.lastIndexOf('\n', start - 1) + 1;
        int lineEnd = lineEnd(end);
        if (_text.substring(lineStart, start).trim().isEmpty() && _text.substring(end, lineEnd).trim().isEmpty()) {
            start = lineStart;
            end = lineEnd;
        }
        return _text.substring(0, start) + _text.substring(end);
    }
}
