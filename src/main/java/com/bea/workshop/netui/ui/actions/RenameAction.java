/*
 * Shows a borderless in-place text editor over a model object's label, then validates and applies
 * the typed name through a handler chosen by the object's type. The constructor decides whether
 * the action is enabled and picks both the handler and the RenameDriver, which it reads from the
 * model object's user objects and which supplies the text bounds, an optional font, the parent
 * bounds and an optional model listener. run() builds the shell and Text and wires focus, key and
 * traverse listeners. Enter, Tab or loss of focus lead to doRename, while Escape just closes the
 * editor. doRename closes the editor once the model reports ModelUpdateFinished, closes it at once
 * on failure, and reopens it through run() when validation fails.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.model.IComponentModel;
import com.bea.workshop.common.model.IModelListener;
import com.bea.workshop.common.model.IModelObject;
import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.model.ValidationResult;
import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.util.ThreadUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.SingleValueReference;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.ICommandHandler;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IArtifactModelObject;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IReturnAction;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.dialogs.OverloadedActionDialog;
import com.bea.workshop.netui.ui.util.WorkbenchUtil;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The RenameAction shows an in-place text editor for renaming a model object.
 * The editor UI (_shell, _text, the listeners) is handled within RenameAction,
 * while the rename-specific validation and the rename itself are delegated to
 * a subclass of the inner class AbstractRenameHandler.
 */
public class RenameAction extends Action
{
  /**
   * Loads the labels and dialog messages for this class and its handlers from resources keyed on
   * RenameAction.
   */
  private static final ResourceLoader _resourceLoader
    = new ResourceLoader(RenameAction.class);

  public static final String RENAME_SHELL_TITLE = _resourceLoader.resource("shell-title");

  /**
   * Extra pixels added to the measured text height, for both the shell and the Text.
   */
  private static final int ADDITIONAL_HEIGHT = 3;
  
  private IModelObject _modelObject = null;
  private Shell _shell = null;
  private Text _text = null;
  /**
   * Text shown when the editor opens. doRename compares against it to skip unchanged names, and
   * PageRenameHandler.validate compares the completed file name against it.
   */
  private String _originalText = null;
  /**
   * Null whenever the action is disabled. run() dereferences it without a check, so run() relies
   * on the action being enabled.
   */
  private final RenameDriver _renameDriver;
  /**
   * Set only when the type checks below enable the action; otherwise it stays null.
   */
  private AbstractRenameHandler _renameHandler = null;
  
  // listeners are created as instance fields so they can be removed later
  // without complicating the method call chain.
  private KeyListener _keyListener = null;
  private TraverseListener _traversalListener = null;
  private FocusListener _focusListener = null;
  
  /**
   * Create a new RenameAction instance.
   * 
   * @param modelObject the IModelObject whose name will be edited
   */
  public RenameAction(IModelObject modelObject)
  {
      // Uses the resource "text" as the default action label.
      this(_resourceLoader.resource("text"), modelObject);
  }
  
  public RenameAction( String text, IModelObject modelObject ) {
      
      setText( text );

      // Decides enablement by type: an artifact only if it exists, a command handler only if it
      // has an AST node, and a forward or return action always. Any other type leaves the action
      // disabled.
      _modelObject = modelObject;

      // artifacts can only be renamed if they exist
      if( _modelObject instanceof IArtifactModelObject )
          setEnabled( (( IArtifactModelObject ) _modelObject).artifactExists() );
      else if( _modelObject instanceof ICommandHandler )
          setEnabled(( ( ICommandHandler ) _modelObject).getASTNode() != null );
      else if( _modelObject instanceof IForward || _modelObject instanceof IReturnAction )
          setEnabled( true );
      else {
          assert false : "Unhandled model object type for rename " + _modelObject.getClass().getName();
          setEnabled( false );
      }

      // An action enabled by type stays enabled only if the model object carries a RenameDriver
      // user object, because run() needs its bounds to place the editor.
      if( isEnabled() ) {
          _renameHandler = getRenameHandler();
          _renameDriver  = (RenameDriver)_modelObject.getUserObject( RenameDriver.class );
          setEnabled( _renameDriver != null );
      } else {
          _renameDriver = null;
      }
  }
  
