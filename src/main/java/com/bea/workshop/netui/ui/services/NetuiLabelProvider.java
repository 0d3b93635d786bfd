/*
 * Supplies icons, labels, tooltips, type names and delete/remove confirmation messages for page
 * flow model objects, tree wrapper and category nodes, and page flow files in the workbench UI.
 * Each public method is a chain of instanceof tests in which the first match wins, so the order of
 * tests decides the rule for objects that implement several interfaces. Wrapper and category nodes
 * are unwrapped and sent back through the same method for their model object. getToolTip and
 * getRemoveText build on getText and getTypeAsDisplayString, so a label change also shows up in
 * tooltips and confirmation messages. All display strings come from a ResourceLoader bound to this
 * class.
 */
package com.bea.workshop.netui.ui.services;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.controls.ui.ControlsLabelProvider;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IActionCall;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.ICatchOrigin;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IForwardDestination;
import com.bea.workshop.netui.core.pageflow.model.IForwardOrigin;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.core.pageflow.model.PageFlowDescriber;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.ui.views.pageflow.BaseCategory;
import com.bea.workshop.netui.ui.views.pageflow.ModelObjectCategoryNode;
import com.bea.workshop.netui.ui.views.pageflow.ModelObjectWrapperNode;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Holds no instance state; the display strings are static and resolved once when the class is
 * loaded, and control icons come from a ControlsLabelProvider created on each call.
 */
public class NetuiLabelProvider extends LabelProvider implements INetuiLabelProvider
{
	// ////////////////////////////////////////////////////////////////////////////////
	// Constants and Data members
	// ////////////////////////////////////////////////////////////////////////////////

	private static final ResourceLoader _resourceLoader = new ResourceLoader(NetuiLabelProvider.class);

	// Resource keys for the confirm-delete message
	public static final String REMOVE_MSG_KEY = "remove-msg";
	/**
	 * getRemoveText starts from this key and switches to REMOVE_MSG_KEY for objects that are only
	 * referenced, or to DELETE_PAGE_MSG_KEY for pages that are not external; each message gets the
	 * type string and the quoted label as its two arguments.
	 */
	public static final String DELETE_MSG_KEY = "delete-msg";
	public static final String DELETE_PAGE_MSG_KEY = "delete-page-msg";

	// Type display strings for model objects
	private static final String ACTION_DISPLAY_TYPE = _resourceLoader.resource("action-display-type");
	/**
	 * Action type strings are picked in the order shared, simple, global, then plain, so an action
	 * that is both shared and simple is shown as shared.
	 */
	private static final String SHARED_ACTION_DISPLAY_TYPE = _resourceLoader.resource("shared-action-display-type");
	private static final String SIMPLE_ACTION_DISPLAY_TYPE = _resourceLoader.resource("simple-action-display-type");
	private static final String GLOBAL_ACTION_DISPLAY_TYPE = _resourceLoader.resource("global-action-display-type");
	private static final String JSP_PAGE_DISPLAY_TYPE = _resourceLoader.resource("jsp-page-display-type");
	private static final String JSF_PAGE_DISPLAY_TYPE = _resourceLoader.resource("jsf-page-display-type");
	private static final String EXCEPTION_HANDLER_DISPLAY_TYPE = _resourceLoader.resource("exception-handler-display-type");
	private static final String EXTERNAL_PAGE_FLOW_DISPLAY_TYPE = _resourceLoader.resource("external-page-flow-display-type");
	private static final String CONTROLLER_DISPLAY_TYPE = _resourceLoader.resource("controller-display-type");
	private static final String FORWARD_DISPLAY_TYPE = _resourceLoader.resource("forward-display-type");
	private static final String CATCH_DISPLAY_TYPE = _resourceLoader.resource("catch-display-type");
	private static final String FORM_BEAN_DISPLAY_TYPE = _resourceLoader.resource("form-bean-display-type");
	private static final String COMMAND_HANDLER_DISPLAY_TYPE = _resourceLoader.resource("command-handler-display-type");
	private static final String RETURN_ACTION_DISPLAY_TYPE = _resourceLoader.resource("return-action-display-type");
	private static final String SHARED_FLOW_DISPLAY_TYPE = _resourceLoader.resource("shared-flow-display-type");
	private static final String CONTROL_DISPLAY_TYPE = _resourceLoader.resource("control-display-type");
	private static final String NAVIGATE_TO_DISPLAY_TYPE = _resourceLoader.resource("navigate-to-display-type");
	private static final String UNSPECIFIED_DESTINATION_DISPLAY_TYPE = _resourceLoader.resource("unspecified-dest-display-type");
	private static final String MESSAGE_BUNDLE_DISPLAY_TYPE = _resourceLoader.resource("message-bundle-display-type");

