/*
 * Compares the action outputs of a forward with the page inputs of its target page, and when they
 * need attention it informs the user or lets them fix it. Each constructor picks at most one
 * ActionOutputResolution strategy from the forward, page and page model it is given. It stores
 * them in fields that the inner strategy classes read later. requestUserResponse must be called
 * next. It resets the bean's conflict flag to NoOperation, shows the chosen strategy's dialog,
 * runs its follow-up and returns the bean.
 */
package com.bea.workshop.netui.ui.dialogs;

import com.bea.workshop.common.ui.dialogs.DialogService;
import com.bea.workshop.common.ui.dialogs.IToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowPromptToggleValue;
import com.bea.workshop.common.ui.dialogs.ShowDontShowToggleValue;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.netui.core.page.beans.NetUIJSPBaseBean;
import com.bea.workshop.netui.core.page.model.IPageInput;
import com.bea.workshop.netui.core.page.model.IPageModel;
import com.bea.workshop.netui.core.pageflow.beans.ActionBean;
import com.bea.workshop.netui.core.pageflow.beans.ActionOutputBean;
import com.bea.workshop.netui.core.pageflow.beans.ForwardBean;
import com.bea.workshop.netui.core.pageflow.model.IActionOutput;
import com.bea.workshop.netui.core.pageflow.model.IForward;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;
import com.bea.workshop.netui.ui.actions.EditActionOutputAction;
import com.bea.workshop.netui.ui.pageflow.preferences.PageFlowPreferenceInitializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * A class that bands together the functionality used to determine how the
 * action outputs of a forward relate to the page inputs of the target page,
 * and then informs the user or lets them resolve the situation.
 */
public class ActionOutputResolutionLauncher
{
    /**
     * JSP bean that receives the chosen conflict resolution; it may be null and stays null with
     * the action-bean constructor, so requestUserResponse then returns null.
     */
    private NetUIJSPBaseBean _bean = null;
    private ActionBean _actionBean = null;
    /**
     * Name of the last qualifying forward seen by the action-bean constructor; messages fall back
     * to "success" when it is null.
     */
    private String _forwardName = null;
    private static ResourceLoader _resPkg = new ResourceLoader(ActionOutputResolutionLauncher.class);
    private IForward _forward;
    private IPageReference _page = null;
    /**
     * Model of _page; it is null when no page is given or the page reports none, and several
     * branches then treat the page as not inspectable.
     */
    private IPageModel _pageModel = null;
    private ActionOutputResolution _resolution = null;
    private String _pageName = null;

    public ActionOutputResolutionLauncher(NetUIJSPBaseBean bean, IForward fwd, String pageName)
    {
        this(bean, fwd, null, pageName);
    }

    public ActionOutputResolutionLauncher(NetUIJSPBaseBean bean,
            IForward fwd, IPageReference page)
    {
        this(bean, fwd, page, null);
    }

    public ActionOutputResolutionLauncher(NetUIJSPBaseBean bean,
            IForward fwd, IPageReference page, String pageName)
    {
        // At least one of page and pageName must be non-null; pageName is used only when page is
        // null.
        assert page != null || pageName != null : "Either the page or new page name must be set";

        this._bean = bean;
        this._forward = fwd;
        this._page = page;
        // Use the page's label when a page is given, otherwise the supplied name.
        this._pageName = (_page != null) ? ((ILabelProvider)_page.getAdapter(ILabelProvider.class)).getText(_page) : pageName;

        if (this._page != null)
        {
            this._pageModel = this._page.getPageModel();
        }

        // With action outputs, a missing page or model gives AddPageInputs. A page without an
        // artifact gives AddPageInputsToGhost when a bean is given. A page whose model has inputs
        // gives ResolvePageInputs only on conflict, and a page with no inputs gives AddPageInputs.
        // With no outputs, or with no forward at all, a required page input leads to
        // ResolvePageInputs or to NewForwardNeedsActionOutputs respectively.
        if (this._forward != null)
        {
            if (this._forward.getActionOutputs().size() > 0)
            {
                if (this._page == null || this._pageModel == null)
                {
                    this._resolution = new AddPageInputs();
                }
                else if (this._page.artifactExists() == false || this._page.getFile() == null)
                {
                    if (this._bean != null && this._page.artifactExists() == false)
                    {
                        this._resolution = new AddPageInputsToGhost();
                    }
                }
                else
                {
                    if (this._pageModel.getModelObjectsByClass(IPageInput.class).size() > 0)
                    {
                        // Example: two outputs against a page with one input give
                        // ResolvePageInputs only if the page reports a conflict; otherwise nothing
                        // is shown.
                        if (this._page.doActionOutputsConflictWithPageInputs(this._forward.getActionOutputs()))
                        {
                            this._resolution = new ResolvePageInputs();
                        }
                    }
                    else
                    {
                        this._resolution = new AddPageInputs();
                    }
                }
            }
            else
            {
                if (this._page != null && this._pageModel != null)
                {
                    if (doesPageHaveRequiredData())
                    {
                        this._resolution = new ResolvePageInputs();
                    }
                }
            }
        }
        else
        {
            if (this._page != null && this._pageModel != null)
            {
                if (doesPageHaveRequiredData())
                {
                    this._resolution = new NewForwardNeedsActionOutputs();
                }
            }
        }
    }

