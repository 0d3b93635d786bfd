/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

import com.bea.workshop.netui.core.pageflow.model.impl.Annotations;

/**
 * The describer of the form bean and JSF backing bean content types (plugin.xml): Java source
 * whose top-level class has the annotation of the "annotation" parameter (e.g. Jpf.FormBean), or
 * extends the class simply named by the optional "base" parameter.
 */
public class NetuiTypeDescriber implements ITextContentDescriber, IExecutableExtension {

    private String _annotation;
    private String _base;

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        Map<?, ?> parameters = (Map<?, ?>) data;
        _annotation = (String) parameters.get("annotation");
        _base = (String) parameters.get("base");
    }

    public int describe(InputStream contents, IContentDescription description) throws IOException {
        return describe(new InputStreamReader(contents, StandardCharsets.UTF_8), description);
    }

    public int describe(Reader contents, IContentDescription description) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n = contents.read(buffer); n > 0; n = contents.read(buffer)) {
            text.append(buffer, 0, n);
        }
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(text.toString().toCharArray());
        for (Object type : ((CompilationUnit) parser.createAST(null)).types()) {
            AbstractTypeDeclaration declaration = (AbstractTypeDeclaration) type;
            if (Annotations.find(declaration.modifiers(), _annotation) != null
                    || extendsBase(declaration)) {
                return VALID;
            }
        }
        return INVALID;
    }

    /** Whether the class extends the base class (written with or without its package). */
    private boolean extendsBase(AbstractTypeDeclaration type) {
        Type superclass = type instanceof TypeDeclaration ? ((TypeDeclaration) type).getSuperclassType() : null;
        return _base != null && superclass != null && superclass.toString().matches("(.*\\.)?" + _base);
    }

    public QualifiedName[] getSupportedOptions() {
        return new QualifiedName[0];
    }
}
