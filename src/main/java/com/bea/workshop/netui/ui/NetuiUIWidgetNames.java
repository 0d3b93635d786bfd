/*
 * Holds constant string values only, grouped by the part that tags its widgets: the catch dialog,
 * the flow editor and the overview. Each value is prefixed with netui and the owning dialog or
 * view, so no two parts share a value.
 */
package com.bea.workshop.netui.ui;

/**
 * Names set on widgets with setData("name", ...) so that UI tests can find them.
 */
public interface NetuiUIWidgetNames
{
    /**
     * A value must match the string the UI tests search for: renaming a value here still compiles
     * but leaves those tests unable to find the widget.
     */
    String CATCH_DIALOG_EXCEPTION_TYPE = "netui.catchDialog.exceptionType";
    String CATCH_DIALOG_PATH = "netui.catchDialog.path";
    String FLOW_EDITOR_MAIN = "netui.flowEditor.main";
    String FLOW_EDITOR_UPSTREAM = "netui.flowEditor.upstream";
    String FLOW_EDITOR_DOWNSTREAM = "netui.flowEditor.downstream";
    String FLOW_EDITOR_UPSTREAM_LINK = "netui.flowEditor.upstreamLink";
    String FLOW_EDITOR_DOWNSTREAM_LINK = "netui.flowEditor.downstreamLink";
    String FLOW_EDITOR_FLOW_PATH_PANE = "netui.flowEditor.flowPathPane";
    String FLOW_EDITOR_FOCAL_NODE = "netui.flowEditor.focalNode";
    String FLOW_EDITOR_FOCAL_PANE = "netui.flowEditor.focalPane";
    String FLOW_EDITOR_NAVIGABLE_LABEL = "netui.flowEditor.navigableLabel";
    String FLOW_EDITOR_SELECTABLE_LABEL = "netui.flowEditor.selectableLabel";
    String FLOW_EDITOR_PAGE_FLOW_LIST_BUTTON = "netui.flowEditor.pageFlowListButton";
    String FLOW_EDITOR_PAGE_FLOW_LIST_PANE = "netui.flowEditor.pageFlowListPane";
    String FLOW_EDITOR_QUICK_JUMP_BUTTON = "netui.flowEditor.quickJumpButton";
    String FLOW_EDITOR_QUICK_JUMP_FIELD = "netui.flowEditor.quickJumpField";
    String OVERVIEW_ZOOM_COMBO = "netui.overview.zoomCombo";
}
