/*
 * Lets the user add a class-level catch to a page flow's controller by naming an exception type
 * and a destination. AddCatchAction opens AddClassLevelCatchDialog only when the model has a
 * controller. The dialog reruns validate on every edit of its two suggestion fields. validate
 * resolves the path either to an existing JSP file in the project or to exactly one model object,
 * and stores the result in _jspFile or _destination for okPressed to pass to the controller. The
 * browse button fills the path field from a tree of folders and JSP files under the web
 * application root, built by GlobalCatchContentProvider and GlobalCatchLabelProvider, with
 * getWebAppRootFolder locating that root.
 */
package com.bea.workshop.netui.ui.views.pageflow.actions;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.text.SuggestionTextField;
import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.ILinkDestination;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.util.FacesUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.NetuiUIWidgetNames;
import com.bea.workshop.netui.ui.actions.AbstractModelAction;
import com.bea.workshop.netui.ui.dialogs.ModelUnavailableDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.text.suggestion.BaseNodeNameContentProcessor;
import com.bea.workshop.netui.ui.text.suggestion.NonTerminalNodeFilter;
import com.bea.workshop.netui.ui.views.ViewStateUtility;
import com.bea.workshop.web.jsp.core.JSPCorePlugin;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.internal.WorkbenchImages;

public class PfViewAddCatch extends PfViewAddModelObject
{
    /**
     * Shared by every nested class here for dialog titles, labels and messages, looked up by keys
     * such as "text" and "path-label".
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader( PfViewAddCatch.class );
    
    public PfViewAddCatch()
    {
        super( new AddCatchAction() );
    }
    
    /**
     * Delegate action whose run either reports that the model is unavailable or opens the catch
     * dialog.
     */
    private static class AddCatchAction extends AbstractModelAction
    {
        public AddCatchAction()
        {
            super( null, null );
        }
        
        public void run()
        {
            // The model is expected to be set before run; without a controller there is nothing to
            // add a catch to, so the unavailable-model dialog is shown instead.
            IPageFlowModel model = getModel();
            assert model != null;
            
            if ( model.getController() == null )
            {
                ModelUnavailableDialog.show();
            }
            else
            {
                AddClassLevelCatchDialog dlg = new AddClassLevelCatchDialog( model );
                // create builds the widgets, including the two text fields that validate reads,
                // before open shows the dialog.
                dlg.create();
                dlg.open();
            }
        }
    }
    
    /**
     * Status dialog that collects an exception type and a destination path and turns them into one
     * requestAddCatch call on the controller.
     */
    private static class AddClassLevelCatchDialog extends StatusDialog
    {
        private SuggestionTextField _exceptionType;
        private SuggestionTextField _path;
        private IPageFlowModel _model;
        /**
         * Filters model objects for the path field; used both for its suggestions and for
         * resolving typed path text to model objects by label.
         */
        private NonTerminalNodeFilter _filter;
        /**
         * Result of the last validate: at most one of these two fields is set, _destination when
         * the path names a single model object and _jspFile when it names an existing JSP file.
         */
        private ILinkDestination _destination;
        private IFile _jspFile = null;
        
        private AddClassLevelCatchDialog( IPageFlowModel model )
        {
            super( _resourceLoader.resource( "text" ) );
            _model = model;
            _filter = new NonTerminalNodeFilter( _model );
        }
        
