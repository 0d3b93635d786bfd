/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import static com.bea.workshop.common.util.jdt.ClassUtil.resolve;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IDiagnostic.Level;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.common.model.impl.JavaEdit;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.IRaisedAction;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IArtifactModelObject;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.util.FacesUtil;
import com.bea.workshop.netui.core.pageflow.model.util.IdUtil;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/**
 * Builds the objects of a page flow model from a controller's source. The annotations are read
 * by name (@Jpf.Controller, @Jpf.Action, @Jpf.Forward...): no bindings, types are resolved with
 * the Java model. The controller's base classes whose source is in the workspace are read too
 * (their objects are inherited, and overridden by the controller's own of the same id). Forward
 * and catch targets are then resolved to pages, actions, other flows..., the pages of the flow's
 * web directory are added, and the actions its pages (and nested flows) raise are linked.
 */
final class ControllerReader {

    private static final Set<String> FLOW_BASES = Set.of("PageFlowController", "SharedFlowController", "GlobalApp",
            "FlowController");

    private final PageFlowModel _model;
    private final IProject _project;
    private final List<ModelObject> _objects = new ArrayList<ModelObject>();
    private final Map<String, ModelObject> _byId = new HashMap<String, ModelObject>();
    private final List<Object[]> _targets = new ArrayList<Object[]>();
    private final List<String> _tilesConfigs = new ArrayList<String>();
    final Set<IPath> _dependencies = new HashSet<IPath>();
    final Set<IComponentModel> _models = new LinkedHashSet<IComponentModel>();
    private Controller _controller;
    private String _flowDir = "";
    private IContainer _webRoot;
    private IContainer _webDir;
    private IPageFlowModel _globalModel;
    private boolean _globalLooked;

    ControllerReader(PageFlowModel model) {
        _model = model;
        _project = model.getFile() != null ? model.getFile().getProject() : null;
    }

    List<ModelObject> getObjects() {
        return _objects;
    }

    Controller getController() {
        return _controller;
    }

    /** The web directory of the flow (null when the project has no web content root). */
    IContainer getWebDir() {
        return _webDir;
    }

    /** Reads the model's controller file; false when it can't be parsed or extends no flow controller. */
    boolean read() {
        IFile file = _model.getFile();
        if (file == null || !file.exists()) {
            return false;
        }
        ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
        _dependencies.add(file.getFullPath());
        return read(JavaEdit.parse(unit), unit.findPrimaryType());
    }

    /**
     * Reads a parsed controller.
     * @param type the controller's type in the Java model, or null (then types stay as written)
     */
    boolean read(CompilationUnit unit, IType type) {
        TypeDeclaration declaration = primaryType(unit, type);
        if (declaration == null || hasErrors(unit)) {
            return false;
        }
        String pkg = unit.getPackage() != null ? unit.getPackage().getName().getFullyQualifiedName() : "";
        _flowDir = pkg.isEmpty() ? "" : '/' + pkg.replace('.', '/');
        findWebDir();

        // The class and its base classes with source, most derived first.
        List<Object[]> chain = new ArrayList<Object[]>();
        String base = chain(declaration, type, chain, new HashSet<String>());
        if (base == null) {
            return false;
        }
        boolean nested = false;
        for (int i = chain.size() - 1; i >= 0; i--) {
            Annotation annotation = Annotations.find(((TypeDeclaration) chain.get(i)[0]).modifiers(), "Jpf.Controller");
            if (annotation != null && Annotations.value(annotation, "nested") != null) {
                nested = Annotations.bool(annotation, "nested");
            }
        }
        String name = type != null ? type.getFullyQualifiedName('.')
                : (pkg.isEmpty() ? "" : pkg + '.') + declaration.getName().getIdentifier();
        _controller = new Controller(_model, name, "SharedFlowController".equals(base) || "GlobalApp".equals(base), nested,
                Annotations.find(declaration.modifiers(), "Jpf.Controller"));
        _controller.setSource(declaration, type, false);
        add(_controller);
        for (Object[] link : chain) {
            readFormBeans((TypeDeclaration) link[0], (IType) link[1], link[0] != declaration);
        }
        for (Object[] link : chain) {
            readClass((TypeDeclaration) link[0], (IType) link[1], link[0] != declaration);
        }
        resolveTargets();
        readDirectoryPages();
        readActionCalls();
        markOverloads();
        return true;
    }

