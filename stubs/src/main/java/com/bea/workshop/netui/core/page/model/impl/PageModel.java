/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.page.model.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.common.model.impl.JavaEdit;
import com.bea.workshop.netui.core.common.model.impl.ModelObject;
import com.bea.workshop.netui.core.common.model.impl.ObjectModel;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IPage;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.IRaisedAction;
import com.bea.workshop.netui.core.page.structure.RaisedActionStructure;
import com.bea.workshop.netui.core.pageflow.model.impl.Annotations;
import com.bea.workshop.netui.core.pageflow.model.impl.SourceEdit;
import com.bea.workshop.netui.core.pageflow.model.impl.SourceTemplates;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;

/**
 * The model of a JSP or Faces page, read from its text: its page inputs (declarePageInput tags),
 * the actions its tags raise (literal action attributes of prefixed tags) and, when the page has
 * one, its JSF backing file: the @Jpf.FacesBacking class named like the page, in the package of
 * the page's folder ("/dir/page.jsp" gives dir.page). Edits change the page's text or the
 * backing file's source.
 */
public class PageModel extends ObjectModel implements IPageModel {

    private final IFile _file;
    private int _batch;
    private String _batchText;

    public PageModel(IFile file) {
        _file = file;
    }

    public IFile getArtifact() {
        return _file;
    }

    public IPage getPage() {
        List<Page> pages = getModelObjectsByClass(Page.class);
        return pages.isEmpty() ? null : pages.get(0);
    }

    public IBackingFile getBackingFile() {
        List<BackingFile> files = getModelObjectsByClass(BackingFile.class);
        return files.isEmpty() ? null : files.get(0);
    }

    public List<IRaisedAction> getRaisedActions(String actionName) {
        List<IRaisedAction> actions = new ArrayList<IRaisedAction>();
        for (IRaisedAction action : getModelObjectsByClass(IRaisedAction.class)) {
            if (action.getActionName().equals(actionName)) {
                actions.add(action);
            }
        }
        return actions;
    }

    /** Runs the request's edits of the page's text as one change of the file. */
    public void runRequest(ISingleEditRequest request) {
        _batch++;
        try {
            request.runRequest();
        } catch (ModelEditException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        } finally {
            if (--_batch == 0 && _batchText != null) {
                write(_batchText);
                _batchText = null;
            }
        }
    }

    protected List<ModelObject> read() {
        _dependencies.add(_file.getFullPath());
        String text = readText();
        if (text == null) {
            return null;
        }
        PageText page = new PageText(text);
        List<ModelObject> objects = new ArrayList<ModelObject>();
        objects.add(new Page(this));
        for (PageText.Tag tag : page.getTags("declarePageInput")) {
            if (tag.get("name") != null) {
                objects.add(new PageInput(this, tag.get("name"), tag.get("type"), !"false".equals(tag.get("required"))));
            }
        }
        Map<String, Integer> counts = new HashMap<String, Integer>();
        Set<String> handlers = new HashSet<String>();
        for (PageText.Tag tag : page._tags) {
            String action = PageText.getAction(tag);
            if (action != null) {
                Integer index = counts.containsKey(action) ? counts.get(action) + 1 : 0;
                counts.put(action, index);
                objects.add(new RaisedAction(this, action, index, tag.get("tagId"), tag._offsets.get("action")));
            }
            if (PageText.getCommandHandler(tag) != null) {
                handlers.add(PageText.getCommandHandler(tag));
            }
        }
        readBackingFile(objects, handlers);
        return objects;
    }