	/**
	 * Chosen only for page references: HTML by file extension, URL when the reference has no file;
	 * getRemoveText matches URL_PAGE_DISPLAY_TYPE by string equality.
	 */
	private static final String HTML_PAGE_DISPLAY_TYPE = _resourceLoader.resource("html-page-display-type");
	private static final String URL_PAGE_DISPLAY_TYPE = _resourceLoader.resource("url-page-display-type");

	// ////////////////////////////////////////////////////////////////////////////////
	// LabelProvider Interface
	// ////////////////////////////////////////////////////////////////////////////////

	@Override
    public Image getImage(Object element)
	{
		// Wrapper nodes carry their own image, so the wrapped object's icon is not looked up.
		if (element instanceof ModelObjectWrapperNode)
		{
			return ((ModelObjectWrapperNode)element).getImage();
		}
		// A category node shows its model object's icon, found by recursion, with a badge for the
		// node's diagnostic level.
		if (element instanceof ModelObjectCategoryNode)
		{
			ModelObjectCategoryNode catNode = (ModelObjectCategoryNode)element;
			IModelObject mo = catNode.getModelObject();
			Image image = getImage(mo);
			return IconSvc.get().badgeImageWithDiagnostic(image, catNode.getDiagnosticLevel());
		}
		// Tested before the general IModelObject case so control references get the control's own
		// icon; if ControlsLabelProvider returns null, control falls through to the later
		// branches.
		if ( element instanceof IControlReference )
		{
		    IControlReference controlRef = (IControlReference) element;
		    ControlsLabelProvider clp = new ControlsLabelProvider();
		    Image image = clp.getImage(controlRef.getControl());
		    if ( image != null )
		    {
		        if ( controlRef.isInherited())
		        {
		            // Only the third badge slot is filled, marking a control inherited by this
		            // page flow.
		            IconSvc.IconBadges iconBadges = new IconSvc.IconBadges(null, null, "micro/inherited-microbadge.gif", null);
		            return IconSvc.get().badgeImage(image, iconBadges);
		        }
		        return image; 
		    }
		}
		// Any other model object uses the small icon from IconSvc.
		if (element instanceof IModelObject)
		{
			return IconSvc.get().getIcon16((IModelObject)element);
		}
		// Categories badge their own icon with their diagnostic level, like category nodes do.
		if (element instanceof BaseCategory)
		{
			BaseCategory cat = (BaseCategory)element;
			Image image = cat.getIcon();
			return IconSvc.get().badgeImageWithDiagnostic(image, cat.getDiagnosticLevel());
		}
		// A model takes the icon of its file by recursing into the IFile branch below.
		if ( element instanceof IPageFlowModel )
		{
			IPageFlowModel model = (IPageFlowModel)element;
			IFile ifile = model.getFile(); 
			return getImage(ifile);
		}
		// Page flow files get a decorator icon, checked in the order global app, shared flow,
		// nested, then plain page flow, so the first matching kind wins.
		if ( element instanceof IFile )
		{
			IFile iFile = (IFile)element;
			if ( PageFlowDescriber.isPageFlow(iFile))
			{
				if ( PageFlowDescriber.isGlobalApp(iFile))
				{
					return IconSvc.get().getImage("decorators/global-app-decorator.gif");
				}
				if ( PageFlowDescriber.isSharedFlow(iFile))
				{
					return IconSvc.get().getImage("decorators/shared-flow-decorator.gif");
				}
				if ( PageFlowDescriber.isNested(iFile))
				{
					return IconSvc.get().getImage("decorators/nested-pageflow-decorator.gif");
				}
				return IconSvc.get().getImage("decorators/pageflow-decorator.gif");
			}
		}
        // Files that are not page flows, and every other type, fall back to the base
        // LabelProvider.
        return super.getImage(element);
	}

