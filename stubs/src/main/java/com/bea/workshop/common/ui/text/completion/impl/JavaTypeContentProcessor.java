/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.text.completion.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import com.bea.workshop.common.ui.text.DisplayStringProposalComparator;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.netui.core.NetuiPlugin;

/**
 * Proposes the Java types of a search scope whose simple names start with the field's text (after
 * its last dot; the text before it is taken as the package). A proposal replaces the whole text
 * with the type's fully qualified name, member types joined with dots.
 */
public class JavaTypeContentProcessor implements ISubjectControlContentAssistProcessor {

    private static final int MAX_PROPOSALS = 200;

    private final IJavaSearchScope _scope;
    private final int _typeKind;
    private final IRunnableContext _context;

    /**
     * @param typeKind the kind of types searched, an IJavaSearchConstants value (TYPE, CLASS...)
     * @param context runs the search
     */
    public JavaTypeContentProcessor(IJavaSearchScope scope, int typeKind, IRunnableContext context) {
        _scope = scope;
        _typeKind = typeKind;
        _context = context;
    }

    public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int offset) {
        String text = control.getDocument().get().trim();
        int dot = text.lastIndexOf('.');
        String packageName = dot == -1 ? null : text.substring(0, dot);
        String prefix = text.substring(dot + 1);
        if (packageName == null && prefix.length() == 0) {
            return new ICompletionProposal[0];
        }
        int length = control.getDocument().getLength();
        List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
        TypeNameRequestor requestor = new TypeNameRequestor() {
            public void acceptType(int modifiers, char[] pkg, char[] simpleName, char[][] enclosing, String path) {
                if (proposals.size() < MAX_PROPOSALS) {
                    proposals.add(createProposal(modifiers, new String(pkg), simpleName, enclosing, length));
                }
            }
        };
        try {
            _context.run(false, true, monitor -> {
                try {
                    new SearchEngine().searchAllTypeNames(
                            packageName == null ? null : packageName.toCharArray(), SearchPattern.R_EXACT_MATCH,
                            prefix.toCharArray(), SearchPattern.R_PREFIX_MATCH, _typeKind, _scope, requestor,
                            IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, monitor);
                } catch (JavaModelException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            LoggingService.logException(NetuiPlugin.getDefault(), e.getCause());
        } catch (InterruptedException e) {
            return new ICompletionProposal[0];
        }
        Collections.sort(proposals, new DisplayStringProposalComparator());
        return proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    private static ICompletionProposal createProposal(int modifiers, String pkg, char[] simpleName,
            char[][] enclosing, int length) {
        StringBuilder qualifier = new StringBuilder(pkg);
        for (char[] outer : enclosing) {
            qualifier.append(qualifier.length() == 0 ? "" : ".").append(outer);
        }
        String name = new String(simpleName);
        String fqn = qualifier.length() == 0 ? name : qualifier + "." + name;
        String image = Flags.isInterface(modifiers) ? ISharedImages.IMG_OBJS_INTERFACE : ISharedImages.IMG_OBJS_CLASS;
        String display = qualifier.length() == 0 ? name : name + " - " + qualifier;
        return new CompletionProposal(fqn, 0, length, fqn.length(), JavaUI.getSharedImages().getImage(image),
                display, null, null);
    }

    public IContextInformation[] computeContextInformation(IContentAssistSubjectControl control, int offset) {
        return null;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return null;
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
