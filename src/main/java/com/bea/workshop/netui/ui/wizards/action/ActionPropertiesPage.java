/*
 * Builds the wizard page where the user picks an action template and fills in its options, writing
 * each choice straight into the shared ActionBean. Each template is an inner ActionTemplate
 * subclass that builds its own options group. The groups sit in a StackLayout; templateSelected
 * swaps the visible one and calls restoreFromUserSelections to replay page-level state (name,
 * chosen forward object, control and method, form flag) into that template's widgets. Every widget
 * change runs a small update method and then validateAndUpdate, which reruns the template's
 * validate, shows the message and refreshes the wizard buttons. The constructor seeds the bean
 * from ActionWizardParams, createControl builds every widget, and setVisible selects the first
 * template only once the controls exist.
 */
package com.bea.workshop.netui.ui.wizards.action;

import com.bea.workshop.common.model.ModelEvent;
import com.bea.workshop.common.ui.systemresources.FontKey;
import com.bea.workshop.common.usagetrack.startup.IUsageTracker;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionOutputBean;
import com.bea.workshop.netui.core.pageflow.beans.ControlOperationBean;
import com.bea.workshop.netui.core.pageflow.beans.FormBeanObject;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IExceptionHandler;
import com.bea.workshop.netui.core.pageflow.model.IFileDestination;
import com.bea.workshop.netui.core.pageflow.model.IFormBeanReference;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.core.pageflow.model.PageFlowEventAdapter;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.NetuiUIPlugin;
import com.bea.workshop.netui.ui.actions.IDialogDismissalListener;
import com.bea.workshop.netui.ui.actions.InsertControlAction;
import com.bea.workshop.netui.ui.dialogs.OverloadedActionDialog;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.progress.IProgressService;

/**
 * This page displays several different action templates based on the selection.
 * The appropriate state is saved for each option even if the user switches between the different views.
 */
public class ActionPropertiesPage extends WizardPage
{
    /**
     * Looks up every label, message and template description on this page by key; the sentinel
     * combo entries of FormType and ForwardType also take their text from it.
     */
    private static ResourceLoader _resourceLoader = new ResourceLoader(ActionPropertiesPage.class);

    /**
     * Return type name of a control method that returns nothing.
     */
    public static final String VOID = void.class.getName();

    /**
     * Its single character is passed to IType.getFullyQualifiedName so that nested type names are
     * joined with '.' rather than '$'.
     */
    public static final String DOT = ".";

    /**
     * Action wizard templates.
     */
    public static enum TemplateType { 
        /**
         * Each constant wraps the matching ActionWizard template name. That name is appended to
         * the widget "name" data keys so each template's widgets get distinct keys, and
         * GET_ITEM_FOR_EDIT's value is compared with getTemplateName in validateCannotBeForwarded.
         */
        ADD_ITEM_VIA_CONTROL(ActionWizard.ADD_ITEM_VIA_CONTROL_TEMPLATE),
        BASIC(ActionWizard.BASIC_TEMPLATE),
        CONTROL_METHOD_CALL(ActionWizard.CONTROL_METHOD_CALL_TEMPLATE),
        DELETE_ITEM_VIA_CONTROL(ActionWizard.DELETE_ITEM_VIA_CONTROL_TEMPLATE),
        GET_ITEM_FOR_EDIT(ActionWizard.GET_ITEM_FOR_EDIT_TEMPLATE),
        GET_ITEM_FOR_DISPLAY(ActionWizard.GET_ITEM_FOR_DISPLAY_TEMPLATE),
        SIMPLE(ActionWizard.SIMPLE_TEMPLATE),
        UPDATE_ITEM_VIA_CONTROL(ActionWizard.UPDATE_ITEM_VIA_CONTROL_TEMPLATE);
        
        private final String _templateType;
        
        TemplateType(String templateType)
        {
            _templateType = templateType;
        }
        
        /**
         * Returns the wrapped wizard template name rather than the constant's own name, so keys
         * and comparisons use the wizard's spelling.
         */
        public String toString()
        {
            return _templateType;
        }
    }

    /**
     * Number of rows every drop-down on this page shows before it scrolls.
     */
    private static final int COMBO_VISIBLE_ITEM_COUNT = 12;

    /**
     * Source of default action names, form beans, controls, forward destinations, and the existing
     * actions that validateActionName checks for clashes.
     */
    private IPageFlowModel _jpfModel;

    /**
     * The next pages downstream node.
     */
    IPageFlowModelObject _downstreamNode;

    /**
     * Set only by the control-call templates' validate, when the chosen method takes parameters
     * and no form bean is generated; it enables Next and disables Finish. Each validateAndUpdate
     * resets it to false before validating.
     */
    private boolean _enableNext;
    /**
     * Result of the current template's last validate; Finish needs it to be true.
     */
    private boolean _valid;
    
    /**
     * Pending message and its type, shown on the page.
     */
    private String _message = null;
    private int _messageType;

    /**
     * The currently selected template.
     */
    private ActionTemplate _currentTemplate = null;

    /**
     * Action is the final model object being constructed by the wizard.
     */
    private ActionBean _actionBean;

    /**
     * The currently selected forward destination object.
     */
    private Object _selectedForwardObj;
    
    /**
     * Enumeration for the Form bean combo box
     */
    private static enum FormType
    {
	/**
	 * Sentinel form combo entries, recognised by label text in updateFormBean: NO_FORM clears the
	 * form, and GENERATE_FORM clears it and sets _generateFormBean.
	 */
	NO_FORM
	{
	    public String toString()
	    {
		return _resourceLoader.resource("noForm");
	    }
	},
	GENERATE_FORM
	{
	    public String toString()
	    {
		return _resourceLoader.resource("generateForm");
	    }
	},
    };

    /**
     * Enumeration for the Forward combo box
     */
    private static enum ForwardType
    {
        /**
         * Sentinel forward entries, recognised by label text in updateForward: NO_FORWARD removes
         * every forward, and UNSPECIFIED_FORWARD gives a forward with an empty path.
         */
        NO_FORWARD
        {
            public String toString()
            {
                return _resourceLoader.resource("noForward");
            }
        },
        UNSPECIFIED_FORWARD
        {
            public String toString()
            {
                return _resourceLoader.resource("unspecifiedForward");
            }
        }
    }

    /**
     * This is where all the template logic lives.
     */
    private final ActionTemplate[] _templates =
        {
            new SimpleActionTemplate(),
            new BasicActionTemplate(),
            new ControlMethodCallTemplate(),
            new GetItemForDisplayTemplate(),
            new GetItemForEditTemplate(),
            new DeleteItemViaControlTemplate(),
            new AddItemViaControlCall(),
            new UpdateItemViaControlTemplate()
        };

    /**
     * Typical 'initialized' instance variable for doing validation/UI setup.
     */
    private boolean _initialized = false;

    /**
     * Is true if the node downstream of the action is an exception handler.
     */
    private boolean _downstreamIsException;

    /**
     * The control reference that was selected by the user in the wizard that the action added.
     */
    private IControlReference _selectedControl = null;

    /**
     * The control method that was selected by the user in the wizard that the action added.
     */
    private IControlMethod _selectedControlMethod = null;

    /**
     * Flag to indicate whether to generate a new form bean class.
     */
    private boolean _generateFormBean;

    /**
     * CTOR
     * 
     * @param downstreamNode
     *            the downstream model object or null if none
     */
    public ActionPropertiesPage(IPageFlowModel model, IPageFlowModelObject downstreamNode, ActionWizardParams params,
            ActionBean actionBean)
    {
        // The page name and the title come from resources; a downstream node, if given, later
        // fixes each template's forward combo to that single entry.
        super(_resourceLoader.resource("actionPropertiesPageName"));
        _jpfModel = model;
        _downstreamNode = downstreamNode;
        setTitle(_resourceLoader.resource("actionTemplatePageTitle"));
        _params = params;
        _actionBean = actionBean;
        // An exception handler downstream removes the simple template from the combo, moves the
        // default selection to index 0, and stops restoreForward from writing a forward for the
        // fixed node.
        if (_downstreamNode instanceof IExceptionHandler)
        {
            _downstreamIsException = true;
        }

        // Set the initial ActionBean state
        setInitValues();
        
        _addedFormBeanTypes = new ArrayList<String>();
    }
    
    /**
     * Valid only once the page belongs to an ActionWizard; validateAndUpdate asserts that the
     * result is non-null.
     */
    private ActionWizard getActionWizard() 
    {
        return (ActionWizard)getWizard();
    }
    
    
    /**
     * If an action name is not passed in the initial params, use the defaults to set the data.
     */
    private void setInitValues()
    {
        // A name from the params counts as user-chosen and is never replaced by generated names. A
        // generated name is remembered in _lastDefaultActionName, so later edits can be told apart
        // from it.
        String actionName = _params != null ? _params.getActionName() : null;
        if (actionName == null)
        {
            // Use the defaults for the fields
            actionName = LabelGenerator.generateActionName(_jpfModel, null);
            _lastDefaultActionName = actionName;
        }
        else
        {
            _actionNameSetByUser = true;
        }

        // Written before any widget exists; restoreFromUserSelections later copies it into the
        // current template's name field.
        _actionBean.setName(actionName);

        // Set up controls if passed in
        if (_params != null && _params.getControlType() != null)
        {
            String methodName = _params.getMethodName();
            assert methodName != null : "Null method name passed with control";

            // Control and method are resolved against the model. If either lookup fails, no
            // control operation is set and the control templates fall back to their first control.
            // Only the control name, method name and parameter types are recorded, which is all
            // restoreFromUserSelections needs to reselect the pair.
            IControlReference controlRef = ActionWizardUtil.getControlReference(_jpfModel, _params.getControlType(),
                    _params.getControlFieldName());
            if (controlRef != null)
            {
                IControlMethod selectedMethod = ActionWizardUtil.getControlMethod(controlRef, methodName, _params
                        .getMethodParamTypes());
                if (selectedMethod != null)
                {
                    ControlOperationBean bean = new ControlOperationBean();
                    bean.setControlName(controlRef.getFieldName());
                    bean.setMethodName(selectedMethod.getMethodName());
                    bean.addAllParameterTypes(selectedMethod.getParameterTypes());
                    _actionBean.setControlOperation(bean);
                }
            }
        }

        if (_params != null && _params.getFormBeanType() != null)
        {
            // A preset form type has to appear in the form combo, because the base
            // restoreFromUserSelections asserts that it can find it there.
            _actionBean.setForm(ActionWizardUtil.createFormBeanObj(_params.getFormBeanType()));
        }
    }


    /**
     * Set the incomplete message
     * 
     * @param newMessage
     * @param newMessageType
     */
    private void setMessageInfo(String newMessage, int newMessageType)
    {
        _message = newMessage;
        _messageType = newMessageType;
    }

