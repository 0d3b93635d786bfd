/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.pageflow.model.impl;

import static com.bea.workshop.netui.core.common.model.impl.JavaEdit.quote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.ui.PlatformUI;

import com.bea.workshop.common.model.IInheritable;
import com.bea.workshop.common.model.ISingleEditRequest;
import com.bea.workshop.common.model.ISourceReference;
import com.bea.workshop.common.model.ModelEditException;
import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;
import com.bea.workshop.netui.core.common.model.IMessageBundleContainer;
import com.bea.workshop.netui.core.common.model.IValidatableProperty;
import com.bea.workshop.netui.core.common.model.IValidatablePropertyContainer;
import com.bea.workshop.netui.core.common.model.MessageBundleUtil;
import com.bea.workshop.netui.core.common.model.impl.JavaEdit;
import com.bea.workshop.netui.core.common.model.impl.ValidationSource;
import com.bea.workshop.netui.core.common.structure.ValidatablePropertyStructure;
import com.bea.workshop.netui.core.common.structure.ValidationLocaleRulesStructure;
import com.bea.workshop.netui.core.common.structure.ValidationRuleStructure;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.IRaisedAction;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.page.model.impl.PageModel;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionOutputBean;
import com.bea.workshop.netui.core.pageflow.beans.CatchBean;
import com.bea.workshop.netui.core.pageflow.beans.ControlOperationBean;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanPropertyBean;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionCall;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardDestination;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILink;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.ITilesDefinitionReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.core.pageflow.model.util.FacesUtil;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

/**
 * Every edit of a page flow controller's source: the model objects' request and validate
 * methods call the method of the same name here, with the object first. An edit changes the
 * controller's source (and saves it); the model then re-reads it and sends its events. Objects
 * are found in the current source from their getASTNode() ({@link SourceEdit#find}), so requests
 * made one after another on objects of the same read work. A failed edit is logged (and returned
 * as an error status where the request returns one).
 */
public class ControllerEditor {

    private static final String PLUGIN = "com.bea.workshop.netui.core";
    /** The members that name where a forward (or catch) leads. */
    private static final List<String> TARGETS = Arrays.asList("path", "action", "returnAction", "navigateTo",
            "tilesDefinition", "method");
    /** The members of a forward, simple action or conditional forward that a forward carries over. */
    private static final List<String> FORWARD_MEMBERS = Arrays.asList("path", "action", "returnAction", "navigateTo",
            "tilesDefinition", "redirect", "externalRedirect", "restoreQueryString", "outputFormBean",
            "outputFormBeanType", "actionOutputs");
    private static final List<String> NUMBERS = Arrays.asList("int", "Integer", "long", "Long", "short", "Short",
            "byte", "Byte", "float", "Float", "double", "Double", "boolean", "Boolean");

    /** One change of a source, run on a {@link SourceEdit}. */
    private static IStatus edit(IPageFlowModelObject object, JavaEdit.FileEdit edit) {
        return JavaEdit.run(object.getModel().getFile(), edit);
    }

    private static CoreException fail(String message) {
        return new CoreException(new Status(IStatus.ERROR, PLUGIN, message));
    }

    /** The object's declaration in the edited source. */
    private static ASTNode node(SourceEdit source, Object object) throws CoreException {
        ASTNode node = object instanceof ISourceReference ? source.find(((ISourceReference<?>) object).getASTNode())
                : null;
        if (node == null || object instanceof IInheritable && ((IInheritable) object).isInherited()) {
            throw fail("The declaration of " + object + " is not in " + source.getFile().getName() + '.');
        }
        return node;
    }

    /** The annotation that declares the object: @Jpf.Action, @Jpf.ExceptionHandler, @Jpf.Controller... */
    private static NormalAnnotation annotation(SourceEdit source, Object object) throws CoreException {
        ASTNode node = node(source, object);
        if (node instanceof Annotation) {
            return source.normal((Annotation) node);
        }
        return source.normal((BodyDeclaration) node, object instanceof IAction ? "Jpf.Action"
                : object instanceof IExceptionHandler ? "Jpf.ExceptionHandler" : "Jpf.Controller");
    }

    private static NormalAnnotation controller(SourceEdit source) throws CoreException {
        return source.normal(source.getPrimaryType(), "Jpf.Controller");
    }

    // Source text.

    /** "member = value", or null for a null value. */
    private static String m(String member, String value) {
        return value != null ? member + " = " + value : null;
    }

    private static String s(String member, String value) {
        return value != null ? m(member, quote(value)) : null;
    }

    /** The annotation "@Jpf.name(members)" without the null members. */
    private static String jpf(SourceEdit source, String name, String... members) {
        return '@' + source.type(SourceEdit.JPF) + '.' + name + '(' + join(Arrays.asList(members)) + ')';
    }

