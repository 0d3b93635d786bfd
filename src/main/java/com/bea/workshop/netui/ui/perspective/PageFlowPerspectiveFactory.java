/*
 * Builds the starting layout of the page flow perspective around the editor area. It sizes folders
 * from the flow editor's minimum size, measured against the active window's bounds (or the
 * display's). The editor area gets a left column, a right column and a lower folder, plus an upper
 * folder holding the flow editor and overview views; a palette folder is split off beneath the
 * left column. Each createFolder call carves space left by the earlier ones, so the order of the
 * calls shapes the result. After the folders, the code registers action sets, perspective
 * shortcuts, Show View shortcuts and New wizard shortcuts.
 */
package com.bea.workshop.netui.ui.perspective;

import com.bea.workshop.netui.ui.views.floweditor.FlowEditor;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The workbench calls createInitialLayout to build this perspective's starting layout; the class
 * keeps no state of its own between calls.
 */
public class PageFlowPerspectiveFactory implements IPerspectiveFactory {

    public static final String PFPERSPECTIVE_ID = 
        "com.bea.workshop.netui.ui.pageFlowPerspective";

    /*
     * IDs of the views used in this perspective
     */
    private static final String VIEW_ID_PROJECT_EXPLORER = 
        "org.eclipse.ui.navigator.ProjectExplorer";
    public static final String VIEW_ID_PACKAGE_EXPLORER = 
        "org.eclipse.jdt.ui.PackageExplorer";
    private static final String VIEW_ID_NAVIGATOR = 
        "org.eclipse.ui.views.ResourceNavigator";    
    private static final String VIEW_ID_TYPE_HIERARCHY =
        "org.eclipse.jdt.ui.TypeHierarchy";
    public static final String VIEW_ID_OUTLINE = 
        "org.eclipse.ui.views.ContentOutline";
    public static final String VIEW_ID_PROPERTIES = 
        "org.eclipse.ui.views.PropertySheet";
    private static final String VIEW_ID_BREAKPOINTS = 
        "org.eclipse.debug.ui.BreakpointView";
    private static final String VIEW_ID_SERVERS = 
        "org.eclipse.wst.server.ui.ServersView";
    private static final String VIEW_ID_JAVA_DOC = 
        "org.eclipse.jdt.ui.JavadocView";
    private static final String VIEW_ID_PROGRESS = 
        "org.eclipse.ui.views.ProgressView";
    private static final String VIEW_ID_ERROR_LOG = 
        "org.eclipse.pde.runtime.LogView";
    private static final String VIEW_ID_CONSOLE = 
        "org.eclipse.ui.console.ConsoleView";
    private static final String VIEW_ID_TASKS = 
        "org.eclipse.ui.views.TaskList";
    private static final String VIEW_ID_SNIPPETS = 
        "org.eclipse.wst.common.snippets.internal.ui.SnippetsView";    

    /**
     * Folder IDs passed to createFolder; AREA_TOP_LEFT also serves as the reference part that the
     * bottom-left folder splits.
     */
    private static final String AREA_TOP_LEFT = "topLeft";
    private static final String AREA_BOTTOM_LEFT = "bottomLeft";
    private static final String AREA_TOP = "top";
    private static final String AREA_BOTTOM = "bottom";
    private static final String AREA_TOP_RIGHT = "topRight";
    private static final String AREA_BOTTOM_RIGHT = "bottomRight";