    /**
     * Scans every forward of the action. Each forward pointing at an existing, non-external page
     * overwrites _page, _pageModel and _forwardName, so the last such forward names the page in
     * the dialog.
     */
    public ActionOutputResolutionLauncher(ActionBean actionBean, IPageFlowModel model)
    {
        this._actionBean = actionBean;

        List<ForwardBean> forwards = actionBean.getAllForwards();

        // A null forward list skips the loop and leaves no strategy.
        for (int i = 0; forwards != null && i < forwards.size(); i++)
        {
            ForwardBean forwardBean = forwards.get(i);

            Collection<ActionOutputBean> actionOutputs = forwardBean.getAllActionOutputs();

            String path = forwardBean.getPath();

            if (path != null && path.length() > 0)
            {
                IPageReference page = model.getPageReference(path);

                if (page != null && !page.isExternal() && page.artifactExists())
                {
                    this._page = page;
                    this._pageModel = this._page.getPageModel();
                    this._forwardName = forwardBean.getName();

                    boolean conflicts = this._page.doActionOutputsConflictWithPageInputs(
                            new ArrayList(actionOutputs));

                    int pageInputCount = this._pageModel == null ? 0
                                                                 : this._pageModel
                                                                         .getModelObjectsByClass(IPageInput.class)
                                                                         .size();

                    // Example: three outputs, no conflict and zero inputs mark the action bean to
                    // add inputs for this page later. A conflict with existing inputs only
                    // schedules the conflict message. A conflict with zero inputs, or no outputs
                    // at all, sets nothing.
                    if (!conflicts && pageInputCount == 0 && actionOutputs.size() > 0)
                    {
                        // safe to add page inputs, but we want to wait until
                        // everything is set up in the code before activating the
                        // setup since it may just get thrown away.
                        this._actionBean.setAddPageInputs(true);
                        this._actionBean.setPageForPageInputs(this._page.getPath());
                        forwardBean.setActionOutputs(actionOutputs);
                        this._resolution = new AddPageInputsLater();
                    }
                    else if (conflicts && pageInputCount > 0)
                    {
                        // need to resolve conflicts, so let them do it later
                        // when they're ready
                        this._resolution = new AddPageInputsLater();
                    }
                }
            }
        }
    }

    public NetUIJSPBaseBean requestUserResponse()
    {
        // The flag is reset before the dialog, so only AddPageInputs.postProcess can raise it to
        // Add; every other path leaves NoOperation.
        if (this._bean != null)
        {
            // default to no operation until a resolution decides otherwise
            this._bean
                    .setActionOutputConflict(NetUIJSPBaseBean.ActionOutputConflictResolution.NoOperation);
        }

        if (this._resolution != null)
        {
            // showDialog must run first because ResolvePageInputs.postProcess acts on the answer
            // captured there; postProcess runs whether or not a suppressible dialog was actually
            // shown.
            this._resolution.showDialog();
            this._resolution.postProcess();
        }

        return this._bean;
    }

    private interface ActionOutputResolution
    {
        public void showDialog();

        public void postProcess();
    }

    private class AddPageInputs implements ActionOutputResolution
    {
        public void postProcess()
        {
            // The bean is set to Add before the model check, so it stays Add even when the model
            // turns out invalid below.
            if (_bean != null)
            {
                _bean.setActionOutputConflict(NetUIJSPBaseBean.ActionOutputConflictResolution.Add);
            }

            // With no page or model, as for a new page given only by name, no inputs are requested
            // here.
            if (_page != null && _pageModel != null)
            {
                if (_pageModel.isValidState() == false)
                {
                    PageModelUnavailableDialog.show(_page.getFile().getName());

                    // the pagemodel is borked, so bail here
                    return;
                }

                List<IActionOutput> aos = _forward.getActionOutputs();
                for (int c = 0; c < aos.size(); c++)
                {

                    IActionOutput ao = aos.get(c);

                    // A type hint, when present, is used instead of the output's declared type.
                    String type = (ao.getTypeHint() != null) ? ao.getTypeHint()
                                                             : ao.getType();

                    // One page input is requested per action output, in list order, keeping the
                    // output's name and required flag.
                    _pageModel.getPage()
                            .requestAddPageInput(ao.getName(), type, ao.isRequired());
                }
            }
        }

