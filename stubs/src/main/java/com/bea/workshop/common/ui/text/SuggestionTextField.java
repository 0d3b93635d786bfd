/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.ui.text;

import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

/**
 * A one-line text field whose content assist (Ctrl+Space, with the usual cue) takes its proposals
 * from the processor, which must be an ISubjectControlContentAssistProcessor to give any.
 */
public class SuggestionTextField {

    private final Text _text;

    public SuggestionTextField(Composite parent, int style, IContentAssistProcessor processor) {
        _text = new Text(parent, SWT.SINGLE | SWT.BORDER | style);
        SubjectControlContentAssistant assistant = new SubjectControlContentAssistant();
        assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        assistant.setInformationControlCreator(shell -> new DefaultInformationControl(shell));
        ContentAssistHandler.createHandlerForText(_text, assistant);
    }

    public String getText() {
        return _text.getText();
    }

    public void setText(String text) {
        _text.setText(text);
    }

    public void setEnabled(boolean enabled) {
        _text.setEnabled(enabled);
    }

    public void setLayoutData(Object layoutData) {
        _text.setLayoutData(layoutData);
    }

    public void setData(String key, Object value) {
        _text.setData(key, value);
    }

    public void addModifyListener(ModifyListener listener) {
        _text.addModifyListener(listener);
    }

    public void addVerifyListener(VerifyListener listener) {
        _text.addVerifyListener(listener);
    }

    public void addKeyListener(KeyListener listener) {
        _text.addKeyListener(listener);
    }
}
