/*
 * Lets the user pick a shared flow class and an instance name in a dialog, then asks the page flow
 * model to add a reference to that shared flow. run builds and opens AddExistingSharedFlowDialog,
 * which reruns validate whenever a field changes and sends requestAddSharedFlowReference on OK.
 * The type field offers completions from SharedFlowContentProcessor, which builds one
 * SharedFlowContextInformation per shared flow file of the model's project and filters them by
 * prefix. Typing a type writes a generated name into the name field, whose listener then
 * validates. A reference passed to the constructor supplies the model and seeds the name field;
 * without one, the dialog uses whatever getModel returns when run is called.
 */
package com.bea.workshop.netui.ui.actions;

import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.text.SuggestionTextField;
import com.bea.workshop.common.ui.text.completion.ProposalAppliedCallbackProcessor;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.core.pageflow.model.PageFlowManager;
import com.bea.workshop.netui.core.pageflow.model.PageFlowProject;
import com.bea.workshop.netui.core.pageflow.model.util.PathUtil;
import com.bea.workshop.netui.ui.services.IconSvc;
import com.bea.workshop.netui.ui.util.LabelGenerator;
import com.bea.workshop.netui.ui.views.ViewStateUtility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Action for adding a shared flow reference. Prompts the user to select an existing shared flow.
 */
public class AddSharedFlowReferenceAction extends AbstractModelAction
{
    /**
     * Pixel width applied as widthHint to both text fields and to the two wrapping message labels,
     * so they share one width.
     */
    private static final int TEXT_FIELD_WITH_HINT = 280;   // width hint for the text fields

    /**
     * Stored with setData under the key "name" on the name text field in createDialogArea.
     */
    public static final String NAME_FIELD_SET_NAME = "Name";
    /**
     * Stored with setData under the key "name" on the type suggestion field in createDialogArea.
     */
    public static final String TYPE_FIELD_SET_NAME = "Type";

    /**
     * Keyed by this class; every label, title and error message in this file comes from it.
     */
    private static final ResourceLoader _resourceLoader = new ResourceLoader(AddSharedFlowReferenceAction.class);

    //
    // A SharedFlowRef we're going to edit. Null for Add actions.
    //
    private ISharedFlowReference _sharedFlow;


    /**
     * Add form: no reference, so the constructor below sets no model.
     */
    public AddSharedFlowReferenceAction()
    {
        this(null);
    }

    /**
     * Constructor for Add or Edit model objects.
     *
     * @param sharedFlow a reference to the Shared Flow reference to be edited. This is null for
     * Add.
     */
    public AddSharedFlowReferenceAction(ISharedFlowReference sharedFlow)
    {
        // The action label comes from the "text" resource.
        super(_resourceLoader.resource("text"), null);
        _sharedFlow = sharedFlow;

        if (_sharedFlow != null) {
            // An edited reference must report itself as inherited; the check only runs with
            // assertions enabled.
            assert (_sharedFlow.isInherited());
            // Takes the model from the reference itself, so the dialog works on the page flow that
            // owns it.
            setModel((IPageFlowModel) _sharedFlow.getModel());
        }
    }

    /**
     * Run action. Bring up the Add/Edit Shared Flows dialog.
     *
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        AddExistingSharedFlowDialog dlg = new AddExistingSharedFlowDialog();

        // create builds the shell and dialog area first, so createDialogArea has made _type and
        // _name before open shows the dialog.
        dlg.create();
        dlg.open();
    }

    /**
     * Prompts user for a shared flow and instance name.
     */
    private class AddExistingSharedFlowDialog extends StatusDialog {
        /**
         * The three widgets are made in createDialogArea; validate and okPressed read them, so
         * neither may run before the area exists.
         */
        private SuggestionTextField _type;
        private Text _name;
        private Button _instanceButton;
        /**
         * Captured once when the dialog is built and used by validate, the name check and
         * okPressed.
         */
        private IPageFlowModel _model;

        private AddExistingSharedFlowDialog() {
            super(_resourceLoader.resource("dlg-title"));
            _model = getModel();
        }