        /**
         * Checks run in a fixed order and stop at the first failure: empty type, unknown type,
         * type not a Throwable, type already caught, empty path, then path resolution. The path is
         * only examined once the exception type is acceptable; for example "java.io.IOException"
         * with an empty path gives the path-required error, provided no catch for that type exists
         * yet.
         */
        protected void validate()
        {
            // Clear the previous result first, so any failed check leaves both unset and okPressed
            // never acts on a stale destination.
            _destination = null;
            _jspFile = null;
            
            IStatus status = null;
            
            String typeText = _exceptionType.getText();
            String pathText = _path.getText();
            
            if ( StringUtil.isEmpty( typeText ) )
            {
                status = makeErrorStatus( _resourceLoader.resource( "exception-type-required-msg" ) );
            }
            else
            {
                // The type is looked up in the project of the model's file; a null result means no
                // such type is visible there.
                IType itype = ClassUtil.getType( typeText, _model.getFile().getProject() );
                
                if ( itype == null )
                {
                    status = makeStatus( IStatus.ERROR, _resourceLoader.resource( "invalid-exception-type-msg" ) );
                }
                else
                {
                    // A catch needs a Throwable subtype; assignability is checked by fully
                    // qualified name within the same project.
                    if ( !ClassUtil.isAssignableFrom( itype.getFullyQualifiedName(),
                            "java.lang.Throwable", _model.getFile().getProject() ) )
                    {
                        status = makeStatus( IStatus.ERROR, _resourceLoader.resource( "exception-must-extend-throwable-msg" ) );
                    }
                    else if ( _model.getController().getCatch( typeText ) != null )
                    {
                        status = makeStatus( IStatus.ERROR, _resourceLoader.resource( "dup-except-type" ) );
                    }
                    else if ( StringUtil.isEmpty( pathText ) )
                    {
                        status = makeErrorStatus( _resourceLoader.resource( "path-required-msg" ) );
                    }
                    else
                    {
                        // The path text is taken as relative to the project root, the same form
                        // the browse button writes, for example web/err.jsp. An existing file with
                        // a JSP extension takes precedence over any model object with the same
                        // label.
                        IFile file = _model.getProject().getFile( pathText );
                        
                        if ( file.exists()
                                && JSPCorePlugin.isJSPExtension( file.getFileExtension() ) )
                        {
                            _jspFile = file;
                        }
                        else
                        {
                            // Otherwise the text must match the label of exactly one model object;
                            // zero or several matches fall into the branch below.
                            List<IPageFlowModelObject> matches = _filter.getModelObjectsByLabel( pathText );
                            
                            if ( matches.size() != 1 )
                            {
                                // A path ending in "faces" may name a Faces page through
                                // the project's default Faces suffix; anything else with
                                // no single match is an invalid path.
                                if ( matches.size() == 0 && pathText.endsWith( "faces" ) )
                                {
                                    // Either we can't find it, or it's not a Faces page.
                                    IPageReference page = findFacesPage( pathText );
                                    
                                    // No single page matched the rewritten name.
                                    if ( page == null )
                                    {
                                        status = makeErrorStatus( _resourceLoader.resource( "invalid-path-msg" ) );
                                    }
                                    else if ( !page.isFaces() )
                                    {
                                        // The page exists but is not a Faces page, so the "faces"
                                        // form of its name cannot be used; the message receives
                                        // "faces" as its argument.
                                        status = makeErrorStatus( _resourceLoader.resource( "invalid-faces-path-usage-msg", "faces" ) );
                                    }
                                    else
                                    {
                                        // A Faces page was found: make it the single match so the
                                        // common step below picks it up.
                                        matches = new ArrayList<IPageFlowModelObject>();
                                        matches.add( page );
                                    }
                                }
                                else
                                {
                                    status = makeErrorStatus( _resourceLoader.resource( "invalid-path-msg" ) );
                                }
                            }
                            
                            // A null status here means either one label match or one Faces page,
                            // so the list holds exactly one object, which must be a link
                            // destination.
                            if ( status == null )
                            {
                                assert matches != null && matches.size() == 1;
                                IPageFlowModelObject obj = matches.get( 0 );
                                assert obj instanceof ILinkDestination;
                                _destination = ( ILinkDestination ) obj;
                            }
                        }
                    }
                }
            }
            
            // Reached on every path, with null when every check passed, so the dialog's status
            // tracks the latest edit.
            setStatus( status );
        }
        
        /**
         * Looks for a page whose name is the given text with its last "faces"
         * replaced by the project's default Faces suffix.
         * 
         * @param text a <code>String</code> containing the path to search for.
         * The text is expected to end in "faces".
         * 
         * @return the matching <code>IPageReference</code>, or <code>null</code>
         * if there is no single matching page reference.  The page found is not
         * necessarily a Faces page.
         */
        private IPageReference findFacesPage( String text )
        {
            // Example: "a/b.faces" has its last "faces" at index 4, so the search is for "a/b."
            // followed by the project's default Faces suffix.
            int suffixIndex = text.lastIndexOf( "faces" );
            assert suffixIndex != -1;
            String pageToSearchFor = text.substring( 0, suffixIndex ) + 
                    FacesUtil.getDefaultFacesSuffix( _model.getProject() );
            
            // Same label lookup as validate; anything other than exactly one match yields null.
            List<IPageFlowModelObject> objs = _filter.getModelObjectsByLabel( pageToSearchFor );
            
            if ( objs.size() != 1 )
            {
                return null;
            }
            
            IPageFlowModelObject pfmObj = objs.get( 0 );
            
            // A single match that is not a page reference is rejected as well.
            if ( !( pfmObj instanceof IPageReference ) )
            {
                return null;
            }
            
            return ( IPageReference ) pfmObj;
        }
        
