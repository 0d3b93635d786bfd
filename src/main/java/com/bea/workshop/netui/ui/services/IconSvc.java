/*
 * Maps page-flow model objects to 16- and 24-pixel icons, watermarks and corner badges. Every
 * image is loaded by name from the plugin's icons folder and cached in one shared image registry.
 * The constructor fills a table that maps each model interface to a selector object. Each public
 * lookup finds the selector whose interface the object implements and asks it for a base image and
 * a badge set. It then either merges them into a cached composite or returns them separately for
 * painting. Composites and dimmed copies share the registry with plain images, so all lookups go
 * through the singleton from get().
 */
package com.bea.workshop.netui.ui.services;

import com.bea.workshop.common.model.DiagnosticUtil;
import com.bea.workshop.common.model.IDiagnostic;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.IControl;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.common.model.IMessageBundle;
import com.bea.workshop.netui.core.page.model.IBackingFileControlReference;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.model.PageManager;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.ICatch;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IExternalPageFlow;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.INavigateTo;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.ITilesDefinitionReference;
import com.bea.workshop.netui.core.pageflow.model.IUnspecifiedPathDestination;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jdt.internal.ui.viewsupport.ImageImageDescriptor;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Encapsulates all resource management for fetching icons - this includes the
 * 16 and 24 icon sets and the derived variants (an
 * example is 16 pixel icons with badges overlayed).
 */
public class IconSvc
{
   //
   // All icons are file names relative to the plugin's icons directory.
   // The 12, 16 and 24 consts are concatenated
   // to the appropriate directory constant.
   //
   public static final String ICONS_ROOT = "icons/";
   /**
    * Folder prefixes that are joined to file names; loadImageDescriptor then prepends ICONS_ROOT,
    * so PFM_16_ICON_DIR + "x.gif" is looked up in the bundle as "icons/pfm16/x.gif".
    */
   public static final String PFM_12_ICON_DIR = "pfm12/";
   public static final String PFM_16_ICON_DIR = "pfm16/";
   public static final String PFM_24_ICON_DIR = "pfm24/";
   public static final String FOLDERS_ICON_DIR = "folders/";
   public static final String MICRO_ICON_DIR = "micro/";
   public static final String WIZARDS_ICON_DIR = "wizards/";
   public static final String WATERMARKS_ICON_DIR = "watermarks/";
   public static final String DECORATORS_ICON_DIR = "decorators/";

   /**
    * Nested inside the 24-pixel folder, so every PNG_ name below resolves under
    * "icons/pfm24/png-24/"; for example PNG_ACTION_24 is looked up as
    * "icons/pfm24/png-24/action-24.png".
    */
   public static final String PNG_24_ICON_DIR = PFM_24_ICON_DIR + "png-24/";
   public static final String BADGES_ICON_DIR = "badges/";
   public static final String OVERVIEW_ICON_DIR = "overview/";


   /**
    * Names that carry no folder prefix, like this one and the flow path, toggle and header images,
    * resolve directly under ICONS_ROOT, for example "icons/newnode_misc.gif".
    */
   public static final String NEW_NODE_INDICATOR_ICON = "newnode_misc.gif";

   // "..." icon
   public static final String MORE_DOWNSTREAM_NODES_INDICATOR_ICON = "moredn_misc.gif";

   // "..." icon, mirror image
   public static final String MORE_UPSTREAM_NODES_INDICATOR_ICON = "moreup_misc.gif";

   // icon for flow path control
   public static final String FLOW_PATH_LIST_ICON = "flowpathlist_misc.gif";

   // icons for flow path progress bar
   public static final String FLOW_PATH_MORE_UPSTREAM_ICON = "flow-path-left-on.gif";
   /**
    * The on/off pairs give enabled and disabled arrows for each direction; none of the IconInfo
    * selectors picks them, so callers pass these names straight to getImage.
    */
   public static final String FLOW_PATH_MORE_DOWNSTREAM_ICON = "flow-path-right-on.gif";
   public static final String DISABLED_FLOW_PATH_MORE_UPSTREAM_ICON = "flow-path-left-off.gif";
   public static final String DISABLED_FLOW_PATH_MORE_DOWNSTREAM_ICON = "flow-path-right-off.gif";


   // icon for "return to source" menu item
   public static final String SYNCH_TO_SOURCE_ICON = "synchsrc_misc.gif";

   /**
    * Disabled and enabled forms of one jump control, both stored directly under ICONS_ROOT with no
    * folder prefix.
    */
   public static final String DISABLED_JUMP_TO_NODE_ICON="quick-jump-off-16.gif";
   public static final String ENABLED_JUMP_TO_NODE_ICON="quick-jump-on-16.gif";

   // "X" icon
   public static final String MESSAGE_ERROR_ICON = "message_error.gif";

   // backgrounds icons for header of tiles page diagram page
   public static final String HEADER_LEFT_ICON = "header-bkgnd-left.gif";
   /**
    * Left, center and right pieces of one header background, all resolved directly under
    * ICONS_ROOT.
    */
   public static final String HEADER_CENTER_ICON = "header-bkgnd-center.gif";
   public static final String HEADER_RIGHT_ICON = "header-bkgnd-right.gif";

   /**
    * Toggle images come as plain and hover forms, with the "off" state split into top and bottom
    * pieces; none is chosen by a selector in this class.
    */
   public static final String TOGGLE_ON_ICON = "toggle-on.gif";
   public static final String TOGGLE_ON_HOVER_ICON = "toggle-over.gif";
   public static final String TOGGLE_OFF_TOP_ICON = "toggle-off-top.gif";
   public static final String TOGGLE_OFF_BOTTOM_ICON = "toggle-off-bottom.gif";
   public static final String TOGGLE_OFF_TOP_HOVER_ICON = "toggle-off-top-over.gif";
   public static final String TOGGLE_OFF_BOTTOM_HOVER_ICON = "toggle-off-bottom-over.gif";

   /**
    * These overview names already contain OVERVIEW_ICON_DIR, so they go straight to getImage,
    * which adds only ICONS_ROOT; each control has a normal, an "on" and a "hover" file.
    */
   public static final String OVERVIEW_GRAPH_TRACING_ICON = OVERVIEW_ICON_DIR+"node-selection-16.png";
   public static final String OVERVIEW_GRAPH_TRACING_ON_ICON = OVERVIEW_ICON_DIR+"node-selection-on-16.png";
   public static final String OVERVIEW_GRAPH_TRACING_HOVER_ICON = OVERVIEW_ICON_DIR+"node-selection-hover-16.png";

   /**
    * Same normal, "on" and "hover" pattern as the tracing images above, applied to the link-label
    * control.
    */
   public static final String OVERVIEW_LINK_LABEL_ICON = OVERVIEW_ICON_DIR+"edge-name-16.png";
   public static final String OVERVIEW_LINK_LABEL_ON_ICON = OVERVIEW_ICON_DIR+"edge-name-on-16.png";
   public static final String OVERVIEW_LINK_LABEL_HOVER_ICON = OVERVIEW_ICON_DIR+"edge-name-hover-16.png";

   /**
    * The EW and NS names point to the plain and "on" files of a single ns-ew image, so the layout
    * direction is shown as that toggle's off and on states.
    */
   public static final String OVERVIEW_LAYOUT_EW_ICON = OVERVIEW_ICON_DIR+"ns-ew-16.png";
   public static final String OVERVIEW_LAYOUT_NS_ICON = OVERVIEW_ICON_DIR+"ns-ew-on-16.png";
   public static final String OVERVIEW_LAYOUT_HOVER_ICON = OVERVIEW_ICON_DIR+"ns-ew-hover-16.png";

   /**
    * Print and delete normal images are GIFs, while their hover partners further down are 16-pixel
    * PNGs.
    */
   public static final String OVERVIEW_PRINT_ICON = OVERVIEW_ICON_DIR+"print.gif";
   public static final String OVERVIEW_DELETE_ICON = OVERVIEW_ICON_DIR+"delete.gif";

   /**
    * Export-to-image has a normal and a hover PNG, following the same naming as the other overview
    * toolbar controls.
    */
   public static final String OVERVIEW_EXPORT_TO_IMAGE_ICON = OVERVIEW_ICON_DIR+"save-image-16.png";
   public static final String OVERVIEW_EXPORT_TO_IMAGE_HOVER_ICON = OVERVIEW_ICON_DIR+"save-image-hover-16.png";
   public static final String OVERVIEW_PRINT_HOVER_ICON = OVERVIEW_ICON_DIR+"print-hover-16.png";
   public static final String OVERVIEW_DELETE_HOVER_ICON = OVERVIEW_ICON_DIR+"delete-hover-16.png";


   /** Context Menu icons */
   public static final String NEW_ACTION_ICON = PFM_16_ICON_DIR + "action-16-ide_wiz.gif";
   /**
    * Context-menu images share the 16-pixel folder with the diagram icons; only the "_wiz" suffix
    * distinguishes them, for example NEW_ACTION_ICON versus ACTION_16.
    */
   public static final String NEW_CATCH_ICON = PFM_16_ICON_DIR + "class-level-catch-16_wiz.gif";
   public static final String NEW_FORWARD_ICON = PFM_16_ICON_DIR + "class-level-forward-16_wiz.gif";
   public static final String NEW_EXCEPTION_HANDLER_ICON = PFM_16_ICON_DIR + "exception-handler-16_wiz.gif";
   public static final String NEW_EXIT_ICON = PFM_16_ICON_DIR + "exit-16-ide_wiz.gif";
   public static final String NEW_FORM_BEAN_ICON = PFM_16_ICON_DIR + "form-bean-16_wiz.gif";
   public static final String NEW_JSF_ICON = PFM_16_ICON_DIR + "jsf-view-16_wiz.gif";
   public static final String NEW_JSP_ICON = PFM_16_ICON_DIR + "page-16-ide_wiz.gif";
   public static final String NEW_PAGE_FLOW_ICON = PFM_16_ICON_DIR + "pageflow-16_wiz.gif";
   public static final String NEW_RETURN_TO_ICON = PFM_16_ICON_DIR + "return-to-page-16_wiz.gif";
   public static final String NEW_SHARED_FLOW_ICON = PFM_16_ICON_DIR + "shared-flow-16_wiz.gif";

   /** Page flow type node decorators */
   public static final String GLOBAL_APP_DECORATOR = DECORATORS_ICON_DIR + "global-app-decorator.gif";
   /**
    * Full-size decorator images; the _SMALL names just below select the 8-pixel files from the
    * same folder for the same flow kinds.
    */
   public static final String NESTED_PAGE_FLOW_DECORATOR = DECORATORS_ICON_DIR + "nested-pageflow-decorator.gif";
   public static final String PAGE_FLOW_DECORATOR = DECORATORS_ICON_DIR + "pageflow-decorator.gif";
   public static final String SHARED_FLOW_DECORATOR = DECORATORS_ICON_DIR + "shared-flow-decorator.gif";
   public static final String FORM_BEAN_DECORATOR = DECORATORS_ICON_DIR + "form-bean-decorator.gif";
   public static final String BACKING_FILE_DECORATOR = DECORATORS_ICON_DIR + "jsf-back-decorator.gif";

   /**
    * 8-pixel counterparts of the decorators above, paired name for name.
    */
   public static final String GLOBAL_APP_DECORATOR_SMALL = DECORATORS_ICON_DIR + "global-app-8.gif";
   public static final String NESTED_PAGE_FLOW_DECORATOR_SMALL = DECORATORS_ICON_DIR + "nested-pageflow-8.gif";
   public static final String PAGE_FLOW_DECORATOR_SMALL = DECORATORS_ICON_DIR + "pageflow-8.gif";
   public static final String SHARED_FLOW_DECORATOR_SMALL = DECORATORS_ICON_DIR + "shared-flow-8.gif";
   public static final String FORM_BEAN_DECORATOR_SMALL = DECORATORS_ICON_DIR + "form-bean-8.gif";
   public static final String BACKING_FILE_DECORATOR_SMALL = DECORATORS_ICON_DIR + "jsf-back-8.gif";


