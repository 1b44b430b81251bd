/*
 * Prints debug lines for one class to standard out, gated by a flag that is read once from a
 * system property.
 */
package com.bea.p13n.util.debug;

/**
 * Debug output for one class. It prints only when ON, which is switched per class by the system
 * property "<class name>.debug=true".
 */
public class Debug
{
  public final boolean ON;
  private final String name;

  private Debug(Class clazz)
  {
    this.name = clazz.getName();
    // Boolean.getBoolean is true only for the value true, in any case, and it is read here once,
    // so later property changes never reach this instance.
    this.ON = Boolean.getBoolean(this.name + ".debug");
  }

  public static Debug getInstance(Class clazz)
  {
    return new Debug(clazz);
  }

  public void out(Object message)
  {
    if (ON)
      System.out.println("<Debug> <" + name + "> " + message);
  }

  public void out(String label, Object value)
  {
    if (ON)
      out(label + " " + value);
  }

  /**
   * Prints the method and line that called it.
   */
  public void here()
  {
    if (ON)
      out("here: " + new Throwable().getStackTrace()[1]);
  }
}
