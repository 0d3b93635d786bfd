/*
 * Adds a third "don't know" state to a Swing checkbox. The state is an extra bit in a custom
 * button model's state mask, and the model keeps it exclusive with selection: selecting clears it
 * and setting it deselects. paintComponent fills a square over the box while the state is set, and
 * draws the checked box by hand when disabled. Each change of the state fires a ChangeEvent and a
 * MultiStateItemEvent whose state-change code says whether it was entered or left.
 */
package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Simple JCheckBox subclass that implements "don't know" state towards
 * the behavior of a tri-state checkbox.
 */
public class MultiStateCheckBox extends JCheckBox
{
    private static final long serialVersionUID = 1L;
	private static final Color DONTKNOW_COLOR_ENABLED = new Color(0,128,0);
    private static final Color DONTKNOW_COLOR_DISABLED = Color.darkGray;

    /**
     * Check-mark outline in pixels, as equal-length x and y arrays; paintComponent shifts it by
     * (4, 1) before filling.
     */
    private int [] _xcheck = new int[] { 2, 4, 10, 10, 4, 2 };
    private int [] _ycheck = new int[] { 6, 9, 3, 5, 12, 9 };

    public MultiStateCheckBox () {
        this(null, false);
    }

    public MultiStateCheckBox (String text, boolean isSelected) {
        super(text, isSelected);
        // The model is replaced after super so every getModel cast in this class finds the
        // multi-state model; any other model set later makes isDontKnow and setDontKnow throw
        // ClassCastException.
        setModel(new MulitStateCheckBoxModel());
    }

    public boolean isDontKnow () {
        return ((MulitStateCheckBoxModel)getModel()).isDontKnow();
    }

    public void setDontKnow (boolean aFlag) {
        ((MulitStateCheckBoxModel)getModel()).setDontKnow(aFlag);
    }

    @Override
	public void paintComponent (Graphics g)
    {
        super.paintComponent(g);
        
        if (!isEnabled()) {
        	 if (isSelected()) {
                 // draw the disabled, checked box by hand
                 Dimension dim = getSize();
                 // Clearing first hides what super drew, so only the hand-drawn box shows; a
                 // disabled don't-know box reaches the next branch because the model never holds
                 // both states at once.
                 g.clearRect(0, 0, dim.width, dim.height);
                 g.setColor(Color.lightGray);
                 g.fillRect(4, 3, (dim.width - 9), (dim.height - 8));
                 g.setColor(UIManager.getColor("Button.disabledForeground"));
                 g.translate(4, 1);
                 g.fillPolygon(_xcheck, _ycheck, _xcheck.length);
                 g.translate(-4, -1);
                 g.setColor(UIManager.getColor("Button.disabledBorder"));
                 g.drawRect(4, 3, (dim.width - 10), (dim.height - 8));
             } else if (isDontKnow()) {
                 Dimension dim = getSize();
                 g.setColor(DONTKNOW_COLOR_DISABLED);
                 // The square is inset 7 pixels on each side: a 20 by 20 component gets a 6 by 6
                 // square at (7, 7).
                 g.fillRect(7, 7, (dim.width - 14), (dim.height - 14));
             }
        } else if (isEnabled()) {
            if (isDontKnow()) {
            	Dimension dim = getSize();
            	g.setColor(DONTKNOW_COLOR_ENABLED);
            	g.fillRect(7, 7, (dim.width - 14), (dim.height - 14));
            }
        }
    }

    private class MulitStateCheckBoxModel extends DefaultButtonModel
    {
        private static final long serialVersionUID = 1L;
		protected static final int DONT_KNOW_STATE = 0x20;

        MulitStateCheckBoxModel () { super(); }

        public boolean isDontKnow () {
            return ((stateMask & DONT_KNOW_STATE) != 0);
        }

        @Override
		public void setSelected (boolean aFlag)
        {
            // Clearing the don't-know bit first keeps the two states exclusive; setDontKnow(false)
            // fires its own events before the selection change.
            if (isDontKnow())
                setDontKnow(false);
            super.setSelected(aFlag);
        }

        public void setDontKnow (boolean aFlag)
        {
            if (isDontKnow() == aFlag)
                return;

            if (aFlag) {
                // Deselecting runs before the bit is set, so the overridden setSelected sees
                // isDontKnow false and does not call back into this method.
                if (isSelected())
                    setSelected(false);
                stateMask |= DONT_KNOW_STATE;
            } else {
                stateMask &= ~DONT_KNOW_STATE;
            }

            // Send ChangeEvent
            fireStateChanged();

            // send ItemEvent
            fireItemStateChanged(
                    new MultiStateItemEvent
                            (this,
                             ItemEvent.ITEM_STATE_CHANGED,
                             this,
                             (aFlag ? MultiStateItemEvent.DONT_KNOW_SELECTED :
                                     MultiStateItemEvent.DONT_KNOW_DESELECTED)));
        }

        @Override
		public void setPressed (boolean b)
        {
            // Follows the base model's press handling, except that the release toggles through the
            // overridden setSelected, so clicking a don't-know box clears that state and selects
            // the box.
            if (isPressed() == b || !isEnabled()) {
                return;
            }

            if (!b && isArmed()) {
                // The toggle happens before PRESSED is cleared and before the ActionEvent, so
                // action listeners already see the new selection.
                setSelected(!isSelected());
            }

            if (b)
                stateMask |= PRESSED;
            else
                stateMask &= ~PRESSED;

            fireStateChanged();

            if(!isPressed() && isArmed()) {
                int modifiers = 0;
                AWTEvent currentEvent = EventQueue.getCurrentEvent();
                if (currentEvent instanceof InputEvent) {
                    modifiers = ((InputEvent)currentEvent).getModifiers();
                } else if (currentEvent instanceof ActionEvent) {
                    modifiers = ((ActionEvent)currentEvent).getModifiers();
                }
                fireActionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                    getActionCommand(),
                                    EventQueue.getMostRecentEventTime(),
                                    modifiers));
            }
        }
    }

    public final static class MultiStateItemEvent extends ItemEvent
    {
        private static final long serialVersionUID = 1L;
		/**
		 * These codes lie outside ItemEvent.SELECTED and DESELECTED, so listeners that compare
		 * only against those ignore don't-know changes.
		 */
		public static final int DONT_KNOW_SELECTED = 10;
        public static final int DONT_KNOW_DESELECTED = 11;

        public MultiStateItemEvent (ItemSelectable source, int id,
                                    Object item, int stateChange)
        {
            super(source, id, item, stateChange);
        }

        /**
         * True only for DONT_KNOW_SELECTED; ordinary SELECTED and DESELECTED events also give
         * false.
         */
        public boolean isDontKnow () {
            return  this.getStateChange() == DONT_KNOW_SELECTED;
        }
    }
}