  /**
   * Returns the handler for the first interface that matches, in the order written, so an object
   * that implements several of them gets the earliest one. Returns null when none match.
   */
  private AbstractRenameHandler getRenameHandler()
  {
    if (_modelObject instanceof IAction) {
      return new ActionRenameHandler((IAction) _modelObject);
    }
    if (_modelObject instanceof IExceptionHandler) {
      return new ExceptionHandlerRenameHandler((IExceptionHandler) _modelObject);
    }
    if (_modelObject instanceof IForward) {
      return new ForwardRenameHandler((IForward) _modelObject);
    }
    if ( _modelObject instanceof IPageReference ) {
        return new PageRenameHandler((IPageReference )_modelObject );
    }
    if ( _modelObject instanceof ICommandHandler ) {
        return new CommandHandlerRenameHandler((ICommandHandler )_modelObject );
    }   
    if ( _modelObject instanceof IFormBeanReference) {
        return new FormBeanRenameHandler((IFormBeanReference) _modelObject);
    }
    if ( _modelObject instanceof IReturnAction) {
        return new ReturnActionRenameHandler((IReturnAction) _modelObject);
    }
    
    assert false;
    return null;
  }

  /**
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run()
  {
    Display display = Display.getDefault();
       
    // A top-level shell with SWT.NONE has no trim, so it can sit directly over the label being
    // renamed.
    _shell = new Shell(display, SWT.NONE);
    _shell.setData("name", RENAME_SHELL_TITLE);
    
    // If a specific font was specified use it.
    if( _renameDriver._textFont != null ) {
        _shell.setFont( _renameDriver._textFont );
    }

    Font shellFont = _shell.getFont();
    // Bold is read from the first FontData only. A bold font shifts the editor one more pixel up
    // and left and makes it one pixel taller.
    boolean isBold = (shellFont.getFontData()[0].getStyle() & SWT.BOLD) != 0;
    
    //Extra width to give usable room to the text within the rename editor
    int xtraWidth = (3 * FigureUtilities.getFontMetrics(shellFont).getAverageCharWidth());
    
    _shell.setText(RENAME_SHELL_TITLE);
    // The handler supplies the starting text. If it is empty, run() returns before the shell is
    // sized or opened.
    _originalText = _renameHandler.getTextToRename();
    if (StringUtil.isEmpty(_originalText)) {
      return;
    }
    Dimension d = FigureUtilities.getStringExtents(_originalText, shellFont);
    //Set the initial size of the Text box.  The initial width is based on the text length of the box.  On the x-axis
    //the location is offset the 'x' value so that the text is in the exact same location within the Text box
    //within the Shell.
    int shellX = _renameDriver._textBounds.x - (isBold ? 2 : 1);
    // Width is the text extent plus padding plus 2 px for the shell edge; for example, 60 + 21 + 2
    // = 83.
    int shellWidth = d.width + xtraWidth + 2;

    //Restrict the width of the the Text within the Shell so it remains within the bounds of its containing editor.
    int parentsXPos = _renameDriver.getXPosOfParentsBounds();
    // Clamps the width to the parent's right edge. With parent x 100 and width 300 the edge is
    // 400, so a shell at x 349 is cut from 83 to 51 px.
    shellWidth = Math.min(parentsXPos - shellX, shellWidth);

    _shell.setLocation(shellX, _renameDriver._textBounds.y - (isBold ? 2 : 1));
    // Height is the text height plus 3, plus 1 more if bold; a 15 px text gives 18, or 19 when
    // bold.
    _shell.setSize(shellWidth, d.height + ADDITIONAL_HEIGHT + (isBold ? 1 : 0));

    _text = new Text(_shell, SWT.NONE);
    _text.setText(_originalText);
    
    // Selects the whole name so the first keystroke replaces it.
    _text.setSelection(0, _originalText.length());
    // The Text is 2 px narrower than the shell and does not take the extra bold pixel in height.
    _text.setBounds(0, 0, shellWidth - 2, d.height + ADDITIONAL_HEIGHT);
    _text.setFont(shellFont);

    _focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) { }
        
        // Removes the listeners first, so forcing focus back and running the rename cannot fire
        // this handler or the traverse handler a second time.
        public void focusLost(FocusEvent event) {
            removeTextListeners();

            Display display = Display.getDefault();
            Shell activeShell = display.getActiveShell();
            if( activeShell == null ) {
                LoggingService.logDebug(NetuiUIPlugin.getDefault(),
                    "Leaving rename -- there is no active shell");
            } else {
                LoggingService.logDebug(NetuiUIPlugin.getDefault(),
                    "Leaving rename -- active shell title:: " + activeShell.getText());
            }

            // refocus the text field and perform the rename asynchronously
            display.asyncExec(new Runnable() {
                public void run() 
                {
                    // The Text may already be disposed by the time this runnable runs, so focus is
                    // forced only while it still exists.
                    if( !_text.isDisposed() ) {
                        _text.forceFocus();
                    }

                    doRename(true);
                }
            });
        }
    };
    _text.addFocusListener(_focusListener);

    final Font finalShellFont = shellFont;
    final int finalXtraWidth = xtraWidth;
    // Grows the editor as the user types but never shrinks it. On each key release it measures the
    // text again, and it widens only when more room is needed and the new right edge still falls
    // before the parent's edge.
    _keyListener  = new KeyListener() {
      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        Dimension d = FigureUtilities.getStringExtents(_text.getText(), finalShellFont);
        Point size = _text.getSize();
        int neededWidth = d.width + finalXtraWidth;
        if (neededWidth > size.x) {
          // Example: needed width 90 against a current 83, text x 300 and parent edge 400. Since
          // 400 > 390 the shell becomes 92 px wide and the Text 90 px.
          if (_renameDriver.getXPosOfParentsBounds() >
              _renameDriver._textBounds.x + neededWidth) {
            _shell.setSize(neededWidth + 2, size.y);
            _text.setSize(neededWidth, size.y);
          }
        }
      }
    };
    _text.addKeyListener(_keyListener);
    _traversalListener = new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        // Escape cancels: the shell is closed without any validation or rename.
        if (e.keyCode == SWT.ESC) {
          removeTextListeners();
          dispose();
          return;
        }
        // Enter or Tab commits. doRename(false) reopens the editor synchronously if validation
        // fails.
        if (e.keyCode == SWT.CR || e.character == SWT.TAB) {
          removeTextListeners();
          doRename(false);
        }
      }
    };
    _text.addTraverseListener(_traversalListener);
    // Whenever the shell is activated, focus moves back into the Text so that keystrokes reach the
    // editor.
    _shell.addShellListener(new ShellAdapter() {
        public void shellActivated(ShellEvent e) {
            if (_text.isFocusControl() == false) {
                _text.forceFocus();
            }
        }
    });
    _shell.open();
  }
  
  /**
   * Commits the typed text. reLaunchInRunnable only chooses whether the editor is reopened through
   * asyncExec or directly after validation fails.
   */
  private void doRename(boolean reLaunchInRunnable) {
    // If the model object was disposed while the editor was open, the editor just closes.
    if (_modelObject.isDisposed()) {
      dispose();
      return;
    }

    String newName = _text.getText();
    
    // if the name hasn't actually changed, just bail
    if (_originalText.equals(newName)) {
      dispose();
      return;
    }

    assert _renameHandler != null;
    // Each handler decides validity; the default accepts any name.
    final ValidationResult<String> valResult = _renameHandler.validate(newName);

    if (valResult.getType() == ValidationResult.Result.Ok) {
      final IComponentModel model = _renameHandler.getModel();
      assert model != null;
      
      // Pick a model listener for our behavior post model change
      IModelListener listener;
      // On success the editor stays open until the model reports ModelUpdateFinished. The listener
      // then closes it and removes itself, so it acts only once.
      model.addListener(listener = new IModelListener() {
        public void modelChanged(ModelEvent e)
        {
          if(e.getType() == ModelEvent.Type.ModelUpdateFinished) {
              // Dispose the rename text.
              dispose();                

              // Remove this behavior.
              model.removeListener(this);
          }
        }
      });
      
      // If the creator of RenameAction supplied a model listener, add it as well.
      if(_renameDriver._modelListener != null)
        model.addListener(_renameDriver._modelListener);
      
      // Disabled before the rename. This method re-enables it only on the failure path, passing
      // the active workbench window.
      ViewStateUtility.disable();
      
      // Handlers other than PageRenameHandler always return OK; the page handler returns the
      // status of requestSetPath.
      IStatus status = _renameHandler.rename(newName);
      
      // If the rename failed, undo any UI work we have done.
      if (!status.isOK()) {
        // The rename failed. The editor closes now, and both listeners added above are removed,
        // because the finished-update cleanup is not relied on here.
        dispose();

        model.removeListener(listener);

        if(_renameDriver._modelListener != null)
          model.removeListener(_renameDriver._modelListener);

        ViewStateUtility.enable( 
            PlatformUI.getWorkbench().getActiveWorkbenchWindow());

        // Only ERROR severity shows a dialog; warnings and info statuses fail silently.
        if( status.getSeverity() == IStatus.ERROR )           
          DialogService.showErrorDialog( status.getMessage() );
      }
    }
    else {
      // Validation failed. The editor closes, and the message is shown only if it is non-empty.
      // Handlers return an empty message after the user has already declined a confirmation.
      Display display = Display.getDefault();
      dispose();
      String msg = valResult.getMessage();
      if (!StringUtil.isEmpty(msg)) {
        MessageDialog.openInformation(display.getActiveShell(),
                                      _resourceLoader.resource("dlg-rename-failed-title"),
                                      _resourceLoader.resource("dlg-rename-failed-msg", msg));
      }
      
      // Reopening goes through run(), which reads the current name from the handler again, so the
      // rejected text is discarded and editing restarts from the existing name.
      if( reLaunchInRunnable ) {
          display.asyncExec(new Runnable() {
            public void run()
            {
              RenameAction.this.run();
            }
          });
      } else
          run();
    }
  }

