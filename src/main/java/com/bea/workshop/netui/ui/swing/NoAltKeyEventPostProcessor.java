package com.bea.workshop.netui.ui.swing;

import java.awt.Component;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Keyboard event post-processor that lets Alt key bindings be used without holding Alt.
 * When a key press and its typed character were not consumed, the keystroke is re-sent as its
 * Alt variant to the first JComponent, searched depth first from the given component, that has
 * an action registered for it.  Arrow keys that nothing reacted to move the focus within the
 * component.
 *
 * The component is held by a weak reference only.  Once it has been garbage collected, this
 * processor uninstalls itself on the next key event.
 *
 * @exclude
 */
public class NoAltKeyEventPostProcessor implements KeyEventPostProcessor {

    /**
     * Held weakly so that an installed processor does not keep the component alive.
     */
    private WeakReference _component;
    private char  _lastKeyCharPressed = '\000';
    private char  _lastKeyCharTyped   = '\000';
    private int   _lastKeyCodePressed = 0;
    private int   _lastKeyCodeTyped   = 0;
    private NoAltKeyEventPostProcessor _previous = null;
    /**
     * Most recently installed processor. Each install pushes the previous one into _previous, so
     * the processors form a chain and only the newest is registered with the focus manager.
     */
    private static NoAltKeyEventPostProcessor _current = null;
    private boolean _installed = false;
    private static final int FORWARD = 1;
    private static final int BACKWARD = -1;

    public NoAltKeyEventPostProcessor(JComponent comp) {
        super();
        _component = new WeakReference(comp);
    }

