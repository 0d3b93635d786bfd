/*
 * Configures the inherited selector page for the controllerFileModelSourceProperty property of the
 * com.bea.workshop.netui.ui plug-in. It looks up the page's description, note and help texts by
 * key from a ResourceLoader tied to this class. It also names its own help context.
 */
package com.bea.workshop.netui.ui.project.properties;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.web.project.ui.properties.AbstractFileModelPropertySelectorPage;

public class ControllerFilesModelPropertyPage 
        extends AbstractFileModelPropertySelectorPage
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader( ControllerFilesModelPropertyPage.class );
   
    public ControllerFilesModelPropertyPage() {
        super( "com.bea.workshop.netui.ui", "controllerFileModelSourceProperty" );
    }

    protected String getDescriptionText() {
        return _resourceLoader.resource( "desc" );
    }

    protected String getNoteText() {
        return _resourceLoader.resource( "note" );
    }

    protected String getPageHelpText() {
        return _resourceLoader.resource( "page-help" );
    }

    protected String getHelpContextID()
    {
      // Prefixes the plug-in ID from NetuiUIPlugin, so the context ID is qualified by that
      // plug-in's namespace.
      return NetuiUIPlugin.getPluginID() + ".assoc_files_page_flow_controllers_properties_context";
    }
}
