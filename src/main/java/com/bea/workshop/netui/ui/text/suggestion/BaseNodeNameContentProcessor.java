package com.bea.workshop.netui.ui.text.suggestion;

import com.bea.workshop.common.ui.text.DisplayStringProposalComparator;
import com.bea.workshop.common.ui.text.completion.ProposalAppliedCallbackProcessor;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.IPageReference;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Content-assist processor that offers page flow model objects whose labels start with the whole
 * text of the field.
 */
public class BaseNodeNameContentProcessor extends ProposalAppliedCallbackProcessor
{
	protected final DisplayStringProposalComparator _comparator = new DisplayStringProposalComparator();
	protected final IPageFlowModelFilter _modelFilter;

	public BaseNodeNameContentProcessor(IPageFlowModelFilter modelFilter)
	{
		// Supplies the candidate objects; it is asked again on every completion request.
		_modelFilter = modelFilter;
	}

    /**
     * @see org.eclipse.jface.contentassist.IContentAssistProcessor#computeCompletionProposals(IContentAssistSubjectControl, int)
     */
    public ICompletionProposal[] computeCompletionProposals (IContentAssistSubjectControl contentAssistSubjectControl, int offset)
    {
    	Vector<ICompletionProposal> proposals = new Vector<ICompletionProposal>();
    	ICompletionProposal[] proposalArray = null;

    	IDocument doc = contentAssistSubjectControl.getDocument();
    	// The entire document is the pattern, so the field is expected to hold one name.
    	String pattern = doc.get();
    	int length = doc.getLength();
    	// Each proposal replaces everything from 0 to the document length, with the cursor at 0.
    	int cursor = 0;
    	boolean isFaces = false;

    	/* If this is a .faces file, we just strip off the .faces and assume a .jsp, and only
    	   faces pages are matched against it.
    	*/
    	IPath path = new Path(pattern);
    	// getFileExtension gives null for a pattern with no dot, so the null check must come
    	// first.
    	String extension = path.getFileExtension();
    	if ((extension != null) && (extension.equalsIgnoreCase("faces")))
    	{
    		// For example "pages/home.faces" becomes "pages/home.jsp", so JSP-based labels of
    		// faces pages can match it.
    		path = path.removeFileExtension().addFileExtension("jsp");
    		pattern = path.toString();
    		isFaces = true;
    	}

		// Matching ignores case, because checkCase is passed as false.
		List<IPageFlowModelObject> modelObjects = _modelFilter.getFilteredObjects();
		for (IPageFlowModelObject nextPFMObject : modelObjects)
			if (matchesLabel(nextPFMObject, pattern, false, isFaces))
			{
				BaseNodeProposal proposal = new BaseNodeProposal(nextPFMObject, 0, length, cursor, null, null, null, this);
				proposals.add(proposal);
			}

    	// Sort the proposals alphabetically
    	Collections.sort(proposals, _comparator);
    	// Gives an empty array, not null, when nothing matches.
    	proposalArray = new ICompletionProposal[proposals.size()];
    	proposalArray = proposals.toArray(proposalArray);

    	return proposalArray;
    }

    /**
	 * Tests if the label of the model object starts with the specified pattern.
	 * @param pattern the pattern to match.
	 * @param checkCase if true, pattern must match the case of the label.
	 * @param mustMatchExactly if true, a page reference must be a faces page to match.
	 */
    private boolean matchesLabel(IPageFlowModelObject pfmo, String pattern, boolean checkCase, boolean mustMatchExactly)
	{
    	// The object must adapt to ILabelProvider, or the getText call throws.
    	ILabelProvider provider = (ILabelProvider) pfmo.getAdapter(ILabelProvider.class);
    	String label = provider.getText(pfmo);

        // Both sides are upper-cased so that prefix matching ignores case.
        if (! checkCase)
		{
			label = label.toUpperCase();
			pattern = pattern.toUpperCase();
		}

    	boolean matches = false;
    	
    	// If the pattern is faces and the pfmo is a page ref, the page must be a faces page.
    	// We always check the label to be sure that it starts with the right thing
    	if (mustMatchExactly && pfmo instanceof IPageReference)
    	{
    		// With a faces pattern, a page reference that is not a faces page never matches, even
    		// if its label starts with the pattern.
    		IPageReference page = (IPageReference) pfmo;
    		
    		// Must be a faces file, and the label must start with the pattern
    		matches = page.isFaces() ? label.startsWith(pattern) : false;
    	}
		else if (label.startsWith(pattern))
			matches = true;

    	return (matches) ;
	}

    /**
     * Only the subject-control overload gives proposals; the text-viewer overload gives null.
     */
    public ICompletionProposal[] computeCompletionProposals (ITextViewer viewer, int offset) { return null ; }
    public IContextInformation[] computeContextInformation (IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) { return new IContextInformation[0] ; }
    public IContextInformation[] computeContextInformation (ITextViewer viewer, int offset) { return new IContextInformation[0] ; }
    public char[] getCompletionProposalAutoActivationCharacters () { return null ; }
    public char[] getContextInformationAutoActivationCharacters () { return null ; }
    public String getErrorMessage () { return null ; }
    public IContextInformationValidator getContextInformationValidator () { return null ; }
}
