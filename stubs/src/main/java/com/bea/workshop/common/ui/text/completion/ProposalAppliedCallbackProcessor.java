/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.text.completion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A content-assist processor for text fields whose {@link CallbackCompletionProposal}s tell the
 * processor's listeners when the user applies them.
 */
public abstract class ProposalAppliedCallbackProcessor implements ISubjectControlContentAssistProcessor {

    private final List<ICompletionProposalAppliedListener> _listeners =
            new CopyOnWriteArrayList<ICompletionProposalAppliedListener>();

    public void addProposalAppliedListener(ICompletionProposalAppliedListener listener) {
        _listeners.add(listener);
    }

    /** Called by a proposal once it has been applied. */
    protected void fireProposalApplied(ICompletionProposal proposal) {
        for (ICompletionProposalAppliedListener listener : _listeners) {
            listener.proposalApplied(proposal);
        }
    }
}