    /**
     * Updates the message from the saved message from
     * {@link #setMessageInfo(String, int)} .
     */
    private void updateMessageFromInfo()
    {
        // Only reached from validateAndUpdate after setMessageInfo has run, so the message is at
        // least the empty string.
        assert _message != null : "null message";
        setMessage(_message, _messageType);
    }

    protected boolean canFinish()
    {
        // Finish needs a valid template that did not ask for the next page. For example, a method
        // taking two parameters with an existing form bean chosen sets _enableNext, so only Next
        // is enabled; with the generate entry chosen instead, Finish is offered.
        return _valid && !_enableNext;
    }

    public void finish()
    {
        // Looks the selected index up in the current template's index map; the sentinel entries
        // have no mapping and give null, so only real destinations reach the instanceof check.
        int index = _currentTemplate._forwardCombo.getSelectionIndex();

        // If the forward destination is an action, show the overloaded action dialog
        Object destination = _currentTemplate._indexToPathMap.get(index);
        if (destination instanceof IAction)
        {
            OverloadedActionDialog.show((IAction)destination);
        }
        
        // Count how often each template is used
        IUsageTracker tracker = UsageTrackStartupPlugin.getDefault().getTracker();
        // Nothing is counted when no tracker is available. The counter key ends in the template
        // name; a missing count is stored as 1, otherwise the stored value is incremented, so a
        // third use of one template stores 3.
        if(tracker != null) {
            tracker.track("com.bea.workshop.netui.ui", 
                    new Runnable(){
                        public void run() {
                            String key = "workshop.netui.ActionWizard." + _currentTemplate.getTemplateName();
                            Long count = tracker.getNamedLong("com.bea.workshop.netui.ui", key);
                            tracker.setNamedLong("com.bea.workshop.netui.ui", key, count == null ? 1 : ++count);
                        }
                    });
        }
        
    }

    public boolean canFlipToNextPage()
    {
        // Next is enabled exactly when the last validate set _enableNext.
        return _enableNext;
    }

    /**
     * This method is called whenever there is any change made to the template selection combo
     * box. If there are previous template settings that need to be saved, they should be saved
     * here. Also, any default settings should be restored from this method. Of course, when
     * this method is called initially, the default settings should be set up by default (unless
     * there are templates selected by the corresponding action wizard API).
     */
    public void templateSelected()
    {
        // The template is found by combo text rather than by index, because createControl and
        // setTemplate may remove entries and shift the indexes.
        int index = _templateCombo.getSelectionIndex();
        assert index > -1;
        String name = _templateCombo.getItem(index);
        assert name != null && name.length() > 0;

        ActionTemplate template = getActionTemplate(name);
        assert template != null : "No action template named: " + name;

        assert _descriptionLabel != null : "null descriptionLabel";
        _descriptionLabel.setText(template.getTemplateDescription());
        _descriptionLabel.redraw();

        _currentTemplate = template;

        Composite comp = _currentTemplate.getComposite();
        // The chosen template's prebuilt group becomes the top control of the StackLayout; both
        // composites are laid out again so the new group and the description are sized.
        _stackLayout.topControl = comp;
        _container.layout();
        _optionsParent.layout();

        boolean isSimple = _currentTemplate.getTemplateName().equals(ActionWizard.SIMPLE_TEMPLATE);
        // Set before restoring, because restoring revalidates and validateActionName compares this
        // flag with the isSimple value of existing actions.
        _actionBean.setSimple(isSimple);
        
        // Replays the page-level name, forward object, control and form into this template's
        // widgets, which writes the bean for the new template and revalidates.
        _currentTemplate.restoreFromUserSelections();
        
        // We need to remove the ControlOperation if it is present
        // because the simple and basic actions cannot have them.  If we didn't
        // remove them, their AIs would have ActionOutputs which is wrong.
        if ((_currentTemplate.getTemplateName().equals(ActionWizard.SIMPLE_TEMPLATE) || 
            _currentTemplate.getTemplateName().equals(ActionWizard.BASIC_TEMPLATE)) && _actionBean.hasControlOperation())
        {
            _actionBean.removeControlOperation();
            // we might have already created ActionOutputs and put them in
            // the forward, so we need to remove all that too.
            _currentTemplate.removeActionOutput();
        }

        // Focusing and selecting the name lets the user type over it straight away.
        _currentTemplate._actionNameText.setFocus();
        _currentTemplate._actionNameText.selectAll();
    }

