package com.bea.workshop.netui.ui.dnd;

// synthetic class