    private static String join(Collection<String> parts) {
        StringBuilder buf = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                buf.append(buf.length() > 0 ? ", " : "").append(part);
            }
        }
        return buf.toString();
    }

    private static String array(String member, List<String> elements) {
        return elements.isEmpty() ? null : member + " = { " + join(elements) + " }";
    }

    private static String classOf(SourceEdit source, String type) {
        return type != null ? source.type(type.replaceAll("<.*>", "")) + ".class" : null;
    }

    /** The text of the annotation's members of those names. */
    private static List<String> members(SourceEdit source, Annotation annotation, List<String> names, boolean in) {
        List<String> members = new ArrayList<String>();
        if (annotation instanceof NormalAnnotation) {
            for (Object pair : ((NormalAnnotation) annotation).values()) {
                if (names.contains(((MemberValuePair) pair).getName().getIdentifier()) == in) {
                    members.add(source.text((ASTNode) pair));
                }
            }
        }
        return members;
    }

    // Destinations.

    /** The member that sends a forward or catch to the destination (an object or an IFile), and its value. */
    private static String[] target(SourceEdit source, IPageFlowModel model, Object destination)
            throws CoreException {
        if (destination instanceof IReturnAction) {
            return new String[] { "returnAction", quote(((IReturnAction) destination).getName()) };
        }
        if (destination instanceof INavigateTo) {
            return navigateTo(source, ((INavigateTo) destination).getType());
        }
        if (destination instanceof ITilesDefinitionReference) {
            return new String[] { "tilesDefinition", quote(((ITilesDefinitionReference) destination).getName()) };
        }
        if (destination instanceof IExceptionHandler) {
            return new String[] { "method", quote(((IExceptionHandler) destination).getName()) };
        }
        if (destination instanceof IUnspecifiedPathDestination) {
            return path("");
        }
        if (destination instanceof IPathDestination) {
            return path(((IPathDestination) destination).getForwardPath());
        }
        if (destination instanceof IFile) {
            return path(path(model, (IFile) destination));
        }
        throw fail("No forward or catch can lead to " + destination + '.');
    }

    private static String[] path(String path) {
        return new String[] { "path", quote(path) };
    }

    private static String[] navigateTo(SourceEdit source, String type) {
        return new String[] { "navigateTo", source.type(SourceEdit.JPF) + ".NavigateTo." + type };
    }

    /** The path a forward of the flow writes for the file: relative to the flow's directory when under it. */
    private static String path(IPageFlowModel model, IFile file) {
        String path = PathUtil.getForwardPathForFile(model.getProject(), file);
        String flow = PathUtil.getForwardPathForFile(model.getProject(), model.getFile());
        String dir = flow.substring(0, flow.lastIndexOf('/') + 1);
        return path.startsWith(dir) ? path.substring(dir.length()) : path;
    }

    /** Points the forward or catch annotation at the target (and at nothing else). */
    private static void setTarget(SourceEdit source, NormalAnnotation annotation, String[] target) {
        for (String member : TARGETS) {
            if (!member.equals(target[0])) {
                source.set(annotation, member, null);
            }
        }
        source.set(annotation, target[0], target[1]);
    }

    /** The path a forward or catch annotation leads to ("" when it leads to no path). */
    private static String pathOf(Annotation annotation) {
        String path = Annotations.string(annotation, "path");
        String action = Annotations.string(annotation, "action");
        return path != null ? path : action != null ? PathUtil.makeDo(action) : "";
    }

    private static void setTarget(IPageFlowModelObject link, Object destination) {
        edit(link, source -> {
            setTarget(source, source.normal((Annotation) node(source, link)),
                    target(source, link.getModel(), destination));
        });
    }

    private static void setTarget(IPageFlowModelObject link, String member, String value) {
        edit(link, source -> {
            setTarget(source, source.normal((Annotation) node(source, link)),
                    new String[] { member, "navigateTo".equals(member) ? navigateTo(source, value)[1] : quote(value) });
        });
    }

    /** Sets the target of every forward and catch of the model that leads to the destination. */
    private static IStatus setIncomingTargets(ILinkDestination destination, String member,
            String value) {
        return edit(destination, source -> {
            retarget(source, destination, member, value);
        });
    }

    private static void retarget(SourceEdit source, ILinkDestination destination, String member, String value)
            throws CoreException {
        for (ILink link : destination.getIncomingLinks()) {
            if (!(link instanceof IActionCall)) {
                NormalAnnotation annotation = source.normal((Annotation) node(source, link));
                String written = "navigateTo".equals(member) ? navigateTo(source, value)[1] : quote(value);
                if (member.equals("path") && Annotations.value(annotation, "action") != null) {
                    source.set(annotation, "action", quote(PathUtil.removeExtension(value)));
                } else {
                    setTarget(source, annotation, new String[] { member, written });
                }
            }
        }
    }

    // Forwards.

    /** Adds a forward from the origin (a conditional forward named by its condition for a simple action). */
    private static void addForward(IForwardOrigin origin, String name, Object destination) {
        edit(origin, source -> {
            NormalAnnotation annotation = annotation(source, origin);
            String[] target = destination instanceof String[] ? (String[]) destination
                    : target(source, origin.getModel(), destination);
            addForward(source, annotation, origin, name, Arrays.asList(m(target[0], target[1])));
        });
    }

    private static void addForward(SourceEdit source, NormalAnnotation annotation, Object origin, String name,
            List<String> members) {
        boolean simple = origin instanceof IAction && ((IAction) origin).isSimple();
        List<String> all = new ArrayList<String>(members);
        all.add(0, s(simple ? "condition" : "name", name));
        source.add(annotation, simple ? "conditionalForwards" : "forwards",
                jpf(source, simple ? "ConditionalForward" : "Forward", all.toArray(new String[0])));
    }

    /** Removes a forward; the forward of a simple action itself loses its target. */
    private static void removeForward(SourceEdit source, IForward forward, Annotation node) throws CoreException {
        if (node(source, forward.getOrigin()) == node) {
            for (String member : TARGETS) {
                source.set((NormalAnnotation) node, member, null);
            }
        } else {
            source.remove(node);
        }
    }

    // The model.

    /** Runs the request's edits as one change of the source. */
    public static void runRequest(IPageFlowModel model, ISingleEditRequest request) {
        if (JavaEdit.offUiThread()) {
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> runRequest(model, request));
            return;
        }
        SourceEdit.begin();
        try {
            request.runRequest();
        } catch (ModelEditException | RuntimeException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        } finally {
            try {
                SourceEdit.end();
            } catch (CoreException e) {
                LoggingService.logException(NetuiPlugin.getDefault(), e);
            }
        }
    }

    public static void requestAddAction(IPageFlowModel model, ActionBean action) {
        JavaEdit.run(model.getFile(), source -> {
            NormalAnnotation controller = action.isSimple() ? controller(source) : null;
            String form = action.getForm() != null ? source.type(formType(action.getForm())) : null;
            List<String> catches = new ArrayList<String>();
            for (CatchBean caught : action.getAllCatches()) {
                catches.add(jpf(source, "Catch", m("type", classOf(source, caught.getExceptionType())),
                        s("method", caught.getMethod())));
            }
            List<String> forwards = new ArrayList<String>();
            List<ForwardBean> beans = action.getAllForwards();
            if (action.isSimple()) {
                for (ForwardBean forward : beans.subList(Math.min(1, beans.size()), beans.size())) {
                    forwards.add(jpf(source, "ConditionalForward", s("condition", forward.getName()),
                            target(forward), outputs(source, forward.getAllActionOutputs())));
                }
                source.add(controller, "simpleActions", jpf(source, "SimpleAction", s("name", action.getName()),
                        m("useFormBeanType", form != null ? form + ".class" : null),
                        beans.isEmpty() ? null : target(beans.get(0)), array("conditionalForwards", forwards),
                        array("catches", catches)));
                return;
            }
            for (ForwardBean forward : beans) {
                forwards.add(jpf(source, "Forward", s("name", forwardName(forward)), target(forward),
                        outputs(source, forward.getAllActionOutputs())));
            }
            String body;
            if (action.isOverriding()) {
                body = "return super." + action.getName() + (form != null ? "(form);\n" : "();\n");
            } else {
                body = controlCall(source, action.getControlOperation());
                body += beans.isEmpty() ? "return null;\n" : forwardCode(source, forwardName(beans.get(0)),
                        action.getControlOperation());
            }
            String throwsClause = "";
            if (action.hasControlOperation() && !action.getControlOperation().getExceptionsThrown().isEmpty()) {
                List<String> types = new ArrayList<String>();
                for (String type : action.getControlOperation().getExceptionsThrown()) {
                    types.add(source.type(type));
                }
                throwsClause = " throws " + join(types);
            }
            source.insert(source.getPrimaryType(), TypeDeclaration.BODY_DECLARATIONS_PROPERTY,
                    jpf(source, "Action", array("forwards", forwards), array("catches", catches)) + "\npublic "
                            + source.type("org.apache.beehive.netui.pageflow.Forward") + ' ' + action.getName()
                            + '(' + (form != null ? form + " form" : "") + ')' + throwsClause + " {\n"
                            + body.replaceAll("(?m)^", "    ") + "}", ASTNode.METHOD_DECLARATION);
        });
        if (action.shouldAddPageInputs()) {
            addPageInputs(model, action);
        }
    }

    private static String formType(FormBeanObject form) {
        return form.getFullyQualifiedType() != null ? form.getFullyQualifiedType() : form.getName();
    }

    private static String forwardName(ForwardBean forward) {
        return forward.getName() != null ? forward.getName() : "success";
    }

    private static String target(ForwardBean forward) {
        return forward.getAction() != null ? s("path", PathUtil.makeDo(forward.getAction()))
                : s("path", forward.getPath());
    }

    private static String outputs(SourceEdit source, Collection<ActionOutputBean> outputs) {
        List<String> elements = new ArrayList<String>();
        for (ActionOutputBean output : outputs) {
            elements.add(output(source, output.getName(), output.getType(), null, false));
        }
        return array("actionOutputs", elements);
    }

    private static String output(SourceEdit source, String name, String type, String typeHint, boolean required) {
        return jpf(source, "ActionOutput", s("name", name), m("type", classOf(source, type)), s("typeHint", typeHint),
                required ? null : "required = false");
    }

    /** The statements that call the control method, keeping its result in the results variable. */
    private static String controlCall(SourceEdit source, ControlOperationBean operation) {
        if (operation == null) {
            return "";
        }
        List<String> args = new ArrayList<String>();
        List<String> names = operation.getParameterNames();
        List<String> types = operation.getParameterTypes();
        List<String> values = operation.getParameters();
        for (int i = 0; i < types.size(); i++) {
            String value = i < values.size() ? values.get(i) : null;
            String name = value != null ? value : i < names.size() ? names.get(i) : "arg" + i;
            if (operation.getLoadArgsFromRequest()) {
                String type = types.get(i).replace("java.lang.", "");
                String read = "getRequest().getParameter(" + quote(name) + ')';
                int number = NUMBERS.indexOf(type);
                args.add(number == -1 ? read : NUMBERS.get(number | 1) + ".valueOf(" + read + ')');
            } else if (operation.isParameterFormProperty()) {
                args.add("form.get" + StringUtil.capitalizeFirstLetter(name) + "()");
            } else {
                args.add(value != null ? value : "null");
            }
        }
        String call = operation.getControlName() + '.' + operation.getMethodName() + '(' + join(args) + ");\n";
        String result = operation.getResultsVariableName();
        String type = operation.getReturnType();
        return type != null && !type.equals("void") && result != null ? source.type(type) + ' ' + result + " = " + call
                : call;
    }

    private static String forwardCode(SourceEdit source, String name, ControlOperationBean operation) {
        String code = source.type("org.apache.beehive.netui.pageflow.Forward") + " forward = new "
                + source.type("org.apache.beehive.netui.pageflow.Forward") + '(' + quote(name) + ");\n";
        String result = operation != null ? operation.getResultsVariableName() : null;
        if (result != null && operation.getActionOutput() != null) {
            code += "forward.addActionOutput(" + quote(operation.getActionOutput().getName()) + ", " + result + ");\n";
        }
        if (result != null && operation.hasOutputForm() && operation.getOutputForm() != null) {
            String type = source.type(formType(operation.getOutputForm()));
            code += type + " outputForm = new " + type + "();\n";
            for (FormBeanPropertyBean property : operation.getOutputForm().getProperties()) {
                code += "outputForm.set" + StringUtil.capitalizeFirstLetter(property.getName()) + '(' + result + ");\n";
            }
            code += "forward.addOutputForm(outputForm);\n";
        }
        return code + "return forward;\n";
    }

    /** Declares the outputs of the action's forwards to its page for page inputs as that page's inputs. */
    private static void addPageInputs(IPageFlowModel model, ActionBean action) {
        IPageReference page = model.getPageReference(action.getPageForPageInputs());
        IPageModel pageModel = page != null && page.getFile() != null ? PageManager.getPageModel(page.getFile()) : null;
        if (pageModel == null || pageModel.getPage() == null) {
            return;
        }
        for (ForwardBean forward : action.getAllForwards()) {
            if (action.getPageForPageInputs().equals(forward.getPath())) {
                for (ActionOutputBean output : forward.getAllActionOutputs()) {
                    pageModel.getPage().requestAddPageInput(output.getName(), output.getType(), false);
                }
            }
        }
    }

    public static void requestAddExceptionHandler(IPageFlowModel model, ExceptionHandlerBean handler) {
        JavaEdit.run(model.getFile(), source -> {
            List<String> forwards = new ArrayList<String>();
            for (ForwardBean forward : handler.getAllForwards()) {
                forwards.add(jpf(source, "Forward", s("name", forwardName(forward)), target(forward),
                        outputs(source, forward.getAllActionOutputs())));
            }
            String body = handler.isOverriding()
                    ? "return super." + handler.getName() + "(ex, actionName, message, form);\n"
                    : handler.getAllForwards().isEmpty() ? "return null;\n"
                            : forwardCode(source, forwardName(handler.getAllForwards().get(0)), null);
            source.insert(source.getPrimaryType(), TypeDeclaration.BODY_DECLARATIONS_PROPERTY,
                    jpf(source, "ExceptionHandler", array("forwards", forwards)) + "\nprotected "
                            + source.type("org.apache.beehive.netui.pageflow.Forward") + ' ' + handler.getName()
                            + '(' + source.type(handler.getType())
                            + " ex, String actionName, String message, Object form) {\n"
                            + body.replaceAll("(?m)^", "    ") + "}", ASTNode.METHOD_DECLARATION);
        });
    }

    /** Adds the form bean as an inner class of the controller. */
    public static void requestAddFormBean(IPageFlowModel model, FormBeanObject formBean) {
        JavaEdit.run(model.getFile(), source -> {
            StringBuilder fields = new StringBuilder();
            StringBuilder methods = new StringBuilder();
            for (FormBeanPropertyBean property : formBean.getProperties()) {
                String type = source.type(property.getType());
                String name = property.getName();
                String suffix = StringUtil.capitalizeFirstLetter(name);
                fields.append("    private ").append(type).append(' ').append(name).append(";\n");
                methods.append("\n    public ").append(type).append(" get").append(suffix).append("() {\n")
                        .append("        return ").append(name).append(";\n    }\n\n    public void set")
                        .append(suffix).append('(').append(type).append(' ').append(name).append(") {\n")
                        .append("        this.").append(name).append(" = ").append(name).append(";\n    }\n");
            }
            source.insert(source.getPrimaryType(), TypeDeclaration.BODY_DECLARATIONS_PROPERTY,
                    "public static class " + formBean.getName() + " extends "
                            + source.type("org.apache.beehive.netui.pageflow.FormData") + " {\n" + fields + methods
                            + "}", ASTNode.TYPE_DECLARATION);
        });
    }

    /** Adds the reference, and with a field of the shared flow's type (@Jpf.SharedFlowField) when asked. */
    public static void requestAddSharedFlowReference(IPageFlowModel model, String name, String type,
            boolean withField) {
        JavaEdit.run(model.getFile(), source -> {
            NormalAnnotation controller = controller(source);
            source.add(controller, "sharedFlowRefs", jpf(source, "SharedFlowRef", s("name", name),
                    m("type", classOf(source, type))));
            if (withField) {
                source.insert(source.getPrimaryType(), TypeDeclaration.BODY_DECLARATIONS_PROPERTY, jpf(source,
                        "SharedFlowField", s("name", name)) + "\nprivate " + source.type(type) + ' ' + name + ';',
                        ASTNode.FIELD_DECLARATION);
            }
        });
    }

    /**
     * Creates the page (a Faces page, on disk a JSP, when the bean says so) at the path, relative
     * to the flow's web directory, and points the forward at it.
     */
    public static void requestAddPageReference(IPageFlowModel model, NetUIJSPBaseBean page, String path,
            IForward forward) {
        List<String[]> inputs = new ArrayList<String[]>();
        if (forward != null && page.getActionOutputConflict() == NetUIJSPBaseBean.ActionOutputConflictResolution.Add) {
            inputs = inputs(forward);
        }
        String anchor = page.getAnchorBean() != null ? page.getAnchorBean().getActionName() : null;
        try {
            IFile file = pageFile(model, path, page.isFaces());
            if (!file.exists()) {
                String title = file.getFullPath().removeFileExtension().lastSegment();
                String text = anchor != null ? page.getAnchorBean().getBodyText() : null;
                SourceTemplates.create(file,
                        SourceTemplates.page(file.getProject(), title, page.isFaces(), anchor, text, inputs));
            }
        } catch (CoreException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            return;
        }
        if (forward != null) {
            requestSetPath(forward, path);
        }
    }

    private static List<String[]> inputs(IForward forward) {
        List<String[]> inputs = new ArrayList<String[]>();
        for (IActionOutput output : forward.getActionOutputs()) {
            inputs.add(new String[] { output.getName(),
                output.getTypeHint() != null ? output.getTypeHint() : output.getType(), "" + output.isRequired() });
        }
        return inputs;
    }

    /** The page file a path of the flow names (a Faces path names a JSP page). */
    private static IFile pageFile(IPageFlowModel model, String path, boolean faces) throws CoreException {
        IProject project = model.getProject();
        WebProject web = WebProjectManager.getWebProject(project);
        IContainer root = web != null ? web.getWebAppRootContainer() : null;
        if (root == null) {
            throw fail("The project " + project.getName() + " has no web content folder.");
        }
        String flow = PathUtil.getForwardPathForFile(project, model.getFile());
        IPath file = new Path(path.startsWith("/") ? path : flow.substring(0, flow.lastIndexOf('/') + 1) + path);
        if (faces || FacesUtil.getDefaultFacesSuffix(project).equals(file.getFileExtension())) {
            file = file.removeFileExtension().addFileExtension("jsp");
        }
        return root.getFile(file.makeRelative());
    }

    // Any object.

    /**
     * Removes the object from the source. An object declared elsewhere (a page, another flow's
     * or a missing action, a return action...) loses the forwards and catches that lead to it;
     * a page of the flow's own directory is deleted instead. Removing an exception handler
     * removes the catches that use it; removing a form bean removes it from the actions.
     */
    public static IStatus requestRemove(IPageFlowModelObject object) {
        if (object instanceof IController || object instanceof IActionCall) {
            return new Status(IStatus.ERROR, PLUGIN, "This can't be removed from the page flow.");
        }
        if (object instanceof IPageReference && !((IPageReference) object).isExternal()
                && ((IPageReference) object).getFile() != null && ((IPageReference) object).getFile().exists()) {
            try {
                ((IPageReference) object).getFile().delete(true, null);
                return Status.OK_STATUS;
            } catch (CoreException e) {
                return e.getStatus();
            }
        }
        return edit(object, source -> {
            ASTNode node = object instanceof ISourceReference ? ((ISourceReference<?>) object).getASTNode() : null;
            if (object instanceof IFormBeanReference) {
                for (IAction action : object.getModel().getActions()) {
                    if (((IFormBeanReference) object).getFullyQualifiedType().equals(action.getFormClass())
                            && !action.isInherited()) {
                        setFormClass(source, action, null);
                    }
                }
                source.flush();
            }
            if (object instanceof IForward && node != null) {
                removeForward(source, (IForward) object, (Annotation) node(source, object));
            } else if (node != null) {
                source.remove(node(source, object));
            }
            if ((node == null || object instanceof IExceptionHandler) && object instanceof ILinkDestination) {
                for (ILink link : ((ILinkDestination) object).getIncomingLinks()) {
                    if (link instanceof IForward) {
                        removeForward(source, (IForward) link, (Annotation) node(source, link));
                    } else if (!(link instanceof IActionCall)) {
                        source.remove(node(source, link));
                    }
                }
            }
        });
    }

    // Forward origins: actions, exception handlers, the controller.

    public static void requestAddActionForward(IForwardOrigin origin, String actionName, String forwardName) {
        addForward(origin, forwardName, path(PathUtil.makeDo(actionName)));
    }

    public static void requestAddPathForward(IForwardOrigin origin, String path, String forwardName) {
        addForward(origin, forwardName, path(path));
    }

    public static void requestAddPathForward(IForwardOrigin origin, IFile file, String forwardName) {
        addForward(origin, forwardName, file);
    }

    public static void requestAddForward(IForwardOrigin origin, IForwardDestination destination, String forwardName) {
        addForward(origin, forwardName, destination);
    }

    // Actions.

    public static void requestAddCatch(IAction action, IExceptionHandler handler, String exceptionType,
            String messageKey) {
        addCatch(action, exceptionType, new String[] { "method", quote(handler.getName()) }, null, messageKey);
    }

    public static void requestAddMethodCatch(IAction action, String exceptionType, String handlerName,
            String message, String messageKey) {
        addCatch(action, exceptionType, new String[] { "method", quote(handlerName) }, message, messageKey);
    }

    private static void addCatch(IPageFlowModelObject origin, String exceptionType, Object target,
            String message, String messageKey) {
        edit(origin, source -> {
            NormalAnnotation annotation = annotation(source, origin);
            String[] to = target instanceof String[] ? (String[]) target : target(source, origin.getModel(), target);
            source.add(annotation, "catches", jpf(source, "Catch", m("type", classOf(source, exceptionType)),
                    m(to[0], to[1]), s("message", message), s("messageKey", messageKey)));
        });
    }

    /** Adds a forward that leaves the nested flow by the return action. */
    public static void requestAddExit(IAction action, String returnAction, String forwardName) {
        addForward(action, forwardName, new String[] { "returnAction", quote(returnAction) });
    }

    /** Adds a forward (named by the argument) that navigates to the current page. */
    public static void requestAddReturnTo(IAction action, String forwardName) {
        edit(action, source -> {
            NormalAnnotation annotation = annotation(source, action);
            addForward(source, annotation, action, forwardName,
                    Arrays.asList(m("navigateTo", navigateTo(source, INavigateTo.CURRENT_PAGE)[1])));
        });
    }

    /** Turns the forward into a catch of the exception type that leads to the forward's path. */
    public static void requestChangeForwardToCatch(IAction action, IForward forward,
            String exceptionType) {
        edit(action, source -> {
            NormalAnnotation annotation = annotation(source, action);
            Annotation node = (Annotation) node(source, forward);
            source.add(annotation, "catches", jpf(source, "Catch", m("type", classOf(source, exceptionType)),
                    s("path", pathOf(node))));
            removeForward(source, forward, node);
        });
    }

    public static void requestChangeCatchToForward(IAction action, ICatch caught,
            String forwardName) {
        edit(action, source -> {
            NormalAnnotation annotation = annotation(source, action);
            Annotation node = (Annotation) node(source, caught);
            addForward(source, annotation, action, forwardName, Arrays.asList(s("path", pathOf(node))));
            source.remove(node);
        });
    }

    /** Makes the forward the action's validation error forward (named name, or as before when null). */
    public static void requestChangeForwardToValidationErrorForward(IAction action, IForward forward,
            String name) {
        edit(action, source -> {
            NormalAnnotation annotation = annotation(source, action);
            Annotation node = (Annotation) node(source, forward);
            List<String> members = members(source, node, FORWARD_MEMBERS, true);
            members.add(0, s("name", name != null ? name : forward.getName()));
            source.set(annotation, "validationErrorForward",
                    jpf(source, "Forward", members.toArray(new String[0])));
            removeForward(source, forward, node);
        });
    }

    public static void requestChangeValidationErrorForwardToForward(IAction action, IForward forward,
            String forwardName) {
        edit(action, source -> {
            NormalAnnotation annotation = annotation(source, action);
            Annotation node = (Annotation) node(source, forward);
            addForward(source, annotation, action, forwardName != null ? forwardName : forward.getName(),
                    members(source, node, FORWARD_MEMBERS, true));
            source.remove(node);
        });
    }

    public static void requestChangeCatchToValidationForward(IAction action, ICatch caught,
            String name) {
        edit(action, source -> {
            NormalAnnotation annotation = annotation(source, action);
            Annotation node = (Annotation) node(source, caught);
            source.set(annotation, "validationErrorForward",
                    jpf(source, "Forward", s("name", name), s("path", pathOf(node))));
            source.remove(node);
        });
    }

    /**
     * Turns a simple action into an action method: its target becomes the forward "success", its
     * conditional forwards forwards named by their name (or condition); the other members stay.
     */
    public static void requestConvertToMethod(IAction action) {
        edit(action, source -> {
            Annotation simple = (Annotation) node(source, action);
            List<String> forwards = new ArrayList<String>();
            List<String> target = members(source, simple, FORWARD_MEMBERS, true);
            if (!target.isEmpty()) {
                target.add(0, s("name", "success"));
                forwards.add(jpf(source, "Forward", target.toArray(new String[0])));
            }
            String first = target.isEmpty() ? null : "success";
            for (Annotation conditional : Annotations.list(simple, "conditionalForwards")) {
                List<String> members = members(source, conditional, FORWARD_MEMBERS, true);
                String name = Annotations.string(conditional, "name");
                name = name != null ? name : Annotations.string(conditional, "condition");
                first = first != null ? first : name;
                members.add(0, s("name", name));
                forwards.add(jpf(source, "Forward", members.toArray(new String[0])));
            }
            List<String> others = members(source, simple, Arrays.asList("name", "conditionalForwards",
                    "useFormBeanType", "path", "action", "returnAction", "navigateTo", "tilesDefinition",
                    "redirect", "externalRedirect", "restoreQueryString", "outputFormBean", "outputFormBeanType",
                    "actionOutputs"), false);
            others.add(0, array("forwards", forwards));
            String form = Annotations.type(simple, "useFormBeanType");
            source.remove(simple);
            source.insert(source.getPrimaryType(), TypeDeclaration.BODY_DECLARATIONS_PROPERTY,
                    jpf(source, "Action", others.toArray(new String[0])) + "\npublic "
                            + source.type("org.apache.beehive.netui.pageflow.Forward") + ' ' + action.getName()
                            + '(' + (form != null ? form + " form" : "") + ") {\n"
                            + (first != null ? forwardCode(source, first, null) : "return null;\n").replaceAll(
                                    "(?m)^", "    ") + "}", ASTNode.METHOD_DECLARATION);
        });
    }

    /** Sets the action's form bean type; null removes the form bean (and the action's validation rules). */
    public static void requestSetFormClass(IAction action, String formClass) {
        edit(action, source -> {
            setFormClass(source, action, formClass);
        });
    }

    private static void setFormClass(SourceEdit source, IAction action, String formClass) throws CoreException {
        ASTNode node = node(source, action);
        if (node instanceof Annotation) {
            NormalAnnotation annotation = source.normal((Annotation) node);
            source.set(annotation, "useFormBeanType", classOf(source, formClass));
            if (formClass == null) {
                source.set(annotation, "validatableProperties", null);
            }
            return;
        }
        MethodDeclaration method = (MethodDeclaration) node;
        Annotation annotation = Annotations.find(method.modifiers(), "Jpf.Action");
        if (formClass == null) {
            if (annotation instanceof NormalAnnotation) {
                source.set((NormalAnnotation) annotation, "validatableProperties", null);
            }
            if (!method.parameters().isEmpty()) {
                source.remove((ASTNode) method.parameters().get(0));
            }
        } else if (method.parameters().isEmpty()) {
            source.insert(method, MethodDeclaration.PARAMETERS_PROPERTY, source.type(formClass) + " form",
                    ASTNode.SINGLE_VARIABLE_DECLARATION);
        } else {
            source.replace(((SingleVariableDeclaration) method.parameters().get(0)).getType(), source.type(formClass));
        }
    }

    /** Renames the action, and the forwards, catches and pages of the flow that lead to it. */
    public static void requestSetName(IAction action, String name) {
        edit(action, source -> {
            ASTNode node = node(source, action);
            if (node instanceof Annotation) {
                source.set(source.normal((Annotation) node), "name", quote(name));
            } else {
                source.replace(((MethodDeclaration) node).getName(), name);
            }
            retarget(source, action, "path", PathUtil.makeDo(name));
        });
        for (ILink link : action.getIncomingLinks()) {
            if (link instanceof IActionCall && link.getOrigin() instanceof IPageReference
                    && ((IPageReference) link.getOrigin()).getPageModel() != null) {
                for (IRaisedAction raised : ((IPageReference) link.getOrigin()).getPageModel()
                        .getRaisedActions(action.getName())) {
                    raised.requestSetName(name);
                }
            }
        }
    }

    /**
     * The action wizard's rules: another action of the name must be of the same kind (simple or
     * method) and take another form bean (an overload), unless it is inherited (an override).
     */
    public static ValidationResult<String> validateName(IAction action, String name) {
        if (!JavaUtil.isIdentifier(name)) {
            return error("\"" + name + "\" is not a valid action name.", name);
        }
        for (IAction other : action.getModel().getActions()) {
            if (other != action && name.equals(other.getName()) && !other.isShared() && !other.isGlobal()
                    && !other.isExternal() && other.artifactExists() && (other.isSimple() != action.isSimple()
                            || !other.isInherited() && String.valueOf(other.getFormClass()).equals(
                                    String.valueOf(action.getFormClass())))) {
                return error("The action " + name + " already exists.", name);
            }
        }
        return ok(name);
    }

    private static ValidationResult<String> error(String message, String value) {
        return new ValidationResult<String>(ValidationResult.Result.Error, message, value);
    }

    private static ValidationResult<String> ok(String value) {
        return new ValidationResult<String>(ValidationResult.Result.Ok, null, value);
    }

    // The controller.

    public static void requestAddCatch(IController controller, IExceptionHandler handler, String message,
            String messageKey) {
        addCatch(controller, handler.getExceptionType(), new String[] { "method", quote(handler.getName()) }, message,
                messageKey);
    }

    public static void requestAddCatch(IController controller, IPathDestination destination, String exceptionType,
            String message, String messageKey) {
        addCatch(controller, exceptionType, destination, message, messageKey);
    }

    public static void requestAddCatch(IController controller, IFile file, String exceptionType, String message,
            String messageKey) {
        addCatch(controller, exceptionType, file, message, messageKey);
    }

    public static void requestAddValidatableBean(IController controller, String fullyQualifiedType,
            List<ValidatablePropertyStructure> properties) {
        edit(controller, source -> {
            NormalAnnotation annotation = controller(source);
            source.type(SourceEdit.JPF);
            source.add(annotation, "validatableBeans",
                    ValidationSource.toValidatableBean(source.type(fullyQualifiedType), properties));
        });
    }

    // Message bundles and validation rules (of actions, validatable beans, the controller).

    /** Declares the properties file (in a source folder) as a message bundle of the controller. */
    public static void requestAddMessageBundle(IMessageBundleContainer container, IFile bundleFile,
            String bundleName, boolean overriding) {
        if (!(container instanceof IController)) {
            LoggingService.logError(NetuiPlugin.getDefault(), "No message bundle can be added to " + container);
            return;
        }
        edit((IController) container, source -> {
            NormalAnnotation annotation = controller(source);
            source.add(annotation, "messageBundles", jpf(source, "MessageBundle",
                    s("bundlePath", MessageBundleUtil.getBundlePath(bundleFile)),
                    s("bundleName", bundleName)));
        });
    }

    /** Adds the property's validation rules to the action or validatable bean, replacing its earlier ones. */
    public static void requestAddValidatableProperty(IValidatablePropertyContainer container,
            String propertyName, String displayName, String displayNameKey,
            List<ValidationRuleStructure> rules, List<ValidationLocaleRulesStructure> localeRules) {
        if (!(container instanceof IPageFlowModelObject)) {
            LoggingService.logError(NetuiPlugin.getDefault(), "No validation rules can be added to " + container);
            return;
        }
        edit((IPageFlowModelObject) container, source -> {
            NormalAnnotation annotation = annotation(source, container);
            source.type(SourceEdit.JPF);
            String property = ValidationSource.toSource(new ValidatablePropertyStructure(propertyName, displayName,
                    displayNameKey, rules, localeRules), true);
            for (Annotation old : Annotations.list(annotation, "validatableProperties")) {
                if (propertyName.equals(Annotations.string(old, "propertyName"))) {
                    source.replace(old, property);
                    return;
                }
            }
            source.add(annotation, "validatableProperties", property);
        });
    }

    /** Removes a validatable property; it must be a source reference (its @Jpf.ValidatableProperty). */
    public static void requestRemove(IValidatableProperty property) {
        IFile file = null;
        try {
            file = property instanceof ISourceReference
                    ? (IFile) ((ISourceReference<?>) property).getDeclaringType().getResource() : null;
        } catch (RuntimeException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
        if (file == null) {
            LoggingService.logError(NetuiPlugin.getDefault(), "The source of " + property + " is unknown.");
            return;
        }
        JavaEdit.run(file, source -> {
            source.remove(node(source, property));
        });
    }

    // Exception handlers.

    /** Renames the handler and the catches that use it. */
    public static void requestSetName(IExceptionHandler handler, String name) {
        edit(handler, source -> {
            source.replace(((MethodDeclaration) node(source, handler)).getName(), name);
            for (ILink link : handler.getIncomingLinks()) {
                source.set(source.normal((Annotation) node(source, link)), "method", quote(name));
            }
        });
    }

    public static ValidationResult<String> validateName(IExceptionHandler handler, String name) {
        if (!JavaUtil.isIdentifier(name)) {
            return error("\"" + name + "\" is not a valid exception handler name.", name);
        }
        IExceptionHandler other = handler.getModel().getExceptionHandler(name);
        return other != null && other != handler ? error("The exception handler " + name + " already exists.", name)
                : ok(name);
    }

    // Links: forwards and catches.

    public static void requestSetDestination(ILink link, ILinkDestination destination) {
        setTarget(link, destination);
    }

    public static void requestSetPath(ICatch caught, String path) {
        setTarget(caught, "path", path);
    }

    /** Renames the forward (the condition of a conditional forward without a name) and its uses in the code. */
    public static void requestSetName(IForward forward, String name) {
        edit(forward, source -> {
            NormalAnnotation node = source.normal((Annotation) node(source, forward));
            if (node(source, forward.getOrigin()) == node) {
                throw fail("The forward of a simple action has no name.");
            }
            source.set(node, Annotations.matches(node, "Jpf.ConditionalForward")
                    && Annotations.value(node, "name") == null ? "condition" : "name", quote(name));
            ASTNode origin = node(source, forward.getOrigin());
            if (origin instanceof MethodDeclaration && forward.getName() != null) {
                renameForwardUses(source, (MethodDeclaration) origin, forward.getName(), name);
            }
            // A class-level forward is used by the methods that declare none of that name.
            for (MethodDeclaration method : origin instanceof TypeDeclaration && forward.getName() != null
                    ? ((TypeDeclaration) origin).getMethods() : new MethodDeclaration[0]) {
                if (!declaresForward(method, forward.getName())) {
                    renameForwardUses(source, method, forward.getName(), name);
                }
            }
        });
    }

    private static boolean declaresForward(MethodDeclaration method, String name) {
        for (Object modifier : method.modifiers()) {
            for (Annotation forward : modifier instanceof Annotation ? Annotations.list((Annotation) modifier,
                    "forwards") : new ArrayList<Annotation>()) {
                if (name.equals(Annotations.string(forward, "name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Replaces the name in the method's new Forward("name"...) expressions. */
    private static void renameForwardUses(SourceEdit source, MethodDeclaration method, String oldName,
            String name) {
        method.accept(new ASTVisitor() {
            public boolean visit(ClassInstanceCreation creation) {
                Object first = creation.arguments().isEmpty() ? null : creation.arguments().get(0);
                if (creation.getType().toString().endsWith("Forward") && first instanceof StringLiteral
                        && ((StringLiteral) first).getLiteralValue().equals(oldName)) {
                    source.replace((ASTNode) first, quote(name));
                }
                return true;
            }
        });
    }

    public static ValidationResult<String> validateName(IForward forward, String name) {
        if (StringUtil.isEmpty(name)) {
            return error("A forward needs a name.", name);
        }
        for (IForward other : forward.getOrigin().getForwards()) {
            if (other != forward && name.equals(other.getName())) {
                return error("The forward " + name + " already exists.", name);
            }
        }
        return ok(name);
    }

    public static void requestSetPath(IForward forward, String path) {
        setTarget(forward, "path", path);
    }

    public static void requestSetAction(IForward forward, String actionName) {
        setTarget(forward, "path", PathUtil.makeDo(actionName));
    }

    public static void requestSetReturnAction(IForward forward, String returnAction) {
        setTarget(forward, "returnAction", returnAction);
    }

    public static void requestSetReturnTo(IForward forward, String navigateTo) {
        setTarget(forward, "navigateTo", navigateTo);
    }

    public static void requestSetDestination(IForward forward, IFile file) {
        setTarget(forward, file);
    }

    public static void requestAddActionOutput(IForward forward, String name, String type,
            String typeHint, boolean required) {
        edit(forward, source -> {
            source.add(source.normal((Annotation) node(source, forward)), "actionOutputs",
                    output(source, name, type, typeHint, required));
        });
    }

    // Destinations.

    /** Sets the navigateTo of every forward of the flow that navigates to this kind of target. */
    public static void requestSetType(INavigateTo navigateTo, String type) {
        setIncomingTargets(navigateTo, "navigateTo", type);
    }

    /** Renames the return action in every forward of the flow that returns by it. */
    public static void requestSetName(IReturnAction returnAction, String name) {
        setIncomingTargets(returnAction, "returnAction", name);
    }

    public static ValidationResult<String> validateName(IReturnAction returnAction, String name) {
        return JavaUtil.isIdentifier(name) ? ok(name) : error("\"" + name + "\" is not a valid action name.", name);
    }

    /**
     * Points the forwards and catches that lead to the page at the new path (a Faces page's with
     * the Faces suffix); the page file of the flow's own directory is moved (renamed) with it, and
     * so is a Faces page's backing class (named like the page).
     */
    public static IStatus requestSetPath(IPageReference page, String path) {
        try {
            ResourcesPlugin.getWorkspace().run(monitor -> {
                IFile file = page.getFile();
                IFile target = movedFile(page, path);
                if (target != null && !target.equals(file)) {
                    IType backing = page.isFaces() ? JavaCore.create(file.getProject()).findType(PageModel
                            .getBackingTypeName(file)) : null;
                    file.move(target.getFullPath(), true, null);
                    if (backing != null && backing.getCompilationUnit() != null) {
                        backing.getCompilationUnit().rename(target.getFullPath().removeFileExtension().lastSegment()
                                + ".java", false, null);
                    }
                }
                IStatus status = setIncomingTargets(page, "path", page.isFaces() && !PathUtil.isAbsoluteURI(path)
                        ? FacesUtil.makeFacesPath(page.getModel().getProject(), path) : path);
                if (!status.isOK()) {
                    throw new CoreException(status);
                }
            }, null);
            return Status.OK_STATUS;
        } catch (CoreException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
            return e.getStatus();
        }
    }

    /** Where the page's file goes for the new path; null when it stays (no file, or not of this flow). */
    private static IFile movedFile(IPageReference page, String path) throws CoreException {
        IFile file = page.getFile();
        if (page.isExternal() || file == null || !file.exists() || PathUtil.isAbsoluteURI(path)) {
            return null;
        }
        IFile target = pageFile(page.getModel(), path, page.isFaces());
        return page.isFaces() ? target.getParent().getFile(new Path(target.getName()).removeFileExtension()
                .addFileExtension(file.getFileExtension())) : target;
    }

    public static ValidationResult<String> validatePath(IPageReference page, String path) {
        if (StringUtil.isEmpty(path) || !PathUtil.isAbsoluteURI(path)
                && (PathUtil.hasInvalidChars(path) || PathUtil.isBadPath(PathUtil.encodeSpaces(path)))) {
            return error("\"" + path + "\" is not a valid page path.", path);
        }
        try {
            IFile target = movedFile(page, path);
            if (target != null && target.exists() && !target.equals(page.getFile())) {
                return error("The file " + target.getFullPath() + " already exists.", path);
            }
        } catch (CoreException e) {
            return error(e.getMessage(), path);
        }
        return ok(path);
    }

    /**
     * Creates the missing page file the reference names, declaring as page inputs the outputs of
     * the first forward to it that has some.
     */
    public static void createArtifactIfNecessary(IPageReference page, boolean isFaces) {
        IFile file = page.getFile();
        if (file == null || file.exists()) {
            return;
        }
        List<String[]> inputs = new ArrayList<String[]>();
        for (ILink link : page.getIncomingLinks()) {
            if (inputs.isEmpty() && link instanceof IForward) {
                inputs = inputs((IForward) link);
            }
        }
        try {
            SourceTemplates.create(file, SourceTemplates.page(file.getProject(),
                    file.getFullPath().removeFileExtension().lastSegment(), isFaces, null, null, inputs));
        } catch (CoreException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e);
        }
    }

    // Form bean references.

    /**
     * For an inner class, renames it (and its uses in the controller); for another class, makes
     * the actions that take it take the given type instead.
     */
    public static void requestSetType(IFormBeanReference formBean, String type) {
        if (formBean.isExternal()) {
            SourceEdit.begin();
            try {
                for (IAction action : formBean.getModel().getActions()) {
                    if (formBean.getFullyQualifiedType().equals(action.getFormClass()) && !action.isInherited()) {
                        requestSetFormClass(action, type);
                    }
                }
            } finally {
                try {
                    SourceEdit.end();
                } catch (CoreException e) {
                    LoggingService.logException(NetuiPlugin.getDefault(), e);
                }
            }
            return;
        }
        edit(formBean, source -> {
            TypeDeclaration inner = (TypeDeclaration) node(source, formBean);
            String old = inner.getName().getIdentifier();
            source.getUnit().accept(new ASTVisitor() {
                public boolean visit(SimpleName name) {
                    ASTNode parent = name.getParent();
                    if (name.getIdentifier().equals(old) && (parent instanceof SimpleType
                            || parent instanceof QualifiedType || parent == inner || parent instanceof QualifiedName
                                    && name.getLocationInParent() == QualifiedName.NAME_PROPERTY
                            || parent instanceof MethodDeclaration && parent.getParent() == inner
                                    && ((MethodDeclaration) parent).isConstructor())) {
                        source.replace(name, type);
                    }
                    return true;
                }
            });
        });
    }

    public static ValidationResult<String> validateType(IFormBeanReference formBean, String type) {
        if (formBean.isExternal()) {
            try {
                return JavaCore.create(formBean.getModel().getProject()).findType(type) != null ? ok(type)
                        : error("The type " + type + " was not found.", type);
            } catch (JavaModelException e) {
                return error(e.getMessage(), type);
            }
        }
        if (!JavaUtil.isIdentifier(type)) {
            return error("\"" + type + "\" is not a valid class name.", type);
        }
        for (IFormBeanReference other : formBean.getModel().getFormBeanReferences()) {
            if (other != formBean && !other.isExternal() && type.equals(other.getType())) {
                return error("The form bean " + type + " already exists.", type);
            }
        }
        return ok(type);
    }
}
