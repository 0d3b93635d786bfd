/*
 * Working replacement of the maker's page flow core plug-in (com.bea.workshop.netui.core), written from
 * how the page flow tools call it.
 */
package com.bea.workshop.netui.core.formbean.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.bea.workshop.netui.core.formbean.model.impl.FormBeanModel;

/** Entry point to the form bean models: one shared model per form bean type and project. */
public class FormBeanManager {

    private static final Map<String, FormBeanModel> MODELS = new HashMap<String, FormBeanModel>();

    /** The model of the type ("a.Outer.Inner" or "a.Outer$Inner"), or null when the project has no such type. */
    public static synchronized IFormBeanModel getFormBeanModel(String fullyQualifiedType, IProject project) {
        fullyQualifiedType = fullyQualifiedType != null ? fullyQualifiedType.replace('$', '.') : null;
        String key = project.getName() + '/' + fullyQualifiedType;
        FormBeanModel model = MODELS.get(key);
        if (model == null) {
            IJavaProject javaProject = JavaCore.create(project);
            try {
                if (fullyQualifiedType == null || javaProject == null || javaProject.findType(fullyQualifiedType) == null) {
                    return null;
                }
            } catch (JavaModelException e) {
                return null;
            }
            model = new FormBeanModel(javaProject, fullyQualifiedType);
            MODELS.put(key, model);
        }
        return model;
    }
}
