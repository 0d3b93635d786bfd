/*
 * Configures the inherited selector page for the backingFileModelSourceProperty property of the
 * com.bea.workshop.netui.ui plug-in. It supplies the page's description, note and help texts by
 * key from a ResourceLoader tied to this class, and the superclass does the rest.
 */
package com.bea.workshop.netui.ui.project.properties;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.web.project.ui.properties.AbstractFileModelPropertySelectorPage;

public class BackingFilesModelPropertyPage 
        extends AbstractFileModelPropertySelectorPage
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader( BackingFilesModelPropertyPage.class );
   
    public BackingFilesModelPropertyPage() {
        super( "com.bea.workshop.netui.ui", "backingFileModelSourceProperty" );
    }

    protected String getDescriptionText() {
        return _resourceLoader.resource( "desc-test" );
    }

    protected String getNoteText() {
        return _resourceLoader.resource( "note-text" );
    }

    protected String getPageHelpText() {
        return _resourceLoader.resource( "page-help-text" );
    }
}
