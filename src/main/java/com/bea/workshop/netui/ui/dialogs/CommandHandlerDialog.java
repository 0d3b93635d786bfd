package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.util.FontUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.page.model.IBackingFile;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.page.structure.RaisedActionStructure;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class CommandHandlerDialog
    extends StatusDialog
{
    private static ResourceLoader _resourceLoader = new ResourceLoader(CommandHandlerDialog.class);
    private static final String NAME = "name"; // for control data
    public static final String TITLE = _resourceLoader.resource("title");
    public static final String TABLE = "table";
    public static final String NEW_BUTTON = "new_button";
    public static final String DELETE_BUTTON = "delete_button";
    public static final String NAME_FIELD = "name_field";
    private static final String HELP_CONTEXT_ID = ".new_command_handler_dialog_context";
    private IPageFlowModel _pageFlowModel;
    private IPageModel _pageModel;
    private IBackingFile _backingFile;
    private Text _nameField;
    private DestinationsTable _destinationsTable;
    private StringBuffer _messageBuffer;
    private String[] _destinationOptions;
    private String[] _destinationOptionLabels;
    private String[] _formBeanOptionLabels;
    private String[] _formBeanTypes, _formBeanNames;

    public CommandHandlerDialog(IPageReference pr)
    {
        super(TITLE);
        assert pr != null : "null page reference";
        _pageFlowModel = (IPageFlowModel)pr.getModel();
        assert _pageFlowModel != null : "null page flow model";
        _pageModel = pr.getPageModel();
        assert _pageModel != null : "null page model";
        _backingFile = _pageModel.getBackingFile();
        assert _backingFile != null : "null backing file";
    }

    protected Control createDialogArea(Composite parent)
    {
        // Set help context for this dialog
        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
        // HELP_CONTEXT_ID starts with '.' so it can be appended directly to the plug-in id.
        help.setHelp(parent, "com.bea.workshop.netui.ui" + HELP_CONTEXT_ID);
        
        Composite composite = (Composite)super.createDialogArea(parent);
        // Define layout for the overall dialog
        GridLayout topLayout = new GridLayout(1, false);
        topLayout.verticalSpacing = 5;        
        composite.setLayout(topLayout);        
        GridData topData = new GridData(GridData.FILL_BOTH);
        topData.widthHint = 400;
        topData.heightHint = 300;
        composite.setLayoutData(topData);

        // Define group for the command handler name
        Group nameGroup = new Group(composite, SWT.NONE);
        GridLayout nameGroupLayout = new GridLayout(2, false);
        nameGroupLayout.verticalSpacing = 5;
        nameGroup.setLayout(nameGroupLayout);
        nameGroup.setFont(FontUtil.getBold());
        nameGroup.setText(_resourceLoader.resource("name-title"));
        GridData nameGroupData = new GridData(GridData.FILL_HORIZONTAL);
        nameGroup.setLayoutData(nameGroupData);
        Label nameLabel = new Label(nameGroup, SWT.NONE);
        nameLabel.setText(_resourceLoader.resource("name-label"));
        _nameField = new Text(nameGroup, SWT.BORDER);
        _nameField.setData(NAME, NAME_FIELD);
        _nameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridData nameFieldData = new GridData(GridData.FILL_HORIZONTAL);
        _nameField.setLayoutData(nameFieldData);
        // The generated default is set before the modify listener is attached, so it is not
        // validated when the dialog opens.
        _nameField.setText(LabelGenerator.generateCommandHandlerName(_pageModel));
        _nameField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) 
                {
                    validate();
                }
        });
        
        // Define group for the command handler's destination        
        Group destinationsGroup = new Group(composite, SWT.NONE);
        destinationsGroup.setFont(FontUtil.getBold());
        destinationsGroup.setText(_resourceLoader.resource("destinations-text"));
        destinationsGroup.setLayout(new GridLayout(1, false));
        GridData destinationsGroupData = new GridData(GridData.FILL_BOTH);
        destinationsGroup.setLayoutData(destinationsGroupData);
        Label actionsText = new Label(destinationsGroup, SWT.WRAP);
        actionsText.setText(_resourceLoader.resource("actions-text-msg"));
        GridData actionsTextData = new GridData();
        actionsTextData.widthHint = 375;
        actionsText.setLayoutData(actionsTextData);        
        _destinationsTable = new DestinationsTable(destinationsGroup);
        GridData destinationsTableData = new GridData(GridData.FILL_BOTH);
        _destinationsTable.setLayoutData(destinationsTableData);

        return composite;
    }

    protected void okPressed()
    {
        // Create the command handler within a IRunnableWithProgress (progress bar)
        // so that if the operation takes a bit of time, the user sees some feedback        
        final String commandHandlerName = _nameField.getText();
        // Need to hold a reference to this variable so that it can be modified within the runnable
        final boolean[] result = new boolean[1];
        result[0] = true;

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InterruptedException
            {
                try
                {
                    // -1 gives an indeterminate progress bar.
                    monitor.beginTask(_resourceLoader.resource("begin-task-msg"), -1);
                    result[0] = addCommandHandler(commandHandlerName);
                    monitor.done();
                }
                catch (OperationCanceledException e)
                {
                    // IRunnableWithProgress only declares InterruptedException, so a cancellation
                    // is passed on in that form.
                    throw new InterruptedException(e.getMessage());
                }
            }
        };

        try
        {
            // The first argument true runs the runnable outside the UI thread, and the second,
            // false, means it cannot be cancelled. The handler name is read from the widget above,
            // before the fork.
            PlatformUI.getWorkbench().getProgressService().run(true, false, runnable);
        }
        catch (InvocationTargetException e)
        {
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
            LoggingService.logFatal(NetuiUIPlugin.getDefault(), _resourceLoader.resource("exception-msg", e.getClass().getName()));
        }
        catch (InterruptedException e)
        {
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
            LoggingService.logFatal(NetuiUIPlugin.getDefault(), _resourceLoader.resource("exception-msg", e.getClass().getName()));
        }

        // result[0] stays true when the runnable throws, so the dialog still closes after the
        // failure is logged. It becomes false only when addCommandHandler returns false, and then
        // the dialog stays open.
        if (result[0])
            super.okPressed();
    }

    private boolean addCommandHandler(String commandHandlerName)
    {
        // Do target check-outs for the page flow model and backing file        
        ArrayList<IFile> files = new ArrayList<IFile>();
        // add page flow model file (if needed)
        checkDestinations:
        {
            // The page flow file needs to be writable only if at least one destination leads
            // somewhere other than this page. The labelled break adds it at most once.
            if (_destinationsTable.getDestinationList().getDestinations().size() > 0)
            {
                // check to see if there is a destination that is a page flow or something new
                for (Destination d : _destinationsTable.getDestinationList().getDestinations())
                {
                    if (!isPathToThisPage(d.getForwardPath()))
                    {
                        // include Page Flow
                        files.add(_pageFlowModel.getFile());
                        break checkDestinations;
                    }
                }
            }
        }
        // add backing file 
        files.add((IFile)_backingFile.getArtifact().getResource());
        // The backing file is always included, because the command handler is always written into
        // it.
        IFile[] filesArray = files.toArray(new IFile[files.size()]);
        IStatus status = ResourcesPlugin.getWorkspace().validateEdit(filesArray, getShell());
        // If any file cannot be made writable, nothing is changed and false keeps the dialog open.
        if (!status.isOK())
        	return false;

        // Add the command handler to the backing file
        List<RaisedActionStructure> raisedActions = new ArrayList<RaisedActionStructure>();
        // Action names picked earlier in this loop are passed to the generator, so two
        // destinations in the same run do not get the same new name.
        List<String> tabuNames = new ArrayList<String>();

        // for each destination, add a raised-action to the command handler
        // and, if the destination is an action, to the page flow model
        for (Destination d : _destinationsTable.getDestinationList().getDestinations())
        {
            String forwardPath = d.getForwardPath();
            // For an existing action the forward path already is the action name, and it is raised
            // without change.
            String actionName = forwardPath;

            // Returning to this page raises nothing and adds no action. No action name is reserved
            // for it either.
            if (isPathToThisPage(forwardPath))
            {
                // navigate back to this page - don't raise or add to PFM                
                actionName = null;
            }
            else if (d.isPageOrJpf())
            {
                // path to another page -- generate action name to raise and add to PFM
                // foo.jsp or foo/bar.jsp
                int start = forwardPath.lastIndexOf('/') + 1;
                int index = forwardPath.indexOf(".", start);
                assert index > -1;

                // The name is taken from the text after the last '/' and up to the next '.'. For
                // "foo/bar.jsp", "bar" becomes "showBar", which the generator may then alter to
                // avoid names already in use.
                actionName = "show" + StringUtil.capitalizeFirstLetter(actionName.substring(start, index));
                actionName = LabelGenerator.generateActionName(_pageFlowModel, actionName, tabuNames);
            }

            else if (PathUtil.hasFileExtension(forwardPath, "jpf"))
            {
                //forward to jpf
                int startIndex = ((forwardPath.lastIndexOf('/') == -1) ? 0 : forwardPath.lastIndexOf('/') + 1);
                int endIndex = forwardPath.indexOf(".");
                // The name is taken from the text after the last '/' and up to the first '.'. For
                // "a/b.jpf", start is 2 and end is 3, which gives "showB".
                actionName = "show" + StringUtil.capitalizeFirstLetter(forwardPath.substring(startIndex, endIndex));
                actionName = LabelGenerator.generateActionName(_pageFlowModel, actionName, tabuNames);
            }
            
            if (actionName != null)
            {
                // Add action name to the list of taboo names only if it will
                // be used elsewhere as an action name.                
                tabuNames.add(actionName);
            }            

            if (actionName != null)
            {
                // Form bean index 0 is the blank entry and is passed as null. Any other index
                // picks the member name from _formBeanNames.
                RaisedActionStructure ras = 
                    new RaisedActionStructure(actionName, d.getFormBeanIndex().intValue() == 0 ? null : _formBeanNames[d.getFormBeanIndex().intValue()]);
                raisedActions.add(ras);
            }

            // note: it is possible to have a destination choice that is not
            // a page or a jpf ('[external]' for example)
            // do not create an action in this case            
            if (_destinationOptions[d.getPathIndex().intValue()].contains(".") 
                && actionName != null)
            {
                // Reached only for a path with a file extension that is not this page, so a new
                // action is added to the page flow.
                ActionBean bean = new ActionBean();
                bean.setName(actionName);
                // either form or simple action
                if (d.getFormBeanIndex().intValue() != 0)
                {
                    FormBeanObject fbo = new FormBeanObject();
                    // form beans do not have an action mapping so the form object (name)
                    // field actually refers to the name of the bean
                    fbo.setName(_formBeanTypes[d.getFormBeanIndex().intValue()]);
                    bean.setForm(fbo);
                }
                else
                {
                    bean.setSimple(true);
                }
                // add the success forward so that the action bean's path will be valid
                ForwardBean forward = new ForwardBean();
                forward.setPath(forwardPath);
                // A simple action gets an unnamed forward, while a form action gets a forward
                // named "success".
                if (bean.isSimple())
                {
                    forward.setName(null);
                }
                else
                {
                    forward.setName("success");
                }
                bean.addForward(forward);

                ViewStateUtility.disable();
                _pageFlowModel.requestAddAction(bean);
            }
        }
        
        // Called even when no destinations were added, in which case the command handler is
        // created with an empty list of raised actions.
        _backingFile.requestAddCommandHandler(commandHandlerName, raisedActions);
        return true;
    }

    private boolean isPathToThisPage(String path)
    {
        // Test for "foo" versus "foo.jsp"
        String thisPageName = ((IFile) _pageModel.getArtifact()).getName();
        // The page file name must contain a '.'. Both sides drop everything from the first '.', so
        // for page "index.jsp" both "index" and "index.jsp" match. "sub/index.jsp" does not match,
        // because the directory is kept.
        String thisPageNameNoExt = thisPageName.substring(0, thisPageName.indexOf('.'));
        String pathNoExt = (path.indexOf('.') == -1) ? path : path.substring(0, path.indexOf('.'));

        return thisPageNameNoExt.equals(pathNoExt);
    }

    protected void validate()
    {
        String proposedName = _nameField.getText();
        // A new buffer is used on every call, so messages from earlier checks do not pile up.
        _messageBuffer = new StringBuffer();
        if (!StringUtil.validateJavaIdentifier(proposedName, _messageBuffer))
        {
            setStatus(makeStatus(IStatus.ERROR, _messageBuffer.toString()));
            return;
        }
        // Checked only once the name is a valid identifier. A name already used by a command
        // handler in the backing file is an error.
        if (_pageModel.getBackingFile().getCommandHandler(proposedName) != null)
        {
            _messageBuffer.append(_resourceLoader.resource("duplicate-command-handler-msg"));
            setStatus(makeStatus(IStatus.ERROR, _messageBuffer.toString()));
            return;
        }
        // A null status clears any earlier error.
        setStatus(null);
    }

    /**
     * Adds each destination in the page flow as an option to the 
     * <code>_destinationOptions</code> string array.  Uses the 
     * <code>_destinationOptionLabels</code> to define the user-friendly labels 
     * for each option.
     * 
     * <p>Sets the value of <code>_destinationOptions</code> and 
     * <code>_destinationOptionLabels</code> as a side effect.
     */
    private void setDestinationInfo()
    {
        // Find the page flow destinations and add them to the list.
        List pathDestinations = _pageFlowModel.getModelObjectsByClass(IPathDestination.class);
        List<String> pathDestNames = new ArrayList<String>();
        List<String> pathDestLabels = new ArrayList<String>();

        for (Object dest : pathDestinations)
        {
            if (dest instanceof IAction)
            {
                IAction action = (IAction) dest;

                if (action.artifactExists())
                {
                    IAction dominantAction = _pageFlowModel.getDominantLocalAction(action.getPath());
                    assert dominantAction != null;
                    String actionName = ((ILabelProvider) dominantAction.getAdapter(ILabelProvider.class)).getText(dominantAction);

                    // Several actions can lead to the same dominant local action. Only the first
                    // is listed, so each action label appears at most once.
                    if (!pathDestNames.contains(actionName))
                    {
                        pathDestNames.add(actionName);
                        pathDestLabels.add(_resourceLoader.resource("raise") + " " + actionName);
                    }
                }
                // Actions whose artifact does not exist are skipped completely. They get neither a
                // name nor a label.
                continue;
            }
            
            String path = ((IPathDestination) dest).getForwardPath();
            String pathForDisplay = ((IPathDestination) dest).getPath();

            // Non-action destinations are added without a duplicate check. A name is always added
            // together with exactly one label, which keeps the two arrays the same length.
            pathDestNames.add(path);

            if (isPathToThisPage(path))
                pathDestLabels.add(_resourceLoader.resource("navigate-back-to") + " " + pathForDisplay);
            else
                pathDestLabels.add(_resourceLoader.resource("raise-new-action-to") + " " + pathForDisplay);
        }

        // Rows store indices into these arrays, so their order must match the order of the labels
        // given to the destination combo.
        _destinationOptions = pathDestNames.toArray(new String[pathDestNames.size()]);
        _destinationOptionLabels = pathDestLabels.toArray(new String[pathDestLabels.size()]);
    }

    /**
     * Adds each non-primitive, non-array data member in the backing file as an
     * option to the <code>_formBeanNames</code> string array, with its type in
     * <code>_formBeanTypes</code>.  Uses the 
     * <code>_formBeanOptionLabels</code> to define the user-friendly labels 
     * for each option.
     * Also adds an empty option to the label list to provide a way for the
     * user to indicate he does not want to associate his
     * destination with a data member.
     * 
     * <p>Sets the value of <code>_formBeanNames</code>, <code>_formBeanTypes</code> and 
     * <code>_formBeanOptionLabels</code> as a side effect.
     */
    private void setDataMemberInfo()
    {
        IType backingFileType = _pageModel.getBackingFile().getArtifact();

        try
        {
            IField[] allFields = backingFileType.getFields();
            // fields, types and options are parallel lists. Every entry must be added to all three
            // at once, so that one combo index finds the label, type and member name of the same
            // field.
            List<String> fields = new ArrayList<String>();
            List<String> types = new ArrayList<String>();            
            List<String> options = new ArrayList<String>();
            
            // First entry for no form bean, index = 0
            fields.add("");
            types.add("");
            options.add("");

            ASTParser parser = ASTParser.newParser(AST.JLS3);
            parser.setResolveBindings(true);
            IJavaProject javaProject = JavaCore.create(((IFile) _pageModel.getArtifact()).getProject());

            for (IField field : allFields)
            {
                String shortType = field.getTypeSignature();
                shortType = Signature.toString(shortType);

                if (ClassUtil.isPrimitiveType(shortType) || ClassUtil.isArrayType(shortType))
                    continue;

                // The project is set again for every field because the parser goes back to its
                // default settings after each createBindings call.
                parser.setProject(javaProject);
                IBinding[] bindings = parser.createBindings(new IJavaElement[] { field }, null);

                // Fields whose binding cannot be resolved are left out of all three lists, so the
                // lists stay aligned.
                if (bindings.length == 0 || bindings[0] == null)
                    continue;

                assert bindings[0] instanceof IVariableBinding;
                ITypeBinding typeBinding = ((IVariableBinding) bindings[0]).getType();
                // The type list gets the fully qualified name from the binding, while the label
                // below uses the short name from the field signature. For a field "cart" of type
                // "Cart" the label is "cart - Cart".
                types.add(typeBinding.getQualifiedName());
                fields.add(field.getElementName());
                options.add(field.getElementName() + " - " + shortType);
            }

            _formBeanOptionLabels = options.toArray(new String[options.size()]);
            _formBeanTypes = types.toArray(new String[types.size()]);
            _formBeanNames = fields.toArray(new String[fields.size()]);
        }
        catch (JavaModelException e)
        {
            LoggingService.logException(NetuiUIPlugin.getDefault(), e);
            // Any failure here stops the table from being built, because this runs while the
            // dialog area is being created.
            throw new RuntimeException(e);
        }
    }

    /**
     * Composite with large table that allows the user to indicate which destinations
     * should be raised as actions from the command handler being created, and which destinations 
     * should have an action raised into the page flow model for navigation purposes only.
     * 
     * Allows the user to optionally associate the destination with a data member.
     */
    private class DestinationsTable
        extends Composite
    {
        private Table _table;
        private TableViewer _tableViewer;
        private DestinationList _destinationList;
        private TableColumn _destinationColumn;
        private TableColumn _formBeanColumn;
        private final String DESTINATION = _resourceLoader.resource("destination-column");
        private final String FORM_BEAN = _resourceLoader.resource("form-bean-column");
        private String[] _columnNames = { DESTINATION, FORM_BEAN };

        public DestinationsTable(Composite parent)
        {
            super(parent, SWT.NONE);

            _destinationList = new DestinationList();
            GridLayout tableLayout = new GridLayout(2, false);
            tableLayout.marginHeight = 0;
            tableLayout.marginWidth = 0;
            this.setLayout(tableLayout);
            this.setLayoutData(new GridData(GridData.FILL_BOTH));

            Composite buttonComposite = new Composite(this, SWT.NONE);
            buttonComposite.setLayout(new GridLayout(1, false));
            createNewButton(buttonComposite);
            createDeleteButton(buttonComposite);

            Composite tableComposite = new Composite(this, SWT.NONE);
            GridLayout tableCompositeLayout = new GridLayout(1, false);
            tableCompositeLayout.marginHeight = 0;
            tableCompositeLayout.marginWidth = 0;
            tableComposite.setLayout(tableCompositeLayout);
            tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            createTableAndViewer(tableComposite);
        }

        public Button createNewButton(Composite parent)
        {
            Button newButton = new Button(parent, SWT.PUSH | SWT.CENTER);
            newButton.setText(_resourceLoader.resource("new-button-text"));
            newButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e)
                {
                    _destinationList.addDestination();
                    // addDestination always appends, so the new row is the last item, and its
                    // first cell is opened for editing.
                    _tableViewer.refresh();
                    // Set focus on the new row that was just added
                    _tableViewer.editElement(_tableViewer.getElementAt(_table.getItemCount() - 1), 0);
                }
            });

            GridData newButtonData = new GridData(GridData.FILL_HORIZONTAL);
            newButton.setLayoutData(newButtonData);
            newButton.setData(NAME, NEW_BUTTON);
            return newButton;
        }

        public Button createDeleteButton(Composite parent)
        {
            Button deleteButton = new Button(parent, SWT.PUSH | SWT.CENTER);
            deleteButton.setText(_resourceLoader.resource("delete-button-text"));
            deleteButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e)
                {
                    // The table allows multiple selection, but only the first selected row is
                    // removed. If nothing is selected, the click does nothing.
                    Destination destination = (Destination)((IStructuredSelection)_tableViewer.getSelection()).getFirstElement();
                    if (destination != null)
                    {
                        _destinationList.removeDestination(destination);
                        _tableViewer.refresh();
                    }
                }
            });

            GridData deleteButtonData = new GridData(GridData.FILL_HORIZONTAL);
            deleteButton.setLayoutData(deleteButtonData);
            deleteButton.setData(NAME, DELETE_BUTTON);
            return deleteButton;
        }

        private void createTableAndViewer(final Composite parent)
        {
            _tableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
            _table = _tableViewer.getTable();
            _table.setData(NAME, TABLE);
            _tableViewer.setUseHashlookup(true);
            // Column properties are mapped back to column indices by their position in
            // _columnNames. That order must match the editors array and the columns created below.
            _tableViewer.setColumnProperties(_columnNames);
            CellEditor[] editors = new CellEditor[_columnNames.length];
            // Both option arrays must be filled before the combo editors below are built from
            // them, and before any row is shown, since each Destination reads its labels straight
            // out of these arrays.
            setDestinationInfo();
            setDataMemberInfo();
            editors[0] = new ComboBoxCellEditor(_table, _destinationOptionLabels, SWT.DROP_DOWN | SWT.READ_ONLY);
            editors[1] = new ComboBoxCellEditor(_table, _formBeanOptionLabels, SWT.DROP_DOWN | SWT.READ_ONLY);
            editors[0].getControl().addTraverseListener(new TraverseListener() {
                public void keyTraversed(TraverseEvent e)
                {
                    // Tab
                    if (e.detail == SWT.TRAVERSE_TAB_NEXT)
                    {
                        // Tab in the destination column moves to the form bean cell of the same
                        // row. doit is set to false so focus stays in the table instead of leaving
                        // it.
                        _tableViewer.editElement(_tableViewer.getElementAt(_table.getSelectionIndex()), 1);
                        e.doit = false;
                    }
                    // Shift-Tab
                    else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS && _table.getSelectionIndex() > 0)
                    {
                        // Shift-Tab from the first column moves to the form bean cell of the row
                        // above, but only when there is a row above.
                        _tableViewer.editElement(_tableViewer.getElementAt(_table.getSelectionIndex() - 1), 1);
                    }
                }
            });
            editors[1].getControl().addTraverseListener(new TraverseListener() {
                public void keyTraversed(TraverseEvent e)
                {
                    // Tab
                    if (e.detail == SWT.TRAVERSE_TAB_NEXT)
                    {
                        // Make sure there is another row
                        if ((_table.getItemCount() - 1) > _table.getSelectionIndex())
                        {
                            // Tab from the form bean column moves to the first cell of the next
                            // row. On the last row a new row is appended instead, as below.
                            _tableViewer.editElement(_tableViewer.getElementAt(_table.getSelectionIndex() + 1), 0);
                        }
                        else
                        {
                            // If this is the last row, add a new destination row
                            // and set focus on first combo box.                            
                            _destinationList.addDestination();
                            // The viewer is refreshed before editing so that the new row already
                            // exists as a table item.
                            _tableViewer.refresh();
                            // Set focus on the new row that was just added
                            _tableViewer.editElement(_tableViewer.getElementAt(_table.getItemCount() - 1), 0);
                        }
                        e.doit = false;
                    }
                    // Shift-Tab
                    else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
                    {
                        // Set focus on previous column in same row
                        _tableViewer.editElement(_tableViewer.getElementAt(_table.getSelectionIndex()), 0);
                    }
                }
            });
            _tableViewer.setCellEditors(editors);
            _tableViewer.setCellModifier(new DestinationCellModifier());
            _tableViewer.setLabelProvider(new DestinationLabelProvider());
            _tableViewer.setContentProvider(new DestinationsContentProvider());
            // The content provider reads the live list, so every change to the list must be
            // followed by a refresh.
            _tableViewer.setInput(_destinationList);
            _table.setLayoutData(new GridData(GridData.FILL_BOTH));
            _table.setLinesVisible(true);
            _table.setHeaderVisible(true);

            // Add columns
            _destinationColumn = new TableColumn(_table, SWT.LEFT, 0);
            _destinationColumn.setText(DESTINATION);
            _formBeanColumn = new TableColumn(_table, SWT.LEFT, 1);
            _formBeanColumn.setText(FORM_BEAN);

            parent.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e)
                {
                    Rectangle area = parent.getClientArea();
                    Point preferredSize = _table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    int width = area.width - 2 * _table.getBorderWidth();
                    // A table taller than its area shows a vertical scrollbar. Its width is
                    // subtracted so that the columns fit without a horizontal bar. For example, an
                    // area 400 wide with a 1-pixel border gives 398, and a 17-pixel scrollbar
                    // leaves 381.
                    if (preferredSize.y > area.height)
                    {
                        // If preferred height of table is greater than composite 
                        // (which is the case when a vertical scrollbar is shown), 
                        // then subtract the vertical scrollbar width from the 
                        // newly-calculated table width so that the horizontal
                        // scrollbar will not be shown.                        
                        Point vBarSize = _table.getVerticalBar().getSize();
                        width -= vBarSize.x;
                    }
                    Point oldSize = _table.getSize();
                    // When shrinking, the columns are narrowed before the table, and when growing,
                    // the table is widened first. In both cases the columns never become wider
                    // than the table, even for a moment.
                    if (oldSize.x > area.width)
                    {
                        // Table is getting smaller, make the columns smaller first, 
                        // then shrink the table
                        _destinationColumn.setWidth(width / 2);
                        // The second column gets the remainder of the division. For 381 that is
                        // 190 and 191, so the two widths always add up to the full width.
                        _formBeanColumn.setWidth(width - _destinationColumn.getWidth());
                        _table.setSize(area.width, area.height);
                    }
                    else
                    {
                        // Table is getting bigger, make the table bigger first, then 
                        // grow the columns
                        _table.setSize(area.width, area.height);
                        _destinationColumn.setWidth(width / 2);
                        _formBeanColumn.setWidth(width - _destinationColumn.getWidth());
                    }
                }
            });
        }

        public List<String> getColumnNames()
        {
            return Arrays.asList(_columnNames);
        }

        public DestinationList getDestinationList()
        {
            return _destinationList;
        }

        class DestinationCellModifier
            implements ICellModifier
        {
            public boolean canModify(Object element, String property)
            {
                return true;
            }

            public Object getValue(Object element, String property)
            {
                int columnIndex = getColumnNames().indexOf(property);
                Destination destination = (Destination)element;
                switch (columnIndex)
                {
                    case 0:
                        // The combo editors work with Integer indices, so the stored indices are
                        // handed over unchanged.
                        return destination.getPathIndex();
                    case 1:
                        return destination.getFormBeanIndex();
                    default:
                        assert false : "column index: " + columnIndex + "out of bounds";
                        return null;
                }
            }

            public void modify(Object element, String property, Object value)
            {
                int columnIndex = getColumnNames().indexOf(property);
                // modify is given the TableItem, not the element itself as in getValue, so the
                // Destination is taken from the item's data.
                TableItem item = (TableItem)element;
                Destination destination = (Destination)item.getData();
                assert value instanceof Integer;
                int index = ((Integer)value).intValue();
                // -1 means no entry was chosen in the combo, and the row keeps its previous value.
                if (index != -1)
                {
                    switch (columnIndex)
                    {
                        case 0:
                            destination.setPathIndex(index);
                            break;
                        case 1:
                            destination.setFormBeanIndex(index);
                            break;
                        default:
                            assert false : "column index: " + columnIndex + "out of bounds";
                    }
                }
                _tableViewer.refresh();
            }
        }

        private class DestinationsContentProvider
            implements IStructuredContentProvider
        {
            public void inputChanged(Viewer v, Object oldInput, Object newInput)
            {}

            public void dispose()
            {}

            public Object[] getElements(Object parent)
            {
                return _destinationList.getDestinations().toArray();
            }
        }

        private class DestinationLabelProvider
            implements ITableLabelProvider
        {
            public void addListener(ILabelProviderListener listener)
            {}

            public void removeListener(ILabelProviderListener listener)
            {}

            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

            public void dispose()
            {}

            public String getColumnText(Object element, int columnIndex)
            {
                Destination destination = (Destination)element;
                switch (columnIndex)
                {
                    case 0:
                        return destination.getDestinationOptionLabel();
                    case 1:
                        return destination.getFormBeanOptionLabel();
                    default:
                        return null;
                }
            }

            public Image getColumnImage(Object element, int columnIndex)
            {
                return null;
            }
        }
    }

    /**
     * Represents a row in the DestinationsTable.
     * Holds the index of the destination chosen and the index of the data 
     * member chosen. Holding indices, rather than the string values
     * of the destinations themselves, allows for the use of a
     * ComboBoxCellEditor for each column in the column list.
     * 
     * Includes getters for the String values referenced by the indices 
     * instance variables. Can also change the values of the
     * instance variables, allowing for row cells to be dynamically changed.
     */
    private class Destination
    {
        /**
         * Indices into the parallel option arrays of the enclosing dialog. _pathIndex selects from
         * _destinationOptions and _destinationOptionLabels. _formBeanIndex selects from
         * _formBeanOptionLabels, _formBeanTypes and _formBeanNames.
         */
        private Integer _pathIndex, _formBeanIndex;

        public Destination()
        {
            this(Integer.valueOf(0), Integer.valueOf(0));
        }
        
        public String getFormBeanOptionLabel()
        {
            return _formBeanOptionLabels[_formBeanIndex.intValue()];
        }
        
        public boolean isPageOrJpf()
        {
            // True for any path with a '.', which includes both pages and page flows, as well as
            // named actions that contain one.
            return getForwardPath().contains(".");
        }

        public String getDestinationOptionLabel()
        {
            return _destinationOptionLabels[_pathIndex.intValue()];
        }

        public String getForwardPath()
        {
            return _destinationOptions[_pathIndex.intValue()];
        }

        public Destination(Integer path, Integer formBean)
        {
            _pathIndex = path;            
            _formBeanIndex = formBean;
        }

        public Integer getPathIndex()
        {
            return _pathIndex;
        }

        public Integer getFormBeanIndex()
        {
            return _formBeanIndex;
        }

        public void setPathIndex(Integer path)
        {
            _pathIndex = path;
        }

        public void setFormBeanIndex(Integer formBean)
        {
            _formBeanIndex = formBean;
        }
    }

    private class DestinationList
    {
        List<Destination> _destinations;

        public DestinationList()
        {
            this(0);
        }

        public DestinationList(int initialRows)
        {
            _destinations = new ArrayList<Destination>();
            for (int i = 0; i < initialRows; i++)
            {
                addDestination();
            }
        }

        public List<Destination> getDestinations()
        {
            // The live list is returned, not a copy. The viewer and addCommandHandler both read it
            // directly.
            return _destinations;
        }

        public void addDestination()
        {
            // Each call creates a new row with both indices at 0.
            Destination destination = new Destination();
            // add at the end
            _destinations.add(_destinations.size(), destination);
        }

        public void removeDestination(Destination destination)
        {
            // Rows are removed by identity, because Destination does not override equals.
            _destinations.remove(destination);
        }
    }
}
