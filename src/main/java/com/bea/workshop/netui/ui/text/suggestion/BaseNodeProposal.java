/*
 * Wraps a page flow model object as a completion proposal whose replacement text and image both
 * come from the object's label provider, and keeps the object so it can be read back through
 * getModelObject.
 */
package com.bea.workshop.netui.ui.text.suggestion;

import com.bea.workshop.common.ui.text.completion.CallbackCompletionProposal;
import com.bea.workshop.common.ui.text.completion.ProposalAppliedCallbackProcessor;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.ILabelProvider;

public class BaseNodeProposal extends CallbackCompletionProposal
{
	private final IPageFlowModelObject _pfmObject;

	public BaseNodeProposal(IPageFlowModelObject pfmObject, int replacementOffset, int replacementLength,
							int cursorPosition, String displayString, IContextInformation contextInformation,
							String additionalProposalInfo, ProposalAppliedCallbackProcessor processor)
	{
		// The ILabelProvider adapter is looked up twice, once for the text and once for the image;
		// if the object does not adapt to ILabelProvider, this constructor throws a
		// NullPointerException.
		super(((ILabelProvider) pfmObject.getAdapter(ILabelProvider.class)).getText(pfmObject), replacementOffset,
			  replacementLength, cursorPosition, ((ILabelProvider) pfmObject.getAdapter(ILabelProvider.class)).getImage(pfmObject),
			  displayString, contextInformation, additionalProposalInfo, processor);

		_pfmObject = pfmObject;
	}

	public IPageFlowModelObject getModelObject()
	{
		return _pfmObject;
	}
}