  /**
   * Detaches the three Text listeners if the Text still exists. Commit and cancel call it first,
   * so focus changes caused by closing the shell or by dialogs cannot start a second rename.
   */
  private void removeTextListeners() {
      if( _text != null && !_text.isDisposed() ) {
          _text.removeFocusListener( _focusListener );
          _text.removeKeyListener( _keyListener );
          _text.removeTraverseListener( _traversalListener );
      }
  }

  /**
   * Placement data provided by whoever attaches it to the model object as a user object. run() and
   * the key listener read it to position and limit the editor.
   */
  public static class RenameDriver {
    /**
     * Passed straight to Shell.setLocation on a top-level shell, so it is used as display
     * coordinates.
     */
    public final Rectangle _textBounds;
    /**
     * Optional font; when it is null the shell's default font is kept.
     */
    public final Font      _textFont;
    
    /**
     * Only its right edge (x + width) is used, as the limit for the editor's width.
     */
    public final Rectangle _parentComponentBounds;
    
    /**
     * Optional listener added to the model before a validated rename. This class removes it only
     * when the rename reports failure.
     */
    private IModelListener _modelListener = null;

    /**
     * Creates a RenameDriver for the purpose of editting a TextBox.
     * 
     * @param r Rectangle representing the area where text occurs
     * @param parentBounds Rectangle representing the bounds of the overall partition that is 
     * being edited
     */
    public RenameDriver( Rectangle r, Rectangle parentBounds ) {
        this( r, parentBounds, null );
    }

