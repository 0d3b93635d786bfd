/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.text.completion;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Told when the user has applied a proposal of a {@link ProposalAppliedCallbackProcessor}.
 */
public interface ICompletionProposalAppliedListener {

    void proposalApplied(ICompletionProposal proposal);
}
