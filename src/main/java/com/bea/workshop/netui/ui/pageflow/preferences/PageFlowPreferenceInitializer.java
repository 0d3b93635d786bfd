/*
 * Defines the NetUI page flow preference keys and defaults, installs the defaults in the plug-in's
 * preference store, and offers typed getters and setters over that store. Every read goes straight
 * to the store, so it returns the user's value or the installed default. Toggle preferences are
 * stored as strings and parsed back into show/don't-show values. The overview setters write only
 * on change and then save a persistent store at once, while the toggle setters just set the value
 * and leave saving to others.
 */
package com.bea.workshop.netui.ui.pageflow.preferences;

import com.bea.workshop.common.ui.dialogs.IToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowPromptToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

public class PageFlowPreferenceInitializer
    extends AbstractPreferenceInitializer
{
    //
    // Page inputs default dialog values
    //
    
    public static final String PREF_RESOLVE_PAGE_INPUTS = "dialog.action.resolvePageInputs";
    /**
     * Stored as the string form of a toggle value, so the default is PROMPT's string and readers
     * parse it back.
     */
    public static final String DEFAULT_PREF_RESOLVE_PAGE_INPUTS = ShowDontShowPromptToggleValue.PROMPT.toString();

    public static final String PREF_SUPPRESS_ADD_PAGE_INPUTS = "dialog.suppress.addPageInputs";
    /**
     * Default is the string of SHOW from the two-state toggle; getSuppressAddPageInputs parses it
     * back.
     */
    public static final String DEFAULT_PREF_SUPPRESS_ADD_PAGE_INPUTS = ShowDontShowToggleValue.SHOW.toString();

    //
    // Overview preference
    //

    // The preference key for remembering the zoom level
    public static final String PREF_OVERVIEW_ZOOM_SETTING = "overview.zoom.setting";
    /**
     * Zoom is kept as its display text, for example 100%, not as a number.
     */
    public static final String DEFAULT_PREF_OVERVIEW_ZOOM_SETTING = "100%"; //$NON-NLS-1$

    public static final String PREF_OVERVIEW_GRAPH_TRACING = "overview.graph.tracing";
    /**
     * The three overview flags here are plain booleans, and all default to false.
     */
    public static final boolean DEFAULT_PREF_OVERVIEW_GRAPH_TRACING = false;

    // The Overview link label value preference key
    public static final String PREF_OVERVIEW_LINK_LABEL = "overview.link.label";
    public static final boolean DEFAULT_PREF_OVERVIEW_LINK_LABEL = false;

    public static final String PREF_OVERVIEW_GRAPH_ORIENTATION = "overview.graph.orientation";
    /**
     * True means vertical, as isOverviewGraphVertical reads it.
     */
    public static final boolean DEFAULT_PREF_OVERVIEW_GRAPH_ORIENTATION = false;
    
    
    //
    // Preference initializer
    //

    //
    // must have a public, parameterless constructor
    //
    public PageFlowPreferenceInitializer()
    {
        super();        
    }

    /**
     * Created lazily on the first get() and then reused. It is a separate object from any instance
     * the platform creates to run initializeDefaultPreferences, and the two share state only
     * through the store.
     */
    private static PageFlowPreferenceInitializer _instance;
    public static PageFlowPreferenceInitializer get()
    {
        if (_instance == null)
            _instance = new PageFlowPreferenceInitializer();
        return _instance;
    }

    public IPreferenceStore getPreferenceStore()
    {
        // Looked up on every call rather than cached, so all reads and writes reach the plug-in's
        // current store.
        return NetuiUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Get the value of the "Resolve page input fields" preference.
     * @return the value of the "Resolve page input fields" preference.
     */    
    public ShowDontShowPromptToggleValue getResolvePageInputs()
    {
        // SHOW is only the receiver of parse; the stored string decides the returned value.
        return ShowDontShowPromptToggleValue.SHOW.parse( loadPreference( PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS ) );
    }
    
    
    /**
     * Get the value of the "Suppress Add Page input fields" preference.
     * @return the value of the "Suppress Add Page input fields" preference.
     */    
    public ShowDontShowToggleValue getSuppressAddPageInputs()
    {
        // DONTSHOW is only the receiver of parse; the stored string decides the returned value.
        return ShowDontShowToggleValue.DONTSHOW.parse( loadPreference( PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS ) );
    }
    
    public String getOverviewZoomSetting()
    {
        return loadPreference( PageFlowPreferenceInitializer.PREF_OVERVIEW_ZOOM_SETTING );
    }
    
    public boolean isOverviewGraphTracingEnabled()
    {
        return loadPreferenceAsBoolean(PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_TRACING);
    }
    
    public boolean isOverviewLinkLabelOn()
    {
        return loadPreferenceAsBoolean(PageFlowPreferenceInitializer.PREF_OVERVIEW_LINK_LABEL);        
    }
    
    public boolean isOverviewGraphVertical()
    {
        return loadPreferenceAsBoolean(PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_ORIENTATION);
    }
    
    /*
     * Loads a preference from the preference store for the NetUI plug-in.
     * 
     * @param preferenceName the name of the preference
     */
    private String loadPreference( String preferenceName )
    {
        IPreferenceStore store = getPreferenceStore();
        // Returns the user's value, or the default installed by initializeDefaultPreferences when
        // the user has not set one.
        return store.getString( preferenceName );
    }

    private boolean loadPreferenceAsBoolean( String preferenceName )
    {
        IPreferenceStore store = getPreferenceStore();
        // The same fallback for booleans; a key with no value and no default reads as false.
        return store.getBoolean( preferenceName );
    }    
    
    /**
     * Initialize this class's preferences.
     */
    public void initializeDefaultPreferences()
    {
        // Installs a default for each of the six keys. This has to run before the getters mean
        // anything, since each getter falls back to these defaults.
        IPreferenceStore store = getPreferenceStore();

        store.setDefault( PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS,
                DEFAULT_PREF_RESOLVE_PAGE_INPUTS );

        store.setDefault( PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS,
                DEFAULT_PREF_SUPPRESS_ADD_PAGE_INPUTS );

        store.setDefault( PageFlowPreferenceInitializer.PREF_OVERVIEW_ZOOM_SETTING,
                DEFAULT_PREF_OVERVIEW_ZOOM_SETTING );

        store.setDefault( PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_TRACING,
                DEFAULT_PREF_OVERVIEW_GRAPH_TRACING );

        store.setDefault( PageFlowPreferenceInitializer.PREF_OVERVIEW_LINK_LABEL,
                DEFAULT_PREF_OVERVIEW_LINK_LABEL );

        store.setDefault( PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_ORIENTATION,
                DEFAULT_PREF_OVERVIEW_GRAPH_ORIENTATION );
    }
    
    
    
    /**
     * Set the "Resolve page input fields" preference.
     * @param toggleValue the value of the preference, or null for the default.
     */    
    public void setResolvePageInputs(ShowDontShowPromptToggleValue toggleValue)
    {
        // Passing null stores PROMPT's string, the default for this key.
        setToggleValuedPreference( toggleValue, PageFlowPreferenceInitializer.PREF_RESOLVE_PAGE_INPUTS, DEFAULT_PREF_RESOLVE_PAGE_INPUTS );
    }
    
    
    /**
     * Set the "Suppress add page input fields" preference.
     * @param toggleValue the value of the preference, or null for the default.
     */    
    public void setSuprressAddPageInputsDialog( ShowDontShowToggleValue toggleValue )
    {
        // Passing null stores SHOW's string, the default for this key.
        setToggleValuedPreference( toggleValue, PageFlowPreferenceInitializer.PREF_SUPPRESS_ADD_PAGE_INPUTS, DEFAULT_PREF_SUPPRESS_ADD_PAGE_INPUTS );
    }
    
    /**
     * Method to set the Overview Editor Zoom state.
     * Note: the setValue method only sets the value; this propagates the change
     *       to the backing store.
     * @param zoomSetting the zoom setting to store
     */
    public void setOverviewZoomSetting(String zoomSetting)
    {
        IPreferenceStore store = getPreferenceStore();
        
        if (store != null)
        {
            // An identical setting causes no write and no save.
            if (!store.getString(PageFlowPreferenceInitializer.PREF_OVERVIEW_ZOOM_SETTING).equals(zoomSetting))
            {
                store.setValue(PageFlowPreferenceInitializer.PREF_OVERVIEW_ZOOM_SETTING,
                        zoomSetting);
                
                // Saves only when the store reports unsaved changes and can persist itself. A
                // failed save is logged as a warning, and the new value stays in memory.
                if(store.needsSaving() && store instanceof IPersistentPreferenceStore){
                    try
                    {
                        ((IPersistentPreferenceStore) store).save();
                    }
                    catch (IOException e)
                    {
                        LoggingService.logWarning(NetuiUIPlugin.getDefault(), e.getMessage());
                    }
                }
            }
        }
    }

    public void setOverviewGraphTracingState(boolean graphTracing)
    {
        IPreferenceStore store = getPreferenceStore();
        
        if (store != null)
        {
            // The same write-and-save-on-change pattern as the zoom setting, applied to the
            // tracing flag.
            if (store.getBoolean(PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_TRACING)
                    != graphTracing)
            {
                store.setValue(PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_TRACING,
                        graphTracing);
                
                if(store.needsSaving() && store instanceof IPersistentPreferenceStore){
                    try
                    {
                        ((IPersistentPreferenceStore) store).save();
                    }
                    catch (IOException e)
                    {
                        LoggingService.logWarning(NetuiUIPlugin.getDefault(), e.getMessage());
                    }
                }
            }
        }
    }
    
    public void setOverviewLinkLabelState(boolean linkLabelOn)
    {
        IPreferenceStore store = getPreferenceStore();
        
        if (store != null)
        {
            // The same write-and-save-on-change pattern, applied to the link-label flag.
            if (store.getBoolean(PageFlowPreferenceInitializer.PREF_OVERVIEW_LINK_LABEL)
                    != linkLabelOn)
            {
                store.setValue(PageFlowPreferenceInitializer.PREF_OVERVIEW_LINK_LABEL,
                        linkLabelOn);
                
                if(store.needsSaving() && store instanceof IPersistentPreferenceStore){
                    try
                    {
                        ((IPersistentPreferenceStore) store).save();
                    }
                    catch (IOException e)
                    {
                        LoggingService.logWarning(NetuiUIPlugin.getDefault(), e.getMessage());
                    }
                }
            }
        }
    }

    public void setOverviewGraphOrientation(boolean isVertical)
    {
        IPreferenceStore store = getPreferenceStore();
        
        if (store != null)
        {
            // The same write-and-save-on-change pattern, applied to the orientation flag.
            if (store.getBoolean(PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_ORIENTATION)
                    != isVertical)
            {
                store.setValue(PageFlowPreferenceInitializer.PREF_OVERVIEW_GRAPH_ORIENTATION,
                        isVertical);
                
                if(store.needsSaving() && store instanceof IPersistentPreferenceStore){
                    try
                    {
                        ((IPersistentPreferenceStore) store).save();
                    }
                    catch (IOException e)
                    {
                        LoggingService.logWarning(NetuiUIPlugin.getDefault(), e.getMessage());
                    }
                }
            }
        }
    } 
    
    /**
     * Shared by the two toggle setters. Unlike the overview setters, it writes even an unchanged
     * value and never saves the store.
     */
    private void setToggleValuedPreference( IToggleValue toggleValue, String preference, String defaultValue )
    {
        IPreferenceStore store = getPreferenceStore();
        // For example, setResolvePageInputs(null) stores DEFAULT_PREF_RESOLVE_PAGE_INPUTS, the
        // string of PROMPT.
        String value = toggleValue != null ? toggleValue.toString() : defaultValue;
        store.setValue( preference, value );     
    }
}
