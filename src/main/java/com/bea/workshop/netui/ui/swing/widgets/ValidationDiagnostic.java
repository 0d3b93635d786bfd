/*
 * Holds a diagnostic message with a severity level; the one-argument constructor defaults to
 * ERROR_LEVEL.
 */
package com.bea.workshop.netui.ui.swing.widgets;

public class ValidationDiagnostic {
  
  private String     message;
  private int        level;
  
  public static final int ERROR_LEVEL   = 0;
  public static final int   WARNING_LEVEL = 1;
  public static final int   INFO_LEVEL    = 2;
  
  /**
   * Shared sentinel with a null message and level -1, outside the three defined levels.
   */
  public static final ValidationDiagnostic  NO_DIAGNOSTIC =
      new ValidationDiagnostic(null, -1);
  
  
  public ValidationDiagnostic(String msg) {
    this(msg, ERROR_LEVEL);
  }
  
  public ValidationDiagnostic(String msg, int level) {
    message = msg;
    this.level = level;
  }
  
  public String getMessage() { return message; }
  public int   getLevel()   { return level;   }
  
}