    /**
     * Method for initializing all members variables
     * 
     * @param parent
     */
    public void createControl(Composite parent)
    {
        assert parent != null : "null parent";

        // One-column outer layout holding the template chooser row and the stacked options area
        // below it.
        _container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 10;
        layout.marginWidth = 20;
        _container.setLayout(layout);
        _container.setLayoutData(new GridData(GridData.FILL_BOTH));
        IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
        // Binds the page-level help context to the container; each options group gets its own
        // context in createOptionsGroup.
        help.setHelp(_container, NetuiUIPlugin.getPluginID() + "." + "new_action_wizard_context");

        // Build the action template combo
        Composite chooserContainer = new Composite(_container, SWT.NONE);
        chooserContainer.setLayout(new GridLayout(2, false));
        chooserContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        Label actionTemplateLabel = new Label(chooserContainer, SWT.NONE);
        actionTemplateLabel.setText(_resourceLoader.resource("actionTemplateLabel"));

        // Items come from _templates in array order, so before any removal index 0 is simple and
        // index 1 is basic, which setTemplate relies on.
        _templateCombo = new Combo(chooserContainer, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        _templateCombo.setData("name", "bea.netui.wizard.ActionWizard.combo.ActionTemplateCombo");
        _templateCombo.setItems(getActionTemplateNames());
        _templateCombo.setVisibleItemCount(COMBO_VISIBLE_ITEM_COUNT);
        // With the simple entry gone, basic moves to index 0.
        if (_downstreamIsException)
        {
            // Remove the simple action
            _templateCombo.remove(ActionWizard.SIMPLE_TEMPLATE);
        }

        // Add a label to move things down...
        new Label(chooserContainer, SWT.NONE);

        // Create a label for short help
        _descriptionLabel = new Label(chooserContainer, SWT.WRAP | SWT.READ_ONLY);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Height fixed at two lines of the label's font, so descriptions wrap without resizing the
        // page when the template changes.
        gd.heightHint = 2 * FigureUtilities.getFontMetrics(_descriptionLabel.getFont()).getHeight();
        _descriptionLabel.setLayoutData(gd);
        
        // Build the section for all the different template "input options"
        _optionsParent = new Composite(_container, SWT.NONE);
        GridData gd2 = new GridData(GridData.FILL_BOTH);
        // Minimum width keeps the three-column option grids from collapsing.
        gd2.minimumWidth = 500;
        _optionsParent.setLayoutData(gd2);
        _stackLayout = new StackLayout();
        _optionsParent.setLayout(_stackLayout);

        // Every template builds its group up front as a child of the stacked parent, so
        // templateSelected only swaps the top control. Widget listeners may already call
        // validateAndUpdate here, but with _initialized still false that only updates fields, not
        // the dialog.
        for (ActionTemplate template : _templates)
        {
            template.createOptionsGroup(_optionsParent);
        }

        // Set the template combo after creating the templates
        _templateCombo.setData(ActionWizard.DATA_ACTIONWIZARDPROPERTIESPAGE, this);
        // SWT does not fire this listener for programmatic selection, which is why setTemplate
        // calls templateSelected itself.
        _templateCombo.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    ActionPropertiesPage.this.templateSelected();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    widgetSelected(e);
                }
            });

        setControl(_container);

        // From here on validateAndUpdate also pushes messages and refreshes the wizard buttons.
        _initialized = true;
    }
    
    /**
     * Names are returned in _templates order, which is the order the combo shows them.
     */
    private String[] getActionTemplateNames()
    {
        String[] result = new String[_templates.length];
        int i = 0;
        for (ActionTemplate template : _templates)
        {
            result[i++] = template.getTemplateName();
        }

        return result;
    }

    /**
     * Linear search by exact name; returns null when no template has it, which templateSelected
     * asserts against.
     */
    private ActionTemplate getActionTemplate(String label)
    {
        for (ActionTemplate template : _templates)
        {
            if (label.equals(template.getTemplateName()))
            {
                return template;
            }
        }

        return null;
    }

    /**
     * Select the initial template for the form.
     */
    public void setTemplate()
    {
        // Runs only while no template is current, so showing the page again keeps the user's
        // template and its state.
        if (_currentTemplate == null)
        {
            if (_params != null && _params.getTemplateName() != null)
            {
                // When params demand a form bean, these four templates are dropped before the
                // requested one is selected, so the requested name must be one that remains in the
                // combo.
                if (_params.requireFormBean())
                {
                    _templateCombo.remove(ActionWizard.SIMPLE_TEMPLATE);
                    _templateCombo.remove(ActionWizard.GET_ITEM_FOR_DISPLAY_TEMPLATE);
                    _templateCombo.remove(ActionWizard.GET_ITEM_FOR_EDIT_TEMPLATE);
                    _templateCombo.remove(ActionWizard.DELETE_ITEM_VIA_CONTROL_TEMPLATE);
                }
                int index = _templateCombo.indexOf(_params.getTemplateName());
                assert index > -1;
                _templateCombo.select(index);
            }
            else if (_downstreamIsException)
            {
                // Index 0 is basic here, because createControl removed simple for exception
                // handlers.
                _templateCombo.select(0);
            }
            else
            {
                // Actions default to basic
                _templateCombo.select(1);
            }

            templateSelected();
        }
    }

    public void setVisible(boolean visible)
    {
        // The first time the page is shown its controls exist, so the initial template can be
        // selected and restored before the page appears.
        setTemplate();
        super.setVisible(visible);
    }

    /**
     * Utility method to change the passed in group's font to bold.
     * 
     * @param comp
     */
    public static void changeFontToBold(Composite comp)
    {
        // Takes the name and height of the first FontData entry only and asks FontKey for a bold
        // Font of that face; any other font data entries are ignored.
        assert comp != null : "null comp";

        Font oldFont = comp.getFont();
        oldFont.getFontData();
        FontData[] fdarray = oldFont.getFontData();

        assert fdarray.length > 0 : "empty font data";
        FontData fd = fdarray[0];

        FontData fd2 = new FontData(fd.getName(), fd.getHeight(), SWT.BOLD);
        comp.setFont(new FontKey(fd2).getFont());
    }

    /**
     * @return
     */
    public IControlReference getSelectedControl()
    {
        // Page-level record of the control last set up by any control template; setupControlOp
        // writes it and it survives template switches.
        return _selectedControl;
    }

    /**
     * @param control
     */
    public void setSelectedControl(IControlReference control)
    {
        _selectedControl = control;
    }

    /**
     * @return
     */
    public IControlMethod getSelectedControlMethod()
    {
        // Read by ActionTemplate.restoreForward to pick a default forward: a void method gives no
        // forward, and any other return type gives an unspecified one.
        return _selectedControlMethod;
    }

    /**
     * @param controlMethod
     */
    public void setSelectedControlMethod(IControlMethod controlMethod)
    {
        _selectedControlMethod = controlMethod;
    }

    /**
     * @return true if a new form bean class should be generated
     */
    public boolean getGenerateFormBean()
    {
        // True only after the generate entry is picked in a form combo; any other form choice
        // clears it, as does a control template without a form combo.
        return _generateFormBean;
    }

    /**
     * The specific template types that this action wizard supports. For all ActionType specific
     * UI, you should modify this base class extension.
     */
    private abstract class ActionTemplate
    {
        /**
         * Root composite of this template, stacked with every other template's group under
         * _optionsParent.
         */
        private Group _optionsGroup;

        /**
         * Each template has its own name field, but all of them write the one shared bean name.
         */
        protected Text _actionNameText;

        protected Combo _formBeanCombo;

        protected Button _addFormBeanButton;

        protected Combo _forwardCombo;

        private String _templateName;

        private String _templateDescription;

        /**
         * Maps a forward combo index to its destination object; the NO_FORWARD and
         * UNSPECIFIED_FORWARD entries have no key, so lookups give null for them.
         */
        private HashMap _indexToPathMap = new HashMap();

        /**
         * Reverse of the index map, used by restoreForward to reselect the page-level
         * _selectedForwardObj in this template's own combo.
         */
        private HashMap _forwardObjToIndexMap = new HashMap();

        /**
         * Suffix appended to the plugin ID to form the help context bound to this template's
         * group.
         */
        private final String _shortHelpContextID;

        private ActionTemplate(String templateName, String templateDescription, String helpContextID)
        {
            _templateName = templateName;
            _templateDescription = templateDescription;
            _shortHelpContextID = helpContextID;
        }

        /**
         * @return true if the combination of the various user inputs for this template are valid
         */
        protected abstract boolean validate();

        /**
         * Adds all template specific controls to the passed in Group.
         */
        protected abstract void createTemplateControls();
        
        /**
         * Overridden by the control-call templates, which build an action output from the method's
         * return value; the plain templates produce none.
         */
        protected void addActionOutput() 
        {
            // Default behavior is to do nothing
        }
        

        /**
         * Adds a new formbean via a dialog
         */
        protected void addNewFormBean()
        {
            // Opens a JDT type dialog limited to the model file's project. A chosen type is added
            // once and remembered in _addedFormBeanTypes, or reselected if already listed, and
            // formBeanSelected then writes it to the bean and revalidates.
            Display display = Display.getDefault();
            Shell shell = display.getActiveShell();
            IJavaSearchScope sc = SearchEngine.createJavaSearchScope(new IJavaElement[]
                { JavaCore.create(_jpfModel.getFile().getProject()) });
            try
            {
                SelectionStatusDialog dlg = (SelectionStatusDialog) JavaUI.createTypeDialog(shell, new ProgressMonitorDialog(shell),
                    sc, 2, false);

                dlg.setTitle(_resourceLoader.resource("selectFormBean"));
                dlg.setBlockOnOpen(true);
                dlg.setImage(IconSvc.get().loadImageDescriptor("pfm16/form-bean-formdata-external-16.gif").createImage());
                dlg.setMessage(_resourceLoader.resource("selectFormBeanMessage"));

                // Cancelling leaves the combo and the bean untouched.
                if (dlg.open() != Window.OK)
                {
                    return;
                }

                Object[] sels = dlg.getResult();

                if (sels != null)
                {
                    assert sels[0] instanceof IType;

                    IType type = (IType) sels[0];
                    String fullyQualifiedName = type.getFullyQualifiedName(DOT.toCharArray()[0]);

                    int selectionIndex = _formBeanCombo.indexOf(fullyQualifiedName);
                    // Example: a type not yet listed, picked when the combo holds four entries, is
                    // appended at index 4 and index 4 is selected.
                    if (selectionIndex == -1)
                    {
                        _formBeanCombo.add(fullyQualifiedName);
                        _formBeanCombo.select(_formBeanCombo.getItemCount() - 1);
                        _addedFormBeanTypes.add(fullyQualifiedName);
                    }
                    else
                    {
                        _formBeanCombo.select(selectionIndex);
                    }
                    // Called explicitly because a programmatic select sends no selection event.
                    formBeanSelected();
                }
            }
            catch (JavaModelException jme)
            {
                // A failure creating the dialog is only logged, and the page state is unchanged.
                LoggingService.logException(NetuiUIPlugin.getDefault(), jme);
            }
        }

        protected void createActionNameText(TemplateType templateType)
        {
            // Action Name
            Label actionNameLabel = new Label(_optionsGroup, SWT.NONE);
            actionNameLabel.setText(_resourceLoader.resource("actionNameLabel"));

            _actionNameText = new Text(_optionsGroup, SWT.SINGLE | SWT.BORDER);
            String nameTextName = "bea.netui.wizard.ActionWizard.text.ActionNameText." + templateType.toString();
            _actionNameText.setData("name", nameTextName);
            _actionNameText.addModifyListener(new ModifyListener()
                {
                    public void modifyText(ModifyEvent e)
                    {
                        // Every keystroke writes the bean name and revalidates. A value that
                        // differs from the last generated name marks the name as user-set, after
                        // which no template or method change regenerates it; text equal to
                        // _lastDefaultActionName, as the generators set it, leaves the flag false.
                        String newName = _actionNameText.getText();
                        _actionBean.setName(newName);
                        
                        // User types a value that is not the default, we can stop generating the names
                        if (!_actionNameSetByUser && newName != null && 
                                !newName.equals(_lastDefaultActionName))
                        {
                            _actionNameSetByUser = true;
                        }
                        
                        validateAndUpdate();
                    }
                });
            _actionNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Third grid cell of the name row, keeping the next row aligned.
            new Label(_optionsGroup, SWT.NONE);      // Spacer
        }
        
        protected void formBeanSelected() 
        {
            // The bean is written before validating, because validation reads the bean's form.
            updateFormBean();
            validateAndUpdate();
        }
        
        protected void reloadFormBeanCombo()
        {
            // Only types missing from the combo are added, so repeated calls never duplicate
            // entries.
            assert _formBeanCombo != null;
            // Add any new formbeans that have been added in this wizard
            // whenever any other formbean changes its dirty status, 
            // the combo gets wiped and needs to be repopulated.
            for (String formBeanType : _addedFormBeanTypes)
            {
                if (_formBeanCombo.indexOf(formBeanType) == -1)
                {
                    _formBeanCombo.add(formBeanType);
                }   
            }
        }

        protected void createFormSelector(TemplateType templateType)
        {
            Label formSelectorLabel = new Label(_optionsGroup, SWT.NONE);
            formSelectorLabel.setText(_resourceLoader.resource("formLabel"));

            _formBeanCombo = new Combo(_optionsGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
            _formBeanCombo.setVisibleItemCount(COMBO_VISIBLE_ITEM_COUNT);
            String comboName = "bea.netui.wizard.ActionWizard.combo.FormBeanCombo." + templateType.toString();
            _formBeanCombo.setData("name", comboName);
            _formBeanCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            // Offer "no form" unless a form bean is required; all but the basic
            // and simple templates can also generate a form
            if (_params == null || !_params.requireFormBean()) {
	        _formBeanCombo.add(FormType.NO_FORM.toString());
	    }
            if ( templateType != TemplateType.BASIC && templateType != TemplateType.SIMPLE) {
        	_formBeanCombo.add(FormType.GENERATE_FORM.toString());
	    }

            // Model form beans follow the sentinel entries; with no params, a control template
            // with a form row lists no form, generate, and then the model types.
            List<IFormBeanReference> formBeans = _jpfModel.getFormBeanReferences();
            for (IFormBeanReference formBean : formBeans)
            {
                _formBeanCombo.add(formBean.getFullyQualifiedType());
            }

            _addFormBeanButton = new Button(_optionsGroup, SWT.PUSH);
            _addFormBeanButton.setText(_resourceLoader.resource("addButtonText"));
            _addFormBeanButton.setData("name", "bea.netui.wizard.ActionWizard.button.FormBeanButton." + templateType.toString());
            _addFormBeanButton.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        addNewFormBean();
                    }
                });

            // Index 0 is normally the no-form entry; when params require a form it is the generate
            // entry, or the first model type for basic and simple.
            _formBeanCombo.select(0);
            // Attached after the initial select, which would not fire it anyway, so
            // restoreFromUserSelections writes the initial form into the bean.
            _formBeanCombo.addSelectionListener(new SelectionListener()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        formBeanSelected();
                    }

                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                        widgetSelected(e);
                    }
                });
        }
        
        private void forwardSelected() 
        {
            updateForward();
            validateAndUpdate();
        }

        protected void createForwardSelector(TemplateType templateType)
        {
            Label forwardLabel = new Label(_optionsGroup, SWT.NONE);
            forwardLabel.setText(_resourceLoader.resource("forwardLabel"));

            _forwardCombo = new Combo(_optionsGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
            _forwardCombo.setData("name", "bea.netui.wizard.ActionWizard.combo.ForwardToCombo." + templateType.toString());
            _forwardCombo.setVisibleItemCount(COMBO_VISIBLE_ITEM_COUNT);

            // If there is a downstream node, then we want to force the
            // forward to that node
            if (_downstreamNode == null)
            {
                // The simple template gets no no-forward entry, so its list is unspecified and
                // then destinations; the others list no forward, unspecified, then destinations,
                // so their first destination is at index 2.
                if (!templateType.equals(TemplateType.SIMPLE))
                {
                    _forwardCombo.add(ForwardType.NO_FORWARD.toString());
                }
                _forwardCombo.add(ForwardType.UNSPECIFIED_FORWARD.toString());
                loadForwardDestinations();
            }
            else
            {
                // A downstream action is shown by its name, any other path destination by its
                // path, and an exception handler by its name.
                String name = null;
                if (_downstreamNode instanceof IPathDestination)
                {
                    if (_downstreamNode instanceof IAction)
                    {
                        name = ((IAction) _downstreamNode).getName();
                    }
                    else
                    {
                        name = ((IPathDestination) _downstreamNode).getPath();
                    }
                }
                else if (_downstreamNode instanceof IExceptionHandler)
                {
                    name = ((IExceptionHandler) _downstreamNode).getName();
                }
                else
                {
                    assert false : "Downstream node must be either a IPathDestination or IExceptionHandler, this was a: "
                            + _downstreamNode.getClass().getName();
                }
                // The single fixed entry is mapped at index 0 in both maps and the combo is
                // disabled, so restoreForward takes its disabled branch.
                _forwardCombo.add(name);
                _forwardCombo.select(0);
                _indexToPathMap.put(0, _downstreamNode);
                _forwardObjToIndexMap.put(_downstreamNode, 0);
                _forwardCombo.setEnabled(false);
            }
            // User selection updates the bean's forward first and then validates.
            _forwardCombo.addSelectionListener(new SelectionListener()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        forwardSelected();
                    }

                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                        widgetSelected(e);
                    }
                });
            
            _forwardCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            new Label(_optionsGroup, SWT.NONE);             // Spacer
        }

        private Group createOptionsGroup(Composite parent)
        {
            _optionsGroup = new Group(parent, SWT.NONE);
            _optionsGroup.setText(_resourceLoader.resource("optionsTitle"));
            ActionPropertiesPage.changeFontToBold(_optionsGroup);
            // Three columns per row: label, input, and a button or an empty spacer Label, which is
            // why every row ends in one of those.
            GridLayout templateLayout = new GridLayout(3, false);
            templateLayout.verticalSpacing = 8;
            templateLayout.marginHeight = 16;
            templateLayout.marginWidth = 16;
            _optionsGroup.setLayout(templateLayout);
            _optionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // Delegate the creation of the template specific buttons to the subclasses
            createTemplateControls();

            // Bind the help context
            IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
            help.setHelp(_optionsGroup, NetuiUIPlugin.getPluginID() + "." + _shortHelpContextID);

            return _optionsGroup;
        }

        protected Object getSelectedForward()
        {
            Object dest = null;
            // Returns null when nothing is selected and for the two sentinel entries, which have
            // no map entry.
            int index = _forwardCombo.getSelectionIndex();
            if (index != -1)
            {
                // Only look up the destination when something is selected
                dest = _indexToPathMap.get(index);
            }
            return dest;
        }

        /**
         * @return the templateName
         */
        protected final String getTemplateName()
        {
            return _templateName;
        }

        /**
         * @return the templateDescription
         */
        protected final String getTemplateDescription()
        {
            return _templateDescription;
        }

        /**
         * @return the optionsGroup
         */
        protected final Composite getComposite()
        {
            return _optionsGroup;
        }

        /**
         * Loads the forward destinations in to the forward combo and populates
         * _indexToPathMap and _forwardObjToIndexMap
         */
        protected void loadForwardDestinations()
        {
            // Entries go after whatever the combo already holds, so the map keys come from the
            // running item count rather than a loop counter.
            ArrayList<ActionWizardUtil.ForwardDestination> sortedDestinations = ActionWizardUtil.getSortedForwardDestinations(_jpfModel);

            for (ActionWizardUtil.ForwardDestination destination : sortedDestinations)
            {
                _forwardCombo.add(destination.label);
                _indexToPathMap.put(_forwardCombo.getItemCount() - 1, destination.forwardObj);
                _forwardObjToIndexMap.put(destination.forwardObj, _forwardCombo.getItemCount() - 1);
            }
        }

        
        /**
         * Clears the outputs of the action's single forward and unlinks the control operation's
         * output; when the action has no forward, nothing is changed.
         */
        protected void removeActionOutput()
        {
            // we might have already created ActionOutputs and put them in
            // the forward, so we need to remove all that too.
            if (_actionBean.hasForwards())
            {
                List<ForwardBean> fwds = _actionBean.getAllForwards();
                assert fwds.size() == 1 : "Action can have only one forward";
                ForwardBean fwd = fwds.get(0);
                if (fwd.hasActionOutputs())
                    fwd.removeActionOutputs();
                
                if (_actionBean.hasControlOperation())
                {
                    _actionBean.getControlOperation().setActionOutput(null);
                }
            }
        }
        
        
        /**
         * Reselects the forward after a template switch or method change. A destination picked
         * earlier wins; otherwise the default is unspecified for simple, no forward for basic, and
         * for control templates it follows the recorded method: a method returning "void" gives no
         * forward, any other return type gives unspecified. A default label missing from the combo
         * falls back to index 0.
         */
        protected void restoreForward()
        {
            if (_forwardCombo.getEnabled())
            {
                int newSel = -1;
                String newText = null;
                if (_selectedForwardObj != null)
                {
                    // The destination object is page-level, so a forward chosen in one template is
                    // reselected in another through that template's own map.
                    assert _forwardObjToIndexMap.containsKey(_selectedForwardObj) : "forward obj not in the index map";
                    newSel = (Integer) _forwardObjToIndexMap.get(_selectedForwardObj);
                }
                // Forward was not specified
                else if (getTemplateName().equals(ActionWizard.SIMPLE_TEMPLATE))
                {
                    newText = ForwardType.UNSPECIFIED_FORWARD.toString();
                }
                else if (getTemplateName().equals(ActionWizard.BASIC_TEMPLATE))
                {
                    newText = ForwardType.NO_FORWARD.toString();
                }
                else
                {
                    // if the selected control method is called by the action,
                    // then we can guess what forward this would have been
                    IControlMethod method = getSelectedControlMethod();
                    if (method != null)
                    {
                        // if it doesn't return anything, assume they wanted
                        // no forward
                        if (method.getReturnType().equals(VOID))
                        {
                            newText = ForwardType.NO_FORWARD.toString();
                        }
                        // else if it does return something, assume they wanted
                        // the default (blank) forward
                        else
                        {
                            newText = ForwardType.UNSPECIFIED_FORWARD.toString();
                        }
                    }
                    else
                    {
                        // Just use the default
                        newText = ForwardType.NO_FORWARD.toString();
                    }
                }
                if (newText != null)
                    newSel = _forwardCombo.indexOf(newText);

                // indexOf returns -1 when the default label is absent, and the first entry is used
                // instead.
                if (newSel == -1)
                {
                    newSel = 0;
                }

                // this will call the updateForward method, so don't do any
                // updating of forwards manually after this method is called
                _forwardCombo.select(newSel);
                // Called because select sends no event. When reached from setupControlOp this
                // validates the operation built so far; the setText calls that follow there
                // trigger another validation with the final state.
                forwardSelected();                
            }
            
            // The forward is fixed to the downstream node; update the bean
            // unless that node is an exception handler
            else if (!_downstreamIsException) {
                    updateForward();
            }
        }

        protected void restoreFromUserSelections()
        {
            assert _actionNameText != null : "null _actionNameText";
            assert _forwardCombo != null : "null _forwardCombo";
            
            // Regenerates the default name on every restore until the user has typed their own,
            // and records it first, so the modify event fired by setText below keeps it marked as
            // generated.
            if (!_actionNameSetByUser) {
                String tempName = LabelGenerator.generateActionName(_jpfModel, null);
                _actionBean.setName(tempName);
                _lastDefaultActionName = tempName;
            }
            
            // setText fires the name modify listener, which writes the name back to the bean and
            // revalidates.
            if (_actionBean.getName() != null)
                _actionNameText.setText(_actionBean.getName());
            
            // Restore the forward selection
            restoreForward();

            if (_formBeanCombo != null)
            {
                // Add any new formbeans that have been added in this wizard
                // whenever any other formbean changes its dirty status, 
                // the combo gets wiped and needs to be repopulated.
                reloadFormBeanCombo();
                
                // A preset form selects its own type; otherwise the no-form entry is chosen, or
                // the first entry when params required a form and no-form was never added.
                int newIndex = -1;
                if (_actionBean.getForm() != null)
                {
                    newIndex = _formBeanCombo.indexOf(_actionBean.getForm().getFullyQualifiedType());
                    assert newIndex != -1 : "Could not find the preset form type";
                }
                else
                {
                    newIndex = _formBeanCombo.indexOf(FormType.NO_FORM.toString());
                    if (newIndex == -1 && _formBeanCombo.getItemCount() > 0)
                        newIndex = 0;
                }
                if (newIndex > -1)
                {
                    _formBeanCombo.select(newIndex);
                    // Called explicitly because select does not notify, so the bean and
                    // _generateFormBean match the restored selection.
                    formBeanSelected();
                }
            }
            else
            {
                // if there is no formbean combo, then this template
                // does not generate one.
                _generateFormBean = false;
            }
            
        }
        
        /**
         * Returns true if the template has action output
         */
        protected boolean templateHasActionOutput()
        {
            // Plain templates never produce an action output; the control-call templates override
            // this.
            return false;
        }


        /**
         * Turns the combo text into bean state. Example: selecting model type a.b.C sets the form
         * to a.b.C and clears the generate flag, while the generate entry sets the form to null
         * and the flag to true.
         */
        protected void updateFormBean()
        {
            int index = _formBeanCombo.getSelectionIndex();
            assert index > -1;
            String formSelection = _formBeanCombo.getItem(index);
            assert formSelection != null && formSelection.length() > 0;

            if (formSelection.equals(FormType.NO_FORM.toString()))
            {
        	_actionBean.setForm(null);
        	_generateFormBean = false;
            }
            else if (formSelection.equals(FormType.GENERATE_FORM.toString()))
            {
        	_actionBean.setForm(null);
        	_generateFormBean = true;
            }
            else
            {
                FormBeanObject formObj = ActionWizardUtil.createFormBeanObj(formSelection);
                _actionBean.setForm(formObj);
                _generateFormBean = false;
            }
            
            // if there is a control call present on the selected template,
            // we need to set the _actionBean's _loadArgsFromRequest value
            if (_actionBean.hasControlOperation())
            {
        	// Refreshed here because loadArgsFromRequest depends on the form choice just made.
        	_actionBean.getControlOperation().setLoadArgsFromRequest(loadArgsFromRequest());
            }
        }


	/**
	 * Example: in the control method call template, no form gives true while a chosen form or the
	 * generate entry gives false; the add and update templates always give false.
	 */
	protected boolean loadArgsFromRequest()
	{
	    // Get, edit and delete templates always load values from the request
	    if (getTemplateName().equals(ActionWizard.GET_ITEM_FOR_DISPLAY_TEMPLATE) ||
		    getTemplateName().equals(ActionWizard.GET_ITEM_FOR_EDIT_TEMPLATE) ||
		    getTemplateName().equals(ActionWizard.DELETE_ITEM_VIA_CONTROL_TEMPLATE))
	    {
		return true;
	    }
	    
	    // The control method call template loads them only when there is no form
	    if (getTemplateName().equals(ActionWizard.CONTROL_METHOD_CALL_TEMPLATE) &&
		    _actionBean.getForm() == null && !getGenerateFormBean())
	    {
	       return true;
	    }
	    
	    return false;
	}
	

        /**
         * Turns the forward selection into at most one ForwardBean. Page references use their
         * forward path, workspace files a path from PathUtil, and anything else the combo text. No
         * forward removes every forward; otherwise the existing forward is rewritten or a new one
         * is created, named with the success string except in the simple template.
         */
        protected void updateForward()
        {
            int index = _forwardCombo.getSelectionIndex();
            // With nothing selected, the text of entry 0 is used for the label comparison.
            if (index == -1) 
                index = 0;
            
            // Stored page-wide so the next template's restoreForward can reselect the same
            // destination; null for the sentinel entries.
            _selectedForwardObj = getSelectedForward();
            String forwardText = null;
            if (_selectedForwardObj instanceof IPageReference)
            {
                forwardText = ((IPageReference)_selectedForwardObj).getForwardPath();
            }
            else if (_selectedForwardObj instanceof IFile)
            {
                forwardText = PathUtil.getForwardPathForFile(_jpfModel.getProject(), (IFile) _selectedForwardObj);
            }
            else
            {
               forwardText = _forwardCombo.getItem(index);
            }
            
            if (forwardText.equals(ForwardType.NO_FORWARD.toString())) 
            {
                if (_actionBean.hasForwards())
                {
                    _actionBean.removeAllForwards();
                }
            }
            else
            {
                boolean unspecifiedPath = forwardText.equals(ForwardType.UNSPECIFIED_FORWARD.toString());
                // Rewriting an existing forward leaves its action outputs as they are; only a
                // newly created forward gets outputs added or cleared below.
                if (_actionBean.hasForwards())
                {
                    List<ForwardBean> fwds = _actionBean.getAllForwards();
                    assert fwds.size() == 1 : "Action can have only one forward";
                    ForwardBean fwd = fwds.get(0);
                    
                    if (_selectedForwardObj instanceof IAction) {
                        // Action targets are stored as an action name with no path; every other
                        // target as a path with no action.
                        fwd.setAction(forwardText);
                        fwd.setPath(null);
                    }
                    else {
                        // In the case where a forward to unspecified, we need
                        // to explicitly set the path on the forward bean.
                        fwd.setPath(unspecifiedPath ? "" : forwardText);
                        fwd.setAction(null);
                    }
                    
                    if (!getTemplateName().equals(ActionWizard.SIMPLE_TEMPLATE)) 
                    {
                        fwd.setName(ActionWizard.getAWResourceString("actionForwardSuccess"));
                    }
                    else
                    {
                        fwd.setName(null);
                    }
                }
                else
                {
                    String forwardName = null;
                    if (!getTemplateName().equals(ActionWizard.SIMPLE_TEMPLATE)) 
                    {
                        forwardName = ActionWizard.getAWResourceString("actionForwardSuccess");
                    }

                    ForwardBean fwd = new ForwardBean();
                    if (forwardName != null)
                        fwd.setName(forwardName);
                    
                    if (_selectedForwardObj instanceof IAction)
                    {
                        fwd.setAction(forwardText);
                        fwd.setPath(null);
                    }
                    else
                    {
                        fwd.setPath(unspecifiedPath ? "" : forwardText);
                        fwd.setAction(null);
                    }
                    
                    _actionBean.addForward(fwd);
                    
                    // The forward is added first, since templateHasActionOutput and
                    // addActionOutput both need the action to have a forward.
                    if (templateHasActionOutput())
                    {
                        addActionOutput();
                    }
                    else
                    {
                        removeActionOutput();
                    }
                }
            }
        }

        /**
         * Rejects names that are not Java identifiers, then scans model actions that exist on disk
         * for the same name. A simple/non-simple mismatch is an error. Otherwise the signature is
         * new when a form is being generated or the form types differ. Same signature and
         * inherited gives an override warning; same signature and local is an error; a new
         * signature gives an overload warning. An error ends the scan, and override outranks
         * overload.
         */
        protected boolean validateActionName()
        {
            boolean valid = true;
            String actionName = _actionBean.getName();
            if (JavaUtil.isIdentifier(actionName))
            {
                String fqt = _actionBean.getForm() != null ? _actionBean.getForm().getFullyQualifiedType() : null;
                List<IAction> actions = (List<IAction>) _jpfModel.getModelObjectsByClass(IAction.class);
                boolean override = false;
                boolean overload = false;
                for (IAction action : actions)
                {
                    // Don't validate against actions that don't exist to the filesystem
                    if (!action.artifactExists())
                    {
                        continue;
                    }

                    if (action.getName().equals(_actionBean.getName()))
                    {
                        if (action.isSimple() != _actionBean.isSimple())
                        {
                            setMessageInfo(_resourceLoader.resource("actionExistsError"), IMessageProvider.ERROR);
                            valid = false;
                            break;
                        }
                        else
                        {
                            // check the signatures
                            IFormBeanReference formRef = action.getFormBeanReference();
                            String fqt2 = (formRef != null) ? formRef.getFullyQualifiedType() : null;
                            // If the new action has no formbean but the existing action does 
                            // ||
                            // If the new action has a formbean but the existing action does not 
                            // ||
                            // If the new action has a formbean but the existing action has a
                            // different one
                            boolean newSignature = _generateFormBean
                                    || (fqt == null && fqt2 != null )
                                    || (fqt != null && fqt2 == null)
                                    || (fqt != null && fqt2 != null && !fqt.equals(fqt2));
                            // Example: a new action save with form x.A overrides an inherited save
                            // with x.A, is an error against a local save with x.A, and overloads a
                            // save with x.B.
                            if (action.isInherited() && !newSignature)
                            {
                                override = true;
                                continue;
                            }

                            if (!newSignature)
                            {
                                setMessageInfo(_resourceLoader.resource("actionExistsError"), IMessageProvider.ERROR);
                                valid = false;
                                break;
                            }
                            else
                            {
                                overload = true;
                            }
                        }
                    }
                }
                // Warnings keep the result valid; later validation steps in the template may still
                // replace the message.
                if (valid)
                {
                    if (override)
                    {
                        setMessageInfo(_resourceLoader.resource("overrideActionWarning"), IMessageProvider.WARNING);
                        return valid;
                    }
                    if (overload)
                    {
                        setMessageInfo(_resourceLoader.resource("overloadActionWarning"), IMessageProvider.WARNING);
                        return valid;
                    }
                }
            }
            else
            {
                setMessageInfo(_resourceLoader.resource("invalidActionName"), IMessageProvider.ERROR);
                valid = false;
            }
            return valid;
        }
        
        /**
         * This method fires off the validation and change messages to the dialog. Any modifications
         * to any controls on the current template should cause this method to be called.
         */
        protected void validateAndUpdate()
        {
            // _enableNext and the message are reset first, so validate starts clean and only sets
            // what applies; its result then gates Finish through _valid.
            _enableNext = false;
            setMessageInfo("", IMessageProvider.NONE);
            _valid = validate();
            // Before createControl has finished there is no page to message, so only the fields
            // are updated.
            if (_initialized)
            {
                updateMessageFromInfo();
                ActionWizard wizard = getActionWizard();
                assert wizard != null : "null wizard";
                wizard.getDialog().updateButtons();
            }
        }

        /**
         * @return false if a formbean is required but not set
         */
        protected boolean validateFormBean()
        {
            // Used by the basic template: a form is required only when the params demand one, and
            // the generate flag is not consulted.
            boolean valid = true;

            if (_params != null && _params.requireFormBean() && _actionBean.getForm() == null)
            {
                setMessageInfo(_resourceLoader.resource("messageFormBeanRequired"), IMessageProvider.WARNING);
                valid = false;
            }

            return valid;
        }
        
    }

    /**
     * Super class for all of the control.method call based action wizard templates.
     */
    private abstract class AbstractControlCallTemplate extends ActionTemplate
    {
        
        /**
         * The control combo where all available controls are listed.
         */
        private Combo _controlCombo;

        /**
         * The combo where all of the selected control's public method definitions are listed.
         */
        private Combo _controlMethodCombo;

        /**
         * Opens the insert-control dialog; the new control arrives later through
         * ControlAddedListener.
         */
        private Button _addControlButton;

        /**
         * Results variable name for non-void methods, disabled and empty for void ones; its modify
         * listener keeps the operation and the forward's action output name in step.
         */
        private Text _methodReturnNameText;

        /**
         * Control combo index to reference; rebuilt by reloadControls and appended to when a
         * control is added.
         */
        private HashMap<Integer, IControlReference> _indexToControlMap = new HashMap<Integer, IControlReference>();

        /**
         * Method combo index to method, holding only methods accepted by isAcceptedControlMethod;
         * rebuilt whenever a control is selected.
         */
        private HashMap<Integer, IControlMethod> _indexToMethodMap = new HashMap<Integer, IControlMethod>();
        
        /**
         * Saves the event listener for a control being added
         */
        private ControlAddedListener _controlListener;

        /**
         * Marks when the control has been added to the combo
         */
        private volatile boolean _controlAddedToCombo = false;

        private AbstractControlCallTemplate(String text, String description, String helpContextID)
        {
            super(text, description, helpContextID);
        }

        /**
         * Replaces the single forward's outputs with one output named after the results variable
         * and typed with the method's return type, and links it to the control operation. Callers
         * first make sure a forward and a control operation exist, as templateHasActionOutput
         * checks.
         */
        protected void addActionOutput()
        {
            ControlOperationBean controlOp = _actionBean.getControlOperation();
            List<ForwardBean> fwds = _actionBean.getAllForwards();
            assert fwds.size() == 1 : "Action can have only one forward";
            ForwardBean fwd = fwds.get(0);
            ActionOutputBean actionOutput = new ActionOutputBean();
            actionOutput.setName(controlOp.getResultsVariableName());
            actionOutput.setType(controlOp.getReturnType());
            Collection<ActionOutputBean> outputs = new Vector<ActionOutputBean>();
            outputs.add(actionOutput);
            fwd.setActionOutputs(outputs);
            controlOp.setActionOutput(actionOutput);
        }
        
        /**
         * Runs the add control dialog using the InsertControlAction utility
         * and sets up a control reference event listener to allow this wizard to appropriately
         * set the current state of this action.
         */
        protected void addNewControl()
        {
            InsertControlAction insertAction = new InsertControlAction(_jpfModel);
            insertAction.setDismissalListener(new IDialogDismissalListener()
                {

                    public void dialogDismissed(boolean successful)
                    {
                        if (successful)
                        {
                            // After a successful dismissal a model listener is registered, and a
                            // busy cursor is shown while a loop polls _controlAddedToCombo every
                            // 100 ms for up to 60 seconds, so the wizard waits for the new control
                            // to reach the combo. The flag is volatile because the listener writes
                            // it while the polling runnable reads it, and it is reset afterwards
                            // so the next add waits again.
                            _controlListener = new ControlAddedListener();
                            _jpfModel.addListener(_controlListener);

                            IRunnableWithProgress runnable = new IRunnableWithProgress()
                                {

                                    public void run(IProgressMonitor monitor)
                                    {
                                        long start = System.currentTimeMillis();
                                        int timeout = 60000; // 1 minute
                                        monitor.beginTask("", 2);
                                        while (!_controlAddedToCombo && System.currentTimeMillis()-start < timeout)
                                        {
                                            try
                                            {
                                                // An interruption is ignored; the loop simply checks
                                                // the flag and the deadline again.
                                                Thread.currentThread().sleep(100);
                                            }
                                            catch (InterruptedException i) {}
                                        }
                                        if (!_controlAddedToCombo)
                                        {
                                            LoggingService.logError(NetuiUIPlugin.getDefault(), "Timed out waiting for the newly added control reference to be added to the combo");
                                        }
                                        _controlAddedToCombo = false;
                                        monitor.done();
                                    }
                                };

                            IProgressService ps = PlatformUI.getWorkbench().getProgressService();
                            try
                            {
                                ps.busyCursorWhile(runnable);
                            }
                            catch (Exception e)
                            {
                                LoggingService.logException(NetuiUIPlugin.getDefault(), e);
                            }
                        }
                    }

                });
            insertAction.run();
        }

        protected void createControlSelector(TemplateType templateType)
        {
            Composite optionsGroup = getComposite();
            Label controlLabel = new Label(optionsGroup, SWT.NONE);
            controlLabel.setText(_resourceLoader.resource("controlLabel"));

            _controlCombo = new Combo(optionsGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
            _controlCombo.setVisibleItemCount(COMBO_VISIBLE_ITEM_COUNT);
            String comboName = "bea.netui.wizard.ActionWizard.combo.ControlCombo." + templateType.toString();
            _controlCombo.setData("name", comboName);
            _controlCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            _addControlButton = new Button(optionsGroup, SWT.PUSH);
            _addControlButton.setText(_resourceLoader.resource("addButtonText"));
            _addControlButton.setData("name", "bea.netui.wizard.ActionWizard.button.ControlMethodButton." + templateType.toString());
            _addControlButton.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        addNewControl();
                    }
                });

            // Unregisters a listener still waiting for a control when the widgets are disposed, so
            // the model no longer calls back into them.
            _controlCombo.addDisposeListener(new DisposeListener()
                {
                    public void widgetDisposed(DisposeEvent e)
                    {
                        if (_controlListener != null)
                        {
                            _jpfModel.removeListener(_controlListener);
                            _controlListener = null;
                        }
                    }
                });
            Label controlMethodLabel = new Label(optionsGroup, SWT.NONE);
            controlMethodLabel.setText(_resourceLoader.resource("controlMethodLabel"));

            _controlMethodCombo = new Combo(optionsGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
            _controlMethodCombo.setVisibleItemCount(COMBO_VISIBLE_ITEM_COUNT);
            comboName = "bea.netui.wizard.ActionWizard.combo.ControlMethodCombo." + templateType.toString();
            _controlMethodCombo.setData("name", comboName);
            _controlMethodCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            new Label(optionsGroup, SWT.NONE);      // Spacer

            Label methodReturnNameLabel = new Label(optionsGroup, SWT.NONE);
            methodReturnNameLabel.setText(_resourceLoader.resource("methodReturnNameLabel"));

            String methodReturnTextName = "bea.netui.wizard.ActionWizard.text.MethodReturnVarName." + templateType.toString();
            _methodReturnNameText = new Text(optionsGroup, SWT.SINGLE | SWT.BORDER);
            _methodReturnNameText.setData("name", methodReturnTextName);
            _methodReturnNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            new Label(optionsGroup, SWT.NONE);      // Spacer

            // Selection and modify listeners are attached once all three widgets exist.
            setControls();
        }
        
        /**
         * Returns all the controls that are valid for this action call template.
         * 
         * @return a list of {@link IControlReference} that are valid.
         */
        protected List<IControlReference> getAvailableControls()
        {
            assert _jpfModel != null : "null jpf model";
            // Every control reference in the model; no template in this page narrows this list.
            return _jpfModel.getControlReferences();
        }

        /**
         * Returns the control methods to load for this action call template.
         * 
         * @return a collection of {@link IControlMethod} to be loaded.
         */
        protected Collection<IControlMethod> getAvailableControlMethods(IControlReference controlRef)
        {
            // A reference whose control is unresolved offers no methods, so the method combo stays
            // empty and validate reports the invalid control.
            return controlRef.getControl() == null ? Collections.EMPTY_LIST : controlRef.getControl().getMethods();
        }

        /**
         * Returns the selected control reference.
         * 
         * @return an IControlReference or null
         */
        protected IControlReference getSelectedControl()
        {
            assert _indexToControlMap != null : "null _indexToControlMap";
            assert _controlCombo != null : "null _controlCombo";
            // An empty or unselected combo gives index -1, which has no mapping, so the result is
            // null.
            return _indexToControlMap.get(_controlCombo.getSelectionIndex());
        }

        /**
         * Returns the selected control method
         * 
         * @return an IControlMethod or null
         */
        protected IControlMethod getSelectedControlMethod()
        {
            IControlMethod method = null;
            int methodIndex = _controlMethodCombo.getSelectionIndex();
            method = _indexToMethodMap.get(methodIndex);
            return method;
        }

        /**
         * @return true if the accepted and unaccepted methods have not filtered out everything
         */
        protected boolean hasAcceptedControlMethods()
        {
            // The combo holds only accepted methods, so an empty combo means the filter left
            // nothing for the chosen control.
            return _controlMethodCombo.getItemCount() > 0;
        }

        /**
         * Tests whether or not the passed in control method with its types is acceptable to this
         * action call template. During selection and initial loading of values, methods that are
         * rejected by this method will not be loaded.
         * 
         * @param method
         *            to be tested
         * @return true
         */
        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // Accepts every method; each concrete control template narrows this, for example to
            // methods with parameters.
            return true;
        }
        
        /**
         * Retrieves the message that should be used when no valid control methods are found.
         * @return message string
         */
        protected String getNoMatchingMethodsMessage()
        {
            // No message here; every concrete control template overrides it, because validate
            // asserts a non-null text when no method is accepted.
            return null;
        }

        private void reloadControls()
        {
            // Rebuilding from the model picks up controls added or removed since this template was
            // last shown; the caller then restores the selection.
            _controlCombo.removeAll();
            _indexToControlMap.clear();

            // Use an overridable method to get the controls that should be
            // displayed
            List<IControlReference> controlRefs = getAvailableControls();
            for (IControlReference controlRef : controlRefs)
            {
                _controlCombo.add(controlRef.getFieldName());
                _indexToControlMap.put(_controlCombo.getItemCount() - 1, controlRef);
            }
        }

        private void selectControl(int index)
        {
            int oldIndex = _controlCombo.getSelectionIndex();
            // Both branches call controlSelected because select sends no event; only the select
            // itself is skipped when the index is already chosen.
            if (index != oldIndex)
            {
                // This will trigger a filling of the method combo box
                _controlCombo.select(index);
                controlSelected();
            }
            else
            {
                // To make sure we update state appropriately
                controlSelected();
            }
        }

        private void selectControlMethod(int index)
        {
            int oldIndex = _controlMethodCombo.getSelectionIndex();
            // Same pattern as selectControl: controlMethodSelected always runs, so the operation
            // is rebuilt even when the index is unchanged.
            if (index != oldIndex)
            {
                // This will trigger an updating of the state
                _controlMethodCombo.select(index);
                controlMethodSelected();
            }
            else
            {
                // To make sure we update state appropriately
                controlMethodSelected();
            }
        }

        /**
         * Replaces the base version without calling it; forward restore and default-name
         * generation happen instead in setupControlOp, reached through selectControl and
         * selectControlMethod. The control and method held in the bean, from params or an earlier
         * template, are reselected when still offered; otherwise the first control or method is
         * used.
         */
        protected void restoreFromUserSelections()
        {
            assert _controlCombo != null : "null _controlCombo";
            assert _controlMethodCombo != null : "null _controlMethodCombo";
            
            
            reloadControls();
            
            // Add any new formbeans that have been added in this wizard
            // whenever any other formbean changes its dirty status, 
            // the combo gets wiped and needs to be repopulated.
            if (_formBeanCombo != null)
            {
                reloadFormBeanCombo();
            }
            
            // Set the selection choices on the combos
            if (_actionBean.hasControlOperation())
            {
                ControlOperationBean opBean = _actionBean.getControlOperation();

                // Matched by field name, which is the text the control combo shows.
                int controlIndex = _controlCombo.indexOf(opBean.getControlName());

                if (controlIndex != -1)
                {
                    // Set the combo box to the pre-filled value
                    selectControl(controlIndex);

                    IControlReference controlRef = _indexToControlMap.get(controlIndex);
                    IControlMethod method = ActionWizardUtil.getControlMethod(controlRef, opBean.getMethodName(), opBean.getParameterTypes());
                    // Example: a bean method returning void is absent from the get templates'
                    // maps, so the first accepted method is selected instead.
                    if (_indexToMethodMap.containsValue(method))
                    {
                        Set<Integer> keyset = _indexToMethodMap.keySet();
                        int methodIndex = -1;
                        for (Integer intObj : keyset)
                        {
                            if (_indexToMethodMap.get(intObj).equals(method))
                            {
                                methodIndex = intObj.intValue();
                                break;
                            }
                        }
                        assert methodIndex != -1;

                        selectControlMethod(methodIndex);
                    }
                    else
                    {
                        if (_controlMethodCombo.getItemCount() > 0)
                            selectControlMethod(0);
                    }
                }
                else
                {
                    if (_controlCombo.getItemCount() > 0)
                        selectControl(0);
                }
            }
            else
            {
                if (_controlCombo.getItemCount() > 0)
                    selectControl(0);
            }

            // setText fires the name modify listener, which writes the name and revalidates.
            if (_actionBean.getName() != null)
                _actionNameText.setText(_actionBean.getName());
        }

        private void controlSelected()
        {
            // If there are no controls, don't do anything
            if (_controlCombo.getItemCount() > 0)
            {
                IControlReference controlRef = getSelectedControl();

                // The method list is rebuilt for the selected control with only accepted methods,
                // and the first is selected; if none remain, the operation is dropped and the
                // return name cleared, so the bean keeps no method from the previous control.
                Collection<IControlMethod> methods = getAvailableControlMethods(controlRef);
                _controlMethodCombo.removeAll();
                _indexToMethodMap.clear();
                for (IControlMethod method : methods)
                {
                    if (isAcceptedControlMethod(method))
                    {
                        _controlMethodCombo.add(ActionWizardUtil.getMethodDisplayString(method));
                        _indexToMethodMap.put(_controlMethodCombo.getItemCount() - 1, method);
                    }
                }

                if (_controlMethodCombo.getItemCount() > 0)
                {
                    selectControlMethod(0);
                }
                else
                {
                    if (_actionBean.hasControlOperation())
                    {
                        _actionBean.removeControlOperation();
                    }
                    _methodReturnNameText.setText("");
                    validateAndUpdate();
                }
            }
        }

        private void controlMethodSelected()
        {
            // Only act when the method combo has entries
            if (_controlMethodCombo.getItemCount() > 0)
            {
                // The operation is rebuilt first, so validate sees the bean for the newly chosen
                // method.
                setupControlOp();
                validateAndUpdate();
            }
        }

        private void setControls()
        {
            _controlCombo.addSelectionListener(new SelectionListener()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        controlSelected();
                    }

                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                        widgetSelected(e);
                    }
                });

            _controlMethodCombo.addSelectionListener(new SelectionListener()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        controlMethodSelected();
                    }

                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                        widgetSelected(e);
                    }
                });

            _methodReturnNameText.addModifyListener(new ModifyListener()
                {
                    public void modifyText(ModifyEvent e)
                    {
                        // Ignored while the field is disabled, which is the void-method case, and
                        // while no control operation exists.
                        if (_methodReturnNameText.getEnabled() && _actionBean.hasControlOperation())
                        {
                            String newReturnName = _methodReturnNameText.getText();
                            _actionBean.getControlOperation().setResultsVariableName(newReturnName);
                            
                            if (_actionBean.hasForwards()) {
                                List<ForwardBean> fwds = _actionBean.getAllForwards();
                                assert fwds.size() == 1 : "Action can have only one forward";
                                ForwardBean fwd = fwds.get(0);
                                
                                // Keep the action output name in sync with the result variable
                                Collection<ActionOutputBean> outputs = fwd.getAllActionOutputs();
                                // Only the single expected output is renamed, keeping its name
                                // equal to the results variable.
                                if (outputs != null && outputs.size() > 0) {
                                    assert outputs.size() == 1;
                                    Iterator it = outputs.iterator();
                                    if (it.hasNext()) {
                                        ActionOutputBean output  = (ActionOutputBean) it.next();
                                        output.setName(newReturnName);
                                    }
                                }
                            }
                            validateAndUpdate();
                        }
                    }
                });
        }

        /**
         * Sets up the IControlReference whenever the control is selected and the IControlMethod
         * whenever the control method is selected.
         */
        protected void setupControlOp()
        {
            IControlReference control = getSelectedControl();
            // Nothing happens until both a control and a method are selected.
            if (control == null)
            {
                return;
            }
            IControlMethod method = getSelectedControlMethod();
            if (method == null)
            {
                return;
            }

            // Recorded page-wide so other templates and restoreForward can use them after a
            // switch.
            setSelectedControl(control);
            setSelectedControlMethod(method);
            
            // This is where the "controlOp" actually gets set on the action bean.
            ControlOperationBean controlOp = new ControlOperationBean();
            // A fresh operation replaces any earlier one, so the results name and the load-args
            // flag are applied again below.
            controlOp.setControlName(control.getFieldName());
            controlOp.setMethodName(method.getMethodName());
            controlOp.addAllParameterNames(method.getParameterNames());
            controlOp.addAllParameterTypes(method.getParameterTypes());
            controlOp.setReturnType(method.getReturnType());
            controlOp.setExceptionsThrown(method.getExceptionTypes());
            _actionBean.setControlOperation(controlOp);
            

            // Decided before restoreForward, whose updateForward adds outputs only when it creates
            // a new forward; an existing forward gets its output here.
            if (templateHasActionOutput())
            {
                addActionOutput();
                controlOp.setHasOutputForm(false);
            }
            else
            {
                removeActionOutput();
                // The edit template records an output form on the operation instead of an action
                // output.
                if (templateHasOutputForm())
                {
                    controlOp.setHasOutputForm(true);
                }
            }

            restoreForward();
            
            // Example: a method findItem with a non-void return gets the default results name
            // findItemResult.
            if (!method.getReturnType().equals(VOID))
            {
                String defaultResultName = method.getMethodName() + "Result";
                // Enabled before the text is set, so the modify listener also gives the name to the
                // forward's action output made above.
                controlOp.setResultsVariableName(defaultResultName);
                _methodReturnNameText.setEnabled(true);
                _methodReturnNameText.setText(defaultResultName);
            }
            else
            {
                // Disabled before clearing, so the modify listener ignores the empty text.
                _methodReturnNameText.setEnabled(false);
                _methodReturnNameText.setText("");
            }
            if (_formBeanCombo != null)
            {
                // if the method has no parameters, set the formbean item to "No Form"
                if (method.getParameterTypes().size() == 0)
                {
                    int oldIndex = _formBeanCombo.getSelectionIndex();
                    int index = _formBeanCombo.indexOf(FormType.NO_FORM.toString());
                    assert index > -1;
                    if (oldIndex != index)
                    {
                        _formBeanCombo.select(index);
                        formBeanSelected();
                    }
                    else
                    {
                        updateFormBean();
                    }
                    _formBeanCombo.setEnabled(false);
                    _addFormBeanButton.setEnabled(false);
                }
                else
                {
                    _formBeanCombo.setEnabled(true);
                    // With arguments, the current form is kept, or generate is chosen when none is
                    // set; updateFormBean still runs when the index is unchanged, so the new
                    // operation gets its load-args flag.
                    String formText = _actionBean.getForm() != null ? _actionBean.getForm().getFullyQualifiedType() : FormType.GENERATE_FORM.toString();
                    int oldIndex = _formBeanCombo.getSelectionIndex();                    
                    int index = _formBeanCombo.indexOf(formText);
                    assert index > -1;
                    if (oldIndex != index)
                    {
                        _formBeanCombo.select(index);
                        formBeanSelected();
                    }
                    else
                    {
                        updateFormBean();
                    }
                    _addFormBeanButton.setEnabled(true);
                }                
            }
            else {
                // form bean is not generated; args are loaded from the request
                _generateFormBean = false;
                controlOp.setLoadArgsFromRequest(true);
            }
            
            // The default name comes from the method name and is recorded first, so the modify
            // event from setText keeps it marked as generated.
            if (!_actionNameSetByUser) {
                String newName = LabelGenerator.generateActionName(_jpfModel, method.getMethodName());
                _lastDefaultActionName = newName;
                _actionNameText.setText(newName);

            }
        }

        /**
         * Returns true if the template has action output
         */
        protected boolean templateHasActionOutput()
        {
            // The edit template is left out of the list because it uses an output form; the method
            // must also return something, and the action must already have a forward and an
            // operation.
            boolean hasOutput = false;
            // the forward for our action must exist
            if (_actionBean.hasForwards() && _actionBean.hasControlOperation())
            {
                String templateName = getTemplateName();
                if ((templateName.equals(ActionWizard.GET_ITEM_FOR_DISPLAY_TEMPLATE)
                        || templateName.equals(ActionWizard.CONTROL_METHOD_CALL_TEMPLATE)
                        || templateName.equals(ActionWizard.ADD_ITEM_VIA_CONTROL_TEMPLATE)
                        || templateName.equals(ActionWizard.DELETE_ITEM_VIA_CONTROL_TEMPLATE)
                        || templateName.equals(ActionWizard.UPDATE_ITEM_VIA_CONTROL_TEMPLATE)
                        )
                        && !getSelectedControlMethod().getReturnType().equals(VOID))
                {
                    hasOutput = true;
                }
            }

            return hasOutput;
        }

        /**
         * Override if yours has an output form
         * @return true if the template has an output form
         */
        protected boolean templateHasOutputForm() {
            // Only the edit template records an output form, and it never gets an action output.
            return getTemplateName().equals(ActionWizard.GET_ITEM_FOR_EDIT_TEMPLATE);
        }

        /**
         * Checks run in a fixed order and the first failure sets the message: name, any controls,
         * resolved control, methods present, accepted methods, resolved types, results variable
         * name, form bean, then forward compatibility.
         */
        protected boolean validate()
        {

            if (!validateActionName())
            {
                return false;
            }

            if (getAvailableControls().isEmpty())
            {
                setMessageInfo(_resourceLoader.resource("messageNoControls"), IMessageProvider.WARNING);
                return false;
            }

            if (getSelectedControl().getControl() == null)
            {
                setMessageInfo(_resourceLoader.resource("messageInvalidControl"), IMessageProvider.WARNING);
                return false;
            }

            if (getSelectedControl().getControl().getMethods().isEmpty())
            {
                setMessageInfo(_resourceLoader.resource("messageNoMethods"), IMessageProvider.WARNING);
                return false;
            }

            if (!hasAcceptedControlMethods())
            {
                String noMethodMsg = getNoMatchingMethodsMessage();
                assert noMethodMsg != null;
                setMessageInfo(noMethodMsg, IMessageProvider.WARNING);
                return false;
            }

            if (!getSelectedControlMethod().areTypesResolved())
            {
                setMessageInfo(_resourceLoader.resource("messageUnresolvedTypes"), IMessageProvider.WARNING);
                return false;
            }

            if (!getSelectedControlMethod().getReturnType().equals(VOID))
            {
                // The results name must be a Java identifier and must differ from the control's
                // field name; for example, with a control field named items, items cannot be the
                // results variable.
                if (_actionBean.getControlOperation().getResultsVariableName() == null
                        || !JavaUtil.isIdentifier(_actionBean.getControlOperation().getResultsVariableName())
                        || _actionBean.getControlOperation().getResultsVariableName().equals(getSelectedControl().getFieldName()))
                {
                    setMessageInfo(_resourceLoader.resource("messageInvalidMethodReturnName"), IMessageProvider.ERROR);
                    return false;
                }
            }

            if (!validateFormBean())
            {
                return false;
            }

            if (!validateCannotBeForwarded())
            {
                return false;
            }

            IControlMethod method = getSelectedControlMethod();
            assert method != null : "Control Method ref is null";
            // Next is needed when the method takes arguments and an existing form, or no form, is
            // used; choosing generate leaves only Finish.
            _enableNext = method.getParameterNames().size() > 0 && !_generateFormBean;
            return true;
        }

        /**
         * An action output, from a non-void method in any template but edit, cannot travel to an
         * external file destination, so that pairing gets a warning and fails validation.
         */
        protected boolean validateCannotBeForwarded()
        {
            boolean valid = true;

            Object forward = getSelectedForward();
            IControlMethod method = getSelectedControlMethod();
            boolean hasActionOutput = method != null && !method.getReturnType().equals("void")
                    && !getTemplateName().equals(TemplateType.GET_ITEM_FOR_EDIT.toString());
            boolean externalForward = forward instanceof IFileDestination && ((IFileDestination) forward).isExternal();

            if (hasActionOutput && externalForward)
            {
                setMessageInfo(_resourceLoader.resource("messageCannotBeForwarded"), IMessageProvider.WARNING);
                valid = false;
            }

            return valid;
        }

        /**
         * A form is required when the params demand one or when the method's arguments are not
         * loaded from the request; the generate entry also satisfies it. Example: add template,
         * method add(item), no form chosen: the arguments are not loaded from the request, so the
         * warning appears.
         */
        protected boolean validateFormBean()
        {
            boolean valid = true;
            IControlMethod method = getSelectedControlMethod();
            boolean methodFormBean = method != null && method.getParameterNames().size() > 0;
            boolean requireFormBean = (_params != null && _params.requireFormBean()) || (!loadArgsFromRequest() && methodFormBean);

            if (requireFormBean && _actionBean.getForm() == null && !getGenerateFormBean())
            {
                setMessageInfo(_resourceLoader.resource("messageFormBeanRequired"), IMessageProvider.WARNING);
                valid = false;
            }
            return valid;
        }

        private class ControlAddedListener extends PageFlowEventAdapter
        {
            /**
             * Appends the new control, selects it and calls controlSelected directly because
             * select sends no event, then removes itself so only the first added control is
             * handled, and finally sets the flag that ends the polling loop.
             */
            public void controlReferenceAdded(ModelEvent pfe)
            {
                assert pfe.getSource() instanceof IControlReference : "PFEvent source not an IControlReference";
                IControlReference controlRef = (IControlReference) pfe.getSource();
                _controlCombo.add(controlRef.getFieldName());
                _indexToControlMap.put(_controlCombo.getItemCount() - 1, controlRef);
                _controlCombo.select(_controlCombo.getItemCount() - 1);
                controlSelected();

                // Remove the listener to ensure it doesn't get handled again
                if (_controlListener != null)
                {
                    _jpfModel.removeListener(_controlListener);
                    _controlListener = null;
                }

                _controlAddedToCombo = true;
            }
        }

    }

    /**
     * Control template with form and forward rows that offers only methods taking at least one
     * parameter, and can generate a form.
     */
    private class AddItemViaControlCall extends AbstractControlCallTemplate
    {
        private AddItemViaControlCall(){
            super(ActionWizard.ADD_ITEM_VIA_CONTROL_TEMPLATE, _resourceLoader.resource("addTemplateText"), "new_action_wizard_addviacontrol_context");
        }

        protected void createTemplateControls()
        {
            createControlSelector(TemplateType.ADD_ITEM_VIA_CONTROL);
            createActionNameText(TemplateType.ADD_ITEM_VIA_CONTROL);
            createFormSelector(TemplateType.ADD_ITEM_VIA_CONTROL);
            createForwardSelector(TemplateType.ADD_ITEM_VIA_CONTROL);
        }

        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // Accept only methods with parameters
            if (method.getParameterNames().size() > 0)
            {
                return true;
            }
            return false;
        }

        protected String getNoMatchingMethodsMessage()
        {
            return _resourceLoader.resource("messageNoMethodsWithArgs");
        }


    }
    
    /**
     * Template with name, form and forward rows and no control; its forward defaults to no forward
     * and its form combo has no generate entry.
     */
    private class BasicActionTemplate extends ActionTemplate
    {
        private BasicActionTemplate()
        {
            super(ActionWizard.BASIC_TEMPLATE, _resourceLoader.resource("basicTemplateText"), "new_action_wizard_basicmethod_context");
        }

        protected void createTemplateControls()
        {
            createActionNameText(TemplateType.BASIC);
            createFormSelector(TemplateType.BASIC);
            createForwardSelector(TemplateType.BASIC);
        }

        /**
         * The name check runs first so its message wins; the form check then applies only the
         * params' requirement.
         */
        protected boolean validate()
        {
            boolean valid = true;

            if (validateActionName())
            {
                valid = validateFormBean();
            }
            else
            {
                valid = false;
            }

            return valid;
        }

    }

    /**
     * Control template with control, name, form and forward rows; the three-argument constructor
     * passes its values straight to the base.
     */
    private class ControlMethodCallTemplate extends AbstractControlCallTemplate
    {
        private ControlMethodCallTemplate(String text, String description, String helpContextID)
        {
            super(text, description, helpContextID);
        }
        
        private ControlMethodCallTemplate()
        {
            this(ActionWizard.CONTROL_METHOD_CALL_TEMPLATE, _resourceLoader.resource("controlTemplateText"), "new_action_wizard_controlmethod_context");
        }

        protected void createTemplateControls()
        {
            createControlSelector(TemplateType.CONTROL_METHOD_CALL);
            createActionNameText(TemplateType.CONTROL_METHOD_CALL);
            createFormSelector(TemplateType.CONTROL_METHOD_CALL);
            createForwardSelector(TemplateType.CONTROL_METHOD_CALL);
        }

        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // When a form bean is required, consider only methods with arguments
            if (_params != null && _params.requireFormBean())
            {
                return method.getParameterNames().size() > 0;
            }
            return true;
        }

        protected String getNoMatchingMethodsMessage()
        {
            return _resourceLoader.resource("messageNoMethodsWithArgs");
        }

    }

    /**
     * Control template with no form row that offers only methods taking parameters; with no form
     * combo, setupControlOp loads the arguments from the request.
     */
    private class DeleteItemViaControlTemplate extends AbstractControlCallTemplate
    {
        private DeleteItemViaControlTemplate(){
            super(ActionWizard.DELETE_ITEM_VIA_CONTROL_TEMPLATE, _resourceLoader.resource("deleteTemplateText"), "new_action_wizard_deleteviacontrol_context");
        }

        protected void createTemplateControls()
        {
            createControlSelector(TemplateType.DELETE_ITEM_VIA_CONTROL);
            createActionNameText(TemplateType.DELETE_ITEM_VIA_CONTROL);
            createForwardSelector(TemplateType.DELETE_ITEM_VIA_CONTROL);
        }

        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // Accept only methods with parameters
            if (method.getParameterNames().size() > 0)
            {
                return true;
            }
            return false;
        }

        protected String getNoMatchingMethodsMessage()
        {
            return _resourceLoader.resource("messageNoMethodsWithArgs");
        }


    }

    /**
     * Control template with no form row that offers only non-void methods taking parameters; the
     * return value becomes an action output on the forward.
     */
    private class GetItemForDisplayTemplate extends AbstractControlCallTemplate
    {
        private GetItemForDisplayTemplate(){
            super(ActionWizard.GET_ITEM_FOR_DISPLAY_TEMPLATE, _resourceLoader.resource("getTemplateText"), "new_action_wizard_getfordisplayviacontrol_context");
        }

        protected void createTemplateControls()
        {
            createControlSelector(TemplateType.GET_ITEM_FOR_DISPLAY);
            createActionNameText(TemplateType.GET_ITEM_FOR_DISPLAY);
            createForwardSelector(TemplateType.GET_ITEM_FOR_DISPLAY);
        }

        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // Get methods have return values and a parameter
            if (!method.getReturnType().equals(VOID) && method.getParameterNames().size() > 0)
            {
                return true;
            }
            return false;
        }

        protected String getNoMatchingMethodsMessage()
        {
            return _resourceLoader.resource("messageNoMethodsWithArgsAndReturn");
        }


    }

    /**
     * Same filter as the display template, but templateHasOutputForm is true for it, so the
     * operation gets an output form instead of an action output.
     */
    private class GetItemForEditTemplate extends AbstractControlCallTemplate
    {
        private GetItemForEditTemplate(){
            super(ActionWizard.GET_ITEM_FOR_EDIT_TEMPLATE, _resourceLoader.resource("displayUpdateTemplateText"), "new_action_wizard_getforeditviacontrol_context");
        }

        protected void createTemplateControls()
        {
            createControlSelector(TemplateType.GET_ITEM_FOR_EDIT);
            createActionNameText(TemplateType.GET_ITEM_FOR_EDIT);
            createForwardSelector(TemplateType.GET_ITEM_FOR_EDIT);
        }

        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // Get methods have return values and a parameter
            if (!method.getReturnType().equals(VOID) && method.getParameterNames().size() > 0)
            {
                return true;
            }
            return false;
        }

        protected String getNoMatchingMethodsMessage()
        {
            return _resourceLoader.resource("messageNoMethodsWithArgsAndReturn");
        }


    }



    /**
     * Template with name, form and forward rows; its forward combo has no no-forward entry, its
     * forward is unnamed, and validation checks only the name.
     */
    private class SimpleActionTemplate extends ActionTemplate
    {
        private SimpleActionTemplate()
        {
            super(ActionWizard.SIMPLE_TEMPLATE, _resourceLoader.resource("simpleTemplateText"), "new_action_wizard_simpledeclarative_context");
        }

        protected void createTemplateControls()
        {
            createActionNameText(TemplateType.SIMPLE);
            createFormSelector(TemplateType.SIMPLE);
            createForwardSelector(TemplateType.SIMPLE);
        }

        protected boolean validate()
        {
            return validateActionName();
        }
    }
    
    
    /**
     * Control template with form and forward rows that offers only methods taking parameters, and
     * can generate a form.
     */
    private class UpdateItemViaControlTemplate extends AbstractControlCallTemplate
    {
        private UpdateItemViaControlTemplate(){
            super(ActionWizard.UPDATE_ITEM_VIA_CONTROL_TEMPLATE, _resourceLoader.resource("updateTemplateText"), "new_action_wizard_updateviacontrol_context");
        }

        protected void createTemplateControls()
        {
            createControlSelector(TemplateType.UPDATE_ITEM_VIA_CONTROL);
            createActionNameText(TemplateType.UPDATE_ITEM_VIA_CONTROL);
            createFormSelector(TemplateType.UPDATE_ITEM_VIA_CONTROL);
            createForwardSelector(TemplateType.UPDATE_ITEM_VIA_CONTROL);
        }

        protected boolean isAcceptedControlMethod(IControlMethod method)
        {
            // Accept only methods with parameters
            if (method.getParameterNames().size() > 0)
            {
                return true;
            }
            return false;
        }

        protected String getNoMatchingMethodsMessage()
        {
            return _resourceLoader.resource("messageNoMethodsWithArgs");
        }


    }
    
    
    // Widgets in this page.
    /** GUI area to put the label and combo box for the template drop down. */
    private Composite _container;
    /** All UI for the template options pieces are added to this Composite. */
    private Composite _optionsParent;
    /** Layout for the options composite. */
    private StackLayout _stackLayout;
    /** GUI combo containing the list of action templates. */
    private Combo _templateCombo;
    /** Label used to display the contents of the description property of the template. */
    Label _descriptionLabel;

    /** This contains the params for this wizard */
    private ActionWizardParams _params;
    
    /** 
     *  Checks to see whether the action name was set by the user 
     *
     *  The way this works is that everytime the user toggles a selection it will
     *  generate a default action name for them.  If they change the default name
     *  to a real one, we don't need to do auto generation anymore.
     */
    boolean _actionNameSetByUser = false;
    
    /**
     * Used for detecting if the default action name was changed by the user.
     * See the comments on {@link #_actionNameSetByUser}
     */
    String _lastDefaultActionName = null;
    
    
    /**
     * List that stores the formbean types that were added through the "add" button
     * so that they don't get wiped when formbean combo changes selection and is
     * repopulated from the model.
     */
    private ArrayList<String> _addedFormBeanTypes;

}