	/**
	 * Only page flow model objects have a 24-pixel icon; every other element yields null, which
	 * callers must handle.
	 */
	public Image getLargeImage(final Object element)
	{
		if (element instanceof IPageFlowModelObject)
		{
			return IconSvc.get().getIcon24((IPageFlowModelObject)element);
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// INetuiLabelProvider Interface
	// ////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getText(Object element)
	{

		// Both node kinds are labeled as the model object they hold.
		if (element instanceof ModelObjectWrapperNode)
		{
			return getText(((ModelObjectWrapperNode)element).getModelObject());
		}
		if (element instanceof ModelObjectCategoryNode)
		{
			return getText(((ModelObjectCategoryNode)element).getModelObject());
		}
		// Controllers and models are labeled with the last segment of their file's path, from
		// getControllerName.
		if (element instanceof IController)
		{
			return getControllerName(((IPageFlowModel)((IController)element).getModel()).getFile());
		}
		if (element instanceof IPageFlowModel)
		{
			return getControllerName(((IPageFlowModel)element).getFile());
		}
		if (element instanceof IAction)
		{
			return ((IAction)element).getName();
		}
		// Destinations show their forward path; for Faces pages, the extension after the last dot
		// is replaced with the real file's, e.g. "/dir/home.faces" with a backing "jsp" file shows
		// "/dir/home.jsp"; a path with no dot is left as is.
		if (element instanceof IFileDestination )
		{
			IFileDestination fd = (IFileDestination)element;
			String path = fd.getForwardPath();

			// change the file extension displayed to match that of the actual
			// page file if possible
			if ((element instanceof IPageReference) && (((IPageReference)element).isFaces()))
			{
				int lastDot = path.lastIndexOf('.');
				if (lastDot != -1)
				{
					path = path.substring(0, lastDot) + "." + fd.getFile().getFileExtension();
				}
			}

			return path;
		}
		// Only the part after the last slash is shown, e.g. "nested/done" becomes "done".
		if (element instanceof IReturnAction)
		{
			IReturnAction ra = (IReturnAction)element;
			String name = ra.getName();
			int slashIndex = name.lastIndexOf("/");
			return slashIndex == -1 ? name : name.substring(slashIndex + 1);
		}
		if (element instanceof IExceptionHandler)
		{
			return ((IExceptionHandler)element).getName();
		}
		// An unnamed forward from a simple action gets a resource default; any other unnamed
		// forward gets an empty label.
		if (element instanceof IForward)
		{
			IForward fwd = (IForward)element;
			String fwdName = fwd.getName();
			if (!StringUtil.isEmpty(fwdName))
			{
				return fwdName;
			}

			// Different default string for simple actions
			if ((fwd.getOrigin() instanceof IAction) && ((IAction)fwd.getOrigin()).isSimple())
			{
				return _resourceLoader.resource("dflt-simple-action-fwd-label");
			}

			return "";
		}
		// Only the simple class name is shown, e.g. "java.lang.IllegalStateException" becomes
		// "IllegalStateException".
		if (element instanceof ICatch)
		{
			ICatch catch_ = (ICatch)element;
			String exType = catch_.getExceptionType();
			int lastDot = exType.lastIndexOf('.');
			return lastDot == -1 ? exType : exType.substring(lastDot + 1);
		}
		if (element instanceof ISharedFlowReference)
		{
			ISharedFlowReference sharedFlow = (ISharedFlowReference)element;
			return sharedFlow.getName();
		}
		// "\r\n" is replaced before the lone "\r" and "\n" so a Windows line break becomes one
		// space, not two; e.g. "Go\r\nHome\t" becomes "Go Home" after trim.
		if (element instanceof IActionCall)
		{
			IActionCall ac = (IActionCall)element;
			String linkId = ac.getLinkId();
			// protect against null link id
			if ( linkId == null )
			{
				return "";
			}
			// remove embedded newlines and tabs from the link id
			return linkId.replace("\r\n", " ").replace("\r", " ").replace("\n", " ").replace("\t", " ").trim();
		}
		if (element instanceof BaseCategory)
		{
			BaseCategory category = (BaseCategory)element;
			return category.getLabel();
		}
		if (element instanceof INavigateTo)
		{
			INavigateTo rt = (INavigateTo)element;
			return rt.getType();
		}
		if (element instanceof IFormBeanReference)
		{
			IFormBeanReference fb = (IFormBeanReference)element;
			// strip out the prefix
			return ClassUtil.getClassName(fb.getFullyQualifiedType());
		}
		if (element instanceof IMessageBundle)
		{
			IMessageBundle mb = (IMessageBundle)element;
			String bundleName = mb.getBundleName();
			// A bundle with no name is shown with the resource default label.
			if (bundleName == null)
			{
				bundleName = _resourceLoader.resource("default-bundle-name-label");
			}
			return bundleName;
		}
		if (element instanceof IUnspecifiedPathDestination)
		{
			return _resourceLoader.resource("unspecified-path-label");
		}
		if (element instanceof ICommandHandler)
		{
			return ((ICommandHandler)element).getName();
		}
		if (element instanceof IControlReference)
		{
			return ((IControlReference)element).getFieldName();
		}
		if (element instanceof IBackingFileControlReference)
		{
			return ((IBackingFileControlReference)element).getFieldName();
		}
		if (element instanceof IControlMethod)
		{
			return ((IControlMethod)element).getMethodName();
		}
		// Page flow files show their workspace path with forward slashes on every OS.
		if (element instanceof IFile && PageFlowDescriber.isPageFlow((IFile)element))
		{
			return ((IFile)element).getFullPath().toOSString().replace('\\', '/');
		}
        // Anything unmatched gets the base LabelProvider text.
        return super.getText(element);
	}

	/**
	 * toOSString uses the platform separator, so splitting on File.separator yields the file name
	 * on any OS, e.g. "/proj/src/Main.java" gives "Main.java".
	 */
	private String getControllerName(final IFile jpfFile)
	{
		String jpfName = jpfFile.getFullPath().toOSString();
		int lastSlash = jpfName.lastIndexOf(File.separator);
		return lastSlash == -1 ? jpfName : jpfName.substring(lastSlash + 1);
	}

	/**
	 * Returns null when an element has no tooltip; the assert only runs when assertions are
	 * enabled.
	 */
	public String getToolTip(Object element)
	{
		assert element != null;

		// check for diagnostics associated with this model
		if (element instanceof IPageFlowModelObject)
		{
			// Diagnostics win over every type-specific tooltip below: any page flow model object
			// with diagnostics shows only their messages, one per line.
			IPageFlowModelObject pfmObj = (IPageFlowModelObject)element;
			List<IDiagnostic> diags = pfmObj.getDiagnostics();
			if ((diags != null) && (diags.size() > 0))
			{
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < diags.size(); i++)
				{
					IDiagnostic diag = diags.get(i);
					if (i > 0)
					{
						buf.append('\n');
					}
					buf.append(diag.getMessage());
				}
				return buf.toString();
			}
		}

		// Nodes take the tooltip of their model object, so its diagnostics also appear on the
		// node.
		if (element instanceof ModelObjectWrapperNode)
		{
			return getToolTip(((ModelObjectWrapperNode)element).getModelObject());
		}
		if (element instanceof ModelObjectCategoryNode)
		{
			return getToolTip(((ModelObjectCategoryNode)element).getModelObject());
		}
		if (element instanceof BaseCategory)
		{
			BaseCategory category = (BaseCategory)element;
			return category.getToolTip();
		}
		// Controllers and models show the full workspace path of the page flow file with forward
		// slashes.
		if (element instanceof IController)
		{
			return ((IPageFlowModel)((IController)element).getModel()).getFile().getFullPath().toOSString().replace('\\', '/');

		}
		if (element instanceof IPageFlowModel)
		{
			return ((IPageFlowModel)element).getFile().getFullPath().toOSString().replace('\\', '/');
		}
		if (element instanceof IAction)
		{
			// E.g. action "login" with form class "LoginForm" gives "Forward login(LoginForm
			// form)"; with no form class it gives "Forward login()".
			IAction act = (IAction)element;
			String form = act.getFormClass();
			if (form == null)
			{
				form = "";
			}
			else
			{
				form = form + " form";
			}
			String toolTip = "Forward " + act.getName() + "(" + form + ")";
			if (act.isSimple())
			{
				// A simple action is expected to have a forward under the null name; its
				// destination label is appended after " -->".
				IForward fwd = act.getForward(null);
				assert fwd != null;
				toolTip = toolTip + " -->" + getText(fwd.getDestination());
			}
			return toolTip;
		}
		if (element instanceof IExceptionHandler)
		{
			IExceptionHandler eh = (IExceptionHandler)element;
			return "Forward " + eh.getName() + "(" + eh.getExceptionType() + " ex, String actionName, String message, Object form)";
		}
		if (element instanceof IForward)
		{
			// The destination line appears only when the forward starts at the controller,
			// compared by identity; otherwise fwdTt stays null.
			IForward fwd = (IForward)element;
			IForwardOrigin origin = fwd.getOrigin();
			IForwardDestination dest = fwd.getDestination();
			String fwdTt = null;
			if (origin == ((IPageFlowModel)fwd.getModel()).getController())
			{
				fwdTt = _resourceLoader.resource("dest-label") + (dest != null ? getText(dest) : _resourceLoader.resource("unknown-fwd-dest-label"));
			}
			// If we have action outputs, list their names and types below the destination
			List<IActionOutput> aos = fwd.getActionOutputs();
			// With no action outputs the result is the destination line, which may be null.
			if (aos.size() == 0)
			{
				return fwdTt;
			}
			// Each output becomes " - name {type}", e.g. " - user {User}", with newlines only
			// between entries so nothing trails.
			StringBuffer buf = fwdTt != null ? new StringBuffer(fwdTt + "\n") : new StringBuffer();

			buf.append(_resourceLoader.resource("action-output-tt-header")).append("\n");
			for (int i = 0; i < aos.size(); i++)
			{
				IActionOutput ao = aos.get(i);
				buf.append(" - ").append(ao.getName());
				buf.append(" {").append(ao.getType());
				buf.append("}");
				if (i < aos.size() - 1)
				{
					buf.append("\n");
				}
			}

			return buf.toString();

		}
		if (element instanceof IExternalPageFlow)
		{
			// When the artifact exists the tooltip starts with its full path; otherwise the tree
			// label is shown.
			IExternalPageFlow jpf = (IExternalPageFlow)element;
			if (jpf.artifactExists())
			{

				String tt = jpf.getFile().getFullPath().toOSString().replace('\\', '/');
				// Return actions are listed only for a nested flow referenced from a shared flow,
				// and only when PageFlowManager gives a model in a valid state; otherwise just the
				// header follows the path.
				if (jpf.isNested() && ((IPageFlowModel)jpf.getModel()).getController().isSharedFlow())
				{
					// Also list the return actions of the nested page flow
					tt = tt + "\n" + _resourceLoader.resource("return-actions-tt-header") + "\n";
					// only use the nested model if it is in a valid state
					IPageFlowModel nestedJpfModel = PageFlowManager.getPageFlowModel(jpf.getFile());
					if (nestedJpfModel != null && nestedJpfModel.isValidState())
					{
						List<IReturnAction> retActions = nestedJpfModel.getReturnActions();
						for (int i = 0; i < retActions.size(); i++)
						{
							IReturnAction retAction = retActions.get(i);
							tt = tt + " - " + getText(retAction);
							if (i < (retActions.size() - 1))
							{
								tt = tt + "\n";
							}
						}
					}
				}
				return tt;
			}
			return getText(jpf);
		}
		if (element instanceof ISharedFlowReference)
		{
			// Shows the name, plus "-->" and the shared flow's file path once the shared flow
			// model resolves.
			ISharedFlowReference sharedFlow = (ISharedFlowReference)element;
			return sharedFlow.getName() + (sharedFlow.getSharedFlowModel() == null ? "" : ("-->" + sharedFlow
					.getSharedFlowModel().getFile().getFullPath().toOSString().replace('\\', '/')));
		}
		if (element instanceof ICatch)
		{
			// Like forwards, a catch gets a destination line only when it starts at the
			// controller, and null otherwise.
			ICatch theCatch = (ICatch)element;
			ICatchOrigin origin = theCatch.getOrigin();
			ILinkDestination dest = theCatch.getDestination();
			return origin == ((IPageFlowModel)theCatch.getModel()).getController() ? _resourceLoader.resource("dest-label") + (dest != null ? getText(dest) : _resourceLoader.resource("unknown-fwd-dest-label")) : null;
		}
		if (element instanceof IFormBeanReference)
		{
			// Tooltip for form bean is full class name.
			IFormBeanReference fb = (IFormBeanReference)element;
			return fb.getFullyQualifiedType();
		}
		if (element instanceof IMessageBundle)
		{
			// returns the full path to the bundle artifact
			IMessageBundle<IComponentModel> mb = (IMessageBundle)element;
			return mb.getBundleArtifact().getFullPath().toOSString().replace('\\', '/');
		}
		// If the page exists and is a file, we show the name/types of the page
		// inputs.
		// Otherwise, just show the text label.
		if (element instanceof IPageReference)
		{
			IPageReference page = (IPageReference)element;

			// If the page artifact doesn't exist or the file is null,
			// show the same text as in the tree.
			if (!page.artifactExists() || page.getFile() == null)
			{
				return getText(page);
			}

			// Page tooltips are the file path, followed by the page inputs when the page model has
			// any.
			String fqPath = page.getFile().getFullPath().toOSString();

			IPageModel pageModel = page.getPageModel();
			// A missing page model gives no tooltip at all, not the path.
			if (pageModel == null)
			{
				return null;
			}

			List<IPageInput> pageInputs = pageModel.getModelObjectsByClass(IPageInput.class);
			// No page inputs, just show the page path
			if (pageInputs.size() == 0)
			{
				return fqPath;
			}
			// The buffer starts with a newline so the inputs header sits on the line after the
			// path, e.g. "/p/a.jsp\n<header>\n - id {int}".
			StringBuffer buf = new StringBuffer("\n");

			buf.append(_resourceLoader.resource("page-inputs-tt-header")).append("\n");
			for (int i = 0; i < pageInputs.size(); i++)
			{
				IPageInput pi = pageInputs.get(i);
				buf.append(" - ").append(pi.getName());
				buf.append(" {").append(pi.getType());
				buf.append("}");
				if (i < pageInputs.size() - 1)
				{
					buf.append("\n");
				}
			}
			return fqPath + buf.toString();
		}

		if (element instanceof IControlMethod)
		{
			// Builds a signature such as "String find(int, String)"; a null parameter list is
			// treated as empty.
			IControlMethod meth = (IControlMethod)element;
			StringBuffer buf = new StringBuffer();
			buf.append(meth.getReturnType()).append(" ").append(meth.getMethodName());
			buf.append("(");
			List<String> paramTypes = meth.getParameterTypes();
			int numParams = (paramTypes == null) ? 0 : paramTypes.size();
			for (int i = 0; i < numParams; i++)
			{
				buf.append(paramTypes.get(i));
				if (i < numParams - 1)
				{
					buf.append(", ");
				}
			}
			buf.append(")");
			return buf.toString();
		}

		// Unmatched elements have no tooltip.
		return null;
	}

	public String getTypeAsDisplayString(Object element)
	{
		if (element instanceof IAction)
		{
			IAction act = (IAction)element;
			if (act.isShared())
			{
				return SHARED_ACTION_DISPLAY_TYPE;
			}
			else if (act.isSimple())
			{
				return SIMPLE_ACTION_DISPLAY_TYPE;
			}
			else if (act.isGlobal())
			{
				return GLOBAL_ACTION_DISPLAY_TYPE;
			}
			return ACTION_DISPLAY_TYPE;
		}
		if (element instanceof IPageReference)
		{
			// The page type comes from its file: no file means URL; an HTML extension wins over
			// Faces, and Faces over JSP.
			IPageReference page = (IPageReference)element;
			IFile pageFile = page.getFile();
			if (pageFile == null)
			{
				// no file associated with the page reference, so we assume URL
				return URL_PAGE_DISPLAY_TYPE;
			}

			String extension = pageFile.getProjectRelativePath().getFileExtension();
			// check for htm/html
			if (JSPCorePlugin.isHTMLExtension(extension))
			{
				return HTML_PAGE_DISPLAY_TYPE;
			}
			// Faces override JSP in case they are mapped to .jsp's
			if (page.isFaces())
			{
				return JSF_PAGE_DISPLAY_TYPE;
			}
			return JSP_PAGE_DISPLAY_TYPE;
		}
		if (element instanceof IExceptionHandler)
		{
			return EXCEPTION_HANDLER_DISPLAY_TYPE;
		}
		if (element instanceof IExternalPageFlow)
		{
			return EXTERNAL_PAGE_FLOW_DISPLAY_TYPE;
		}
		if (element instanceof IController)
		{
			return CONTROLLER_DISPLAY_TYPE;
		}
		if (element instanceof IForward)
		{
			return FORWARD_DISPLAY_TYPE;
		}
		if (element instanceof ICatch)
		{
			return CATCH_DISPLAY_TYPE;
		}
		if (element instanceof IFormBeanReference)
		{
			return FORM_BEAN_DISPLAY_TYPE;
		}
		if (element instanceof ICommandHandler)
		{
			return COMMAND_HANDLER_DISPLAY_TYPE;
		}
		if (element instanceof IReturnAction)
		{
			return RETURN_ACTION_DISPLAY_TYPE;
		}
		if (element instanceof ISharedFlowReference)
		{
			return SHARED_FLOW_DISPLAY_TYPE;
		}
		if (element instanceof IControlReference || element instanceof IBackingFileControlReference)
		{
			return CONTROL_DISPLAY_TYPE;
		}
		if (element instanceof INavigateTo)
		{
			return NAVIGATE_TO_DISPLAY_TYPE;
		}
		if (element instanceof IUnspecifiedPathDestination)
		{
			return UNSPECIFIED_DESTINATION_DISPLAY_TYPE;
		}
		if (element instanceof IMessageBundle)
		{
			return MESSAGE_BUNDLE_DISPLAY_TYPE;
		}
		return element.getClass().getName();
	}

	public String getRemoveText(Object element)
	{

		// The type string is lowercased for use inside a sentence; page references override this
		// below.
		String elementType = getTypeAsDisplayString(element).toLowerCase();
		String elementText = getText(element);
		String deleteMsgKey = DELETE_MSG_KEY;

		// If we don't own the object, use the "remove" message
		if (element instanceof IAction)
		{
			IAction act = (IAction)element;
			if (act.isShared() || act.isGlobal() || act.isExternal())
			{
				deleteMsgKey = REMOVE_MSG_KEY;
			}
		}
		else if (element instanceof IPageReference)
		{
			IPageReference page = (IPageReference)element;
			// A URL type is fully lowercased; any other page type keeps its first word and
			// lowercases the rest, e.g. "JSP Page" becomes "JSP page".
			String type = getTypeAsDisplayString(element);
			if (type.equals(URL_PAGE_DISPLAY_TYPE))
			{
				elementType = type.toLowerCase();
			}
			else
			{
				int index = type.indexOf(" ");
				if (index != -1)
				{
					elementType = type.substring(0, index) + type.substring(index).toLowerCase();
				}
			}

			// External pages are only removed from the flow; other pages use the page delete
			// message.
			if (page.isExternal())
			{
				deleteMsgKey = REMOVE_MSG_KEY;
			}
			else
			{
				deleteMsgKey = DELETE_PAGE_MSG_KEY;
			}
		}
		else if (element instanceof IFormBeanReference)
		{
			// external form beans only have their reference removed
			IFormBeanReference fb = (IFormBeanReference)element;
			// External form beans lose only their reference, so "reference" is added to the type.
			if (fb.isExternal())
			{
				deleteMsgKey = REMOVE_MSG_KEY;
				elementType = elementType + " " + _resourceLoader.resource("reference-suffix");
			}
		}
		else if (element instanceof IExternalPageFlow || element instanceof ISharedFlowReference
				|| element instanceof IControlReference || element instanceof IBackingFileControlReference
				|| element instanceof IMessageBundle)
		{
			// External flows, shared flow references, control references and message bundles are
			// referenced rather than owned, so they are removed, not deleted.
			deleteMsgKey = REMOVE_MSG_KEY;
		}
		else if (element instanceof IUnspecifiedPathDestination)
		{
			// no element text for an unspecified path destination
			elementText = "";
		}

		// A non-empty label is quoted, e.g. "login" becomes "'login'"; an empty one stays empty.
		if (!StringUtil.isEmpty(elementText))
		{
			elementText = "'" + elementText + "'";
		}

		// Arguments go in as the type string, then the label.
		return _resourceLoader.resource(deleteMsgKey, new Object[] {elementType, elementText});
	}
}
