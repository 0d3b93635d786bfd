/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.text.completion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A completion proposal that, once applied, tells the listeners of its processor.
 */
public class CallbackCompletionProposal implements ICompletionProposal {

    private final CompletionProposal _proposal;
    private final ProposalAppliedCallbackProcessor _processor;

    /**
     * The arguments before the processor are those of {@link CompletionProposal}; a null display
     * string shows the replacement string.
     */
    public CallbackCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
            int cursorPosition, Image image, String displayString, IContextInformation contextInformation,
            String additionalProposalInfo, ProposalAppliedCallbackProcessor processor) {
        _proposal = new CompletionProposal(replacementString, replacementOffset, replacementLength, cursorPosition,
                image, displayString, contextInformation, additionalProposalInfo);
        _processor = processor;
    }

    public void apply(IDocument document) {
        _proposal.apply(document);
        if (_processor != null) {
            _processor.fireProposalApplied(this);
        }
    }

    public Point getSelection(IDocument document) {
        return _proposal.getSelection(document);
    }

    public String getAdditionalProposalInfo() {
        return _proposal.getAdditionalProposalInfo();
    }

    public String getDisplayString() {
        return _proposal.getDisplayString();
    }

    public Image getImage() {
        return _proposal.getImage();
    }

    public IContextInformation getContextInformation() {
        return _proposal.getContextInformation();
    }
}