   /** Watermark icons */
   public static final String ACTION_WATERMARK = WATERMARKS_ICON_DIR + "action_watermark.gif";
   /**
    * Watermarks are returned by the getWatermark overrides. Actions choose among four of them and
    * pages between JSF and JSP. Tiles definitions, controllers, external page flows and exception
    * handlers each use one fixed image.
    */
   public static final String EXCEPTION_HANDLER_WATERMARK = WATERMARKS_ICON_DIR + "exception-handler-watermark.gif";
   public static final String GLOBAL_ACTION_WATERMARK = WATERMARKS_ICON_DIR + "global_action_watermark.gif";
   public static final String JSF_WATERMARK = WATERMARKS_ICON_DIR + "jsf-page-watermark.gif";
   public static final String JSP_WATERMARK = WATERMARKS_ICON_DIR + "jsp-page-watermark.gif";
   public static final String PAGE_FLOW_WATERMARK = WATERMARKS_ICON_DIR + "page-flow-watermark.gif";
   public static final String SHARED_ACTION_WATERMARK = WATERMARKS_ICON_DIR + "shared_action_watermark.gif";
   public static final String SIMPLE_ACTION_WATERMARK = WATERMARKS_ICON_DIR + "simple_action_watermark.gif";
   public static final String TILES_PAGE_WATERMARK = WATERMARKS_ICON_DIR + "tiles-page-watermark.gif";


   /** PFM 12x12 nodes */
   public static final String NEW_ELEMENT_12 = PFM_12_ICON_DIR + "element-new-12.gif";
   /**
    * No selector in this class chooses the 12-pixel images; callers fetch them by name through
    * getImage.
    */
   public static final String LINK_EXISTING_NODE_12 = PFM_12_ICON_DIR + "link-existing-node-12.gif";
   public static final String RECONNECT_NODE_12 = PFM_12_ICON_DIR + "reconnect-node-12.gif";
   public static final String EDIT_INPUTS_OUTPUTS_12 = PFM_12_ICON_DIR + "input-output-12.gif";


   /** PFM 16x16 elements */
   public static final String MESSAGE_BUNDLE_16 = PFM_16_ICON_DIR + "message-bundle-16.gif";
   /**
    * Base 16-pixel images that the selectors choose among by the model object's flags. For
    * example, a Faces page with a backing file gets FACES_PAGE_16, and one without gets
    * FACES_PAGE_NO_BACKING_16.
    */
   public static final String FACES_PAGE_16 = PFM_16_ICON_DIR + "jsf-joint-16.gif";
   public static final String WEB_DESTINATION_16 = PFM_16_ICON_DIR + "external-url-16.gif";
   public static final String FACES_PAGE_NO_BACKING_16 = PFM_16_ICON_DIR + "jsf-view-16.gif";
   public static final String EXTERNAL_FACES_PAGE_16 = PFM_16_ICON_DIR + "jsf-joint-external-16.gif";
   public static final String EXTERNAL_FACES_PAGE_NO_BACKING_16 = PFM_16_ICON_DIR + "jsf-view-external-16.gif";
   public static final String COMMAND_HANDLER_16 = PFM_16_ICON_DIR + "command-handler-16.gif";
   public static final String CONTROL_16 = PFM_16_ICON_DIR + "control-16.gif";
   public static final String CONTROL_INHERITED_16 = PFM_16_ICON_DIR + "control-inherited-16.gif";
   public static final String SHARED_FLOW_ACTION_16 = PFM_16_ICON_DIR + "shared-action-16.gif";
   public static final String SHARED_FLOW_SIMPLE_ACTION_16 = PFM_16_ICON_DIR + "shared-simple-action-16.gif";
   public static final String SHARED_FLOW_CATCH_16 = PFM_16_ICON_DIR + "shared-catch-16.gif";
   public static final String SIMPLE_ACTION_16 = PFM_16_ICON_DIR + "simple-action-16.gif";
   public static final String SHARED_FLOW_16 = PFM_16_ICON_DIR + "shared-flow-16.gif";
   //
   // Class-level forwards/catches
   //
   public static final String CLASS_LEVEL_CATCH_16 = PFM_16_ICON_DIR + "class-level-catch-16.gif";
   /**
    * These two are the default 16-pixel icons of CatchIconInfo and ForwardIconInfo, used when the
    * element is neither inherited nor overriding.
    */
   public static final String CLASS_LEVEL_FORWARD_16 = PFM_16_ICON_DIR + "class-level-forward-16.gif";
   //
   // Control method diagram nodes
   //
   public static final String CONTROL_METHOD_16 = PFM_16_ICON_DIR + "control-method-16.gif";
   /**
    * ControlMethodIconInfo uses only the inherited name here besides its default; the overriding
    * and callback names are not chosen by any selector in this class.
    */
   public static final String CONTROL_METHOD_INHERITED_16 = PFM_16_ICON_DIR + "control-method-inherited-16.gif";
   public static final String CONTROL_METHOD_OVERRIDING_16 = PFM_16_ICON_DIR + "control-method-overriding-16.gif";
   public static final String CONTROL_CALLBACK_16 = PFM_16_ICON_DIR + "control-callback-16.gif";
   //
   // Flow-level support in diagram
   //
   public static final String FACES_PAGE_INHERITED_16 = PFM_16_ICON_DIR + "jsf-joint-inherited-16.gif";
   /**
    * Used for inherited Faces pages; the NO_BACKING form is chosen when the page model is missing
    * or has no backing file.
    */
   public static final String FACES_PAGE_INHERITED_NO_BACKING_16 = PFM_16_ICON_DIR + "jsf-view-inherited-16.gif";

   /**
    * Plain 16-pixel images: PAGE_FLOW_16 is the controller icon, and ACTION_16 and PAGE_16 are the
    * default icons of the action and page selectors.
    */
   public static final String PAGE_FLOW_16 = PFM_16_ICON_DIR + "pageflow-16.gif";
   public static final String PAGE_FLOW_NESTED_16 = PFM_16_ICON_DIR + "pageflow-nested-16.gif";
   public static final String EXTERNAL_ACTION_16 = PFM_16_ICON_DIR + "external-action-16.gif";
   public static final String ACTION_16 = PFM_16_ICON_DIR + "action-16-ide.gif";
   public static final String EXCEPTION_HANDLER_16 = PFM_16_ICON_DIR + "exception-handler-16.gif";
   public static final String EXTERNAL_PAGE_16 = PFM_16_ICON_DIR + "external-page-16.gif";
   public static final String PAGE_16 = PFM_16_ICON_DIR + "page-16-ide.gif";
   public static final String HTML_PAGE_16 = PFM_16_ICON_DIR + "html-page-16.gif";
   public static final String EXTERNAL_JPF_16 = PFM_16_ICON_DIR + "page-flow-external-16.gif";
   public static final String EXTERNAL_NESTED_JPF_16 = PFM_16_ICON_DIR + "page-flow-nested-16.gif";
   public static final String RETURN_TO_ACTION_16 = PFM_16_ICON_DIR + "return-to-action-16-ide.gif";
   public static final String RETURN_TO_PAGE_16 = PFM_16_ICON_DIR + "return-to-page-16.gif";
   public static final String RETURN_TO_PREVIOUS_PAGE_16 = PFM_16_ICON_DIR + "return-to-previous-page-16.gif";
   public static final String EXIT_16 = PFM_16_ICON_DIR + "exit-16-ide.gif";
   public static final String BEGIN_16 = PFM_16_ICON_DIR + "begin-16-ide.gif";
   public static final String MYSTERY_PAGE_16 = PFM_16_ICON_DIR + "mystery-page-16.gif";
   public static final String MYSTERY_PAGE_W_DATA_16 = PFM_16_ICON_DIR + "mystery-page-wdata-16.gif";
   public static final String TILES_DEF_16 = PFM_16_ICON_DIR + "tiles-def-16.gif";

   /**
    * The simple-begin image is chosen for a simple begin action that is not external, shared,
    * inherited, overriding or global.
    */
   public static final String SIMPLE_BEGIN_ACTION_16 = PFM_16_ICON_DIR + "simple-begin-action-16.gif";
   public static final String GLOBAL_ACTION_16 = PFM_16_ICON_DIR + "global-action-16.gif";
   public static final String RECONNECT_NODE_16 = PFM_16_ICON_DIR + "reconnect-node-16.gif";

   /** PFM ghost elements for 16x16 */
   public static final String GHOST_ACTION_16 = PFM_16_ICON_DIR + "action-ghost-16.gif";
   /**
    * Ghost images replace the normal ones when the model element has no backing artifact, for
    * example when artifactExists() is false, a control reference has no control, or a tiles config
    * file is absent.
    */
   public static final String GHOST_ACTION_INHERITED_16 = PFM_16_ICON_DIR + "action-inherited-ghost-16.gif";
   public static final String GHOST_EXTERNAL_ACTION_16 = PFM_16_ICON_DIR + "external-action-ghost-16.gif";
   public static final String GHOST_GLOBAL_ACTION_16 = PFM_16_ICON_DIR + "global-action-ghost-16.gif";
   public static final String GHOST_PAGE_16 = PFM_16_ICON_DIR + "page-ghost-16.gif";
   public static final String GHOST_FACES_16 = PFM_16_ICON_DIR + "jsf-view-ghost-16.gif";
   public static final String GHOST_BEGIN_16 = PFM_16_ICON_DIR + "begin-16-grey-ide.gif";
   public static final String GHOST_EXCEPTION_HANDLER_16 = PFM_16_ICON_DIR + "exception-handler-ghost-16.gif";
   public static final String GHOST_EXCEPTION_HANDLER_INHERITED_16 = PFM_16_ICON_DIR + "exception-handler-inherited-ghost-16.gif";
   public static final String GHOST_EXTERNAL_JPF_16 = PFM_16_ICON_DIR + "page-flow-ghost-16.gif";
   public static final String GHOST_SHARED_ACTION_16 = PFM_16_ICON_DIR + "shared-action-ghost-16.gif";
   public static final String GHOST_SHARED_FLOW_16 = PFM_16_ICON_DIR + "shared-flow-ghost-16.gif";
   public static final String GHOST_TILES_DEF_16 = PFM_16_ICON_DIR + "tiles-def-ghost-16.gif";
   public static final String GHOST_CONTROL_16 = PFM_16_ICON_DIR + "control-ghost-16.gif";
   public static final String GHOST_CONTROL_INHERITED_16 = PFM_16_ICON_DIR + "control-inherited-ghost-16.gif";
   public static final String GHOST_MESSAGE_BUNDLE_16 = PFM_16_ICON_DIR + "message-bundle-ghost-16.gif";
   public static final String GHOST_MESSAGE_BUNDLE_INHERITED_16 = PFM_16_ICON_DIR + "message-bundle-inherited-ghost-16.gif";
   public static final String GHOST_EXIT_16 = PFM_16_ICON_DIR + "exit-ghost-16-ide.gif";
   public static final String GHOST_RETURN_TO_16 = PFM_16_ICON_DIR + "return-to-page-ghost-16.gif";
   public static final String GHOST_LINK_EXISTING_NODE_16 = PFM_16_ICON_DIR + "link-existing-node-ghost-16.gif";
   public static final String GHOST_EXTERNAL_PAGE_16 = PFM_16_ICON_DIR + "external-page-ghost-16.gif";

   /**
    * These two also lack a folder prefix, so like RUN_ON_SERVER and DEBUG_ON_SERVER they load from
    * directly under ICONS_ROOT.
    */
   public static final String GHOST_RUN_ON_SERVER = "run-on-server-ghost.gif";
   public static final String GHOST_DEBUG_ON_SERVER = "debug-on-server-ghost.png";

   /**
    * Chosen for an HTML-extension page whose artifact does not exist, ahead of any Faces or
    * inherited test.
    */
   public static final String GHOST_HTML_PAGE_16 = PFM_16_ICON_DIR + "html-page-ghost-16.gif";

   /**
    * Ghost image for a form bean reference whose artifact is missing, checked before the
    * external/inner distinction.
    */
   public static final String GHOST_FORM_BEAN_CLASS_16 = PFM_16_ICON_DIR + "form-bean-ghost-16.gif";

