/*
 * Marks one path of the editor's rule tree as a hot spot with a tooltip, located by the tree row
 * that path occupies. When the path has no visible row, a fixed rectangle is used, and its y comes
 * from the properties pane's nearest visible rectangle.
 */
package com.bea.workshop.netui.ui.dialogs.ruleeditor;

import com.bea.workshop.netui.ui.swing.widgets.HotSpot;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class RuleTreeHotSpot extends HotSpot
{
    private static final Rectangle INVISISBLE_ROW_BOUNDS = new Rectangle (60, 0, 150, 18);

    public final TreePath _path;
    private final JTree _ruleTree;
    private final RuleEditor.PropertiesPane _propertiesPane;
    private final String _toolTip;


    public RuleTreeHotSpot(RuleEditor.PropertiesPane propSel, TreePath path, String tt) {
        super(0);
        this._path = path;
        this._toolTip = tt;
        this._propertiesPane = propSel;
        this._ruleTree = _propertiesPane._ruleTree;
    }

    public String toString() {
        return _ruleTree.toString() + " " + bounds.toString();
    }

    /**
     * For a hidden row whose nearest visible rectangle has y 40, the center is (60 + 150/2, 40 +
     * 18/2) = (135, 49).
     */
    public Point getSpotLocation() {
        Rectangle rect = getBoundingBoxForComp();
        if (_ruleTree.getRowForPath(_path) == -1)
        {
            rect.y = _propertiesPane.getNearestVisibleRectangle(this).y;
        }
        int centerX = rect.x + (int)rect.getWidth() / 2;
        int centerY = rect.y + (int)rect.getHeight() / 2;
        return new Point(centerX, centerY);
    }


    /**
     * getRowForPath gives -1 when the path lies under a collapsed parent, and then the fixed
     * bounds are returned.
     */
    public Rectangle getBoundingBoxForComp() {
        int visRow = _ruleTree.getRowForPath(_path);
        if (visRow == -1)
            return INVISISBLE_ROW_BOUNDS;
        else
            return _ruleTree.getRowBounds(visRow);
    }

    public String getToolTipText() {
        return _toolTip;
    }

    public Object getSelectableComponent() {
        return _path;
    }

}
