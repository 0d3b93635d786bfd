/*
 * Shows one named component at a time through a CardLayout and offers one Swing Action per card
 * that switches to it. addCard registers the component with the layout, in a name-to-component map
 * and as an Action; show records the current name and flips the layout. getCurrentCard reads that
 * recorded name back from the map, so it returns null until show has been called.
 */
package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

public class CardPanel 
       extends JPanel
{
	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;

	private String _current;

	private HashMap<String,Component> _cards;
	
	private List<Action>_actions;
	
	public CardPanel() {
		setLayout(new CardLayout());
		_actions = new ArrayList<Action>();
		_cards = new HashMap<String,Component>();
	}
    
    
    public Component getComponentForCard( String name )
    {
        return _cards.get( name );
    }
    

    public Collection<Component> getAllCardComponents()
    {
        return _cards.values();
    }

    
	public void dispose() 
	{
		this.removeAll();		
		if(_actions!=null) {
			_actions.clear();
		}		
		_actions = null;
		if(_cards!=null) {
			_cards.clear();
		}
		_cards = null;
	}
	
	
	private CardLayout getCardLayout() {
		return (CardLayout)this.getLayout();
	}
	
	
	/**
	 * The map and action list are cleared before the children are removed.
	 */
	public void removeAll() {
		if(this._actions!=null) {
			this._actions.clear();
		}
		if(this._cards!=null) {
			this._cards.clear();
		}
		super.removeAll();		
	}
	
	
	public Action[] getActions() {
		return _actions.toArray(new Action[0]);
	}
	
	
	public void addCard(final String name, Icon icon, Component comp) {
		this.add( name, comp );
		// Adding a name twice keeps only the later component in the map, but appends a second
		// action.
		_cards.put( name, comp );
		// The action shows whichever card matches the event's action command, so it relies on that
		// command equaling the card name it was built with.
		_actions.add(new AbstractAction(name,icon) {
				/**
				 * <code>serialVersionUID</code>
				 */
				private static final long serialVersionUID = 1L;

	        	public void actionPerformed (ActionEvent evt) {
	        		CardPanel.this.show(evt.getActionCommand());
	        	}
        	});
		
	}	
	
	public void addCard(String name, Component comp) {
		this.addCard(name,null, comp);
	}
	
	
	public void show(String name) {
		CardLayout cardLayout = this.getCardLayout();
		_current = name;
		cardLayout.show( this, name );	
	}
    
    public Component getCurrentCard()
    {
        return _cards.get( _current );
    }
    
    public String getNameForCurrentCard()
    {
        return _current;
    }
}