   /** PFM 16x16 inherited elements */
   public static final String ACTION_INHERITED_16 = PFM_16_ICON_DIR + "action-inherited-16.gif";
   /**
    * Most selectors test for inheritance and overriding before existence. So an inherited begin
    * action always shows BEGIN_INHERITED_16, and an overriding catch always shows
    * CATCH_OVERRIDING_16, whether or not the artifact exists.
    */
   public static final String ACTION_OVERRIDING_16 = PFM_16_ICON_DIR + "action-overriding-16.gif";
   public static final String SIMPLE_ACTION_INHERITED_16 = PFM_16_ICON_DIR + "simple-action-inherited-16.gif";
   public static final String SIMPLE_ACTION_OVERRIDING_16 = PFM_16_ICON_DIR + "simple-action-overriding-16.gif";
   public static final String CATCH_INHERITED_16 = PFM_16_ICON_DIR + "catch-inherited-16.gif";
   public static final String CATCH_OVERRIDING_16 = PFM_16_ICON_DIR + "catch-overriding-16.gif";
   public static final String EXCEPTION_HANDLER_INHERITED_16 = PFM_16_ICON_DIR + "exception-handler-inherited-16.gif";
   public static final String EXCEPTION_HANDLER_OVERRIDING_16 = PFM_16_ICON_DIR + "exception-handler-overriding-16.gif";
   public static final String FORWARD_INHERITED_16 = PFM_16_ICON_DIR + "forward-inherited-16.gif";
   public static final String FORWARD_OVERRIDING_16 = PFM_16_ICON_DIR + "forward-overriding-16.gif";
   public static final String SHARED_FLOW_INHERITED_16 = PFM_16_ICON_DIR + "shared-flow-inherited-16.gif";
   public static final String SHARED_FLOW_OVERRIDING_16 = PFM_16_ICON_DIR + "shared-flow-overriding-16.gif";
   public static final String MESSAGE_BUNDLE_INHERITED_16 = PFM_16_ICON_DIR + "message-bundle-inherited-16.gif";
   public static final String MESSAGE_BUNDLE_OVERRIDING_16 = PFM_16_ICON_DIR + "message-bundle-overriding-16.gif";
   public static final String PAGE_INHERITED_16 = PFM_16_ICON_DIR + "page-inherited-16.gif";
   public static final String BEGIN_INHERITED_16 = PFM_16_ICON_DIR + "begin-inherited-16.gif";
   public static final String BEGIN_OVERRIDING_16 = PFM_16_ICON_DIR + "begin-overriding-16.gif";
   public static final String SIMPLE_BEGIN_INHERITED_ACTION_16 = PFM_16_ICON_DIR + "simple-begin-action-inherited-16.gif";
   public static final String SIMPLE_BEGIN_OVERRIDING_ACTION_16 = PFM_16_ICON_DIR + "simple-begin-action-overriding-16.gif";
   public static final String SHARED_FLOW_CATCH_INHERITED_16 = PFM_16_ICON_DIR + "shared-catch-inherited-16.gif";
   public static final String SHARED_FLOW_CATCH_OVERRIDING_16 = PFM_16_ICON_DIR + "shared-catch-overriding-16.gif";
   public static final String SHARED_FLOW_SIMPLE_INHERITED_ACTION_16 = PFM_16_ICON_DIR + "shared-simple-action-inherited-16.gif";
   public static final String SHARED_FLOW_SIMPLE_OVERRIDING_ACTION_16 = PFM_16_ICON_DIR + "shared-simple-action-overriding-16.gif";
   public static final String SHARED_FLOW_INHERITED_ACTION_16 = PFM_16_ICON_DIR + "shared-action-inherited-16.gif";
   public static final String SHARED_FLOW_OVERRIDING_ACTION_16 = PFM_16_ICON_DIR + "shared-action-overriding-16.gif";


   /** PFM 24xx24 elements -- PNG edition */
   public static final String PNG_SIMPLE_ACTION_24 = PNG_24_ICON_DIR + "simple-action-24.png";
   /**
    * 24-pixel PNGs mirror the 16-pixel set only for types whose selector implements getIcon24:
    * actions, pages, tiles definitions, external page flows, return-to nodes, exit nodes,
    * controllers, exception handlers and dangling destinations.
    */
   public static final String PNG_SHARED_FLOW_ACTION_24 = PNG_24_ICON_DIR + "shared-action-24.png";
   public static final String PNG_SHARED_FLOW_SIMPLE_ACTION_24 = PNG_24_ICON_DIR + "shared-simple-action-24.png";
   public static final String PNG_EXTERNAL_JPF_24 = PNG_24_ICON_DIR + "page-flow-external-24.png";
   public static final String PNG_EXTERNAL_NESTED_JPF_24 = PNG_24_ICON_DIR + "page-flow-nested-24.png";
   public static final String PNG_BEGIN_ACTION_24 = PNG_24_ICON_DIR + "begin-24.png";
   public static final String PNG_ACTION_24 = PNG_24_ICON_DIR + "action-24.png";
   public static final String PNG_PAGE_FLOW_24 = PNG_24_ICON_DIR + "pageflow-24.png";
   public static final String PNG_EXCEPTION_HANDLER_24 = PNG_24_ICON_DIR + "exception-handler-24.png";
   public static final String PNG_FACES_PAGE_24 = PNG_24_ICON_DIR + "jsf-joint-24.png";
   public static final String PNG_FACES_PAGE_NO_BACKING_24 = PNG_24_ICON_DIR + "jsf-view-24.png";
   public static final String PNG_PAGE_24 = PNG_24_ICON_DIR + "page-24.png";
   public static final String PNG_HTML_PAGE_24 = PNG_24_ICON_DIR + "html-page-24.png";
   public static final String PNG_EXIT_24 = PNG_24_ICON_DIR + "exit-24.png";
   public static final String PNG_RETURN_TO_ACTION_24 = PNG_24_ICON_DIR + "return-to-action-24.png";
   public static final String PNG_RETURN_TO_PAGE_24 = PNG_24_ICON_DIR + "return-to-page-24.png";
   public static final String PNG_RETURN_TO_PREVIOUS_PAGE_24 = PNG_24_ICON_DIR + "return-to-previous-page-24.png";
   public static final String PNG_EXTERNAL_PAGE_24 = PNG_24_ICON_DIR + "page-external-24.png";
   public static final String PNG_EXTERNAL_ACTION_24 = PNG_24_ICON_DIR + "external-action-24.png";
   public static final String PNG_WEB_DESTINATION_24 = PNG_24_ICON_DIR + "external-url-24.png";
   public static final String PNG_EXTERNAL_FACES_PAGE_24 = PNG_24_ICON_DIR + "jsf-joint-external-24.png";
   public static final String PNG_EXTERNAL_FACES_PAGE_NO_BACKING_24 = PNG_24_ICON_DIR + "jsf-view-external-24.png";
   public static final String PNG_SIMPLE_BEGIN_ACTION_24 = PNG_24_ICON_DIR + "simple-begin-action-24.png";
   public static final String PNG_GLOBAL_ACTION_24 = PNG_24_ICON_DIR + "global-action-24.png";
   public static final String PNG_MYSTERY_PAGE_24 = PNG_24_ICON_DIR + "mystery-page-24.png";
   public static final String PNG_MYSTERY_PAGE_W_DATA_24 = PNG_24_ICON_DIR + "mystery-page-wdata-24.png";
   public static final String PNG_TILES_DEF_24 = PNG_24_ICON_DIR + "tiles-def-24.png";

   /** PFM ghost elements for 24x24 */
   public static final String PNG_GHOST_FACES_24 = PNG_24_ICON_DIR + "jsf-view-ghost-24.png";
   /**
    * 24-pixel ghosts used by the 24-pixel selectors when the artifact is missing, matching the
    * 16-pixel ghost choices branch for branch.
    */
   public static final String PNG_GHOST_ACTION_24 = PNG_24_ICON_DIR + "action-ghost-24.png";
   public static final String PNG_GHOST_PAGE_24 = PNG_24_ICON_DIR + "page-ghost-24.png";
   public static final String PNG_GHOST_BEGIN_24 = PNG_24_ICON_DIR + "begin-ghost-24.png";
   public static final String PNG_GHOST_EXCEPTION_HANDLER_24 = PNG_24_ICON_DIR + "exception-handler-ghost-24.png";
   public static final String PNG_GHOST_EXTERNAL_JPF_24 = PNG_24_ICON_DIR + "pageflow-ghost-24.png";
   public static final String PNG_GHOST_SHARED_ACTION_24 = PNG_24_ICON_DIR + "shared-action-ghost-24.png";
   public static final String PNG_GHOST_ACTION_INHERITED_24 = PNG_24_ICON_DIR + "action-inherited-ghost-24.png";
   public static final String PNG_GHOST_EXTERNAL_ACTION_24 = PNG_24_ICON_DIR + "external-action-ghost-24.png";
   public static final String PNG_GHOST_GLOBAL_ACTION_24 = PNG_24_ICON_DIR + "global-action-ghost-24.png";
   public static final String PNG_GHOST_EXCEPTION_HANDLER_INHERITED_24 = PNG_24_ICON_DIR + "exception-handler-inherited-ghost-24.png";
   public static final String PNG_GHOST_EXTERNAL_PAGE_24 = PNG_24_ICON_DIR + "page-external-ghost-24.png";
   public static final String PNG_GHOST_HTML_PAGE_24 = PNG_24_ICON_DIR + "html-page-ghost-24.png";
   public static final String PNG_GHOST_EXIT_24 = PNG_24_ICON_DIR + "exit-ghost-24.png";
   public static final String PNG_GHOST_TILES_DEF_24 = PNG_24_ICON_DIR + "tiles-def-ghost-24.png";

   /** PFM 24xx24 inherited elements -- PNG edition */
   public static final String PNG_ACTION_INHERITED_24 = PNG_24_ICON_DIR + "action-inherited-24.png";
   /**
    * 24-pixel inherited and overriding images, chosen in the same branch order as their 16-pixel
    * counterparts.
    */
   public static final String PNG_ACTION_OVERRIDING_24 = PNG_24_ICON_DIR + "action-overriding-24.png";
   public static final String PNG_SIMPLE_ACTION_INHERITED_24 = PNG_24_ICON_DIR + "simple-action-inherited-24.png";
   public static final String PNG_SIMPLE_ACTION_OVERRIDING_24 = PNG_24_ICON_DIR + "simple-action-overriding-24.png";
   public static final String PNG_EXCEPTION_HANDLER_INHERITED_24 = PNG_24_ICON_DIR + "exception-handler-inherited-24.png";
   public static final String PNG_EXCEPTION_HANDLER_OVERRIDING_24 = PNG_24_ICON_DIR + "exception-handler-overriding-24.png";
   public static final String PNG_PAGE_INHERITED_24 = PNG_24_ICON_DIR + "page-inherited-24.png";
   public static final String PNG_FACES_PAGE_INHERITED_24 = PNG_24_ICON_DIR + "jsf-joint-inherited-24.png";
   public static final String PNG_FACES_PAGE_INHERITED_NO_BACKING_24 = PNG_24_ICON_DIR + "jsf-view-inherited-24.png";
   public static final String PNG_BEGIN_INHERITED_24 = PNG_24_ICON_DIR + "begin-inherited-24.png";
   public static final String PNG_BEGIN_OVERRIDING_24 = PNG_24_ICON_DIR + "begin-overriding-24.png";
   public static final String PNG_SIMPLE_BEGIN_INHERITED_ACTION_24 = PNG_24_ICON_DIR + "simple-begin-action-inherited-24.png";
   public static final String PNG_SIMPLE_BEGIN_OVERRIDING_ACTION_24 = PNG_24_ICON_DIR + "simple-begin-action-overriding-24.png";
   public static final String PNG_SHARED_FLOW_SIMPLE_INHERITED_ACTION_24 = PNG_24_ICON_DIR + "shared-simple-action-inherited-24.png";
   public static final String PNG_SHARED_FLOW_SIMPLE_OVERRIDING_ACTION_24 = PNG_24_ICON_DIR + "shared-simple-action-overriding-24.png";
   public static final String PNG_SHARED_FLOW_INHERITED_ACTION_24 = PNG_24_ICON_DIR + "shared-action-inherited-24.png";
   public static final String PNG_SHARED_FLOW_OVERRIDING_ACTION_24 = PNG_24_ICON_DIR + "shared-action-overriding-24.png";


   /** PFM 16x16 Folder elements */
   public static final String MESSAGE_BUNDLE_FOLDER_16 = FOLDERS_ICON_DIR + "message-bundle-folder-16.gif";
   /**
    * Folder images are not chosen by any selector here; callers fetch them by name through
    * getImage.
    */
   public static final String ACTION_FOLDER_16 = FOLDERS_ICON_DIR + "action-folder-16.gif";
   public static final String PAGE_FOLDER_16 = FOLDERS_ICON_DIR + "page-folder-16.gif";
   public static final String EXCEPTION_HANDLER_FOLDER_16 = FOLDERS_ICON_DIR + "exception-handler-folder-16.gif";
   public static final String PAGE_FLOW_FOLDER_16 = FOLDERS_ICON_DIR + "page-flow-folder-16.gif";
   public static final String FORM_BEAN_FOLDER_16 = FOLDERS_ICON_DIR + "form-bean-folder-16.gif";
   public static final String ROOT_FOLDER_16 = FOLDERS_ICON_DIR + "page-flow-root-folder-16.gif";
   public static final String FORWARD_FOLDER_16 = FOLDERS_ICON_DIR + "class-level-forward-folder-16.gif";
   public static final String CATCH_FOLDER_16 = FOLDERS_ICON_DIR + "class-level-catch-folder-16.gif";
   public static final String COMMAND_HANDLER_FOLDER_16 = FOLDERS_ICON_DIR + "command-handler-folder-16.gif";
   public static final String CONTROL_FOLDER_16 = FOLDERS_ICON_DIR + "control-folder-16.gif";
   public static final String SHARED_FLOW_FOLDER_16 = FOLDERS_ICON_DIR + "shared-flow-folder-16.gif";
   public static final String SHARED_ACTION_FOLDER_16 = FOLDERS_ICON_DIR + "shared-action-folder-16.gif";
   public static final String SHARED_CATCH_FOLDER_16 = FOLDERS_ICON_DIR + "shared-catch-folder-16.gif";