    public RenameDriver( Rectangle r, Rectangle parentBounds, Font f ) {
        
        assert( r != null );
        assert( parentBounds != null );
        
        _textBounds = r;
        _textFont   = f;
        
        _parentComponentBounds = parentBounds;
    }

    /**
     * Right edge of the parent bounds; x 100 with width 300 gives 400.
     */
    private int getXPosOfParentsBounds() {
        return (_parentComponentBounds.x + _parentComponentBounds.width);
    }
    
    /**
     * Must be set before the rename commits, since doRename reads it at that point.
     */
    public void setModelListener( IModelListener list) {
        _modelListener = list;
    }
  }
  
  /**
   * An AbstractRenameHandler acts as the base class for those entities that 
   * are renameable.  Each subclass validates and performs the renaming of
   * its model object (IAction, IExceptionHandler, ...).
   */
  protected abstract class AbstractRenameHandler 
  {
    /**
     * Model that doRename listens on for ModelUpdateFinished; the constructor asserts it is
     * non-null.
     */
    private final IComponentModel _model;

    protected AbstractRenameHandler(IComponentModel model) 
    {
      assert model != null;
      _model = model;
    }
    
    /**
     * Performs the rename; doRename treats any status that is not OK as a failure and undoes its
     * UI work.
     */
    protected abstract IStatus rename(String newName);