        /**
         * Validate the input.
         */
        protected void validate() {
            // Stays null when every check passes, and that null is what setStatus receives.
            IStatus status = null;
            // Checks run in order and the first failure wins: empty type, unknown type, not a
            // shared flow controller, empty name, duplicate name, then a default-package shared
            // flow referenced from a page flow in a package.
            final String typeText = _type.getText();
            final String nameText = _name.getText();

            // name or type not set yet
            if (StringUtil.isEmpty(typeText)) {

                status = makeErrorStatus(_resourceLoader.resource("err-msg-type-required"));
            }
            else {
                // Resolves the typed text against the model's project; null means no such type was
                // found.
                IType itype = ClassUtil.getType(typeText, _model.getProject());

                // valid type, does it implement the right interface?
                if (itype == null) {

                    status = makeStatus(IStatus.ERROR, _resourceLoader.resource("err-msg-invalid-type"));
                }
                else if (!ClassUtil.isAssignableFrom(itype.getFullyQualifiedName(),
                        "org.apache.beehive.netui.pageflow.SharedFlowController", _model.getFile().getProject())) {
                    // Reached when the type exists but ClassUtil reports it is not assignable to
                    // the Beehive SharedFlowController class in the model file's project.
                    status = makeStatus(IStatus.ERROR, _resourceLoader.resource("err-msg-not-shared-flow"));
                }
                else if (StringUtil.isEmpty(nameText)) {

                    // valid shared flow, is a unique name specified?
                    status = makeErrorStatus(_resourceLoader.resource("err-msg-name-required"));
                }
                else if (!validateSharedFlowName(nameText)) {

                    // valid and unique name, does name conflict with existing shared flow?
                    status = makeErrorStatus(_resourceLoader.resource("err-msg-duplicate"));
                }
                else if (ClassUtil.getPackageName(itype.getFullyQualifiedName()) == null &&
                        ClassUtil.getPackageName(((IType) _model.getArtifact())
                            .getFullyQualifiedName()) != null) {
                    // No shared flow in the default package may be referenced by a
                    // page flow that is inside a package.
                    status = makeErrorStatus(_resourceLoader.resource(
                            "cannot-reference-default-package-shared-flow"));
                }
            }

            // Replaces the dialog's status with the first error found, or with null.
            setStatus(status);
        }


        /**
         * Validate a shared flow name. The shared flow name must be unique, i.e. not used by other
         * shared flow references (in model).
         *
         * @param name the name of the shared flow.
         * @return true if valid; false otherwise.
         */
        private boolean validateSharedFlowName(String name) {
            // If we're editing a shared flow and the names are the same, OK
            if (_sharedFlow != null && _sharedFlow.getName().equals(name)) {
                // When editing, keeping the reference's current name is allowed even though the
                // model already holds a reference under it.
                return true;
            }

            // Otherwise the name is unique only if the model has no reference by that name; e.g.
            // typing an existing "sf1" returns false and validate reports a duplicate.
            return (_model.getSharedFlowReference(name) == null);
        }