   /** Form bean inner class elements */
   public static final String FORM_BEAN_INNER_CLASS = PFM_16_ICON_DIR + "form-bean-formdata-16.gif";
   /**
    * FormBeanIconInfo picks the external name when the reference isExternal and the inner name
    * otherwise. The inner name also serves as the default icon for IFormBeanReference.class.
    */
   public static final String FORM_BEAN_EXTERNAL_CLASS = PFM_16_ICON_DIR + "form-bean-formdata-external-16.gif";

   /** Link existing node icon */
   public static final String LINK_EXISTING_NODE_16 = PFM_16_ICON_DIR + "link-existing-node-16.gif";

   /** Run on server icon */
   public static final String RUN_ON_SERVER = "run-on-server.gif";
   /**
    * No folder prefix, so loaded from directly under ICONS_ROOT, next to the two ghost forms
    * declared earlier.
    */
   public static final String DEBUG_ON_SERVER = "debug-on-server.png";

   /** Flow path loop icon */
   public static final String FLOW_PATH_LOOP = PFM_16_ICON_DIR + "pageflow_loop.gif";


   /** Badge Icons */
   public static final String GENERIC_DATA_BADGE = BADGES_ICON_DIR + "databadge.png";
   /**
    * Large badges are used only when getBadges is called with largeBadges true, which is on the
    * 24-pixel paths. Actions and pages each have their own large read-only image.
    */
   public static final String ACTION_READ_ONLY_BADGE = BADGES_ICON_DIR + "action-read-only.png";
   public static final String PAGE_READ_ONLY_BADGE = BADGES_ICON_DIR + "read-only.png";

   /** Micro badges for new badging support */
   public static final String READ_ONLY_MICRO = MICRO_ICON_DIR + "no-write-microbadge.gif";
   /**
    * Micro badges are used on the 16-pixel paths. ERROR_MICRO and WARNING_MICRO are the only
    * diagnostic badges and are used at both sizes, because no selector chooses a large diagnostic
    * image.
    */
   public static final String DATA_MICRO = MICRO_ICON_DIR + "formbean-microbadge.gif";
   public static final String PAGE_FLOW_SCOPED_FB_MICRO = MICRO_ICON_DIR + "useformbean-microbadge.gif";
   public static final String ERROR_MICRO = MICRO_ICON_DIR + "error-badge.gif";
   public static final String WARNING_MICRO = MICRO_ICON_DIR + "warning-badge.gif";
   public static final String LOCK_MICRO = MICRO_ICON_DIR + "lock-microbadge.gif";
   public static final String INHERITED_BADGE = MICRO_ICON_DIR + "inherited-microbadge.gif";

   /** Wizard header icons */
   public static final String NEW_PAGE_FLOW_WIZARD = WIZARDS_ICON_DIR + "wizard-page-flow.gif";
   /**
    * Wizard header images are not chosen by any selector; callers fetch them through getImage or
    * loadImageDescriptor.
    */
   public static final String NEW_SHARED_FLOW_WIZARD = WIZARDS_ICON_DIR + "wizard-shared-flow.gif";





   /**
    * Instance field initializers run before this body, including _typeToIconsMap and every
    * IconInfo field declared further down. So every put stores a non-null selector into an
    * existing map. ControlIconInfo is registered under three keys so backing-file control
    * references, page-flow control references and bare controls all resolve to it.
    */
   private IconSvc()
   {
      _typeToIconsMap.put( IAction.class, ActionIconInfo );

      _typeToIconsMap.put( IPageReference.class, PageIconInfo );

      _typeToIconsMap.put( INavigateTo.class, ReturnToIconInfo );

      _typeToIconsMap.put( IController.class, ControllerIconInfo );

      _typeToIconsMap.put( IExceptionHandler.class, ExceptionHandlerIconInfo );

      _typeToIconsMap.put( ICatch.class, CatchIconInfo );

      _typeToIconsMap.put( IForward.class, ForwardIconInfo );

      _typeToIconsMap.put( IFormBeanReference.class, FormBeanIconInfo );

      _typeToIconsMap.put( IExternalPageFlow.class, ExternalPageFlowIconInfo );

      _typeToIconsMap.put( IReturnAction.class, ExitIconInfo );

      _typeToIconsMap.put( IUnspecifiedPathDestination.class, DanglingFwdNodeIconInfo );

      _typeToIconsMap.put( IMessageBundle.class, MessageBundleIconInfo );

      _typeToIconsMap.put( ICommandHandler.class, CommandHandlerIconInfo );

      _typeToIconsMap.put( IBackingFileControlReference.class, ControlIconInfo );

      _typeToIconsMap.put( IControlReference.class, ControlIconInfo );

      _typeToIconsMap.put( IControl.class, ControlIconInfo );

      _typeToIconsMap.put( ISharedFlowReference.class, SharedFlowIconInfo );

      _typeToIconsMap.put( ITilesDefinitionReference.class, TilesDefinitionIconInfo );

      _typeToIconsMap.put( IControlMethod.class, ControlMethodIconInfo );
   }

   /**
    * Creates the single service on first call and returns the same one afterwards. IconBadges and
    * convertImageToDimmed reach the registry through here too. The first call builds a no-argument
    * JFace ImageRegistry, which needs an SWT Display on the calling thread.
    */
   static public IconSvc get()
   {
      if( instance == null)
      {
         instance = new IconSvc();
      }

      return instance;
   }

   /**
    * Returns the 24-pixel base icon and its large badges without merging them, so a draw2d figure
    * can paint them through IconWithBadges.paintBadges, optionally dimmed. getIcon24 instead bakes
    * them into one cached image. A null badge set yields an IconWithBadges with only the base
    * icon.
    */
   public IconWithBadges getIconWithBadges24( IModelObject obj )
   {
      assert obj != null;

      IconInfo ii = getIconInfo( obj );

      assert ii != null;

      return new IconWithBadges( ii.getIcon24( obj ), ii.getBadges( obj, true ) );
   }



   /**
    * Same lookup as getIconWithBadges24, but the result is merged. When getBadges returns a set,
    * badgeImage builds or reuses a composite keyed by the base image plus the badge string; when
    * it returns null, the plain registry image is returned. Large badges are requested, so an
    * action with a form class gets GENERIC_DATA_BADGE rather than DATA_MICRO.
    */
   public Image getIcon24( IModelObject obj )
   {
      assert obj != null;

      IconInfo ii = getIconInfo( obj );

      assert ii != null;

      // Unregistered types fail earlier in getIconInfo with IllegalStateException. Catches and
      // forwards return null here, and form beans, message bundles, command handlers, controls,
      // shared flows and control methods throw UnsupportedOperationException.
      Image baseImage = ii.getIcon24( obj );

      IconBadges badges =  ii.getBadges( obj, true );

      if( badges != null )
      {
         // Retrieve or create the badged image.
         return badgeImage( baseImage, badges );
      }

      // No badges - just return the base image.
      return baseImage;
   }




   /**
    * 16-pixel counterpart of getIcon24. The selector chooses the base image from the object's
    * flags, then small badges are requested, so data and read-only marks come out as micro images.
    */
   public Image getIcon16( IModelObject obj )
   {
      assert obj != null;

      IconInfo ii = getIconInfo( obj );

      assert ii != null;

      Image baseImage = ii.getIcon16( obj );

      // Badge (if applicable).
      IconBadges badges =  ii.getBadges( obj, false );

      if( badges != null )
      {
         // Retrieve or create the badged image.
         return badgeImage( baseImage, badges );
      }

      // No badges - just return the base image.
      return baseImage;
   }



   //
   // This method adds a diagnotic badge to the given image.
   //
   public Image badgeImageWithDiagnostic( Image image, IDiagnostic.Level level )
   {
      // Lets callers badge an arbitrary image with only a diagnostic mark, with no model object or
      // selector involved.
      assert image != null;

      // Determine if were actually badging it.
      String diagBadge = getBadgeNameForDiagnosticLevel( level );

      // Only Warning and Error map to a badge name; any other level, including null, returns the
      // image untouched and adds nothing to the registry.
      if( diagBadge == null )
      {
         // Not badging it.
         return image;
      }

      // The diagnostic badge goes in the fourth, bottom-left slot. Note that the constructor's
      // second argument is bottom right, not top left.
      IconBadges badges = new IconBadges( null, null, null, diagBadge );

      return badgeImage( image, badges );
   }


   /**
    * Badges an image the caller already holds, using the small badge set of the object's selector.
    * Unlike getIcon16, it tolerates model types that have no registered selector.
    */
   public Image badgeImage( IModelObject obj, Image baseImage )
   {
      IconInfo ii;

      try
      {
         // getIconInfo signals an unregistered type with IllegalStateException; catching it here
         // means such objects pass through with their base image instead of failing.
         ii = getIconInfo( obj );
      }
      catch( IllegalStateException e )
      {
         ii = null;
      }

      if( ii == null )
      {
         return baseImage; // Don't badge it if we don't know about it.
      }

      // Also badge it, if diagnostics imply we should
      IconBadges badges =  ii.getBadges( obj, false );

      if( badges != null ) // We've got badges, so return a composite of the base image & the diag image.
      {
         // Retrieve or create the badged image.
         return badgeImage( baseImage, badges );
      }

      // No badges - just return this base image.
      return baseImage;
   }


   /**
    * Delegates to the selector's watermark override. Types without one, such as return-to and exit
    * nodes, reach the base version, which fails its assertion and returns null when assertions are
    * off.
    */
   public Image getWatermark( IModelObject obj )
   {
      assert obj != null;

      IconInfo ii = getIconInfo( obj );

      assert ii != null;

      return ii.getWatermark( obj );
   }


   /**
    * This method creates a composite image from the given image w/ the
    * given badges.
    * @return - a new image that results from the badges overlayed over the
    * original image.
    */
   public Image badgeImage( Image image, IconBadges badges )
   {
      // The base image must be non-null, and the badge set must be non-null so its toString can
      // extend the cache key.
      assert image != null;
      assert badges != null;

      // see if the composite image already exists in the registry
      StringBuffer imageLabel = new StringBuffer( image.toString() );

      // The key is the base image's string form followed by IconBadges.toString(). For example, an
      // error-only small badge set appends "$$$micro/error-badge.gif", so the same base and badges
      // always map to the same composite.
      imageLabel.append( badges.toString() );

      // Try to retrieve from the image registry.
      String imageLabelStr = imageLabel.toString();

      // A hit returns the composite built on an earlier call; the registry owns it, so callers
      // should not dispose it.
      Image compImage = _imageRegistry.get( imageLabelStr );

      // Don't have it yet?
      if ( compImage == null )
      {   // Engage the image composition engine.
         // The descriptor copies the base and badge pixel data and overlays the badges at the
         // corners of an image the same size as the base.
         PageFlowElementImageDescriptor pfeid = new PageFlowElementImageDescriptor( image, badges );

         // Associate it with a label and add the composite image to the registry.
         compImage = pfeid.createImage();

         // Stored under the label so the next request for this base and badge combination skips
         // composition; the descriptor itself is not kept.
         _imageRegistry.put( imageLabelStr, compImage );
      }
      return compImage;
   }

   /**
    * Centralized accessor for retrieving default icons.
    */
   public Image getIcon16( Class clazz )
   {
      // Exact-key lookup: only the interfaces registered in the constructor match, so an
      // implementation class gets null. With assertions off, the cast still succeeds and the call
      // below throws NullPointerException. For a registered key it returns the selector's plain
      // image, for example ACTION_16 for IAction.class.
      Object iconInfo = _typeToIconsMap.get( clazz ); // TODO:  Get superclass stuff -- use getIcon16( obj )???

      assert iconInfo != null;

      return ( (IconInfo ) iconInfo).getDefaultIcon16();
   }


   public Image getBeginIcon16()
   {
      // Non-ghosted begin icon; ActionIconInfo's 16-pixel path uses it for an existing, non-simple
      // begin action that is not external.
      return getBeginIcon16( false );
   }


   public Image getBeginIcon16( boolean ghosted )
   {
      // Ghosted selects the grey begin image, and otherwise BEGIN_16, both through the cached
      // getImage path.
      return getImage( ghosted ? GHOST_BEGIN_16 : BEGIN_16 );
   }