    public void createInitialLayout(IPageLayout page) {
        
        // The width and height reported here drive every computed ratio below.
        Dimension size = FlowEditor.getMinimumSize();
        // The window's shell bounds, or the display's when no window is active yet, so the split
        // follows the window size when the layout is created.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        Rectangle clientArea = window != null
                ? window.getShell().getBounds()
                : PlatformUI.getWorkbench().getDisplay().getBounds();

        /*
         * Width share needed by the flow editor, clamped to a fixed range;
         * the left and right columns split the remaining width.
         */
        final float minRatio = 0.55f;
        final float maxRatio = 0.85f;
        // Example: a minimum width of 600 in a 1050-wide window gives 600 / (1050 - 50) = 0.60,
        // inside the range, so it stays; in a 2050-wide window it gives 0.30, raised to 0.55.
        final float leftRatio = Math.min(Math.max((size.width / (clientArea.width - 50.0f)), minRatio), maxRatio);
        // Each side column gets half of what the flow editor leaves: 0.60 gives (1 - 0.60) / 2 =
        // 0.20, and the clamp keeps this between 0.075 and 0.225.
        final float rightRatio = (1.0f - leftRatio)/2;

        /*
         * Height share needed by the flow editor, capped.
         */
        final float topRatio = Math.min((size.height + 40.0f) / (clientArea.height - 300.0f), 0.80f);

        /*
         * Get editor area definition 
         */ 
        String editorArea = page.getEditorArea();
        // Every folder except the bottom-left one is placed relative to this editor area.
        page.setEditorAreaVisible(true);

        /*
         * Create all the folder areas
         */
        
        // Top-left column       
        IFolderLayout topLeft = page.createFolder(AREA_TOP_LEFT, IPageLayout.LEFT, rightRatio, editorArea);
        // The ratio given to createFolder is the share of the left or top part, so this folder
        // takes rightRatio of the full width. addView shows a view at once, while addPlaceholder
        // only reserves this spot for when that view is opened later.
        topLeft.addView("com.bea.wlw.netui.ui.views.pageflow.PageFlowExplorer");
        topLeft.addView(VIEW_ID_PROJECT_EXPLORER);
        topLeft.addPlaceholder(VIEW_ID_NAVIGATOR);
        topLeft.addPlaceholder(VIEW_ID_TYPE_HIERARCHY);
        topLeft.addPlaceholder(VIEW_ID_PACKAGE_EXPLORER);

        // Top-right column  
        IFolderLayout topRight = page.createFolder(AREA_TOP_RIGHT, IPageLayout.RIGHT, (float)(1.0-rightRatio), editorArea);            
        // RIGHT with 1 - rightRatio gives this folder rightRatio of what the editor still holds
        // after the left folder. With rightRatio 0.20, that is 0.20 × 0.80 = 0.16 of the full
        // width, so the right column ends up narrower than the left.
        topRight.addView(VIEW_ID_OUTLINE);
        topRight.addView(VIEW_ID_PROPERTIES);
        topRight.addPlaceholder(VIEW_ID_BREAKPOINTS);

        // Bottom-area
        IFolderLayout bottom = page.createFolder(AREA_BOTTOM, IPageLayout.BOTTOM, 0.80f, editorArea);
        // Created after both columns, so this folder spans only the middle column; 0.80 keeps the
        // upper 80 percent for the editor area and gives the lower 20 percent to these views.
        bottom.addView(VIEW_ID_SERVERS);
        bottom.addView(IPageLayout.ID_PROBLEM_VIEW);              
        bottom.addPlaceholder(VIEW_ID_JAVA_DOC);
        bottom.addPlaceholder(VIEW_ID_PROGRESS);
        bottom.addPlaceholder(VIEW_ID_ERROR_LOG);
        bottom.addPlaceholder(VIEW_ID_CONSOLE);
        bottom.addPlaceholder(VIEW_ID_TASKS);
       
        // Top area, above the editor area
        IFolderLayout top = page.createFolder(AREA_TOP, IPageLayout.TOP, topRatio, editorArea);
        // Created after the bottom folder, so topRatio divides only the upper 80 percent still
        // held by the editor. With topRatio 0.625, these stacked views take 0.625 × 0.80 = 0.50 of
        // the middle column's height.
        top.addView("com.bea.wlw.netui.ui.views.floweditor.FlowEditor");
        top.addView("com.bea.wlw.netui.ui.views.overview.Overview");        
        
        // Bottom-left area
        IFolderLayout bottomLeft   = page.createFolder(AREA_BOTTOM_LEFT, IPageLayout.BOTTOM, 0.60f, AREA_TOP_LEFT);
        bottomLeft.addView("com.bea.workshop.common.ui.CorePaletteView");
        bottomLeft.addPlaceholder(VIEW_ID_SNIPPETS);
        
        /*
         * Add the action sets associated with this perspective
         */

        // Java
        page.addActionSet("org.eclipse.jdt.ui.JavaActionSet");
        // Action sets add their menu and toolbar contributions to the workbench window while this
        // perspective is active.
        page.addActionSet("org.eclipse.jdt.ui.A_OpenActionSet");
        page.addActionSet("org.eclipse.jdt.ui.CodingActionSet");
        page.addActionSet("org.eclipse.jdt.ui.SearchActionSet");

        // Java element creation, server and J2EE
        page.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
        page.addActionSet("org.eclipse.wst.server.ui.new.actionSet");
        page.addActionSet("org.eclipse.jst.j2ee.J2eeMainActionSet");
        page.addActionSet("org.eclipse.jst.j2ee.J2eeMainActionSet2");
        page.addActionSet("org.eclipse.jst.j2ee.J2eeMainActionSet3");
        page.addActionSet("org.eclipse.jst.j2ee.J2eeMainActionSet4");

        // Launch and debug
        page.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
        page.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);

        // Navigate menu      
        page.addActionSet("org.eclipse.ui.NavigateActionSet");

        /*
         * Add the perspective shortcuts
         */

        // Java perspective

        page.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective");

        // Resource perspective 

        page.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");

        /*
         * Add the view shortcuts
         */

        page.addShowViewShortcut("com.bea.wlw.netui.ui.views.floweditor.FlowEditor");
        // These IDs are listed in the Window > Show View menu for this perspective; the flow
        // editor and overview entries repeat the literal IDs used for the top folder.
        page.addShowViewShortcut("com.bea.wlw.netui.ui.views.overview.Overview");
        page.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
        page.addShowViewShortcut("com.bea.wlw.netui.ui.views.pageflow.PageFlowExplorer");
        page.addShowViewShortcut("org.eclipse.wst.server.ui.ServersView");
        page.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
        page.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
        page.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
        page.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
        page.addShowViewShortcut("com.bea.workshop.common.ui.CorePaletteView");
        
        /*
         * Add the new shortcuts
         */
        
        // Page flows, shared flows and controls
                    
        page.addNewWizardShortcut("com.bea.workshop.netui.ui.wizards.pageflowwizard");
        // Wizards listed here appear directly under File > New in this perspective; the others
        // stay reachable only through the full wizard list.
        page.addNewWizardShortcut("com.bea.workshop.netui.ui.wizards.sharedflowwizard");
        page.addNewWizardShortcut("com.bea.workshop.controls.ui.wizards.NewCustomControlFileWizard");
        page.addNewWizardShortcut("com.bea.workshop.controls.ui.wizards.NewDbControlFileWizard");
        page.addNewWizardShortcut("com.bea.workshop.controls.ui.wizards.NewEjbControlFileWizard");
        
        // Java
                
        page.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewPackageCreationWizard");
        
        // Additional Workbench
        
        page.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
        page.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
    }    
}
