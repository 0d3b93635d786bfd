/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.text;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Orders completion proposals alphabetically by their display strings, ignoring case first.
 */
public class DisplayStringProposalComparator implements Comparator<ICompletionProposal> {

    public int compare(ICompletionProposal p1, ICompletionProposal p2) {
        String s1 = String.valueOf(p1.getDisplayString());
        String s2 = String.valueOf(p2.getDisplayString());
        int result = s1.compareToIgnoreCase(s2);
        return result != 0 ? result : s1.compareTo(s2);
    }
}