    /**
     * By default every new name is accepted.
     * 
     * @param newName the new name
     * @return a ValidationResult
     */
    protected ValidationResult<String> validate(String newName)
    {
      // Accepts any name with a null message and an empty value.
      return new ValidationResult<String>(ValidationResult.Result.Ok, null, "");
    }
    
    protected String getTextToRename() 
    {
      // Reads the label through the outer model object's ILabelProvider adapter, so the editor
      // starts with exactly the displayed text.
      return ((ILabelProvider) _modelObject.getAdapter(ILabelProvider.class)).getText(_modelObject);
    }
    
    protected final IComponentModel getModel() 
    {
      return _model;
    }
  }

  private class ActionRenameHandler extends AbstractRenameHandler
  {
    private final IAction _action;
    
    private ActionRenameHandler(IAction action) 
    {
      super(action.getModel());
      _action = action;
    }
    
    protected IStatus rename(String newName) 
    {
        // After setting the name, it looks up the dominant local action for the path
        // PathUtil.makeDo builds from the new name. If one is found, OverloadedActionDialog is
        // shown, and the result is OK either way.
        _action.requestSetName(newName);

        // See if some other action is already in use with the same
        // name.
        IAction other =  
            ( ( IPageFlowModel ) _action.getModel() ).getDominantLocalAction(
                PathUtil.makeDo(newName) );
        
        if( other != null )
            OverloadedActionDialog.show();
        
        return Status.OK_STATUS;
    }
    
    protected ValidationResult<String> validate(String newName)
    {
      return _action.validateName(newName);
    }
  }

  private class ExceptionHandlerRenameHandler extends AbstractRenameHandler
  {
    private final IExceptionHandler _except;
    
    private ExceptionHandlerRenameHandler(IExceptionHandler except) 
    {
      super(except.getModel());
      _except = except;
    }
    
    protected IStatus rename(String newName) 
    {
      // Sets the name directly; validation is left to the exception handler's validateName.
      _except.requestSetName(newName);
      return Status.OK_STATUS;
    }
    
    protected ValidationResult<String> validate(String newName)
    {
      return _except.validateName(newName);
    }
  }