   private IconInfo getIconInfo( IModelObject obj )
   {
      Object iconInfo = null;

      // The runtime class is a concrete implementation, never itself a key, so a direct map get
      // would miss and the keys must be scanned instead.
      Class clazz = obj.getClass();

      for( Class c : _typeToIconsMap.keySet() )
      {
         // A later match overwrites an earlier one, so an object implementing two registered
         // interfaces gets whichever one the HashMap visits last during iteration.
         if( c.isAssignableFrom( clazz ) )
         {
            iconInfo = _typeToIconsMap.get( c );
         }
      }

      if( iconInfo == null )
      {
         // No registered interface matched; badgeImage(IModelObject, Image) relies on this
         // exception type to fall back to the plain image.
         throw new IllegalStateException( "Unable to locate icon information for model " +
                                          "object type: " + obj.getClass() );
      }
      return (IconInfo)iconInfo;
   }


   //
   // The base class & subclasses below should provide a place to put
   // any calculation that results in simple image selection.
   //
   private abstract class IconInfo
   {
      // The default 24x24 icon.
      protected abstract Image getIcon24( IModelObject obj );

      // This method can be overriden for more complex selection of a 16x16 icon.
      protected Image getIcon16( IModelObject obj )
      {
         // Selectors without an override return their plain default image, which ignores the
         // object's flags, for example EXIT_16 for every exit node.
         return getDefaultIcon16();
      }

      // This method can be overriden to supply a watermark.
      protected Image getWatermark( IModelObject obj )
      {
         // Selectors that supply watermarks override this; reaching it means the caller asked for
         // a watermark on a type that has none.
         assert false : "No watermark suppor for objects of type : " + obj.getClass().getName();
         return null;
      }

      // The default "vanilla" 16x16 icon.
      //
      protected abstract Image getDefaultIcon16();


      // This method can be overriden for more complex selection of badges.
      protected IconBadges getBadges( IModelObject obj, boolean largeBadges )
      {
         // The default badge set holds at most a diagnostic badge, drawn bottom left. It is read
         // from the object's diagnostics only when the object is a page-flow model object or a
         // command handler.
         String diagBadge = null;

         if( obj instanceof IPageFlowModelObject )
         {
            IPageFlowModelObject pfmObj = (IPageFlowModelObject)obj;

            // largeBadges plays no part here, so the micro warning or error image is used for both
            // icon sizes.
            diagBadge = getBadgeNameForDiagnostics( pfmObj.getDiagnostics() );
         }
         else if( obj instanceof ICommandHandler )
         {
            ICommandHandler ch = (ICommandHandler)obj;

            diagBadge = getBadgeNameForDiagnostics( ch.getDiagnostics() );
         }

         if( diagBadge == null )
         {
            // A null result tells the callers to use the base image as is, without building or
            // looking up a composite.
            return null; // Don't badge it if there's nothing to show.
         }

         return new IconBadges( null, null, null, diagBadge );
      }
   }

   /**
    * Selects action icons by testing flags in a fixed priority: global, then inherited, then
    * overriding, then shared, then begin (not external), then simple, then external, then plain.
    * The first match decides, so an action that is both global and inherited gets the global
    * image.
    */
   private final IconInfo ActionIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         assert obj instanceof IAction;

         IAction act = (IAction)obj;

         // Global actions are ghosted when their artifact is missing; no other flag is consulted
         // in this branch.
         if( act.isGlobal() )
         {
             return getImage( act.artifactExists() ? PNG_GLOBAL_ACTION_24 :
                                                     PNG_GHOST_GLOBAL_ACTION_24 );
         }
         else if( act.isInherited() )
         {
            // Inside the inherited branch, simple is tested before begin and shared. For example,
            // an inherited simple shared action gets PNG_SHARED_FLOW_SIMPLE_INHERITED_ACTION_24,
            // and only the plain inherited case checks artifactExists.
            if( act.isSimple() )
            {
               if( act.isShared() )
               {
                  return getImage( PNG_SHARED_FLOW_SIMPLE_INHERITED_ACTION_24 );
               }
               return getImage( act.isBegin() ? PNG_SIMPLE_BEGIN_INHERITED_ACTION_24 :
                                                PNG_SIMPLE_ACTION_INHERITED_24 );
            }

            if( act.isBegin() )
            {
               return getImage( PNG_BEGIN_INHERITED_24 );
            }

            if( act.isShared() )
            {
               return getImage( PNG_SHARED_FLOW_INHERITED_ACTION_24 );
            }

            return getImage( act.artifactExists() ? PNG_ACTION_INHERITED_24 :
                                                    PNG_GHOST_ACTION_INHERITED_24 );
         }
         else if( act.isOverriding() )
         {
            // In the overriding branch, shared comes before simple and begin, giving the
            // shared-simple or shared overriding image; begin matters only for non-shared
            // overrides and is never ghosted.
            if( act.isShared() ) // Need to review... don't think this can happen???
            {
               return getImage( act.isSimple() ? PNG_SHARED_FLOW_SIMPLE_OVERRIDING_ACTION_24 :
                                                 PNG_SHARED_FLOW_OVERRIDING_ACTION_24 );
            }

            if( act.isSimple() )
            {
               return getImage( act.isBegin() ? PNG_SIMPLE_BEGIN_OVERRIDING_ACTION_24 :
                                                PNG_SIMPLE_ACTION_OVERRIDING_24 );
            }
            return getImage( act.isBegin() ? PNG_BEGIN_OVERRIDING_24 :
                                             PNG_ACTION_OVERRIDING_24 );
         }

