/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.bea.workshop.netui.ui.actions;

class OverrideInheritedArtifactAction$1 {}
