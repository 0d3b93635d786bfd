/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * An edit of a Java source file through its text file buffer (the one an open editor shares):
 * parse the current text, change it with an ASTRewrite where new code is given as source text,
 * {@link #flush} (the next {@link #getUnit} parses the changed text), then {@link #apply}, which
 * saves the file. Between {@link #begin} and {@link #end} the files stay unsaved and are all
 * saved at the end, so their models re-read once. Nodes of an earlier parse of the same file
 * (a model object's getASTNode()) are found again in the current one with {@link #find}.
 */
public final class SourceEdit {

    public static final String JPF = "org.apache.beehive.netui.pageflow.annotations.Jpf";

    private static final Pattern QUALIFIED = Pattern.compile("\\b[a-z][\\w$]*(\\.[\\w$]+)+");
    private static final String[] ID_MEMBERS = { "name", "propertyName", "condition", "type", "bundleName",
        "bundlePath" };

    private static List<SourceEdit> _batch;
    private static int _depth;

    private final IFile _file;
    private final IDocument _document;
    private final Map<String, String> _options;
    private ITextFileBuffer _buffer;
    private CompilationUnit _unit;
    private ASTRewrite _rewrite;
    private final List<String> _imported = new ArrayList<String>();

    /** An edit of a document (file is null when the text is no workspace file). */
    SourceEdit(IFile file, IDocument document, Map<String, String> options) {
        _file = file;
        _document = document;
        _options = options;
    }

    /** Starts an edit of the file's current text (the running batch's, an open editor's or the file's). */
    public static SourceEdit open(IFile file) throws CoreException {
        if (_batch != null) {
            for (SourceEdit edit : _batch) {
                if (edit._file.equals(file)) {
                    return edit;
                }
            }
        }
        FileBuffers.getTextFileBufferManager().connect(file.getFullPath(), LocationKind.IFILE, null);
        ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(),
                LocationKind.IFILE);
        IJavaProject project = JavaCore.create(file.getProject());
        SourceEdit edit = new SourceEdit(file, buffer.getDocument(),
                project != null && project.exists() ? project.getOptions(true) : JavaCore.getOptions());
        edit._buffer = buffer;
        if (_batch != null) {
            _batch.add(edit);
        }
        return edit;
    }

    /** Starts a batch: the files edited until the matching {@link #end} are saved then, once. */
    public static void begin() {
        if (_depth++ == 0) {
            _batch = new ArrayList<SourceEdit>();
        }
    }

    /** Ends a batch; the outermost end saves every file edited in it. */
    public static void end() throws CoreException {
        if (--_depth > 0) {
            return;
        }
        List<SourceEdit> edits = _batch;
        _batch = null;
        CoreException failure = null;
        for (SourceEdit edit : edits) {
            try {
                edit.flush();
                edit.close(true);
            } catch (CoreException e) {
                failure = failure != null ? failure : e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    public IFile getFile() {
        return _file;
    }

    /** The parse of the current text (after the last flush). */
    public CompilationUnit getUnit() {
        if (_unit == null) {
            ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
            parser.setKind(ASTParser.K_COMPILATION_UNIT);
            parser.setCompilerOptions(_options);
            parser.setSource(_document.get().toCharArray());
            _unit = (CompilationUnit) parser.createAST(null);
        }
        return _unit;
    }

    public ASTRewrite getRewrite() {
        if (_rewrite == null) {
            _rewrite = ASTRewrite.create(getUnit().getAST());
        }
        return _rewrite;
    }

    /** The type named like the file, else the first class of the unit. */
    public TypeDeclaration getPrimaryType() {
        String name = _file != null ? _file.getFullPath().removeFileExtension().lastSegment() : null;
        TypeDeclaration first = null;
        for (Object type : getUnit().types()) {
            if (type instanceof TypeDeclaration && !((TypeDeclaration) type).isInterface()) {
                if (((TypeDeclaration) type).getName().getIdentifier().equals(name)) {
                    return (TypeDeclaration) type;
                }
                first = first != null ? first : (TypeDeclaration) type;
            }
        }
        return first;
    }

    public String text(ASTNode node) {
        return _document.get().substring(node.getStartPosition(), node.getStartPosition() + node.getLength());
    }

    /**
     * The node of the current parse that is where the node of an earlier parse of this file was:
     * declarations are matched by name (methods also by parameter types), annotations in a list by
     * type and their name, propertyName, condition, type, bundleName or bundlePath member, then by
     * order. Null when there is no such node now.
     */
    public ASTNode find(ASTNode old) {
        if (old == null || old.getParent() == null) {
            return old instanceof CompilationUnit ? getUnit() : null;
        }
        ASTNode parent = find(old.getParent());
        if (parent == null) {
            return null;
        }
        StructuralPropertyDescriptor location = old.getLocationInParent();
        Object value = parent.getStructuralProperty(location);
        if (!location.isChildListProperty()) {
            return value instanceof ASTNode && ((ASTNode) value).getNodeType() == old.getNodeType() ? (ASTNode) value
                    : value instanceof Annotation && old instanceof Annotation ? (ASTNode) value : null;
        }
        String key = key(old);
        int rank = 0;
        for (Object sibling : (List<?>) old.getParent().getStructuralProperty(location)) {
            if (sibling == old) {
                break;
            }
            rank += key.equals(key((ASTNode) sibling)) ? 1 : 0;
        }
        for (Object candidate : (List<?>) value) {
            if (key.equals(key((ASTNode) candidate)) && rank-- == 0) {
                return (ASTNode) candidate;
            }
        }
        return null;
    }

    private static String key(ASTNode node) {
        if (node instanceof Annotation) {
            String id = null;
            for (int i = 0; i < ID_MEMBERS.length && id == null; i++) {
                Expression value = Annotations.value((Annotation) node, ID_MEMBERS[i]);
                id = value != null ? value.toString() : null;
            }
            return '@' + ((Annotation) node).getTypeName().getFullyQualifiedName() + '(' + id;
        }
        if (node instanceof MethodDeclaration) {
            StringBuilder buf = new StringBuilder(((MethodDeclaration) node).getName().getIdentifier()).append('(');
            for (Object parameter : ((MethodDeclaration) node).parameters()) {
                buf.append(((SingleVariableDeclaration) parameter).getType()).append(',');
            }
            return buf.toString();
        }
        if (node instanceof AbstractTypeDeclaration) {
            return "type " + ((AbstractTypeDeclaration) node).getName().getIdentifier();
        }
        if (node instanceof FieldDeclaration) {
            return "field " + ((VariableDeclarationFragment) ((FieldDeclaration) node).fragments().get(0)).getName();
        }
        if (node instanceof MemberValuePair) {
            return ((MemberValuePair) node).getName().getIdentifier();
        }
        return node instanceof Modifier ? node.toString() : node.getClass().getName();
    }

    /** Replaces the node with code (of the same kind of node). */
    public void replace(ASTNode node, String code) {
        getRewrite().replace(node, getRewrite().createStringPlaceholder(code, node.getNodeType()), null);
    }

    /** Adds code (a node of the given type) at the end of a list of the parent. */
    public void insert(ASTNode parent, ChildListPropertyDescriptor list, String code, int nodeType) {
        ASTNode node = getRewrite().createStringPlaceholder(code, nodeType);
        getRewrite().getListRewrite(parent, list).insertLast(node, null);
    }

    /**
     * Removes the node; an annotation that is a member's only value (alone or in an array) takes
     * the member with it.
     */
    public void remove(ASTNode node) {
        ASTNode parent = node.getParent();
        if (parent instanceof ArrayInitializer && ((ArrayInitializer) parent).expressions().size() == 1
                && parent.getParent() instanceof MemberValuePair || parent instanceof MemberValuePair) {
            remove(parent instanceof MemberValuePair ? parent : parent.getParent());
        } else {
            getRewrite().remove(node, null);
        }
    }

    /** The annotation as a normal annotation ("@A(x = 1)"): other forms are rewritten and flushed first. */
    public NormalAnnotation normal(Annotation annotation) throws CoreException {
        if (annotation instanceof NormalAnnotation) {
            return (NormalAnnotation) annotation;
        }
        String value = annotation instanceof SingleMemberAnnotation
                ? "value = " + text(((SingleMemberAnnotation) annotation).getValue()) : "";
        getRewrite().replace(annotation, getRewrite().createStringPlaceholder(
                '@' + annotation.getTypeName().getFullyQualifiedName() + '(' + value + ')', ASTNode.NORMAL_ANNOTATION),
                null);
        flush();
        return (NormalAnnotation) find(annotation);
    }

    /**
     * The annotation of that name ("Jpf.Controller") of the declaration as a normal annotation,
     * added when missing (then flushed: nodes held before must be found again).
     */
    public NormalAnnotation normal(BodyDeclaration declaration, String name) throws CoreException {
        Annotation annotation = Annotations.find(declaration.modifiers(), name);
        if (annotation != null) {
            return normal(annotation);
        }
        String written = name.startsWith("Jpf.") ? type(JPF) + name.substring(3) : name;
        getRewrite().getListRewrite(declaration, declaration.getModifiersProperty()).insertFirst(
                getRewrite().createStringPlaceholder('@' + written + "()", ASTNode.NORMAL_ANNOTATION), null);
        flush();
        BodyDeclaration now = (BodyDeclaration) find(declaration);
        return (NormalAnnotation) Annotations.find(now.modifiers(), name);
    }

    /** Sets a member to a value given as source ("\"x\"", "{ @A, @B }"); null removes the member. */
    public void set(NormalAnnotation annotation, String member, String value) {
        for (Object pair : annotation.values()) {
            if (((MemberValuePair) pair).getName().getIdentifier().equals(member)) {
                if (value == null) {
                    getRewrite().remove((ASTNode) pair, null);
                } else {
                    replace(((MemberValuePair) pair).getValue(), value);
                }
                return;
            }
        }
        if (value != null) {
            insert(annotation, NormalAnnotation.VALUES_PROPERTY, member + " = " + value, ASTNode.MEMBER_VALUE_PAIR);
        }
    }

    /** Adds an element (source) to an array member, which is created when missing. */
    public void add(NormalAnnotation annotation, String member, String element) {
        Expression value = Annotations.value(annotation, member);
        if (value instanceof ArrayInitializer) {
            insert(value, ArrayInitializer.EXPRESSIONS_PROPERTY, element, ASTNode.NORMAL_ANNOTATION);
        } else {
            set(annotation, member, value != null ? "{ " + text(value) + ", " + element + " }" : "{ " + element + " }");
        }
    }

    /**
     * The type (which may be qualified, generic or an array) as this unit writes it: packages are
     * imported (an import is added) unless that would clash with another type of the same name.
     */
    public String type(String type) {
        if (type == null) {
            return null;
        }
        Matcher matcher = QUALIFIED.matcher(type);
        StringBuffer buf = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buf, Matcher.quoteReplacement(importType(matcher.group())));
        }
        return matcher.appendTail(buf).toString();
    }

    private String importType(String name) {
        String simple = name.substring(name.lastIndexOf('.') + 1);
        String pkg = name.substring(0, name.lastIndexOf('.'));
        CompilationUnit unit = getUnit();
        String own = unit.getPackage() != null ? unit.getPackage().getName().getFullyQualifiedName() : "";
        TypeDeclaration primary = getPrimaryType();
        String primaryName = primary != null ? (own.isEmpty() ? "" : own + '.') + primary.getName() : null;
        if (name.equals(primaryName) || pkg.equals(primaryName)) {
            return name.substring(own.isEmpty() ? 0 : own.length() + 1);
        }
        if (pkg.equals("java.lang") || pkg.equals(own) || _imported.contains(name)) {
            return simple;
        }
        for (Object declaration : unit.imports()) {
            ImportDeclaration imported = (ImportDeclaration) declaration;
            String importName = imported.getName().getFullyQualifiedName();
            if (!imported.isStatic() && (imported.isOnDemand() ? importName.equals(pkg) : importName.equals(name))) {
                return simple;
            }
            if (!imported.isStatic() && !imported.isOnDemand() && importName.endsWith('.' + simple)) {
                return name;
            }
        }
        for (String imported : _imported) {
            if (imported.endsWith('.' + simple)) {
                return name;
            }
        }
        if (primary != null && (primary.getName().getIdentifier().equals(simple) || hasMemberType(primary, simple))) {
            return name;
        }
        insert(unit, CompilationUnit.IMPORTS_PROPERTY, "import " + name + ';', ASTNode.IMPORT_DECLARATION);
        _imported.add(name);
        return simple;
    }

    private static boolean hasMemberType(TypeDeclaration type, String simple) {
        for (TypeDeclaration member : type.getTypes()) {
            if (member.getName().getIdentifier().equals(simple)) {
                return true;
            }
        }
        return false;
    }

    /** Applies the changes made so far to the text; the next {@link #getUnit} parses it again. */
    public void flush() throws CoreException {
        if (_rewrite != null) {
            try {
                _rewrite.rewriteAST(_document, _options).apply(_document);
            } catch (BadLocationException e) {
                throw new CoreException(new Status(IStatus.ERROR, NetuiPlugin.class.getName(), e.getMessage(), e));
            } finally {
                _rewrite = null;
                _unit = null;
                _imported.clear();
            }
        }
    }

    /** Flushes, then saves the file unless a batch runs (then {@link #end} saves it). */
    public void apply() throws CoreException {
        flush();
        if (_batch == null || !_batch.contains(this)) {
            close(true);
        }
    }

    /**
     * Drops the changes not flushed, and releases the file's buffer without saving unless a batch
     * runs. To call when done, even after a failure.
     */
    public void release() throws CoreException {
        _rewrite = null;
        _unit = null;
        _imported.clear();
        if (_batch == null || !_batch.contains(this)) {
            close(false);
        }
    }

    private void close(boolean save) throws CoreException {
        if (_buffer != null) {
            try {
                if (save && _buffer.isDirty()) {
                    _buffer.commit(null, true);
                }
            } finally {
                _buffer = null;
                FileBuffers.getTextFileBufferManager().disconnect(_file.getFullPath(), LocationKind.IFILE, null);
            }
        }
    }
}
