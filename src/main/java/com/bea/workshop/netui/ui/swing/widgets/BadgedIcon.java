package com.bea.workshop.netui.ui.swing.widgets;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that displays an icon with a badge icon painted in its
 * lower right or lower left corner.
 */
public class BadgedIcon 
       extends JLabel
{
	/**
	 * <code>serialVersionUID</code>
	 */
	private static final long serialVersionUID = 1L;

	public final static int LOWER_RIGHT = 0;
	public final static int LOWER_LEFT = 1;
	
	private Icon _badgeIcon;

	private boolean _showBadge;
	
	private int _badgeLocation = LOWER_RIGHT;
	
	
	public BadgedIcon( Icon imageicon, Icon badgeIcon )
	{
		super( imageicon );
		_badgeIcon = badgeIcon;
		_showBadge = true;
	}
	
	/**
	 * This only records the flag. Call repaint() to make the change visible.
	 */
	public void showBadge( boolean aFlag )
	{
		_showBadge = aFlag;
	}
	
	public void setBadgeLocation( int loc )
	{
		_badgeLocation = loc;
	}
	
	/**
	 * This method paints the icon and, if enabled, the badge icon in the
	 * configured corner.
	 */
	public void paintComponent ( Graphics g ) 
	{
		super.paintComponent( g );
		
		if ( _showBadge )
		{
			// The offsets assume the main icon is painted at the component's top-left corner, and
			// getIcon() must not be null. Example: a 16x16 icon with an 8x8 badge in the lower
			// right puts the badge at (8, 8).
			switch( _badgeLocation )
			{
				case LOWER_LEFT:
					_badgeIcon.paintIcon( 
						this, 
						g, 
						0, 
						getIcon().getIconHeight() - _badgeIcon.getIconHeight());
					break;
				case LOWER_RIGHT:
				// Any location value not recognised above is painted at the lower right.
				default:
				{
					_badgeIcon.paintIcon( 
							this, 
							g, 
							getIcon().getIconWidth() - _badgeIcon.getIconWidth(), 
							getIcon().getIconHeight() - _badgeIcon.getIconHeight());
				}
			}
		}
	}

}