    private static TypeDeclaration primaryType(CompilationUnit unit, IType type) {
        for (Object candidate : unit.types()) {
            if (candidate instanceof TypeDeclaration && !((TypeDeclaration) candidate).isInterface()
                    && (type == null || type.getElementName().equals(((TypeDeclaration) candidate).getName().getIdentifier()))) {
                return (TypeDeclaration) candidate;
            }
        }
        return null;
    }

    private static boolean hasErrors(CompilationUnit unit) {
        for (IProblem problem : unit.getProblems()) {
            if (problem.isError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the class and its base classes whose source is in the workspace to the chain; returns
     * the simple name of the framework base class it ends at (PageFlowController...), or null.
     */
    private String chain(TypeDeclaration declaration, IType type, List<Object[]> chain, Set<String> seen) {
        chain.add(new Object[] { declaration, type });
        if (declaration.getSuperclassType() == null) {
            return null;
        }
        String written = declaration.getSuperclassType().toString().replaceAll("<.*", "");
        String simple = written.substring(written.lastIndexOf('.') + 1);
        if (FLOW_BASES.contains(simple)) {
            return simple;
        }
        IType superType = findType(resolve(type, written));
        if (superType == null || !seen.add(superType.getFullyQualifiedName())) {
            return null;
        }
        ICompilationUnit unit = superType.getCompilationUnit();
        if (unit == null || unit.getResource() == null) {
            return PageFlowDescriber.getFlowBase(superType);
        }
        _dependencies.add(unit.getResource().getFullPath());
        TypeDeclaration superDeclaration = primaryType(JavaEdit.parse(unit), superType);
        return superDeclaration != null ? chain(superDeclaration, superType, chain, seen) : null;
    }

    private void findWebDir() {
        try {
            WebProject webProject = _project != null ? WebProjectManager.getWebProject(_project) : null;
            _webRoot = webProject != null ? webProject.getWebAppRootContainer() : null;
        } catch (RuntimeException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
        if (_webRoot != null) {
            _webDir = _flowDir.isEmpty() ? _webRoot : _webRoot.getFolder(new Path(_flowDir));
        }
    }

    // Reading the classes.

    private void readFormBeans(TypeDeclaration declaration, IType type, boolean inherited) {
        for (TypeDeclaration inner : declaration.getTypes()) {
            if (!inner.isInterface() && Modifier.isStatic(inner.getModifiers())) {
                String name = inner.getName().getIdentifier();
                String fq = (type != null ? type.getFullyQualifiedName('.') : declaration.getName().getIdentifier())
                        + '.' + name;
                FormBeanReference bean = new FormBeanReference(_model, fq, name, true, true);
                bean.setSource(inner, type, inherited);
                add(bean);
            }
        }
    }

    private void readClass(TypeDeclaration declaration, IType type, boolean inherited) {
        Annotation controller = Annotations.find(declaration.modifiers(), "Jpf.Controller");
        if (controller != null) {
            for (Annotation ref : Annotations.list(controller, "sharedFlowRefs")) {
                readSharedFlowRef(ref, type, inherited);
            }
            for (Annotation forward : Annotations.list(controller, "forwards")) {
                readForward(_controller, forward, Annotations.string(forward, "name"), false, type, inherited);
            }
            for (Annotation caught : Annotations.list(controller, "catches")) {
                readCatch(_controller, caught, type, inherited);
            }
            for (Annotation action : Annotations.list(controller, "simpleActions")) {
                readSimpleAction(action, type, inherited);
            }
            for (Annotation bundle : Annotations.list(controller, "messageBundles")) {
                readMessageBundle(bundle, type, inherited);
            }
            for (Annotation bean : Annotations.list(controller, "validatableBeans")) {
                ValidatableBean validatable = new ValidatableBean(_model, resolve(type, Annotations.type(bean, "type")), bean);
                validatable.setSource(bean, type, inherited);
                add(validatable);
            }
            _tilesConfigs.addAll(Annotations.strings(controller, "tilesDefinitionsConfigs"));
        }
        for (MethodDeclaration method : declaration.getMethods()) {
            Annotation action = Annotations.find(method.modifiers(), "Jpf.Action");
            Annotation handler = Annotations.find(method.modifiers(), "Jpf.ExceptionHandler");
            if (action != null) {
                readActionMethod(method, action, type, inherited);
            } else if (handler != null) {
                String exception = method.parameters().isEmpty() ? null
                        : resolve(type, ((SingleVariableDeclaration) method.parameters().get(0)).getType().toString());
                ExceptionHandler h = new ExceptionHandler(_model, method.getName().getIdentifier(), exception, true);
                h.setSource(method, type, inherited);
                if (add(h) != null) {
                    readForwards(h, handler, type, inherited);
                }
            }
        }
        for (FieldDeclaration field : declaration.getFields()) {
            if (Annotations.find(field.modifiers(), "Control") != null) {
                String fieldType = resolve(type, field.getType().toString());
                for (Object fragment : field.fragments()) {
                    ControlReference control = new ControlReference(_model,
                            ((VariableDeclarationFragment) fragment).getName().getIdentifier(), fieldType);
                    control.setSource(field, type, inherited);
                    add(control);
                }
            }
        }
    }

    private void readActionMethod(MethodDeclaration method, Annotation annotation, IType type, boolean inherited) {
        String form = method.parameters().isEmpty() ? null
                : formBean(type, ((SingleVariableDeclaration) method.parameters().get(0)).getType().toString());
        String name = method.getName().getIdentifier();
        Action action = new Action(_model, Action.idOf(name, form), name, form, Action.Kind.LOCAL, false, annotation);
        action.setSource(method, type, inherited);
        if (add(action) != null) {
            readActionLinks(action, annotation, type, inherited);
        }
    }

    private void readSimpleAction(Annotation annotation, IType type, boolean inherited) {
        String name = Annotations.string(annotation, "name");
        if (name == null) {
            _controller.addDiagnostic(Level.Error, "A simple action has no name.");
            return;
        }
        String form = formBean(type, Annotations.type(annotation, "useFormBeanType"));
        Action action = new Action(_model, Action.idOf(name, form), name, form, Action.Kind.LOCAL, true, annotation);
        action.setSource(annotation, type, inherited);
        if (add(action) != null) {
            readForward(action, annotation, null, false, type, inherited);
            for (Annotation forward : Annotations.list(annotation, "conditionalForwards")) {
                String forwardName = Annotations.string(forward, "name");
                readForward(action, forward, forwardName != null ? forwardName : Annotations.string(forward,
                        "condition"), false, type, inherited);
            }
            readActionLinks(action, annotation, type, inherited);
        }
    }

    /** The forwards, validation error forward and catches of an action. */
    private void readActionLinks(Action action, Annotation annotation, IType type, boolean inherited) {
        if (!action.isSimple()) {
            readForwards(action, annotation, type, inherited);
        }
        for (Annotation forward : Annotations.list(annotation, "validationErrorForward")) {
            readForward(action, forward, Annotations.string(forward, "name"), true, type, inherited);
        }
        for (Annotation caught : Annotations.list(annotation, "catches")) {
            readCatch(action, caught, type, inherited);
        }
    }

    private void readForwards(ModelObject origin, Annotation annotation, IType type, boolean inherited) {
        for (Annotation forward : Annotations.list(annotation, "forwards")) {
            readForward(origin, forward, Annotations.string(forward, "name"), false, type, inherited);
        }
    }

    private void readForward(ModelObject origin, Annotation annotation, String name, boolean validation, IType type,
            boolean inherited) {
        Forward forward = new Forward(_model, origin, name, validation);
        forward.setSource(annotation, type, inherited);
        if (add(forward) == null) {
            return;
        }
        for (Annotation output : Annotations.list(annotation, "actionOutputs")) {
            ActionOutput actionOutput = new ActionOutput(_model, forward, Annotations.string(output, "name"),
                    resolve(type, Annotations.type(output, "type")), Annotations.string(output, "typeHint"),
                    Annotations.value(output, "required") == null || Annotations.bool(output, "required"));
            actionOutput.setSource(output, type, inherited);
            add(actionOutput);
        }
        _targets.add(new Object[] { forward, annotation });
    }

    private void readCatch(ModelObject origin, Annotation annotation, IType type, boolean inherited) {
        String exception = resolve(type, Annotations.type(annotation, "type"));
        if (exception == null) {
            origin.addDiagnostic(Level.Error, "A catch has no exception type.");
            return;
        }
        Catch caught = new Catch(_model, origin, exception, Annotations.string(annotation, "message"),
                Annotations.string(annotation, "messageKey"));
        caught.setSource(annotation, type, inherited);
        if (add(caught) != null) {
            _targets.add(new Object[] { caught, annotation });
        }
    }

    private void readSharedFlowRef(Annotation annotation, IType type, boolean inherited) {
        String name = Annotations.string(annotation, "name");
        String written = Annotations.type(annotation, "type");
        IFile file = sourceFile(findType(resolve(type, written)));
        SharedFlowReference ref = new SharedFlowReference(_model, name, written, file);
        ref.setSource(annotation, type, inherited);
        if (file == null) {
            ref.addDiagnostic(Level.Error, "The shared flow " + written + " was not found.");
        } else {
            _dependencies.add(file.getFullPath());
        }
        if (name != null) {
            add(ref);
        }
    }

    private void readMessageBundle(Annotation annotation, IType type, boolean inherited) {
        String bundlePath = Annotations.string(annotation, "bundlePath");
        IFile file = null;
        if (bundlePath != null && _project != null) {
            IPath path = new Path(bundlePath.replace('.', '/')).addFileExtension("properties");
            for (IContainer root : PathUtil.getSourceFolders(_project)) {
                IFile candidate = root.getFile(path);
                if (file == null || candidate.exists() && !file.exists()) {
                    file = candidate;
                }
            }
        }
        MessageBundle bundle = new MessageBundle(_model, Annotations.string(annotation, "bundleName"), file);
        bundle.setSource(annotation, type, inherited);
        if (file != null) {
            _dependencies.add(file.getFullPath());
        }
        add(bundle);
    }

    /** The fully qualified form bean type; the reference to it is added when it isn't there. */
    private String formBean(IType type, String written) {
        String fq = resolve(type, written);
        if (fq != null && !_byId.containsKey(IdUtil.makeId("formbean", fq))) {
            FormBeanReference bean = new FormBeanReference(_model, fq, fq, false, findType(fq) != null);
            if (!bean.artifactExists()) {
                bean.addDiagnostic(Level.Warning, "The form bean type " + fq + " was not found.");
            }
            add(bean);
        }
        return fq;
    }

    /**
     * Keeps a new object, or drops it when one of the same id was read: from the controller (it
     * overrides the inherited one) or from the same class (a duplicate). Returns the object kept,
     * or null when dropped.
     */
    private ModelObject add(ModelObject object) {
        ModelObject existing = _byId.get(object.getObjectId());
        if (existing == null) {
            _byId.put(object.getObjectId(), object);
            _objects.add(object);
            if (object instanceof Link) {
                ((Link) object).attach();
            }
            return object;
        }
        if (object.isInherited() && !existing.isInherited()) {
            existing.setOverriding();
        } else if (existing.getASTNode() != null) {
            existing.addDiagnostic(Level.Error, "It is declared twice.");
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends ModelObject> T get(String id) {
        return (T) _byId.get(id);
    }

    // Resolving targets.

    private void resolveTargets() {
        for (Object[] target : _targets) {
            Link link = (Link) target[0];
            Annotation annotation = (Annotation) target[1];
            String method = link instanceof Catch ? Annotations.string(annotation, "method") : null;
            ModelObject destination = method != null ? handler(method, ((Catch) link).getExceptionType())
                    : target(link, annotation);
            link.setDestination(destination);
            if (destination instanceof IArtifactModelObject && !((IArtifactModelObject) destination).artifactExists()) {
                link.addDiagnostic(Level.Warning, "The " + describe(destination) + " does not exist.");
            }
        }
    }

    private static String describe(ModelObject destination) {
        if (destination instanceof Action) {
            return "action " + ((Action) destination).getName();
        }
        if (destination instanceof ExceptionHandler) {
            return "exception handler " + ((ExceptionHandler) destination).getName();
        }
        if (destination instanceof ExternalPageFlow) {
            return "page flow " + ((ExternalPageFlow) destination).getForwardPath();
        }
        return "page " + ((PageReference) destination).getPath();
    }

    private ModelObject target(Link link, Annotation annotation) {
        String value;
        if ((value = Annotations.string(annotation, "tilesDefinition")) != null) {
            return tiles(value);
        }
        if ((value = Annotations.string(annotation, "returnAction")) != null) {
            ReturnAction ret = get(IdUtil.makeId("return", value));
            return ret != null ? ret : add(new ReturnAction(_model, value));
        }
        if ((value = Annotations.constant(annotation, "navigateTo")) != null) {
            NavigateTo navigate = get(IdUtil.makeId("navigate", value));
            return navigate != null ? navigate : add(new NavigateTo(_model, value));
        }
        if ((value = Annotations.string(annotation, "action")) != null) {
            return action(value);
        }
        value = Annotations.string(annotation, "path");
        return value == null || value.isEmpty() ? add(new UnspecifiedPathDestination(_model, link)) : path(value);
    }

    /** The destination a forward path names: an action, another flow or a page. */
    ModelObject path(String written) {
        String path = written.replaceAll("[?#].*", "");
        if (PathUtil.isAbsoluteURI(path)) {
            return page(written, written, null, false, true);
        }
        if (PathUtil.hasFileExtension(path, PathUtil.ACTION_EXTENSION)) {
            return actionPath(path);
        }
        String absolute = absolute(path);
        if (PathUtil.hasFileExtension(path, PathUtil.PAGE_FLOW_EXTENSION)) {
            return externalFlow(written, absolute);
        }
        String extension = PathUtil.getExtension(absolute);
        boolean faces = extension != null && extension.equals(facesSuffix());
        IFile file = null;
        if (_webRoot != null) {
            IPath relative = new Path(absolute).makeRelative();
            if (faces) {
                for (String pageExtension : JSPCorePlugin.ALL_JSP_EXTENSIONS) {
                    IFile candidate = _webRoot.getFile(relative.removeFileExtension().addFileExtension(pageExtension));
                    if (file == null || candidate.exists() && !file.exists()) {
                        file = candidate;
                    }
                }
            } else {
                file = _webRoot.getFile(relative);
            }
        }
        boolean external = !directory(absolute).equals(_flowDir);
        return page(file != null ? file.getFullPath().toString() : absolute, written,
                external ? absolute : absolute.substring(_flowDir.length() + 1), file, faces, external);
    }

    private PageReference page(String key, String written, String forwardPath, IFile file, boolean faces,
            boolean external) {
        PageReference page = get(IdUtil.makeId("page", key));
        if (page == null) {
            page = (PageReference) add(new PageReference(_model, key, written, forwardPath, file, faces, external));
            if (file != null) {
                _dependencies.add(file.getFullPath());
            }
        }
        return page;
    }

    private PageReference page(String written, String forwardPath, IFile file, boolean faces, boolean external) {
        return page(written, written, forwardPath, file, faces, external);
    }

    private ModelObject actionPath(String path) {
        String absolute = absolute(path);
        String name = PathUtil.removeExtension(path);
        if (path.indexOf('/') == -1 || directory(absolute).equals(_flowDir)) {
            return action(name.substring(name.lastIndexOf('/') + 1));
        }
        String externalName = PathUtil.removeExtension(absolute);
        Action action = get(Action.idOf(externalName, null));
        if (action == null) {
            IPageFlowModel model = flowModel(directory(absolute));
            String local = PathUtil.makeDo(externalName.substring(externalName.lastIndexOf('/') + 1));
            action = (Action) add(new Action(_model, Action.idOf(externalName, null), externalName, null,
                    Action.Kind.EXTERNAL, false, null));
            action.setExternal(absolute, model, model != null && model.getDominantLocalAction(local) != null);
        }
        return action;
    }

    /**
     * The action of that name: the controller's own, else "ref.action" of a shared flow, else
     * the global app's, else a missing (ghost) action of this flow.
     */
    Action action(String name) {
        Action found = null;
        for (ModelObject object : _objects) {
            if (object instanceof Action && ((Action) object).getKind() == Action.Kind.LOCAL
                    && ((Action) object).getName().equals(name) && (found == null || found.isInherited())) {
                found = (Action) object;
            }
        }
        if (found != null || (found = get(Action.idOf(name, null))) != null) {
            return found;
        }
        int dot = name.indexOf('.');
        SharedFlowReference shared = dot > 0 ? (SharedFlowReference) get(IdUtil.makeId("sharedflow", name.substring(0, dot))) : null;
        if (shared != null) {
            IPageFlowModel sharedModel = watch(shared.getSharedFlowModel());
            found = new Action(_model, Action.idOf(name, null), name, null, Action.Kind.SHARED, false, null);
            found.setShared(shared, sharedModel != null
                    && sharedModel.getDominantLocalAction(PathUtil.makeDo(name.substring(dot + 1))) != null);
        } else {
            IPageFlowModel global = globalModel();
            boolean isGlobal = global != null && global.getDominantLocalAction(PathUtil.makeDo(name)) != null;
            found = new Action(_model, Action.idOf(name, null), name, null, isGlobal ? Action.Kind.GLOBAL
                    : Action.Kind.GHOST, false, null);
        }
        return (Action) add(found);
    }

    private ExceptionHandler handler(String name, String exceptionType) {
        ExceptionHandler handler = get(IdUtil.makeId("handler", name));
        return handler != null ? handler : (ExceptionHandler) add(new ExceptionHandler(_model, name, exceptionType, false));
    }

    private ExternalPageFlow externalFlow(String written, String absolute) {
        IFile file = sourceFile(findType(PathUtil.removeExtension(absolute).substring(1).replace('/', '.')));
        if (file == null && _project != null && PathUtil.getSourcePathRootPreference(_project) != null) {
            file = PathUtil.getSourcePathRootPreference(_project).getFile(
                    new Path(PathUtil.removeExtension(absolute)).makeRelative().addFileExtension("java"));
        }
        String key = IdUtil.makeId("flow", file != null ? file.getFullPath().toString() : absolute);
        ExternalPageFlow flow = get(key);
        if (flow == null) {
            flow = (ExternalPageFlow) add(new ExternalPageFlow(_model, written, absolute, file,
                    file != null && file.exists() && PageFlowDescriber.isNested(file)));
            if (file != null) {
                _dependencies.add(file.getFullPath());
            }
        }
        return flow;
    }

    private TilesDefinitionReference tiles(String name) {
        TilesDefinitionReference tiles = get(IdUtil.makeId("tiles", name));
        if (tiles != null) {
            return tiles;
        }
        IFile config = null;
        for (String path : _tilesConfigs) {
            IFile candidate = _webRoot != null ? _webRoot.getFile(new Path(path).makeRelative()) : null;
            if (config == null && candidate != null && read(candidate).contains("\"" + name + "\"")) {
                config = candidate;
            }
            if (candidate != null) {
                _dependencies.add(candidate.getFullPath());
            }
        }
        return (TilesDefinitionReference) add(new TilesDefinitionReference(_model, name, config));
    }

    // Pages of the directory and the actions they raise.

    private void readDirectoryPages() {
        if (_webDir == null || !_webDir.exists()) {
            return;
        }
        try {
            for (IResource member : _webDir.members()) {
                if (member instanceof IFile && JSPCorePlugin.isPageExtension(member.getFileExtension())) {
                    String name = member.getName();
                    page(member.getFullPath().toString(), name, name, (IFile) member, false, false);
                }
            }
        } catch (CoreException e) {
            _controller.addDiagnostic(Level.Warning, "The pages of " + _webDir.getFullPath() + " can't be read.");
        }
    }

    private void readActionCalls() {
        for (ModelObject object : new ArrayList<ModelObject>(_objects)) {
            if (object instanceof PageReference && !((PageReference) object).isExternal()
                    && ((PageReference) object).artifactExists()) {
                readRaisedActions((PageReference) object);
            } else if (object instanceof ExternalPageFlow && ((ExternalPageFlow) object).isNested()) {
                readReturns((ExternalPageFlow) object);
            }
        }
    }

    /** Links a page to the actions it raises; a page whose model fails gets a warning. */
    private void readRaisedActions(PageReference page) {
        try {
            IPageModel pageModel = watch(PageManager.getPageModel(page.getFile()));
            if (pageModel != null && pageModel.isValidState()) {
                for (IRaisedAction raised : pageModel.getModelObjectsByClass(IRaisedAction.class)) {
                    String name = raised.getActionName();
                    if (name != null && !name.isEmpty()) {
                        call(page, name, raised.getLinkId(), PathUtil.hasFileExtension(name,
                                PathUtil.ACTION_EXTENSION) ? actionPath(name) : action(name));
                    }
                }
            }
        } catch (RuntimeException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            page.addDiagnostic(Level.Warning, "The actions of the page can't be read.");
        }
    }

    /** Links a nested flow to the actions of this flow its return actions raise. */
    private void readReturns(ExternalPageFlow flow) {
        IPageFlowModel nested = watch(PageFlowManager.getPageFlowModel(flow.getFile()));
        if (nested == null || nested == _model || !nested.isValidState()) {
            return;
        }
        for (IForward forward : nested.getModelObjectsByClass(IForward.class)) {
            if (forward.getDestination() instanceof IReturnAction) {
                String name = ((IReturnAction) forward.getDestination()).getName();
                Action raised = new Action(_model, IdUtil.makeId("raised", flow.getObjectId(), name), name, null,
                        Action.Kind.EXTERNAL, false, null);
                raised.setSource(forward.getASTNode(), forward.getDeclaringType(), false);
                raised.setExternal(forward.getModel().getFile().getFullPath().toString(), nested, true);
                flow._raisedActions.add(raised);
                call(flow, name, name, action(name));
            }
        }
    }

    private void call(ModelObject origin, String name, String linkId, ModelObject destination) {
        if (destination instanceof Action && get(IdUtil.makeId("call", origin.getObjectId(), name, linkId)) == null) {
            ActionCall call = new ActionCall(_model, origin, name, linkId);
            add(call);
            call.setDestination(destination);
        }
    }

    private void markOverloads() {
        Map<String, Action> byName = new HashMap<String, Action>();
        for (ModelObject object : _objects) {
            if (object instanceof Action && ((Action) object).getKind() == Action.Kind.LOCAL) {
                Action other = byName.put(((Action) object).getName(), (Action) object);
                if (other != null) {
                    other.setOverloaded();
                    ((Action) object).setOverloaded();
                }
            }
        }
    }

    // Workspace look-ups.

    private <T extends IComponentModel> T watch(T model) {
        if (model != null && model != _model) {
            _models.add(model);
        }
        return model;
    }

    private IPageFlowModel globalModel() {
        if (!_globalLooked && _project != null) {
            _globalLooked = true;
            _globalModel = watch(PageFlowManager.getGlobalAppModel(_project));
        }
        return _globalModel == _model ? null : _globalModel;
    }

    /** The model of the (non-shared) page flow of a web directory, or null. */
    private IPageFlowModel flowModel(String directory) {
        if (_project == null) {
            return null;
        }
        IPath packagePath = new Path(directory).makeRelative();
        for (IContainer root : PathUtil.getSourceFolders(_project)) {
            IType flowType = PageFlowManager.getFlowType(packagePath.isEmpty() ? root : root.getFolder(packagePath));
            if (flowType != null) {
                return watch(PageFlowManager.getPageFlowModel((IFile) flowType.getResource()));
            }
        }
        return null;
    }

    private String facesSuffix() {
        return _project != null ? FacesUtil.getDefaultFacesSuffix(_project) : FacesUtil.DEFAULT_FACES_SUFFIX;
    }

    /** The Java file that declares the type, or null for a binary type (or none). */
    private static IFile sourceFile(IType type) {
        ICompilationUnit unit = type != null ? type.getCompilationUnit() : null;
        return unit != null && unit.getResource() instanceof IFile ? (IFile) unit.getResource() : null;
    }

    private IType findType(String fullyQualifiedName) {
        IJavaProject javaProject = _project != null ? JavaCore.create(_project) : null;
        try {
            return fullyQualifiedName != null && javaProject != null && javaProject.exists()
                    ? javaProject.findType(fullyQualifiedName) : null;
        } catch (JavaModelException e) {
            return null;
        }
    }

    private String absolute(String path) {
        return new Path(path.startsWith("/") ? path : _flowDir + '/' + path).makeAbsolute().toString();
    }

    private static String directory(String absolute) {
        return absolute.substring(0, Math.max(0, absolute.lastIndexOf('/')));
    }

    private static String read(IFile file) {
        try (InputStream in = file.getContents(true)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (CoreException | IOException e) {
            return "";
        }
    }
}