    private void readBackingFile(List<ModelObject> objects, Set<String> handlers) {
        String typeName = getBackingTypeName(_file);
        for (IContainer root : PathUtil.getSourceFolders(_file.getProject())) {
            _dependencies.add(root.getFullPath().append(typeName.replace('.', '/') + ".java"));
        }
        IType type;
        try {
            type = JavaCore.create(_file.getProject()).findType(typeName);
        } catch (JavaModelException e) {
            return;
        }
        if (type == null || type.getCompilationUnit() == null) {
            return;
        }
        CompilationUnit ast = JavaEdit.parse(type.getCompilationUnit());
        AbstractTypeDeclaration declaration = JavaEdit.findType(ast, type.getTypeQualifiedName('.'));
        if (declaration == null || Annotations.find(declaration.modifiers(), "Jpf.FacesBacking") == null) {
            return;
        }
        objects.add(new BackingFile(this, type));
        for (Object member : declaration.bodyDeclarations()) {
            if (member instanceof MethodDeclaration
                    && Annotations.find(((MethodDeclaration) member).modifiers(), "Jpf.CommandHandler") != null) {
                String name = ((MethodDeclaration) member).getName().getIdentifier();
                handlers.remove(name);
                objects.add(new CommandHandler(this, name, (MethodDeclaration) member, type));
            } else if (member instanceof FieldDeclaration
                    && Annotations.find(((FieldDeclaration) member).modifiers(), "Control") != null) {
                FieldDeclaration field = (FieldDeclaration) member;
                for (Object fragment : field.fragments()) {
                    objects.add(new BackingFileControlReference(this, ((VariableDeclarationFragment) fragment).getName()
                            .getIdentifier(), ClassUtil.resolve(type, field.getType().toString()), field, type));
                }
            }
        }
        for (String name : handlers) {
            objects.add(new CommandHandler(this, name, null, type));
        }
    }

    /** The name of the backing class of a page: "/dir/page.jsp" (from the web root) gives "dir.page". */
    public static String getBackingTypeName(IFile page) {
        return PathUtil.removeExtension(PathUtil.getForwardPathForFile(page.getProject(), page)).substring(1)
                .replace('/', '.');
    }

    // Edits of the page's text.

    private String readText() {
        if (!_file.exists()) {
            return null;
        }
        try (InputStream in = _file.getContents(true)) {
            return new String(in.readAllBytes(), _file.getCharset());
        } catch (CoreException | IOException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            return null;
        }
    }