        /**
         * Create the content for the Modify Shared Flow dialog.
         *
         * @return the Control for the dialog area.
         */
        protected Control createDialogArea(Composite parent) {
            // Outer one-column grid with 20 px margins holds a two-column type row, a two-column
            // name row, the name message, the instance check box and its message.
            Composite dlg = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout(1, true);
            gl.marginWidth = 20;
            gl.marginHeight = 20;
            dlg.setLayout(gl);

            Composite typeComposite = new Composite(dlg, SWT.NONE);
            gl = new GridLayout(2, false);
            typeComposite.setLayout(gl);

            // Both label texts are fetched up front so their widths can be measured against the
            // type label's font.
            String sharedFlowNameLabelText = _resourceLoader.resource("shared-flow-name-label");
            String typeLabelText = _resourceLoader.resource("shared-flow-type-label");
            Label typeLabel = new Label(typeComposite, SWT.NONE);
            typeLabel.setText(typeLabelText);

            // Use the longer label string to size words to ensure labels are left aligned.
            int labelWidthHint = Math.max(
                    FigureUtilities.getTextWidth(typeLabelText, typeLabel.getFont()),
                    FigureUtilities.getTextWidth(sharedFlowNameLabelText, typeLabel.getFont()));

            // Both labels get the width of the wider text so the two fields start at the same x;
            // e.g. text widths 40 and 95 give both labels a hint of 95.
            GridData gridData = new GridData();
            gridData.widthHint = labelWidthHint;
            typeLabel.setLayoutData(gridData);

            // The suggestion field is fed by a processor listing the shared flows of the model's
            // project.
            _type = new SuggestionTextField(typeComposite, SWT.NONE,
                    new SharedFlowContentProcessor(getModel()));
            gridData = new GridData();

            gridData.widthHint = TEXT_FIELD_WITH_HINT;
            gridData.grabExcessHorizontalSpace = true;
            _type.setLayoutData(gridData);
            _type.setData("name", TYPE_FIELD_SET_NAME);
            // A non-empty type overwrites the name with a generated one, and that change fires the
            // name field's listener, which validates; an empty type leaves the name alone, so
            // validate is called directly. In edit mode, changing the type also replaces the
            // seeded name.
            _type.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    String typeString = _type.getText();
                    if (!StringUtil.isEmpty(typeString)) {
                        String genName = LabelGenerator.generateSharedFlowName(_model, typeString);
                        _name.setText(genName);
                    }
                    else {
                        validate();
                    }
                }
            });

            Composite nameComposite = new Composite(dlg, SWT.NONE);
            gl = new GridLayout(2, false);
            nameComposite.setLayout(gl);

            Label nameLabel = new Label(nameComposite, SWT.NONE);
            nameLabel.setText(sharedFlowNameLabelText);
            gridData = new GridData();
            gridData.widthHint = labelWidthHint;
            nameLabel.setLayoutData(gridData);

            _name = new Text(nameComposite, SWT.BORDER);
            gridData = new GridData();

            gridData.widthHint = TEXT_FIELD_WITH_HINT;
            gridData.grabExcessHorizontalSpace = true;
            _name.setLayoutData(gridData);
            _name.setData("name", NAME_FIELD_SET_NAME);
            // Seeded before the name listener is attached, so filling it in does not trigger
            // validation while the dialog is still being built.
            if (_sharedFlow != null) {
                _name.setText(_sharedFlow.getName());
            }
            _name.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {
                    validate();
                }
            });

            Label nameMsg = new Label(dlg, SWT.WRAP);
            nameMsg.setText(_resourceLoader.resource("name-msg"));
            gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
            // The enlarged width becomes the indent for the name message, the check box and the
            // instance message, so they line up past the labels; e.g. 95 becomes 105.
            labelWidthHint += 10; // Added a bit of indent to offset name msg from text field
            gridData.horizontalIndent = labelWidthHint;
            gridData.widthHint = TEXT_FIELD_WITH_HINT;
            nameMsg.setLayoutData(gridData);

            // Its selection is passed as the third argument of requestAddSharedFlowReference.
            _instanceButton = new Button(dlg, SWT.RIGHT | SWT.CHECK);
            _instanceButton.setText(_resourceLoader.resource("create-instance-text"));
            gridData = new GridData();
            gridData.horizontalIndent = labelWidthHint;
            _instanceButton.setLayoutData(gridData);

            Label instanceMsg = new Label(dlg, SWT.WRAP);
            instanceMsg.setText(_resourceLoader.resource("create-instance-msg"));
            gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
            gridData.horizontalIndent = labelWidthHint;
            gridData.widthHint = TEXT_FIELD_WITH_HINT;
            instanceMsg.setLayoutData(gridData);

            return dlg;
        }

        protected void okPressed() {
            // Called before the model request, as every action in this package does before
            // changing the model.
            ViewStateUtility.disable();
            // Sends the current field texts; the same request is made whether the dialog was
            // opened for an add or an edit.
            _model.requestAddSharedFlowReference(_name.getText(), _type.getText(),
                    _instanceButton.getSelection());

            // The dialog closes only after the request has been made.
            super.okPressed();
        }
    }

    /**
     * Content proposal processor for selecting shared flows. Uses shared flow names and the fully
     * resolved shared flow paths as the information displayed.
     */
    private class SharedFlowContentProcessor extends ProposalAppliedCallbackProcessor {
        /**
         * Filled once in the constructor, one entry per shared flow file; later changes in the
         * project are not picked up by this processor.
         */
        private List<SharedFlowContextInformation> _contextInfo =
                new ArrayList<SharedFlowContextInformation>();

        private SharedFlowContentProcessor(IPageFlowModel model) {
            assert (model != null);

            // The shared flow files come from the page flow project that wraps the model's
            // project.
            PageFlowProject pfProj = PageFlowManager.getPageFlowProject(model.getProject());
            for (IFile ifile: pfProj.getSharedFlowFiles()) {
                SharedFlowContextInformation sfci = new SharedFlowContextInformation(ifile);
                _contextInfo.add(sfci);
            }
        }

        /**
         * Reuses the filtered context entries as proposals; each match gets a fresh
         * CompletionProposal spanning the whole document, so the same objects are updated on every
         * call.
         */
        public ICompletionProposal[] computeCompletionProposals(
            IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {

            IContextInformation[] matchingContextInfo = computeContextInformation(
                    contentAssistSubjectControl, documentOffset);
            // No matches gives an empty array instead of entries without a completion proposal.
            if (matchingContextInfo.length == 0) {
                return new ICompletionProposal[0];
            }

            SharedFlowContextInformation[] proposals =
                    new SharedFlowContextInformation[matchingContextInfo.length];
            // The full document length is the span to replace; e.g. typed "Sh" has length 2, so
            // the first two characters are replaced by the chosen fully qualified name.
            int length = contentAssistSubjectControl.getDocument().getLength();
            for (int i = 0; i < matchingContextInfo.length; i++) {
                assert (matchingContextInfo[i] instanceof SharedFlowContextInformation);
                SharedFlowContextInformation sfci =
                        (SharedFlowContextInformation) matchingContextInfo[i];
                sfci.newCompletionProposal(length);
                proposals[i] = sfci;
            }
            return proposals;
        }

        public IContextInformation[] computeContextInformation(
            IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {

            IDocument doc = contentAssistSubjectControl.getDocument();
            String text = doc.get();

            // An empty field lists every shared flow in the project.
            if (StringUtil.isEmpty(text)) {
                return _contextInfo.toArray(new IContextInformation[0]);
            }
            else {
                return getMatches(text);
            }
        }

        /**
         * The text viewer variants return empty arrays; proposals come only through the
         * subject-control methods above.
         */
        public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
            return new ICompletionProposal[0];
        }

        public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
            return new IContextInformation[0];
        }

        /**
         * Returning null means typing no character opens the proposals on its own.
         */
        public char[] getCompletionProposalAutoActivationCharacters() {
            return null;
        }

        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        /**
         * No validator is supplied, so the context information is never checked for validity.
         */
        public IContextInformationValidator getContextInformationValidator() {
            return null;
        }

        public String getErrorMessage() {
            return null;
        }

        /**
         * Case-sensitive prefix match on either the simple class name or the dotted name; e.g.
         * "Sh" matches SharedFlow in package a.b, and "a.b.S" matches it through the dotted name.
         */
        private IContextInformation[] getMatches(String text) {
            List<IContextInformation> matchList = new ArrayList<IContextInformation>();
            for (SharedFlowContextInformation ci : this._contextInfo) {
                if (ci._sharedFlowClassName.startsWith(text) ||
                    ci.getFullyQualifiedSharedFlow().startsWith(text)) {
                    matchList.add(ci);
                }
            }
            return matchList.toArray(new IContextInformation[0]);
        }

        /**
         * Serves both as context information and as a completion proposal; apply and getSelection
         * forward to the CompletionProposal made by newCompletionProposal, so they depend on
         * computeCompletionProposals having run first.
         */
        private class SharedFlowContextInformation
                implements IContextInformation, ICompletionProposal {
            private String _sharedFlowClassName;
            private String _sharedFlowPackage;
            private IFile _sharedFlowFile;
            /**
             * Stays null until newCompletionProposal is called.
             */
            private CompletionProposal _completionProposal = null;

            private SharedFlowContextInformation(IFile sharedFlowFile) {
                assert(sharedFlowFile != null && sharedFlowFile.exists());
                _sharedFlowFile = sharedFlowFile;
                String name = _sharedFlowFile.getName();
                // The class name is the file name up to its last ".java"; e.g. "MyFlow.java" gives
                // "MyFlow".
                int javaIndex = name.lastIndexOf(".java");
                assert (javaIndex != -1);
                _sharedFlowClassName = name.substring(0, javaIndex);

                // get shared flow package name
                _sharedFlowPackage = PathUtil.getJavaSourceRelativePath(getModel().getProject(),
                    _sharedFlowFile.getParent()).toOSString();
                // transform package to display "." notation
                _sharedFlowPackage = _sharedFlowPackage.replace('\\', '.');
                // Both separators are replaced so the toOSString path becomes dotted on any
                // platform; e.g. "com/x" or "com\x" becomes "com.x". An empty relative path stays
                // empty and stands for the default package.
                _sharedFlowPackage = _sharedFlowPackage.replace('/', '.');
            }

            /**
             * Shown as "MyFlow - com.x", or as "MyFlow - <root>" when the package is empty.
             */
            public String getContextDisplayString() {
                return _sharedFlowClassName + " - " + (StringUtil.isEmpty(_sharedFlowPackage)
                        ? "<root>" : _sharedFlowPackage);
            }

            public Image getImage() {
                return IconSvc.get().getImage("pfm16/shared-flow-16.gif");
            }

            public String getInformationDisplayString() {
                // No further information text is shown for an entry.
                return "";
            }

            public void apply(IDocument document) {
                assert(_completionProposal != null);
                _completionProposal.apply(document);
            }

            public String getAdditionalProposalInfo() {
                return null;    // No additional info is supported
            }

            /**
             * The entry acts as its own context information.
             */
            public IContextInformation getContextInformation() {
                return this;
            }

            public String getDisplayString() {
                return getContextDisplayString();
            }

            public Point getSelection(IDocument document) {
                assert(_completionProposal != null);
                return _completionProposal.getSelection(document);
            }

            /**
             * An empty package gives the bare class name; otherwise package and class are joined
             * with a dot, e.g. "com.x.MyFlow".
             */
            private String getFullyQualifiedSharedFlow() {
                if (StringUtil.isEmpty(_sharedFlowPackage)) {
                    return _sharedFlowClassName;
                }
                return _sharedFlowPackage + "." + _sharedFlowClassName;
            }

            /**
             * Replaces characters 0 up to length with the dotted name; the last argument is the
             * cursor position relative to the start of the inserted text.
             */
            private void newCompletionProposal(int length) {
                _completionProposal = new CompletionProposal(getFullyQualifiedSharedFlow(), 0,
                        length, 0);
            }
        }
    }
}