        /**
         * Three-column grid: the type row is a label plus a field spanning two columns, and the
         * path row is a label, the path field and the browse button.
         */
        protected Control createDialogArea( Composite parent )
        {
            Composite dlg = new Composite( parent, SWT.NONE );
            GridLayout gl = new GridLayout( 3, false );
            gl.marginWidth = 20;
            gl.marginHeight = 20;
            dlg.setLayout( gl );
            
            Label typeLabel = new Label( dlg, SWT.NONE );
            String typeText = _resourceLoader.resource( "exception-type-label" );
            typeLabel.setText( typeText );
            GridData gridData = new GridData();
            // The label's width follows the character count of its text, converted to pixels with
            // the dialog font.
            gridData.widthHint = convertWidthInCharsToPixels( typeText.length() );
            typeLabel.setLayoutData( gridData );
            
            // Type suggestions are searched only in the Java project holding the controller's
            // type, which requires the model's artifact to be an IType.
            IJavaProject javaProject = JavaCore.create( ( (IType) _model.getArtifact() ).getResource().getProject() );
            assert javaProject instanceof IJavaProject;
            
            _exceptionType = new SuggestionTextField( dlg, SWT.NONE,
                    new JavaTypeContentProcessor( SearchEngine.createJavaSearchScope( new IJavaElement[] { javaProject } ),
                            0, PlatformUI.getWorkbench().getProgressService() ) );
            gridData = new GridData();
            gridData.widthHint = 280;
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            _exceptionType.setLayoutData( gridData );
            // Each keystroke revalidates, so the status and the resolved destination track the
            // current text.
            _exceptionType.addModifyListener( new ModifyListener()
            {
                public void modifyText( ModifyEvent e )
                {
                    validate();
                }
            } );
            _exceptionType.setData( "name", NetuiUIWidgetNames.CATCH_DIALOG_EXCEPTION_TYPE );
            
            Label pathLabel = new Label( dlg, SWT.NONE );
            pathLabel.setText( _resourceLoader.resource( "path-label" ) );
            gridData = new GridData();
            gridData.widthHint = 85;
            pathLabel.setLayoutData( gridData );
            
            // Path suggestions come from the same filter validate uses to resolve labels, so the
            // suggested labels are ones validate can look up.
            BaseNodeNameContentProcessor suggestionProcessor = new BaseNodeNameContentProcessor( _filter );
            _path = new SuggestionTextField( dlg, SWT.NONE, suggestionProcessor );
            gridData = new GridData();
            gridData.widthHint = 280;
            gridData.grabExcessHorizontalSpace = true;
            _path.setLayoutData( gridData );
            _path.addModifyListener( new ModifyListener()
            {
                public void modifyText( ModifyEvent e )
                {
                    validate();
                }
            } );
            _path.setData( "name", NetuiUIWidgetNames.CATCH_DIALOG_PATH );
            
            Button browseButton = new Button( dlg, SWT.PUSH );
            browseButton.setText( _resourceLoader.resource( "browse-external-jsps-button-text" ) );
            browseButton.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    assert shell != null;
                    
                    // Accepts exactly one selected file; a single folder gets an explanatory
                    // error, and an empty or multiple selection gets an error with an empty
                    // message.
                    ISelectionStatusValidator validator = new ISelectionStatusValidator()
                    {
                        public IStatus validate( Object[] selection )
                        {
                            if ( selection != null && selection.length == 1 )
                            {
                                if ( selection[0] instanceof IFile )
                                {
                                    return new Status( IStatus.OK, NetuiUIPlugin.getPluginID(), IStatus.OK, "", null );
                                }
                                else
                                {
                                    return new Status( IStatus.ERROR, NetuiUIPlugin.getPluginID(), IStatus.ERROR,
                                            _resourceLoader.resource( "external-jsp-selection-dlg-error-msg" ), null );
                                }
                            }
                            
                            return new Status( IStatus.ERROR, NetuiUIPlugin.getPluginID(), IStatus.ERROR, "", null );
                        }
                    };
                    
                    // A fresh provider for each click, so _firstJSP starts unset each time the
                    // tree is shown.
                    final GlobalCatchContentProvider provider = new GlobalCatchContentProvider( _model );
                    
                    // Without a web application root there is no folder to browse, so the user is
                    // told and no tree dialog opens.
                    if ( provider._webAppRoot == null )
                    {
                        // we can't add exception handlers in this web content project.
                        DialogService.showInfoDialog( _resourceLoader.resource( "no-launch-catch-dest-dlg-title" ),
                                _resourceLoader.resource( "no-launch-catch-dest-dlg-msg" ) );
                        return;
                    }
                    
                    ILabelProvider labelProvider = new GlobalCatchLabelProvider();
                    // Lists the root once before the dialog opens, so if the root directly holds a
                    // JSP, _firstJSP is the first such file and becomes the initial selection.
                    provider.getChildren( provider._webAppRoot );
                    
                    ElementTreeSelectionDialog dialog =
                            new ElementTreeSelectionDialog( shell, labelProvider, provider )
                            {
                                // Expands the root node as soon as the viewer exists, so its
                                // contents are visible without a click.
                                protected TreeViewer createTreeViewer( Composite comp )
                                {
                                    TreeViewer viewer = super.createTreeViewer( comp );
                                    viewer.setExpandedState( provider._webAppRoot, true );
                                    return viewer;
                                }
                            };
                    
                    dialog.setValidator( validator );
                    dialog.setTitle( _resourceLoader.resource( "external-jsp-selection-dlg-title" ) );
                    dialog.setMessage( _resourceLoader.resource( "external-jsp-selection-dlg-msg" ) );
                    dialog.setAllowMultiple( false );
                    dialog.setInitialSelection( provider._firstJSP );
                    // The input is the project, but getElements ignores it and returns the web
                    // application root, so the tree starts there.
                    dialog.setInput( _model.getProject() );
                    
                    if ( dialog.open() == Window.OK )
                    {
                        Object result = dialog.getFirstResult();
                        assert result instanceof IFile;
                        IFile jspFile = ( IFile ) result;
                        // Drops the project segment so the text is project-relative, the form
                        // validate resolves with getFile; for example /proj/web/err.jsp becomes
                        // web/err.jsp, written with the platform's separator.
                        _path.setText( jspFile.getFullPath().removeFirstSegments( 1 ).toOSString() );
                    }
                }
            } );
            
            return dlg;
        }
        
        /**
         * Acts on what the last validate resolved; either _destination or _jspFile is expected to
         * be set.
         */
        protected void okPressed()
        {
            ViewStateUtility.disable();
            
            if ( _destination != null )
            {
                // An existing exception handler is added without the typed exception type, while a
                // path destination and a JSP file both carry it.
                if ( _destination instanceof com.bea.workshop.netui.core.pageflow.model.IExceptionHandler )
                {
                    _model.getController().requestAddCatch( ( com.bea.workshop.netui.core.pageflow.model.IExceptionHandler ) _destination, null, null );
                }
                else if ( _destination instanceof IPathDestination )
                {
                    _model.getController().requestAddCatch( ( IPathDestination ) _destination,
                            _exceptionType.getText(), null, null );
                }
                else
                {
                    assert false : "Unknown type of destination for an ICatch: " + _destination;
                }
            }
            else
            {
                // Must be referring to a new, file-page destination
                assert _jspFile != null;
                _model.getController().requestAddCatch( _jspFile, _exceptionType.getText(), null, null );
            }
            
            super.okPressed();
        }
    }
    
    /**
     * Tree content for the browse dialog: the single root is the web application folder, and below
     * it only folders and files with a JSP extension appear.
     */
    private static class GlobalCatchContentProvider implements ITreeContentProvider
    {
        /**
         * Found once at construction; null when the project is not a web project or has no web
         * application root, which the browse handler checks before showing the tree.
         */
        private final IFolder _webAppRoot;
        /**
         * The first JSP file seen by any getChildren call, including calls made through
         * hasChildren; once set, later calls never replace it.
         */
        private IFile _firstJSP = null;
        private GlobalCatchContentProvider( IPageFlowModel model )
        {
            _webAppRoot = getWebAppRootFolder( model );
        }
        
        public void dispose() { }
        public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) { }
        
        /**
         * Non-folder parents get an empty array; files without a JSP extension are left out.
         */
        public Object[] getChildren( Object parentElement )
        {
            List<IResource> displayedChildren = new ArrayList<IResource>();
            
            if ( parentElement instanceof IFolder )
            {
                IFolder folder = ( IFolder ) parentElement;
                IResource[] children = null;
                
                try
                {
                    children = folder.members();
                }
                catch ( CoreException ce )
                {
                    LoggingService.logException( NetuiUIPlugin.getDefault(), ce );
                    // The listing failed: log it and return null, which hasChildren treats as
                    // having no children.
                    return null;
                }
                
                for ( IResource child : children )
                {
                    if ( child instanceof IFolder )
                    {
                        displayedChildren.add( child );
                    }
                    else if ( child instanceof IFile )
                    {
                        IFile file = ( IFile ) child;
                        String ext = file.getFileExtension();
                        
                        if ( JSPCorePlugin.isJSPExtension( ext ) )
                        {
                            // for now, we'll just arbitrarily start with the first jsp
                            if ( _firstJSP == null )
                            {
                                _firstJSP = file;
                            }
                            
                            displayedChildren.add( file );
                        }
                    }
                }
            }
            
            return displayedChildren.toArray();
        }
        
        public Object getParent( Object element )
        {
            // The root has no parent, so the tree never climbs above the web application folder.
            if ( element.equals( _webAppRoot ) )
            {
                return null;
            }
            else if ( element instanceof IFolder )
            {
                return ( ( IFolder ) element ).getParent();
            }
            else if ( element instanceof IFile )
            {
                return ( ( IFile ) element ).getParent();
            }
            
            return null;
        }
        
        /**
         * Files are leaves; a folder has children if its listing holds any subfolder or JSP file,
         * so a folder containing only other files is shown as a leaf.
         */
        public boolean hasChildren( Object element )
        {
            if ( element instanceof IFile )
            {
                return false;
            }
            
            Object children[] = getChildren( element );
            return ( children != null && children.length > 0 );
        }
        
        public Object[] getElements( Object inputElement )
        {
            // Ignores the input and returns the web application root as the only top element.
            return new Object[] { _webAppRoot };
        }
    }


    /**
     * Labels for the browse tree: files show the page reference icon, folders the workbench folder
     * image, and both show their resource name.
     */
    private static class GlobalCatchLabelProvider implements ILabelProvider
    {
        /**
         * Created once per label provider and returned for every folder.
         */
        private final Image _folderImage = WorkbenchImages.getImageDescriptor( "IMG_OBJ_FOLDER" )
                .createImage();

        public Image getImage( Object element )
        {
            if ( element instanceof IFile )
            {
                return IconSvc.get().getIcon16( IPageReference.class );
            }
            else if ( element instanceof IFolder )
            {
                return _folderImage;
            }

            assert false;
            return null;
        }

        public String getText( Object element )
        {
            if ( element instanceof IResource )
            {
                return ( ( IResource ) element ).getName();
            }

            assert false;
            return element.toString();
        }

        public void addListener( ILabelProviderListener listener )
        {
        }

        public void dispose()
        {
        }

        /**
         * No label depends on an element property, so property changes never require relabelling.
         */
        public boolean isLabelProperty( Object element, String property )
        {
            return false;
        }

        public void removeListener( ILabelProviderListener listener )
        {
        }
    }
    
    /**
     * Resolves the web application root as a folder relative to the project; returns null when the
     * project has no web project or the web project has no root.
     */
    private static IFolder getWebAppRootFolder( IPageFlowModel model )
    {
        assert model != null;
        
        IProject project = model.getProject();
        WebProject wp = WebProjectManager.getWebProject( project );
        
        if ( wp == null )
        {
            return null;
        }
        
        IPath webAppRootPath = wp.getWebAppRoot();
        
        if ( webAppRootPath == null )
        {
            return null;
        }
                
        return project.getFolder( webAppRootPath );
    }
}