    /**
     * Calling install again is a no-op. The previous processor is unregistered but keeps its
     * _installed flag, so uninstall can bring it back later through reinstall.
     */
    public void install() {
        if (_installed) return;

        assert _previous == null;
        _previous = _current;
        _current = this;

        if (_previous != null && _previous._installed) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .removeKeyEventPostProcessor(_previous);
        }
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addKeyEventPostProcessor(this);
        _installed = true;
    }

    /**
     * Uninstalling hands key handling back down the chain. Clearing _previous lets this processor
     * be installed again without tripping the assertion in install.
     */
    public void uninstall() {
        if (_installed) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .removeKeyEventPostProcessor(this);
            _installed = false;
        }
        if (_current == this) {
            _current = null;
            if (_previous != null) {
                _previous.reinstall();
            }
            _previous = null;
        }
    }

    /**
     * Registers again only if the processor was installed and its component still exists and is
     * valid. Otherwise it marks itself uninstalled and passes the call further down, so dead
     * entries are skipped.
     */
    private void reinstall() {
        JComponent comp = (JComponent)_component.get();
        if (_installed && comp != null && comp.isValid()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventPostProcessor(this);
            _current = this;
        } else {
            _installed = false;
            if (_previous != null) _previous.reinstall();
            _previous = null;
        }
    }

    public boolean postProcessKeyEvent( KeyEvent e ) {
        JComponent comp = (JComponent)_component.get();
        if (comp == null) {
            // The component has been garbage collected: uninstall and let the current processor handle the event.
            uninstall();
            if (_current != null) {
                return _current.postProcessKeyEvent(e);
            }
            return false;
        }

        // Reset all saved key data if Alt is down or the event was consumed (other than a key release).
        if ((e.getModifiers() & KeyEvent.ALT_DOWN_MASK) != 0 || (e.isConsumed() && e.getID() != KeyEvent.KEY_RELEASED)) {
            _lastKeyCharTyped = '\000';
            _lastKeyCharPressed = '\000';
            _lastKeyCodeTyped = 0;
            _lastKeyCodePressed = 0;
            return false;
        }

        // Save identifiers from last keystroke we saw, if it was processed full cycle.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // KEY_TYPED events carry VK_UNDEFINED, which is 0, as their key code. So only the
            // pressed code identifies a non-character key such as an arrow.
            _lastKeyCharPressed = e.getKeyChar();
            _lastKeyCodePressed = e.getKeyCode();
        } else if (e.getID() == KeyEvent.KEY_TYPED) {
            _lastKeyCharTyped = e.getKeyChar();
            _lastKeyCodeTyped = e.getKeyCode();
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            // The same character was pressed, typed and released: re-send the keystroke as its
            // Alt variant to the first component that has an action for it.
            if (_lastKeyCharPressed == _lastKeyCharTyped && _lastKeyCharPressed == e.getKeyChar()) {
                if (e.getSource() instanceof Component) {
                    // Only ALT_MASK is set, so any other modifiers of the original key are dropped
                    // from the looked-up binding.
                    KeyStroke ksPress = KeyStroke.getKeyStroke( e.getKeyCode(), InputEvent.ALT_MASK, false );
                    KeyStroke ksRelease = KeyStroke.getKeyStroke( e.getKeyCode(), InputEvent.ALT_MASK, true );
                    // Leave original event available to receiver (to support text entry) - don't consume!
                    return resendKeystroke( e, ksPress, ksRelease, comp );
                }
            } else if (_lastKeyCodePressed == e.getKeyCode() && _lastKeyCodeTyped == 0 &&
                        !e.isConsumed() && e.getSource() instanceof Component) {
                // An arrow key was released without typing anything: move the focus.
                if (_lastKeyCodePressed == KeyEvent.VK_RIGHT || _lastKeyCodePressed == KeyEvent.VK_DOWN) {
                    return traverseFocus( FORWARD );
                } else if (_lastKeyCodePressed == KeyEvent.VK_LEFT || _lastKeyCodePressed == KeyEvent.VK_UP) {
                    return traverseFocus( BACKWARD );
                }
            } else {
                // A mismatched sequence clears the saved data, so stale values cannot match a
                // later release.
                _lastKeyCharTyped = '\000';
                _lastKeyCharPressed = '\000';
                _lastKeyCodeTyped = 0;
                _lastKeyCodePressed = 0;
            }
            return false;
        } else {
            // Any other key event type resets the saved key data.
            _lastKeyCharTyped = '\000';
            _lastKeyCharPressed = '\000';
            _lastKeyCodeTyped = 0;
            _lastKeyCodePressed = 0;
            return false;
        }
        return false;
    }

    /**
     * Searches depth first, checking the parent before its children, and stops at the first
     * component with a press action. Returning true tells the focus manager to take no further
     * action on the event.
     */
    private boolean resendKeystroke( KeyEvent original, final KeyStroke ksPress, final KeyStroke ksRelease, JComponent comp ) {
        ActionListener alPress = comp.getActionForKeyStroke( ksPress );
        if (alPress != null) {
            // Build a single action event to hold the original char value of the key hit.
            final ActionEvent ae = new ActionEvent( comp, original.getID(), "" + original.getKeyChar(),
                                                    original.getWhen(), original.getModifiers() );
            alPress.actionPerformed( ae );
            final ActionListener alRelease = comp.getActionForKeyStroke( ksRelease );
            if (alRelease != null) {
                // Need to forward the key released event.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        alRelease.actionPerformed( ae );
                    }
                });
            }
            return true;
        }
        Component[] children = comp.getComponents();
        if (children == null) return false;
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JComponent) {
                if (resendKeystroke( original, ksPress, ksRelease, (JComponent)children[i] )) return true;
            }
        }
        return false;
    }

    /**
     * Moves focus only when the current focus owner is a strict descendant of the component. Focus
     * on the component itself, or outside it, returns false.
     */
    private boolean traverseFocus( int dir ) {
        Component comp = (Component)_component.get();
        if (comp == null) return false;
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        Component parent = (focus == null ? null : focus.getParent());
        while (parent != null) {
            if (parent == comp) {
                if (dir == FORWARD) {
                    focus.transferFocus();
                } else {
                    focus.transferFocusBackward();
                }
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