    private void write(String text) {
        try {
            _file.setContents(new ByteArrayInputStream(text.getBytes(_file.getCharset())), true, true, null);
        } catch (CoreException | IOException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
    }

    /** Changes the page's current text (within a request, the text the request has changed so far). */
    private void edit(Function<PageText, String> edit) {
        String text = _batchText != null ? _batchText : readText();
        String changed = text != null ? edit.apply(new PageText(text)) : null;
        if (changed == null || changed.equals(text)) {
            return;
        }
        if (_batch > 0) {
            _batchText = changed;
        } else {
            write(changed);
        }
    }

    void addPageInput(final String name, final String type, final boolean required) {
        edit(page -> {
            List<PageText.Tag> inputs = page.getTags("declarePageInput");
            int offset = inputs.isEmpty() ? page._directivesEnd : page.lineEnd(inputs.get(inputs.size() - 1)._end);
            String prefix = page.getPrefix(PageText.DATA_URI, "netui-data");
            return page.insert(offset, "<" + prefix + ":declarePageInput name=\"" + name + "\" type=\"" + type + "\""
                    + (required ? "" : " required=\"false\"") + "/>\n", PageText.DATA_URI, prefix);
        });
    }

    void removePageInput(final String name) {
        edit(page -> {
            for (PageText.Tag tag : page.getTags("declarePageInput")) {
                if (name.equals(tag.get("name"))) {
                    return page.remove(tag._start, tag._end);
                }
            }
            return null;
        });
    }

    /** Adds an anchor raising the action, or a form when there is a form bean; in a Faces page a command link. */
    void addRaisedAction(final String action, final String formBeanType) {
        edit(page -> {
            boolean faces = page._prefixes.containsKey(PageText.FACES_URI);
            String uri = faces ? PageText.FACES_URI : PageText.HTML_URI;
            String p = page.getPrefix(uri, faces ? "h" : "netui");
            String tag = faces ? "<" + p + ":form>\n    <" + p + ":commandLink action=\"" + action + "\" value=\"" + action
                    + "\"/>\n</" + p + ":form>\n"
                    : formBeanType != null ? "<" + p + ":form action=\"" + action + "\">\n    <" + p + ":button value=\""
                    + action + "\"/>\n</" + p + ":form>\n"
                    : "<" + p + ":anchor action=\"" + action + "\">" + action + "</" + p + ":anchor>\n";
            Matcher end = (faces ? Pattern.compile("</[\\w-]+:view>") : SourceTemplates.BODY_END).matcher(page._text);
            int offset = page._text.length();
            while (end.find()) {
                offset = end.start();
            }
            return page.insert(Math.max(offset, page._directivesEnd), tag, uri, p);
        });
    }

    void renameRaisedAction(final String action, final int index, final String name) {
        edit(page -> {
            int i = 0;
            for (PageText.Tag tag : page._tags) {
                if (action.equals(PageText.getAction(tag)) && i++ == index) {
                    int offset = tag._offsets.get("action");
                    return page._text.substring(0, offset) + name + page._text.substring(offset + action.length());
                }
            }
            return null;
        });
    }

    // Edits of the backing file.

    void addCommandHandler(String name, List<RaisedActionStructure> raisedActions) {
        List<String> raises = new ArrayList<String>();
        for (RaisedActionStructure raised : raisedActions != null ? raisedActions : new ArrayList<RaisedActionStructure>()) {
            raises.add("@Jpf.RaiseAction(action = " + JavaEdit.quote(raised.getActionName())
                    + (raised.getFormBeanType() != null ? ", outputFormBean = " + JavaEdit.quote(raised.getFormBeanType()) : "")
                    + ")");
        }
        final String source = "@Jpf.CommandHandler(" + (raises.isEmpty() ? "" : "raiseActions = {\n    "
                + String.join(",\n    ", raises) + "\n}") + ")\npublic String " + name + "() {\n    return "
                + (raises.isEmpty() ? "null" : JavaEdit.quote(raisedActions.get(0).getActionName())) + ";\n}";
        editBackingFile((edit, declaration) -> {
            edit.type(SourceEdit.JPF);
            edit.insert(declaration, declaration.getBodyDeclarationsProperty(), source, ASTNode.METHOD_DECLARATION);
        });
    }

    IStatus removeCommandHandler(final String name) {
        return editBackingFile((edit, declaration) -> {
            MethodDeclaration method = findHandler(declaration, name);
            if (method != null) {
                edit.remove(method);
            }
        });
    }

    /** Renames the handler method and the page's references to it. */
    void renameCommandHandler(final String name, final String newName) {
        editBackingFile((edit, declaration) -> {
            MethodDeclaration method = findHandler(declaration, name);
            if (method != null) {
                edit.replace(method.getName(), newName);
            }
        });
        edit(page -> page._text.replaceAll("#\\{(\\s*)backing\\." + name + "(\\s*)\\}", "#{$1backing." + newName + "$2}"));
    }

    private IStatus editBackingFile(JavaEdit.TypeEdit edit) {
        IBackingFile backingFile = getBackingFile();
        return JavaEdit.run(backingFile.getArtifact(), edit);
    }

    private static MethodDeclaration findHandler(AbstractTypeDeclaration declaration, String name) {
        for (Object member : declaration.bodyDeclarations()) {
            if (member instanceof MethodDeclaration && ((MethodDeclaration) member).getName().getIdentifier().equals(name)
                    && Annotations.find(((MethodDeclaration) member).modifiers(), "Jpf.CommandHandler") != null) {
                return (MethodDeclaration) member;
            }
        }
        return null;
    }
}