  private class PageRenameHandler extends AbstractRenameHandler
  {
      private final IPageReference _page;
      /**
       * Fixed at construction from the current path. It decides whether an extension is appended
       * and which direction of conversion validate rejects.
       */
      private final boolean        _isURI;
      
      private PageRenameHandler(IPageReference page) 
      {
          super(page.getModel());
          _page  = page;
          _isURI = PathUtil.isAbsoluteURI( page.getPath() );
      }
      
    /**
     * Receives the typed name, not the completed name from validate. For non-URI pages the
     * original extension is applied again, this time without a prompt.
     */
    protected IStatus rename(String newNameNoExt ) 
    {
        String finalName = newNameNoExt;
        
        if( !_isURI )
            finalName = updateNameWithExtension( finalName, false );

        return _page.requestSetPath( finalName );
    }

    /**
     * Checks, in order: empty input, a leading dot, conversion between URI and file, extension
     * completion, path validity, a shared base name, and a faces extension change.
     */
    protected ValidationResult<String> validate( String nameNoExt )
    {
        if( StringUtil.isEmpty( nameNoExt ) )
            return new ValidationResult<String>(ValidationResult.Result.Error,
                _resourceLoader.resource("cannot-rename-jsp-to-empty-msg"),
                nameNoExt);

        // Uses the first dot. A name such as ".jsp" has nothing before the dot and gets the same
        // message as an empty name.
        int lastDot = nameNoExt.indexOf( '.' );
        if( lastDot == 0 )
            return new ValidationResult<String>(ValidationResult.Result.Error,
                _resourceLoader.resource("cannot-rename-jsp-to-empty-msg"),
                nameNoExt);
        
        boolean isNewNameURI = PathUtil.isAbsoluteURI( nameNoExt );
        
        // A URI page must stay a URI and a file page must stay a file; either conversion is
        // rejected.
        if( _isURI && !isNewNameURI )
            return new ValidationResult<String>(ValidationResult.Result.Error,
                _resourceLoader.resource("cannot-convert-uri-to-jsp-msg"),
                nameNoExt);
        else if( !_isURI && isNewNameURI )
            return new ValidationResult<String>(ValidationResult.Result.Error,
                _resourceLoader.resource("cannot-convert-jsp-to-uri-msg"),
                nameNoExt);

        String finalName = nameNoExt;
        
        if( !_isURI ) {
            String newFileNameWExt = updateNameWithExtension( 
                finalName, true );

            // Null means the user declined the changed-extension prompt. The empty message keeps
            // doRename from showing a second dialog.
            if( newFileNameWExt == null )
                return new ValidationResult<String>(ValidationResult.Result.Error,
                    "", nameNoExt);

            finalName = newFileNameWExt;
    
            // If completing the extension only reproduces the current text (for example typing
            // index when the label reads index.jsp), the rename is rejected with a message that
            // the extension was added automatically.
            if( finalName.equals( _originalText ) )
                return new ValidationResult<String>(ValidationResult.Result.Error,
                  _resourceLoader.resource(
                    "jsp-extension-auto-applied-msg",
                    _page.getFile().getFileExtension()),
                  finalName);
        }
        
                
        //The new name is offered up to the page reference for validation.  Then a name shared
        //with another page or a changed faces extension must be confirmed by the user.
        ValidationResult<String> valResult = _page.validatePath( finalName );
        
        if( valResult.getType() != ValidationResult.Result.Ok )
            return valResult;

        // Both confirmations must pass. If the user declines either one, an Error with an empty
        // message is returned, so no dialog follows and the editor reopens.
        if( !rejectSharedPageName( finalName ) && allowFacesExtensionRename( finalName ) )
            return new ValidationResult<String>(
              ValidationResult.Result.Ok, "", finalName );

        return new ValidationResult<String>(ValidationResult.Result.Error,
            "", finalName);
    }