        public void showDialog()
        {
            // The label comes from the forward's ILabelProvider adapter, or is "success" when
            // there is no forward.
            String label = _forward == null ? "success"
                                            : ((ILabelProvider) _forward
                                                    .getAdapter(ILabelProvider.class))
                                                    .getText(_forward);

            PageFlowPreferenceInitializer prefs = PageFlowPreferenceInitializer.get();

            String title = _resPkg.resource("add-page-input-title");
            String message = _resPkg.resource("add-page-inputs-msg", _pageName, label);

            // The user can suppress this notice through the given preference key; it is shown by
            // default.
            DialogService.showSuppressibleInfoDialog(title,
                    message,
                    prefs.getPreferenceStore(),
                    "dialog.suppress.addPageInputs",
                    ShowDontShowToggleValue.SHOW);
        }

    };

    /**
     * Shows the same notice as AddPageInputs, but the empty postProcess requests no inputs and
     * leaves the bean at NoOperation.
     */
    private class AddPageInputsToGhost extends AddPageInputs
    {
        public void postProcess()
        {

        }
    }

    /**
     * Used only by the action-bean constructor, which sets _actionBean and _page; its postProcess
     * changes nothing.
     */
    private class AddPageInputsLater implements ActionOutputResolution
    {
        public void postProcess()
        {
            // nothing, dude
        }

        public void showDialog()
        {
            // shouldAddPageInputs picks the message: the add notice takes the page path then the
            // forward name, the conflict notice takes the forward name then the page path.
            if (_actionBean.shouldAddPageInputs())
                DialogService.showInfoDialog(_resPkg.resource("add-page-input-title"),
                        _resPkg.resource("add-page-inputs-msg",
                                _page.getPath(),
                                _forwardName != null ? _forwardName : "success"));
            else
            {
                DialogService.showInfoDialog(_resPkg.resource("conflicting-page-inputs-title"),
                        _resPkg.resource("conflicting-page-inputs-msg",
                                _forwardName != null ? _forwardName : "success",
                                _page.getPath()));
            }
        }
    };

    private class ResolvePageInputs implements ActionOutputResolution
    {
        private boolean _launchActionOutputEditor = false;

        public void postProcess()
        {
            if (this._launchActionOutputEditor)
            {
                assert _page != null;

                EditActionOutputAction action = new EditActionOutputAction(_forward, _page);
                action.run();
            }
        }

        public void showDialog()
        {
            String label = _forward == null ? "success"
                                            : ((ILabelProvider) _forward
                                                    .getAdapter(ILabelProvider.class))
                                                    .getText(_forward);

            PageFlowPreferenceInitializer prefs = PageFlowPreferenceInitializer.get();

            String title = _resPkg.resource("resolve-page-input-title");
            String message = _resPkg.resource("resolve-page-inputs-msg", label, _pageName);

            IToggleValue value = DialogService.showSuppressibleYesNoDialog(title,
                    message,
                    prefs.getPreferenceStore(),
                    "dialog.action.resolvePageInputs",
                    ShowDontShowPromptToggleValue.PROMPT);

            // Only a SHOW answer makes postProcess open the action-output editor for this forward
            // and page; any other value leaves it idle.
            this._launchActionOutputEditor = ShowDontShowPromptToggleValue.SHOW.equals(value);
        }

    }

    /**
     * Used when no forward is given yet the page has a required input; it only informs the user,
     * naming the page path.
     */
    private class NewForwardNeedsActionOutputs implements ActionOutputResolution
    {
        public void postProcess()
        {
        }

        public void showDialog()
        {
            DialogService.showInfoDialog(_resPkg.resource("new-forward-needing-action-outputs-title"),
                    _resPkg.resource("new-forward-needing-action-outputs-msg",
                            _page.getPath()));
        }
    };

    /**
     * Returns true only when the page artifact and file exist, the model is present and valid, and
     * at least one page input is required. Example: inputs [optional, required] return true at the
     * second, and a null model returns false.
     */
    private boolean doesPageHaveRequiredData()
    {
        assert this._page != null;

        if (this._page.artifactExists() == false || this._page.getFile() == null)
        {
            return false;
        }

        if (this._pageModel != null)
        {
            if (this._pageModel.isValidState() == false)
            {
                // this is a borked situation in the pagemodel/page, so don't do anything
                return false;
            }

            assert this._pageModel.getPage() != null : "PageModel was not initialized";

            List<IPageInput> pgInputs = this._pageModel.getPage().getPageInputs();
            for (IPageInput pi : pgInputs)
            {
                if (pi.isRequired())
                {
                    // bingo bongo - we found a good input
                    return true;
                }
            }

        }

        return false;
    }
}
