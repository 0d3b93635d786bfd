/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bea.workshop.netui.ui.views.pageflow;

class SharedFlowsCategory$1 {}
