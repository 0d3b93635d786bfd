/*
 * Collects a name and an exception type for a new page flow exception handler, checks both as the
 * user types, and on OK asks the model to add the handler. createDialogArea builds a two-column
 * form of label and field pairs. Each field's modify listener calls validate, which sets an error
 * status for the first failing check or clears it. okPressed turns the entered values into an
 * ExceptionHandlerBean. It adds a success forward when the downstream node has a path, and a
 * method catch when the upstream node is an action.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.StatusDialog;
import com.bea.workshop.common.ui.text.SuggestionTextField;
import com.bea.workshop.common.ui.text.completion.impl.JavaTypeContentProcessor;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.ClassUtil;
import com.bea.workshop.netui.core.pageflow.beans.ExceptionHandlerBean;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IAction;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPathDestination;
import com.bea.workshop.netui.ui.util.LabelGenerator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog to collect information needed to add a global ExceptionHandler.
 */
public class ExceptionHandlerDialog extends StatusDialog {

  private static ResourceLoader _resourceLoader = new ResourceLoader(
                                                                     ExceptionHandlerDialog.class);

  /**
   * Dialog title, read once from this class's resources when the class loads.
   */
  public static String TITLE = _resourceLoader.resource("title");
  /**
   * Values stored under the widget key "name" on the two entry fields, so each field can be found
   * by one of these identifiers.
   */
  public static final String NAME = "name";
  public static final String TYPE = "type";

  private Text _name;
  private SuggestionTextField _type;
  /**
   * Error text buffer, recreated at the start of each validate so text from an earlier check never
   * carries over.
   */
  private StringBuffer _msg;
  private IPageFlowModel _model;
  /**
   * Node the handler is reached from; only an IAction here leads to a method catch in okPressed.
   */
  private IPageFlowModelObject _upstreamNode;
  /**
   * Node the handler leads to; only an IPathDestination here gets a success forward in okPressed.
   */
  private IPageFlowModelObject _downstreamNode;

  public ExceptionHandlerDialog(IPageFlowModel model, IPageFlowModelObject upstreamNode,
                                IPageFlowModelObject downstreamNode) {
    super(TITLE);
    _model = model;
    _upstreamNode = upstreamNode;
    _downstreamNode = downstreamNode;
  }

  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);

    GridLayout topLayout = new GridLayout(2, false);
    topLayout.marginHeight = 10;
    topLayout.verticalSpacing = 10;
    composite.setLayout(topLayout);

    GridData topData = new GridData(GridData.FILL_BOTH);
    topData.widthHint = 350;
    composite.setLayoutData(topData);

    Label nameLabel = new Label(composite, SWT.LEFT);
    nameLabel.setText(_resourceLoader.resource("name-colon"));
    
    _name = new Text(composite, SWT.BORDER);
    // Prefills a generated handler name, so the name field starts non-empty.
    _name.setText(LabelGenerator.generateExceptionHandlerName(_model, null));
    _name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    _name.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        validate();
      }
    });

    _name.setData("name", NAME);

    Label typeLabel = new Label(composite, SWT.LEFT);
    typeLabel.setText(_resourceLoader.resource("type-colon"));

    // Completion for the type field searches only the Java project holding the page flow class;
    // the cast relies on the model's artifact being an IType.
    IJavaProject javaProject = JavaCore.create(((IType) _model.getArtifact()).getResource().getProject());
    _type = new SuggestionTextField(composite, SWT.NONE, new JavaTypeContentProcessor(SearchEngine.createJavaSearchScope(new IJavaElement[] {javaProject}), 0,
                                                                                      PlatformUI.getWorkbench().getProgressService()));
    _type.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    _type.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        validate();
      }
    });

    _type.setData("name", TYPE);

    return composite;
  }

  /**
   * Checks run in a fixed order and the first failure wins: name present, name a valid Java
   * identifier, name not used by an existing handler, type text resolves to a type in the project,
   * type assignable to java.lang.Throwable. The status is cleared with null only when all of them
   * pass. For example, a name of "1bad" fails the identifier check, and the type field is never
   * looked at.
   */
  protected void validate() {
    _msg = new StringBuffer();
    // first see if the string is valid, then see if it already exists
    // somewhere

    if (_name.getText().length() > 0) {
      // The identifier check receives _msg, and the error status then shows whatever text the
      // buffer holds.
      boolean validName = StringUtil.validateJavaIdentifier(_name.getText(), _msg);
      if (!validName) {
        setStatus(makeStatus(IStatus.ERROR, _msg.toString()));
        return;
      }
      else if (_model.getExceptionHandler(_name.getText()) != null) {
        _msg.append(_resourceLoader.resource("already-exists"));
        setStatus(makeStatus(IStatus.ERROR, _msg.toString()));
        return;
      }
    }
    else {
      setStatus(makeStatus(IStatus.ERROR, _resourceLoader.resource("enter-valid-name")));
      return;
    }

    // now validate the actual type given
    IType _itype = null;
    // Empty type text skips the lookup and is reported the same way as a type that cannot be
    // found.
    if (_type.getText().length() == 0) {
      _itype = null;
    }
    else {
      _itype = ClassUtil.getType(_type.getText(), _model.getFile().getProject());
    }

    if (_itype == null) {
      setStatus(makeStatus(IStatus.ERROR, _resourceLoader.resource("enter-valid-type")));
    }
    else if (!ClassUtil.isAssignableFrom(ClassUtil.$toDot(_itype.getFullyQualifiedName()),
                                         "java.lang.Throwable", _model.getFile().getProject())) {
      _msg.append(_resourceLoader.resource("must-extend-throwable"));
      setStatus(makeStatus(IStatus.ERROR, _msg.toString()));
    }
    else {
      setStatus(null);
    }
  }

  /**
   * Builds the handler from the raw field text, so the type is stored exactly as typed. The
   * model's add request is made before the action's catch request, and only then does
   * super.okPressed close the dialog.
   */
  protected void okPressed() {
    ExceptionHandlerBean bean = new ExceptionHandlerBean();
    bean.setName(_name.getText());
    bean.setType(_type.getText());

    if (_downstreamNode instanceof IPathDestination) {
      ForwardBean fwd = new ForwardBean();
      // The forward is always named success and points at the downstream node's path.
      fwd.setName("success");
      fwd.setPath(((IPathDestination) _downstreamNode).getPath());
      bean.addForward(fwd);
    }

    _model.requestAddExceptionHandler(bean);

    if (_upstreamNode instanceof IAction) {
      ((IAction) _upstreamNode).requestAddMethodCatch(_type.getText(), _name.getText(), _type
          .getText(), "ExceptionKey");
    }

    super.okPressed();
  }
}