         // Reached only when the action is not global, inherited or overriding. Shared simple
         // actions have no ghost form; a shared non-simple one is ghosted when its artifact is
         // missing.
         if( act.isShared() )
         {
            if( act.isSimple() )
            {
               return getImage( PNG_SHARED_FLOW_SIMPLE_ACTION_24 );
            }
            return getImage( act.artifactExists() ? PNG_SHARED_FLOW_ACTION_24 :
                                                    PNG_GHOST_SHARED_ACTION_24 );
         }
         else
         {
            // External begin actions fall through to the else branch, where simple still wins. For
            // example, a begin action that is external, not simple, and has an artifact gets
            // PNG_EXTERNAL_ACTION_24.
            if( act.isBegin() && !act.isExternal() )
            {
               if( act.isSimple() )
               {
                  return getImage( PNG_SIMPLE_BEGIN_ACTION_24 );
               }
               return getImage( act.artifactExists() ? PNG_BEGIN_ACTION_24 :
                                                       PNG_GHOST_BEGIN_24 );
            }
            else // Not begin or external.
            {
               if( act.isSimple() )
               {
                  return getImage( PNG_SIMPLE_ACTION_24 );
               }
               else if( act.isExternal() )
               {
                  return getImage( act.artifactExists() ? PNG_EXTERNAL_ACTION_24 :
                                                          PNG_GHOST_EXTERNAL_ACTION_24 );
               }
               else
               {
                  return getImage( act.artifactExists() ? PNG_ACTION_24 :
                                                          PNG_GHOST_ACTION_24  );
               }
            }
         }
      }


      // Mirrors getIcon24 branch for branch with the 16-pixel names. A change to the branch order
      // there needs the same change here, or the two sizes will show different kinds for one
      // action.
      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IAction;

         IAction act = (IAction)obj;

         if( act.isGlobal() )
         {
             return getImage( act.artifactExists() ? GLOBAL_ACTION_16 :
                                                     GHOST_GLOBAL_ACTION_16 );
         }
         else if( act.isInherited() )
         {
            if( act.isSimple() )
            {
               if( act.isShared() )
               {
                  return getImage( SHARED_FLOW_SIMPLE_INHERITED_ACTION_16 );
               }
               return getImage( act.isBegin() ? SIMPLE_BEGIN_INHERITED_ACTION_16 :
                                                SIMPLE_ACTION_INHERITED_16 );
            }

            if( act.isBegin() )
            {
               return getImage( BEGIN_INHERITED_16 );
            }

            if( act.isShared() )
            {
               return getImage( SHARED_FLOW_INHERITED_ACTION_16 );
            }

            return getImage( act.artifactExists() ? ACTION_INHERITED_16 :
                                                    GHOST_ACTION_INHERITED_16 );
         }
         else if( act.isOverriding() )
         {
            if( act.isShared() ) // Need to review... don't think this can happen???
            {
               return getImage( act.isSimple() ? SHARED_FLOW_SIMPLE_OVERRIDING_ACTION_16 :
                                                 SHARED_FLOW_OVERRIDING_ACTION_16 );
            }

            if( act.isSimple() )
            {
               return getImage( act.isBegin() ? SIMPLE_BEGIN_OVERRIDING_ACTION_16 :
                                                SIMPLE_ACTION_OVERRIDING_16 );
            }
            return getImage( act.isBegin() ? BEGIN_OVERRIDING_16 :
                                             ACTION_OVERRIDING_16 );
         }

         if( act.isShared() )
         {
            if( act.isSimple() )
            {
               return getImage( SHARED_FLOW_SIMPLE_ACTION_16 );
            }
            return getImage( act.artifactExists() ? SHARED_FLOW_ACTION_16 :
                                                    GHOST_SHARED_ACTION_16 );
         }
         else
         {
            if( act.isBegin() && !act.isExternal() )
            {
               if( act.isSimple() )
               {
                  return getImage( SIMPLE_BEGIN_ACTION_16 );
               }
               // getBeginIcon16() returns BEGIN_16, so this picks the same image the ghost-free
               // name would give.
               return act.artifactExists() ? getBeginIcon16() :
                                             getImage( GHOST_BEGIN_16 );
            }
            else // Not begin or external.
            {
               if( act.isSimple() )
               {
                  return getImage( SIMPLE_ACTION_16 );
               }
               else if( act.isExternal() )
               {
                  return getImage( act.artifactExists() ? EXTERNAL_ACTION_16 :
                                                          GHOST_EXTERNAL_ACTION_16 );
               }
               else
               {
                  // getDefaultIcon16 here is ACTION_16, so an existing plain action shows the
                  // type's default image.
                  return act.artifactExists() ? getDefaultIcon16() :
                                                getImage( GHOST_ACTION_16 );
               }
            }
         }
      }


      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( ACTION_16 );
      }

      @Override
	  protected Image getWatermark( IModelObject obj )
      {
         assert obj instanceof IAction;

         IAction act = (IAction)obj;

         // Watermark priority differs from the icon paths: simple first, then global, then shared.
         // So a simple global action gets SIMPLE_ACTION_WATERMARK, and the begin, inherited and
         // overriding flags play no part.
         if( act.isSimple() )
         {
            return getImage( SIMPLE_ACTION_WATERMARK );
         }
         else if( act.isGlobal() )
         {
            return getImage( GLOBAL_ACTION_WATERMARK );
         }
         else if( act.isShared() )
         {
            return getImage( SHARED_ACTION_WATERMARK );
         }

         return getImage( ACTION_WATERMARK );
      }


      @Override
	  public IconBadges getBadges( IModelObject obj, boolean largeBadges )
      {
         // Overrides the default badges to add data and read-only marks next to the diagnostic
         // one.
         assert obj instanceof IAction;

         IAction act = (IAction)obj;

         // Data Badge?
         String dataImage = null;

         String readOnly = null;

         // TODO:  Refactor to use instanceCount for robustness...
         if( act.getFormClass() != null )
         {
            // A non-null form class marks the action as taking data. With largeBadges true this
            // selects GENERIC_DATA_BADGE; otherwise it selects DATA_MICRO.
            dataImage = largeBadges ? GENERIC_DATA_BADGE : DATA_MICRO;
         }

         // Read only?
         if( act.isReadOnly() )
         {
            // Actions use ACTION_READ_ONLY_BADGE at large size and READ_ONLY_MICRO at small size;
            // pages use different images for the same flag.
            readOnly = largeBadges ? ACTION_READ_ONLY_BADGE : READ_ONLY_MICRO;
         }

         // Diagnostics are badged only with micro images, whatever largeBadges says.
         String diagBadge = getBadgeNameForDiagnostics( act.getDiagnostics() );

         // When all three are absent, no badge set is returned, so no composite is created and the
         // base image is used directly.
         if( dataImage == null &&
             readOnly == null &&
             diagBadge == null )
         {
            return null;
         }
         // Read-only goes top right, data bottom right and diagnostic bottom left, with top left
         // empty. For example, a read-only small action with a form class and a warning gives the
         // key suffix
         // "micro/no-write-microbadge.gif$$micro/formbean-microbadge.gif$micro/warning-badge.gif".
         return new IconBadges( readOnly, dataImage, null, diagBadge );
      }
   };


   private final IconInfo ExceptionHandlerIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         assert obj instanceof IExceptionHandler;

         IExceptionHandler eh = (IExceptionHandler)obj;

         // Inherited is tested first and is the only case besides the plain one that checks for a
         // ghost; an overriding handler always gets the same image.
         if( eh.isInherited() )
         {
            return getImage( eh.artifactExists() ? PNG_EXCEPTION_HANDLER_INHERITED_24 :
                                                   PNG_GHOST_EXCEPTION_HANDLER_INHERITED_24 );
         }

         if( eh.isOverriding() )
         {
            return getImage( PNG_EXCEPTION_HANDLER_OVERRIDING_24 );
         }

         return getImage( eh.artifactExists() ? PNG_EXCEPTION_HANDLER_24 :
                                                PNG_GHOST_EXCEPTION_HANDLER_24 );
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IExceptionHandler;

         IExceptionHandler eh = (IExceptionHandler)obj;

         if( eh.isInherited() )
         {
            return getImage( eh.artifactExists() ? EXCEPTION_HANDLER_INHERITED_16 :
                                                   GHOST_EXCEPTION_HANDLER_INHERITED_16 );
         }

         if( eh.isOverriding() )
         {
            return getImage( EXCEPTION_HANDLER_OVERRIDING_16 );
         }

         // Plain handler: existing ones use the default EXCEPTION_HANDLER_16 image, and missing
         // ones use the ghost image.
         return ((IExceptionHandler)obj).artifactExists() ? getDefaultIcon16() :
                                                            getImage( GHOST_EXCEPTION_HANDLER_16 );
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( EXCEPTION_HANDLER_16 );
      }

      @Override
	  protected Image getWatermark( IModelObject obj )
      {
         assert obj instanceof IExceptionHandler;
         // Every exception handler shares one watermark; badges come from the base class, so only
         // diagnostics are shown, and only if the handler is a page-flow model object.
         return getImage( EXCEPTION_HANDLER_WATERMARK );
      }
   };



   /**
    * Page selector. Branches run in order: no file, HTML extension, Faces, inherited, then
    * external or plain; both icon sizes follow this order.
    */
   private final IconInfo PageIconInfo = new IconInfo()
   {

      @Override
	  public Image getIcon24( IModelObject obj )
      {
         assert obj instanceof IPageReference;

         IPageReference page = (IPageReference)obj;

         // Could be an external page - check & use the external icons if we find one.
         IFile pageFile = page.getFile();

         // A page reference with no workspace file is treated as a web destination and never
         // ghosted, whatever artifactExists would report.
         if( pageFile == null ) // External page with no file resource.
         {
            return getImage( PNG_WEB_DESTINATION_24 );
         }

         // No .. Have a resource, so check it's type & choose an icon.
         final String fileExt = pageFile.getProjectRelativePath().getFileExtension();

         // The HTML test runs on the extension before isFaces, so an HTML-extension page never
         // gets a Faces image and, if inherited, not the inherited image either.
         if( JSPCorePlugin.isHTMLExtension( fileExt ) )
         {
            return getImage( page.artifactExists() ? PNG_HTML_PAGE_24 :
                                                     PNG_GHOST_HTML_PAGE_24 );
         }
         else if( page.isFaces() )
         {
            // A missing Faces page gets the ghost before the inherited or external flags are
            // considered.
            if( !page.artifactExists() )
            {
               return getImage( PNG_GHOST_FACES_24 );
            }
            // Distinguish between joint & view.

            IPageModel pageModel = PageManager.getPageModel( pageFile );
            // The page model is looked up from the file through PageManager. A null model and a
            // model without a backing file both count as a view with no backing file.
            if( pageModel != null && pageModel.getBackingFile() != null )
            {
               if( page.isInherited() )
               {
                  return getImage(PNG_FACES_PAGE_INHERITED_24 );
               }
               return getImage( page.isExternal() ? PNG_EXTERNAL_FACES_PAGE_24 :
                                                    PNG_FACES_PAGE_24 );
            }
            else
            {
               if( page.isInherited() )
               {
                  return getImage( PNG_FACES_PAGE_INHERITED_NO_BACKING_24 );
               }
               return getImage( page.isExternal() ? PNG_EXTERNAL_FACES_PAGE_NO_BACKING_24 :
                                                    PNG_FACES_PAGE_NO_BACKING_24 );
            }
         }
         else if( page.isInherited() )
         {
            // Inherited non-Faces, non-HTML pages get this one image regardless of existence or
            // externality.
            return getImage( PNG_PAGE_INHERITED_24 );
         }
         else  // Not a Faces page - JSP or HTML or ???
         {
            // Only here, for ordinary JSP-style pages, does externality combine with existence to
            // choose between normal and ghost images.
            if( page.isExternal() )
            {
               return getImage( page.artifactExists() ? PNG_EXTERNAL_PAGE_24 :
                                                        PNG_GHOST_EXTERNAL_PAGE_24 );
            }
            else
            {
               return getImage( page.artifactExists() ? PNG_PAGE_24 :
                                                        PNG_GHOST_PAGE_24 );
            }
         }
      }


      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IPageReference;

         IPageReference page = (IPageReference)obj;

         // Could be an external page - check & use the external icons if we find one.
         IFile pageFile = page.getFile();

         // Same order as the 24-pixel path; the names are swapped for their 16-pixel counterparts.
         if( pageFile == null ) // External page with no file resource.
         {
            return getImage( WEB_DESTINATION_16 );
         }

         // No .. Have a resource, so check it's type & choose an icon.
         final String fileExt = pageFile.getProjectRelativePath().getFileExtension();

         if( JSPCorePlugin.isHTMLExtension( fileExt ) )
         {
            return getImage( page.artifactExists() ? HTML_PAGE_16 :
                                                     GHOST_HTML_PAGE_16 );
         }
         else if( page.isFaces() )
         {
            if( !page.artifactExists() )
            {
               return getImage( GHOST_FACES_16 );
            }
            // Distinguish between joint & view.

            IPageModel pageModel = PageManager.getPageModel( pageFile );
            if( pageModel != null && pageModel.getBackingFile() != null )
            {
               if( page.isInherited() )
               {
                  return getImage(FACES_PAGE_INHERITED_16 );
               }
               return getImage( page.isExternal() ? EXTERNAL_FACES_PAGE_16 :
                                                    FACES_PAGE_16 );
            }
            else
            {
               if( page.isInherited() )
               {
                  return getImage( FACES_PAGE_INHERITED_NO_BACKING_16 );
               }
               return getImage( page.isExternal() ? EXTERNAL_FACES_PAGE_NO_BACKING_16 :
                                                    FACES_PAGE_NO_BACKING_16 );
            }

         }
         else if( page.isInherited() )
         {
            return getImage( PAGE_INHERITED_16 );
         }
         else  // Not a Faces page - JSP or HTML or ???
         {
            if( page.isExternal() )
            {
               return getImage( page.artifactExists() ? EXTERNAL_PAGE_16 :
                                                        GHOST_EXTERNAL_PAGE_16 );
            }
            else
            {
               // An existing plain page returns getDefaultIcon16, which is PAGE_16.
               return page.artifactExists() ? getDefaultIcon16() :
                                              getImage(GHOST_PAGE_16 );
            }
         }
      }


      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( PAGE_16 );
      }

      /**
       * This method returns data or read only badges if applicable.
       */
      @Override
	  protected IconBadges getBadges( IModelObject obj, boolean largeBadges )
      {
         assert obj instanceof IPageReference;

         IPageReference page = (IPageReference)obj;

         // Data Badge?
         String dataImage = null;
         String readOnly = null;

         // Badges read the model from page.getPageModel(), whereas the icon paths ask PageManager
         // by file.
         IPageModel pageModel = page.getPageModel();

         // Any IPageInput object in the page model marks a data page. For example, a page
         // declaring one input gets DATA_MICRO on the 16-pixel path and GENERIC_DATA_BADGE on the
         // 24-pixel one.
         if( pageModel != null &&  // Page w/ inputs.
             pageModel.getModelObjectsByClass( IPageInput.class ).size() > 0 )
         {
            dataImage = largeBadges ? GENERIC_DATA_BADGE : DATA_MICRO;
         }

         // Read only?
         if( page.isReadOnly() )
         {
            // Read-only pages use LOCK_MICRO at small size, not the READ_ONLY_MICRO used for
            // actions.
            readOnly = largeBadges ? PAGE_READ_ONLY_BADGE : LOCK_MICRO;
         }

         String diagBadge = getBadgeNameForDiagnostics( page.getDiagnostics() );

         if( dataImage == null &&
             readOnly == null &&
             diagBadge == null )
         {
            return null;
         }
         // Same slot layout as actions: read-only top right, data bottom right, diagnostic bottom
         // left.
         return new IconBadges( readOnly, dataImage, null, diagBadge );

      }


      @Override
	  protected Image getWatermark( IModelObject obj )
      {
         assert obj instanceof IPageReference;

         IPageReference page = (IPageReference)obj;

         // Only the Faces flag matters, so HTML pages and pages without files get the JSP
         // watermark too.
         return getImage( page.isFaces() ? JSF_WATERMARK :
                                           JSP_WATERMARK );
      }
   };


   //
   // Tiles definitions
   //
   private final IconInfo TilesDefinitionIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         assert obj instanceof ITilesDefinitionReference;
         ITilesDefinitionReference tilesDef = (ITilesDefinitionReference)obj;
         IFile configFile = tilesDef.getTilesConfigFile();
         // Ghosted when the definition has no config file or the file does not exist in the
         // workspace; the null test must come first because exists() is called on the file.
         return getImage( configFile == null || !configFile.exists() ? PNG_GHOST_TILES_DEF_24 : PNG_TILES_DEF_24 );
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof ITilesDefinitionReference;
         ITilesDefinitionReference tilesDef = (ITilesDefinitionReference)obj;
         IFile configFile = tilesDef.getTilesConfigFile();
         // The existing case uses getDefaultIcon16, which is TILES_DEF_16.
         return configFile == null || !configFile.exists() ? getImage( GHOST_TILES_DEF_16 ) :
                                                             getDefaultIcon16();
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( TILES_DEF_16 );
      }

      @Override
	  protected Image getWatermark( IModelObject obj )
      {
          // One watermark for every tiles definition; there is no type check, so any object yields
          // the same image.
          return getImage( TILES_PAGE_WATERMARK );
      }
   };


   private final IconInfo ExternalPageFlowIconInfo = new IconInfo()
   {

      @Override
	  public Image getIcon24( IModelObject obj )
      {
         assert obj instanceof IExternalPageFlow;

         IExternalPageFlow extJpf = (IExternalPageFlow)obj;

         // The nested/non-nested distinction applies only when the artifact exists; a missing
         // external flow always gets the single ghost image, at both sizes.
         if( extJpf.artifactExists() )
         {
            return getImage( extJpf.isNested() ? PNG_EXTERNAL_NESTED_JPF_24 :
                                                 PNG_EXTERNAL_JPF_24 );
         }
         else
         {
            return getImage( PNG_GHOST_EXTERNAL_JPF_24 );

         }
      }


      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IExternalPageFlow;

         IExternalPageFlow extJpf = (IExternalPageFlow)obj;

         if( extJpf.artifactExists() )
         {
            return getImage( extJpf.isNested() ? EXTERNAL_NESTED_JPF_16 :
                                                 EXTERNAL_JPF_16 );
         }
         else
         {
            return getImage( GHOST_EXTERNAL_JPF_16 );

         }
      }


      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( EXTERNAL_JPF_16 );
      }


      @Override
	  protected Image getWatermark( IModelObject obj )
      {
         assert obj instanceof IExternalPageFlow;

         // External page flows share the controller's page-flow watermark.
         return getImage( PAGE_FLOW_WATERMARK );
      }
   };


   private final IconInfo ReturnToIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         INavigateTo rt = (INavigateTo)obj;

         // The type is a string compared exactly and case-sensitively. "previousPage" and
         // "previousAction" get their own images, and any other non-null value gets the
         // return-to-page image.
         String returnTo = rt.getType();

         // With assertions off, a null type reaches equals below and throws NullPointerException.
         assert returnTo != null;

         if( returnTo.equals( "previousPage" ) )
         {
            return getImage( PNG_RETURN_TO_PREVIOUS_PAGE_24 );
         }
         else if( returnTo.equals( "previousAction" ) )
         {
            return getImage( PNG_RETURN_TO_ACTION_24 );
         }
         else
         {
            return getImage( PNG_RETURN_TO_PAGE_24 );
         }
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof INavigateTo;

         INavigateTo rt = (INavigateTo)obj;

         String returnTo = rt.getType();

         assert returnTo != null;

         // Same three-way split as the 24-pixel path; the last case goes through getDefaultIcon16,
         // which is RETURN_TO_PAGE_16.
         if( returnTo.equals( "previousPage" ) )
         {
            return getImage( RETURN_TO_PREVIOUS_PAGE_16 );
         }
         else if( returnTo.equals( "previousAction" ) )
         {
            return getImage( RETURN_TO_ACTION_16 );
         }
         else
         {
            return getDefaultIcon16();
         }
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( RETURN_TO_PAGE_16 );
      }
   };


   private final IconInfo ExitIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
   	     assert obj instanceof IReturnAction;

         // Exit nodes have one image per size. With no getIcon16 override, the 16-pixel path
         // returns EXIT_16 through the base class, and there is no watermark.
         return getImage( PNG_EXIT_24 );
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( EXIT_16 );
      }
   };

   /**
    * Controllers get fixed images at both sizes and a page-flow watermark; badges come from the
    * base class, so they show only diagnostics.
    */
   private final IconInfo ControllerIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         return getImage( PNG_PAGE_FLOW_24 );
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( PAGE_FLOW_16 );
      }

      @Override
	  protected Image getWatermark( IModelObject obj )
      {
          return getImage( PAGE_FLOW_WATERMARK );
      }

   };

   private final IconInfo CatchIconInfo = new IconInfo()
   {

      @Override
	  public Image getIcon24( IModelObject obj )
      {
         // Catches have no 24-pixel image; with assertions off this returns null, and the 24-pixel
         // callers would then pass null on.
         assert false : "No global catch 24 x 24 icon";
         return null;
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof ICatch;

         ICatch theCatch = (ICatch)obj;

         // Inherited is tested before overriding, and neither case considers whether the artifact
         // exists.
         if( theCatch.isInherited() )
         {
            return getImage( CATCH_INHERITED_16 );
         }
         else if( theCatch.isOverriding() )
         {
            return getImage( CATCH_OVERRIDING_16 );
         }

         // Not inherited or overriding
         return getDefaultIcon16();
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( CLASS_LEVEL_CATCH_16 );
      }
   };

   private final IconInfo ForwardIconInfo = new IconInfo()
   {

      @Override
	  public Image getIcon24( IModelObject obj )
      {
         // Forwards, like catches, have no 24-pixel image, so only the 16-pixel and default paths
         // are usable.
         assert false : "No global forward 24 x 24 icon";
         return null;
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IForward;

         IForward fwd = (IForward)obj;

         // Inherited wins over overriding; otherwise the class-level forward default applies.
         if( fwd.isInherited() )
         {
            return getImage( FORWARD_INHERITED_16 );
         }
         else if( fwd.isOverriding() )
         {
            return getImage( FORWARD_OVERRIDING_16 );
         }

         // Not inherited or overriding
         return getDefaultIcon16();
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( CLASS_LEVEL_FORWARD_16 );
      }
   };


   private final IconInfo FormBeanIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         // Form beans support only 16-pixel icons; getIcon24 and getIconWithBadges24 pass this
         // exception on to their callers.
         throw new UnsupportedOperationException();
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IFormBeanReference;

         IFormBeanReference fb = (IFormBeanReference)obj;

         // A missing artifact is ghosted before the external check, so there is one ghost image
         // for inner and external beans.
         if( !fb.artifactExists() )
         {
            return getImage( GHOST_FORM_BEAN_CLASS_16 );
         }

         return getImage( fb.isExternal() ? FORM_BEAN_EXTERNAL_CLASS :
                                            FORM_BEAN_INNER_CLASS );
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( FORM_BEAN_INNER_CLASS );
      }
   };

   private final IconInfo MessageBundleIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         throw new UnsupportedOperationException();
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IMessageBundle;

         IMessageBundle msgBundle = (IMessageBundle)obj;

         if( msgBundle.isInherited() )
         {
            // Message bundles test existence with bundleArtifactExists. Inherited bundles can be
            // ghosted, but overriding ones always get the same image.
            return getImage( msgBundle.bundleArtifactExists() ? MESSAGE_BUNDLE_INHERITED_16 :
                                                                GHOST_MESSAGE_BUNDLE_INHERITED_16 );
         }
         if( msgBundle.isOverriding() )
         {
            return getImage( MESSAGE_BUNDLE_OVERRIDING_16 );
         }

         return msgBundle.bundleArtifactExists() ? getDefaultIcon16() :
                                                   getImage( GHOST_MESSAGE_BUNDLE_16 );
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( MESSAGE_BUNDLE_16 );
      }
   };


   private final IconInfo CommandHandlerIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         // Command handlers have only a fixed 16-pixel image; their diagnostics still badge
         // through the base getBadges ICommandHandler branch.
         throw new UnsupportedOperationException();
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( COMMAND_HANDLER_16 );
      }
   };


   private final IconInfo ControlIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         throw new UnsupportedOperationException();
      }

      @Override
	  public Image getIcon16( IModelObject obj )
      {
         // Accepts any of the three control interfaces this selector is registered under in the
         // constructor.
         assert obj instanceof IControlReference ||
                obj instanceof IControl ||
                obj instanceof IBackingFileControlReference;

         boolean isGhost = false;
         boolean isInherited = false;

         // IControlReference is tested first, so an object implementing both reference interfaces
         // is handled by this branch. A reference counts as a ghost when it resolves to no
         // control.
         if( obj instanceof IControlReference )
         {
            IControlReference controlRef = (IControlReference)obj;

            isGhost = controlRef.getControl() == null;

            isInherited = controlRef.isInherited();
         }
         else if( obj instanceof IBackingFileControlReference )
         {
            IBackingFileControlReference bControlRef = (IBackingFileControlReference)obj;

            isGhost = bControlRef.getControl() == null;

            isInherited = bControlRef.isInherited();
         }
         else  // Has to be an IControl
         {
            // A bare control is a ghost when it has no location, and it is never marked inherited,
            // so it can never get the inherited ghost image.
            isGhost = ((IControl)obj).getLocation() == null;
         }
         // For example, an inherited reference whose control is null gets
         // GHOST_CONTROL_INHERITED_16, and an existing inherited one gets CONTROL_INHERITED_16.
         if( isGhost )
         {
            return getImage( isInherited ? GHOST_CONTROL_INHERITED_16  :
                                           GHOST_CONTROL_16 );
         }

         return isInherited ? getImage( CONTROL_INHERITED_16 ) :
                                      getDefaultIcon16();
      }

      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( CONTROL_16 );
      }
   };


   private final IconInfo DanglingFwdNodeIconInfo = new IconInfo()
   {
      @Override
	  public Image getIcon24( IModelObject obj )
      {
         assert obj instanceof IUnspecifiedPathDestination;

         IUnspecifiedPathDestination dest = (IUnspecifiedPathDestination)obj;

         // If the incoming forward has action outputs, it gets the data icon...
         List incomingLinks = dest.getIncomingLinks();

         // With no incoming links, the plain mystery image is used. Otherwise only the first link
         // is read, and the assertion expects exactly one.
         if( incomingLinks.size() > 0 )
         {
            assert incomingLinks.size() == 1 : "Should have one & only one incoming link for a dangling destination - had: " + incomingLinks.size();

            // The first link must be a forward; any other link type throws ClassCastException
            // here.
            IForward forward = (IForward)incomingLinks.get( 0 );

            // For example, one incoming forward carrying two action outputs gives
            // PNG_MYSTERY_PAGE_W_DATA_24, while a forward with none gives PNG_MYSTERY_PAGE_24.
            if( forward.getActionOutputs().size() > 0 )
            {
               return getImage( PNG_MYSTERY_PAGE_W_DATA_24 );
            }
         }

         return getImage( PNG_MYSTERY_PAGE_24 );
      }


      @Override
	  public Image getIcon16( IModelObject obj )
      {
         assert obj instanceof IUnspecifiedPathDestination;

         IUnspecifiedPathDestination dest = (IUnspecifiedPathDestination)obj;

         // If the incoming forward has action outputs, it gets the data icon...
         List incomingLinks = dest.getIncomingLinks();

         // Same rule as the 24-pixel path; the no-data case falls back to getDefaultIcon16, which
         // is MYSTERY_PAGE_16.
         if( incomingLinks.size() > 0 )
         {
            assert incomingLinks.size() == 1 : "Should have one & only one incoming link for a dangling destination - had: " + incomingLinks.size();

            IForward forward = (IForward)incomingLinks.get( 0 );

            if( forward.getActionOutputs().size() > 0 )
            {
               return getImage( MYSTERY_PAGE_W_DATA_16 );
            }
         }
         return getDefaultIcon16();
      }



      @Override
	  public Image getDefaultIcon16()
      {
         return getImage( MYSTERY_PAGE_16 );
      }
   };


    private final IconInfo SharedFlowIconInfo = new IconInfo()
    {
       @Override
	   public Image getIcon24( IModelObject obj )
       {
          throw new UnsupportedOperationException();
       }

       @Override
	   public Image getIcon16( IModelObject obj )
       {
          assert obj instanceof ISharedFlowReference;

          ISharedFlowReference sharedFlow = (ISharedFlowReference)obj;

          // Inherited and overriding are tested before existence, so only a plain shared flow
          // reference can be ghosted.
          if( sharedFlow.isInherited() )
          {
             return getImage( SHARED_FLOW_INHERITED_16 );
          }

          if( sharedFlow.isOverriding() )
          {
             return getImage( SHARED_FLOW_OVERRIDING_16 );
          }

          return sharedFlow.artifactExists() ? getDefaultIcon16() :
                                               getImage( GHOST_SHARED_FLOW_16 );
       }

       @Override
	   public Image getDefaultIcon16()
       {
          return getImage( SHARED_FLOW_16 );
       }
    };


     private final IconInfo ControlMethodIconInfo = new IconInfo()
     {
        @Override
        public Image getIcon24( IModelObject obj )
        {
           throw new UnsupportedOperationException();
        }

        @Override
        public Image getIcon16( IModelObject obj )
        {
           assert obj instanceof IControlMethod;

           IControlMethod cm = (IControlMethod)obj;

           // The method's declaring type is compared with the control's interface type using
           // equals. A method declared on some other type, such as an extended interface, gets the
           // inherited image. getControl() must be non-null here.
           if( !cm.getDeclaringType().equals( cm.getControl().getInterfaceType() ) ) // TODO: test w/ hybrid control...
           {
              return getImage( CONTROL_METHOD_INHERITED_16 );
           }
           return getDefaultIcon16();
        }

        @Override
	    public Image getDefaultIcon16()
        {
           return getImage( CONTROL_METHOD_16 );
        }
     };


   // Private members.
   private Map<Class, IconInfo> _typeToIconsMap = new HashMap<Class, IconInfo>( 11 );
   /**
    * One registry holds everything: plain images under their file names, composites under the base
    * string plus badge string, and dimmed copies under "dimmed" plus the base string.
    */
   private ImageRegistry _imageRegistry = new ImageRegistry();
   /**
    * Holds the lazily created singleton; get() assigns it on the first call.
    */
   private static IconSvc instance = null;


   public ImageDescriptor loadImageDescriptor( String imageName )
   {
         // A name that already has a descriptor is returned without touching the bundle again.
         ImageDescriptor descriptor = _imageRegistry.getDescriptor(imageName);
         if (descriptor == null)
         {
            // This fallback is returned when the lookup fails but is never registered, so the next
            // call for the same name searches and logs again.
            descriptor = ImageDescriptor.getMissingImageDescriptor();

            Bundle bundle = NetuiUIPlugin.getDefault().getBundle();

            // Looks for ICONS_ROOT plus the name inside this plugin's bundle; a null result means
            // no such resource.
            URL templateDir = Platform.find( bundle, new Path( ICONS_ROOT + imageName ));
            try
            {
                if (templateDir != null)
                {
                   // Turns the bundle URL into a local URL the descriptor can read; an IOException
                   // here is logged, and the missing-image descriptor is returned.
                   URL localURL = Platform.asLocalURL( templateDir );

                   descriptor = ImageDescriptor.createFromURL(localURL);

                   // Registering the descriptor lets the registry create the Image lazily on the
                   // first get of this name.
                   _imageRegistry.put (imageName, descriptor );
                }
                else
                {
                   LoggingService.logWarning( NetuiUIPlugin.getDefault(), "Did not find image resource: " + imageName );
                }
             }
             catch (IOException ioe)
             {
                LoggingService.logException( NetuiUIPlugin.getDefault(), ioe );
             }
        }
        return descriptor;
    }


   public Image getImage( String imageName )
   {
      Image image = _imageRegistry.get( imageName );

      if( image == null )
      {
         // Called for its side effect only; the returned descriptor is ignored, and the image is
         // read back from the registry.
         loadImageDescriptor( imageName );

         image = _imageRegistry.get( imageName );

         // If the resource was not found, nothing was registered, so get returns null; with
         // assertions off, callers receive null.
         assert image != null : "Unable to locat image for name: " + imageName;
      }

      return image;
   }

   // Retrieves the badge name for the given list of diagnostics
   private String getBadgeNameForDiagnostics( List<IDiagnostic> diags )
   {
      // Reduces the list to the most severe level DiagnosticUtil reports, then maps it the same
      // way badgeImageWithDiagnostic does.
      return getBadgeNameForDiagnosticLevel( DiagnosticUtil.getMostSevereDiagnosticLevel( diags ) );
   }


   private String getBadgeNameForDiagnosticLevel( IDiagnostic.Level level )
   {
     // Only Warning and Error produce badge names; any other level, or null, yields null, which
     // callers treat as no badge.
     if( level == IDiagnostic.Level.Warning )
     {
         return WARNING_MICRO;
     }
     else if( level == IDiagnostic.Level.Error )
     {
         return ERROR_MICRO;
     }
     return null;
   }

   //
   // Image descriptor for page flow nodes.
   //
   private static class PageFlowElementImageDescriptor extends CompositeImageDescriptor
   {
      /**
       * Base image and corner badges held as image data for one composite; each corner is null
       * when it has no badge.
       */
      private ImageDescriptor _baseIcon;
      private ImageData _topRightId = null;
      private ImageData _topLeftId = null;
      private ImageData _bottomRightId = null;
      private ImageData _bottomLeftId = null;
      /**
       * Bounds of the base image, which fix the composite size in getSize.
       */
      private Rectangle _baseIconBounds;


      private PageFlowElementImageDescriptor( Image base, IconBadges badges )
      {
         super();

         assert base != null;

         // Wraps the live base image as a descriptor so drawCompositeImage can read its pixel
         // data.
         _baseIcon = new ImageImageDescriptor( base );

         // Calculate the bounds of the base icon.
         _baseIconBounds = base.getBounds();

         if( badges != null )
         {
            // The badge set is optional, so a null badge set produces a plain copy of the base.
            setImageDataForBadges( badges );
         }
      }

      private void setImageDataForBadges( IconBadges badges )
      {
         // Each getter loads the badge image by name through the singleton, and its pixel data is
         // copied now. The composite therefore reflects the badge images as they are at
         // construction.
         Image image = badges.getTopRightImage();

         if( image != null )
         {
            _topRightId = image.getImageData();
         }

         // Top left.
         image = badges.getTopLeftImage();

         if( image != null )
         {
            _topLeftId = image.getImageData();
         }

         // Bottom right.
         image = badges.getBottomRightImage();

         if( image != null )
         {
            this._bottomRightId = image.getImageData();
         }

         // Bottom left.
         image = badges.getBottomLeftImage();

         if( image != null )
         {
            _bottomLeftId = image.getImageData();
         }
      }


      @Override
	  protected void drawCompositeImage( int width, int height )
      {
         // The base is drawn at the origin, followed by the corners in the order bottom right,
         // bottom left, top right, top left. A badge drawn later covers an earlier one where they
         // overlap.
         drawImage( _baseIcon.getImageData(), 0, 0 );

         drawBottomRight();

         drawBottomLeft();

         drawTopRight();

         drawTopLeft();
      }


      @Override
	  protected org.eclipse.swt.graphics.Point getSize()
      {
         // The size is the base icon's, so badges never enlarge the image; part of a badge that
         // extends past the base is simply not kept.
         return new org.eclipse.swt.graphics.Point( _baseIconBounds.width, _baseIconBounds.height );
      }


      private void drawTopRight()
      {
         if( _topRightId != null )
         {
            // Right-aligned on the top edge. For example, a 24-pixel base with an 8-pixel-wide
            // badge puts the badge at x 16, y 0.
            drawImage( _topRightId, getSize().x - _topRightId.width, 0 );
         }
      }

      private void drawTopLeft()
      {
         if( _topLeftId != null )
         {
            drawImage( _topLeftId, 0, 0 );
         }
      }

      private void drawBottomRight()
      {
         if( _bottomRightId != null )
         {
            org.eclipse.swt.graphics.Point size = getSize();
            // Aligned to the bottom-right corner. For example, a 16-pixel base with a 7-by-7 badge
            // puts the badge at 9, 9.
            drawImage(  _bottomRightId, size.x - _bottomRightId.width, size.y - _bottomRightId.height );
         }
      }

      private void drawBottomLeft()
      {
         if( this._bottomLeftId != null )
         {
            // Left edge, aligned to the bottom, so y is the base height minus the badge height.
            drawImage( this._bottomLeftId, 0, getSize().y - _bottomLeftId.height );
         }
      }
   }

   /**
    * Carries a base icon and its badge images unmerged so a draw2d figure can draw the icon itself
    * and overlay the badges, dimming them if needed.
    */
   public static class IconWithBadges
   {
      /**
       * The base icon; paintBadges only draws badges, so the caller must draw this image itself.
       */
      public final Image _icon;

      private Image _topRightImage = null;
      private Image _topLeftImage = null;
      private Image _bottomRightImage = null;
      private Image _bottomLeftImage = null;

      /**
       * Badge sizes are cached once at construction so paintBadges can place each badge against
       * the base edges without asking the images again.
       */
      private Rectangle _topRightBounds = null;
      private Rectangle _topLeftBounds = null;
      private Rectangle _bottomRightBounds = null;
      private Rectangle _bottomLeftBounds = null;

      /**
       * Base icon size, which sets where right- and bottom-aligned badges land in paintBadges.
       */
      private Rectangle _baseIconBounds;


      /**
       * Only IconSvc creates these, through getIconWithBadges24; a null badge set leaves every
       * corner empty.
       */
      private IconWithBadges( Image icon, IconBadges badges )
      {
         super();

         assert icon != null;

         _icon = icon;

         _baseIconBounds = _icon.getBounds();

         if( badges != null )
         {
            setImagesForBadges( badges );
         }
      }

      private void setImagesForBadges( IconBadges badges )
      {
         // Each assignment stores the image, and its bounds are cached only when it is present;
         // paintBadges reads bounds only for non-null images, so the null bounds are never used.
         if( ( _topRightImage = badges.getTopRightImage() ) != null )
         {
            _topRightBounds = _topRightImage.getBounds();
         }

         if( ( _topLeftImage = badges.getTopLeftImage() ) != null )
         {
            _topLeftBounds = _topLeftImage.getBounds();
         }

         if( ( _bottomRightImage = badges.getBottomRightImage() ) != null )
         {
            _bottomRightBounds = _bottomRightImage.getBounds();
         }

         if( ( _bottomLeftImage = badges.getBottomLeftImage() ) != null )
         {
            _bottomLeftBounds = _bottomLeftImage.getBounds();
         }
      }


      public void paintBadges( Graphics graphics, org.eclipse.draw2d.geometry.Rectangle bounds, Point baseIconLoc, boolean isDimmed )
      {
         // Coordinates are shifted to the figure's origin, and baseIconLoc is then the icon's
         // offset inside the figure; the shift is undone at the end, leaving the caller's graphics
         // as they were.
         graphics.translate( bounds.x, bounds.y );

         if ( _bottomRightImage != null )
         {
            // The dimmed copy is cached in the registry, so repeated dimmed painting reuses it
            // instead of creating a new image.
            Image image = isDimmed ?
             convertImageToDimmed( _bottomRightImage ) :
             _bottomRightImage;

            // Draw bottom right.
            graphics.drawImage(image,
               new Point( baseIconLoc.x + _baseIconBounds.width - _bottomRightBounds.width,
                          baseIconLoc.y + _baseIconBounds.height - _bottomRightBounds.height ) );
         }

         // For example, a base at 4, 2 that is 24 pixels wide, with an 8-pixel-wide top-right
         // badge, draws the badge at 20, 2 relative to the figure origin.
         if( _topRightImage != null )
         {
            Image image = isDimmed ?
             convertImageToDimmed( _topRightImage ) :
             _topRightImage;

            graphics.drawImage(image,
               new Point( baseIconLoc.x + _baseIconBounds.width - _topRightBounds.width,
                          baseIconLoc.y ) );
         }

         // Bottom-left badges are aligned to the base's bottom edge and its left edge at
         // baseIconLoc.x.
         if( _bottomLeftImage != null )
         {
            Image image = isDimmed ?
             convertImageToDimmed( _bottomLeftImage ) :
             _bottomLeftImage;

         // Draw bottom left.
         graphics.drawImage( image,
            new Point( baseIconLoc.x,
                       baseIconLoc.y + _baseIconBounds.height - _bottomLeftBounds.height ) );
         }

         // The top-left badge is drawn last, so it covers any badge under it; the composite
         // descriptor instead draws the bottom corners first and the top-left last.
         if( _topLeftImage != null )
         {
            Image image = isDimmed ?
               convertImageToDimmed( _topLeftImage ) :
               _topLeftImage;

            graphics.drawImage( image, new Point( baseIconLoc.x , baseIconLoc.y ) );
         }
         // Reverses the earlier translate; painting always restores the offset it added.
         graphics.translate( -bounds.x, -bounds.y );
      }
   }


   /**
    * An immutable set of up to four badge image names, one per corner; a null name means no badge
    * in that corner.
    */
   public static class IconBadges
   {
      private final String _topRight;
      private final String _topLeft;
      private final String _bottomRight;
      private final String _bottomLeft;


      /**
       * The argument order is top right, bottom right, top left, bottom left, which differs from
       * both the field order and toString's order.
       */
      public IconBadges( String tr, String br, String tl, String bl )
      {
         super();
         _topRight = tr;
         _bottomRight = br;
         _topLeft = tl;
         _bottomLeft = bl;
      }

      @Override
      public String toString()
      {
         // Builds part of the composite cache key in the order top right, top left, bottom right,
         // bottom left, always with three '$' separators. The same name in different corners
         // therefore gives different keys, for example "a$$$" for top right versus "$a$$" for top
         // left.
         StringBuffer strBuf = new StringBuffer();

         if( _topRight != null )
         {
            strBuf.append( _topRight );
         }
         strBuf.append( '$' );

         // Top left.
         if( _topLeft != null )
         {
            strBuf.append( _topLeft );
         }
         strBuf.append( '$' );

         // Bottom right.
         if( _bottomRight != null )
         {
            strBuf.append( _bottomRight );
         }
         strBuf.append( '$' );


         // Bottom left.
         if( _bottomLeft != null )
         {
            strBuf.append( _bottomLeft );
         }
         return strBuf.toString();
      }

      public Image getTopRightImage()
      {
         // Loads by name through the singleton, so a badge image is cached in the same registry as
         // the icons; each getter returns null for an empty corner.
         return _topRight == null ? null :
                                    IconSvc.get().getImage( _topRight );
      }

      public Image getTopLeftImage()
      {
         return _topLeft == null ? null :
                                   IconSvc.get().getImage( _topLeft );
      }

      public Image getBottomRightImage()
      {
         return _bottomRight == null ? null :
                                       IconSvc.get().getImage( _bottomRight );
      }

      public Image getBottomLeftImage()
      {
         return _bottomLeft == null ? null :
                                      IconSvc.get().getImage( _bottomLeft );
      }
   }


   //
   // Utility method to convert an image to a dimmed version.
   //
   public static Image convertImageToDimmed( Image image )
   {
        // A static helper that uses the singleton's registry, so dimmed copies share the cache
        // with the other images.
        IconSvc svc = IconSvc.get();

        // Keyed by the source image's string form, so each distinct source gets one dimmed copy.
        String key = DIMMED_IMAGE_KEY_PREFIX + image.toString();

        Image dimmedImage = svc._imageRegistry.get( key );
        if( dimmedImage == null )
        {
             // The SWT.IMAGE_GRAY flag creates a grey copy of the source image.
             Image tmpImage = new Image(
                Display.getDefault(), image, SWT.IMAGE_GRAY );
             ImageData imageData = tmpImage.getImageData();
             // A global alpha of 64 out of 255 applies to every pixel, leaving the image at
             // roughly a quarter of full opacity.
             imageData.alpha = 64;
             // A new image is built from the adjusted data and cached in the registry, which owns
             // it afterwards.
             dimmedImage = new Image( Display.getDefault(), imageData );
             svc._imageRegistry.put( key, dimmedImage );
             // The grey intermediate is needed only for its pixel data, so it is disposed once the
             // dimmed image exists.
             tmpImage.dispose();
        }
        return dimmedImage;
   }


   /**
    * Prefix that keeps dimmed-image keys apart from the plain names and the composite keys in the
    * shared registry.
    */
   private static final String DIMMED_IMAGE_KEY_PREFIX = "dimmed";
}
