/*
 * Holds the sizes and colors shared by the flow editor's figures. As interface fields they are all
 * public, static and final, and each color is fetched from a ColorKey once, when the interface is
 * first initialized. Several sizes are sums of others and several colors are aliases of others, so
 * changing a base value also moves everything derived from it.
 */
package com.bea.workshop.netui.ui.views.floweditor;

import com.bea.workshop.common.ui.systemresources.ColorKey;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;

/**
 * This interface defines the various constants used in {@link FlowEditor}.
 *
 */
public interface FlowEditorConstants {
    int LABEL_WIDTH = 74;
    int MIN_ARROW_WIDTH = 44;
    int MIN_DOWNSTREAM_ARROW_WIDTH = 64;
    int UPSTREAM_ICON_OFFSET = 2;
    int COMPONENT_SPACING = 4;
    /**
     * Its width of 5 feeds both MIN_WIDTH and LABEL_OFFSET.
     */
    Dimension UPSTREAM_ICON_DIMENSION = new Dimension(5, 7);
    /**
     * 2 + 5 + 74 + 44 + 4 * 3 = 137; ConnectionsPane adds two spacings to this for its minimum
     * width.
     */
    int MIN_WIDTH = UPSTREAM_ICON_OFFSET + UPSTREAM_ICON_DIMENSION.width + LABEL_WIDTH + MIN_ARROW_WIDTH + COMPONENT_SPACING * 3;
    /**
     * 137 + 4 * 2 = 145.
     */
    int MIN_PANE_WIDTH = MIN_WIDTH + COMPONENT_SPACING * 2;
    int MIN_PANE_HEIGHT = 10;
    /**
     * 2 + 5 + 4 = 11.
     */
    int LABEL_OFFSET = UPSTREAM_ICON_OFFSET + UPSTREAM_ICON_DIMENSION.width + COMPONENT_SPACING;
    int LABEL_AND_ICON_WIDTH = 94;
    int MINIMUM_HEIGHT = 100;
    int QUICK_JUMP_HEIGHT = 20;
    int MIN_FWD_NAME = 26;
    
    // Dimensional constants
    int ARROW_BB_HEIGHT = 25;
    int ARROW_HEAD_WIDTH = 13;
    int BADGE_WIDTH = 8;
    int DOWNSTREAM_DATA_BADGE_OFFSET = 33;

    // Colors that support the user interface styling
    Color DARK_BG_COLOR = new ColorKey(0xec, 0xf2, 0xf7).getColor();
    Color GREY_BLUE_BG_COLOR = new ColorKey(0xd9, 0xe4, 0xf2).getColor();
    Color LIGHT_BG_COLOR = new ColorKey(0xff, 0xff, 0xff).getColor();
    Color TOOLBAR_LIGHT_BG_COLOR = LIGHT_BG_COLOR;
    Color TOOLBAR_DARK_BG_COLOR = new ColorKey(0xd5, 0xdd, 0xe5).getColor();    
    /**
     * ConnectionsPane rows use this as their background, with SELECTED_FOREGROUND_COLOR text, when
     * selected with focus.
     */
    Color SELECTED_BACKGROUND_COLOR = new ColorKey(0, 0x4b, 0x96).getColor();
    /**
     * Used with black text for a row that is selected without focus.
     */
    Color SELECTED_BACKGROUND_WOUT_FOCUS_COLOR = new ColorKey(0xe0, 0xdf, 0xe3).getColor();
    Color ARROW_FILL_COLOR = new ColorKey(0x76, 0xb3, 0xf0).getColor();
    /**
     * Outline color that DropTargetVisualizer draws around the current drop target.
     */
    Color DROP_TARGET_HIGHLIGHT_COLOR = new ColorKey(0x00, 0x1f, 0x3f).getColor();
    Color DOWNSTREAM_DROP_TARGET_HIGHLIGHT_COLOR = new ColorKey(0xf3, 0xf3, 0xf3).getColor();
    Color DOWNSTREAM_NODE_DROP_TARGET_HIGHLIGHT_COLOR = new ColorKey(0xc6, 0x5b, 0x11).getColor();
    Color VAL_ERROR_FWD_FILL_COLOR = new ColorKey(0xc9, 0xc2, 0x70).getColor();
    Color VAL_ERROR_FWD_BORDER_COLOR = new ColorKey(0x56, 0x56, 0x56).getColor();
    Color CATCH_FILL_COLOR = new ColorKey(0x91, 0x23, 0x2c).getColor();
    Color CATCH_BORDER_COLOR = new ColorKey(0x56, 0x56, 0x56).getColor();
    Color NON_NAVIGABLE_NODE_COLOR = new ColorKey(0x66, 0x66, 0x66).getColor();

    /**
     * The same object as LIGHT_BG_COLOR, as each alias here is the same object as its source, so
     * changing the source changes the alias too.
     */
    Color SELECTED_FOREGROUND_COLOR = LIGHT_BG_COLOR;
    Color ARROW_BORDER_COLOR = new ColorKey(0x1d, 0x6a, 0xb7).getColor();
    Color SELECTED_BORDER_COLOR = new ColorKey(0x3f, 0x5f, 0x9f).getColor();
    Color STANDARD_BORDER_COLOR = new ColorKey(0x2c, 0x92, 0xf8).getColor();
    
    Color NAV_PANE_SEPARATOR_COLOR = new ColorKey(0xef, 0xf2, 0xf5).getColor();
    Color PATH_PANE_DARK_BORDER_COLOR = new ColorKey(0xb9, 0xc0, 0xc6).getColor();
    Color TOP_NAV_PANE_TOP_BORDER_COLOR = ARROW_BORDER_COLOR;
    Color TOP_NAV_PANE_BOTTOM_BORDER_COLOR = new ColorKey(0xb9, 0xc7, 0xd9).getColor();
    Color BOTTOM_NAV_PANE_TOP_BORDER_COLOR = ColorConstants.white;
    Color BOTTOM_NAV_PANE_LIGHT_COLOR = GREY_BLUE_BG_COLOR;
    Color BOTTOM_NAV_PANE_DARK_COLOR = TOP_NAV_PANE_BOTTOM_BORDER_COLOR;
}