    /**
     * The extension is the text after the last dot. A differing extension is confirmed only when
     * requested, and a missing one is filled from the original file. For example, with original
     * jsp: "home" and "home." become "home.jsp", while "home.html" stays as typed.
     */
    private String updateNameWithExtension(String newName, boolean shouldPromptForChangedExt ) {
        // if the new name has no extension, the extension of the original
        // file is appended. a changed extension may need to be confirmed
        // by the user first.
        
        String revisedName     = newName;
        String originalExtension = _page.getFile().getFileExtension();
        
        int lastDot       = revisedName.lastIndexOf( "." );
        String newExtension = "";
        
        if( lastDot != -1 )
            newExtension = revisedName.substring( lastDot+1 );
        
        
        if( shouldPromptForChangedExt && !StringUtil.isEmpty(newExtension) && 
            !newExtension.equals( originalExtension ) ) {
            
            // Returning null tells validate that the user cancelled.
            if( !showSpecializedConfirmationDialog(
                _resourceLoader.resource( "jsp-extension-changed-title" ),
                _resourceLoader.resource( "jsp-extension-changed-msg", newExtension ) ) ) {
                return null;
            }
        }

        if( StringUtil.isEmpty(newExtension) && !StringUtil.isEmpty( originalExtension ) ) {
            // the old one had an extension, make sure we add it to the new one.
            if( !revisedName.endsWith( "." ) )
                revisedName = revisedName + ".";
            
            revisedName = revisedName + originalExtension;
        }
        
        return revisedName;
    }

    /**
     * Compares the base name, without extension, against the files of the model's other page
     * references. The first match asks the user and decides: true only if the user declines. Names
     * without a dot return false at once, so home.jsp against an existing home.html triggers the
     * question.
     */
    private boolean rejectSharedPageName( String name ) {
        
        int lastDot = name.lastIndexOf( '.' );
        String nameNoFileExt = "";
        
        if( lastDot > -1 )
            nameNoFileExt = name.substring( 0, lastDot );
        else
            return false;
        
        for( IPageReference pr : (( IPageFlowModel ) _page.getModel()).getPageReferences() ) {
      
            // The page being renamed is in the list too and must not count as a duplicate.
            if( pr == _page )
                // we expect to find the old name in this list, of course.
                continue;

            // References without a file are skipped.
            IFile ifile = pr.getFile();
            
            if( ifile != null ) {
                String existingPageName = ifile.getName();
                
                lastDot = existingPageName.lastIndexOf( '.' );
                if( lastDot > -1 )
                    existingPageName = 
                        existingPageName.substring( 0, lastDot );

                if( existingPageName.equals( nameNoFileExt ) )
                {
                    boolean shouldRename = DialogService.showConfirmDialog(
                        _resourceLoader.resource( "dup-file-name-title" ),
                        _resourceLoader.resource( 
                            "dup-file-name-question",
                            ifile.getParent().getProjectRelativePath().toOSString() ) );

                  if( !shouldRename )
                    return true;
                  else
                    return false;
                }
            }
        }
        
        return false;
    }

    /**
     * Non-faces pages always pass, and so does a name that still ends with the original extension.
     * Anything else needs the user's confirmation.
     */
    private boolean allowFacesExtensionRename( String nameWithExt ) {
        // if the page is not a faces page, we don't have a problem here.
        if( !_page.isFaces() )
            return true;

        // we only care if we are changing the page to a different extension
        String originalExtension = _page.getFile().getFileExtension();
        
        // if the new name ends with the same extension, we don't have a problem.
        if( nameWithExt.endsWith( originalExtension ) )
            return true;

        // otherwise, we should warn people.
        
        return DialogService.showConfirmDialog(
            _resourceLoader.resource( "faces-ext-changed-title" ),
            _resourceLoader.resource( "faces-ext-changed-msg", nameWithExt ) );
    }
  }

  private class ForwardRenameHandler extends AbstractRenameHandler
  {
    private final IForward _forward;
    
    private ForwardRenameHandler(IForward fwd) 
    {
      // The forward's own model is the one doRename listens on.
      super(fwd.getModel());
      _forward = fwd;
    }
    
    protected IStatus rename(String newName) 
    {
      // Always reports OK; failures are expected to be caught by validateName beforehand.
      _forward.requestSetName(newName);
      return Status.OK_STATUS;
    }
    
    protected ValidationResult<String> validate(String newName)
    {
      // Delegates the check to the forward itself.
      return _forward.validateName(newName);
    }
  }
  
  private class CommandHandlerRenameHandler extends AbstractRenameHandler {

      private final ICommandHandler _commandHandler;

      private CommandHandlerRenameHandler( ICommandHandler ch ) {
          
          super( ch.getModel() );
          
          _commandHandler = ch;
      }

      protected IStatus rename( String newName ) {
          
          // Sets the name directly; validation comes from the command handler's validateName.
          _commandHandler.requestSetName( newName );
          return Status.OK_STATUS;
      }
      
      protected ValidationResult<String> validate( String newName ) {
          return _commandHandler.validateName( newName );
      }
  }
  
  private class FormBeanRenameHandler extends AbstractRenameHandler {

      private final IFormBeanReference _formBean;

      private FormBeanRenameHandler( IFormBeanReference fb ) {
          
          super( fb.getModel() );
          
          _formBean = fb;
      }

      protected IStatus rename( String newShortType ) {
          
          // Renaming a form bean changes its type, not its name, so rename and validate both work
          // on the short type.
          _formBean.requestSetType( newShortType );
          return Status.OK_STATUS;
      }
      
      protected ValidationResult<String> validate( String newShortType ) {
          return _formBean.validateType( newShortType );
      }
      
      /**
       * Starts the editor from the bean's type instead of its label.
       */
      protected String getTextToRename() {
          return _formBean.getType();
      }
  }

  private class ReturnActionRenameHandler extends AbstractRenameHandler
  {
    private final IReturnAction _exit;
    
    private ReturnActionRenameHandler(IReturnAction exit) 
    {
      super(exit.getModel());
      _exit = exit;
    }
    
    protected IStatus rename(String newName) 
    {
      // Same pattern as forwards: the name is set directly and the check comes from validateName.
      _exit.requestSetName(newName);
      return Status.OK_STATUS;
    }
    
    protected ValidationResult<String> validate(String newName)
    {
      return _exit.validateName(newName);
    }
  }
  
  /**
   * Closes and disposes the editor shell, together with its child Text, and clears the field.
   */
  private void dispose()
  {
    _shell.close();
    _shell.dispose();
    _shell = null;
  }
  
  /**
   * Asks an OK/Cancel question over the rename shell and returns true only for OK. Closing the
   * dialog or pressing Cancel leaves the default false.
   */
  private boolean showSpecializedConfirmationDialog(final String title, final String message)
  {
    SingleValueReference<Boolean> result = new SingleValueReference<Boolean>(false);
    Runnable runnable = new Runnable() {
      
      public void run() {
        assert( _shell != null );
        // The dialog is parented on the rename shell and moved to the center by overriding
        // constrainShellSize. OK is button 0, so open() == 0 means confirmed.
        MessageDialog dialog = new MessageDialog(_shell, title, null, message, MessageDialog.QUESTION,
            new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0){
          protected void constrainShellSize(){
            super.constrainShellSize();
            Point loc = WorkbenchUtil.getLocationToCenterWindow(getShell().getBounds());
            getShell().setLocation(loc.x, loc.y);
          }
        };
        result.set(dialog.open() == 0);
      }
    };
    
    // Runs the dialog on the UI thread; the result is read afterwards from the holder.
    ThreadUtil.ensureRunOnUIThread(runnable);
    
    return result.get().booleanValue();
  }
}
