/*
 * Steps through an array of names with an index that starts at 0, or at UNDEFINED (-1) when there
 * are no names. Callers check haveCurrent before reading and call advance to move on. Reading past
 * the end moves the index back to the last element and returns null.
 */
package com.bea.p13n.security.providers.authentication;

public class RDBMSNameCursor
{
  protected static final int UNDEFINED = -1;
  protected String cursorName;
  protected String[] cursorNames;
  protected int cursorPosition;

  public RDBMSNameCursor()
  {
    this.cursorName = "";
    this.cursorNames = new String[0];
    this.cursorPosition = UNDEFINED;
  }

  /**
   * A negative id is changed to 0. The name joins the identity hash and the id, so a hash of 12345
   * with id 7 gives "RDBMSNameCursor123457". The array is kept by reference.
   */
  public RDBMSNameCursor(int id, String[] names)
  {
    if (id < 0) {
      id = 0;
    }
    this.cursorName = ("RDBMSNameCursor" + hashCode() + id);

    if (names == null)
      this.cursorNames = new String[0];
    else {
      this.cursorNames = names;
    }
    this.cursorPosition = (this.cursorNames.length > 0 ? 0 : UNDEFINED);
  }

  public void setCursorNames(String[] names) {
    if (names == null)
      this.cursorNames = new String[0];
    else
      this.cursorNames = names;
    this.cursorPosition = (this.cursorNames.length > 0 ? 0 : UNDEFINED);
  }

  public void advance()
  {
    // There is no bounds check here; haveCurrent and getCurrentName treat any position out of
    // range as having no current name.
    this.cursorPosition += 1;
  }

  public void close()
  {
    this.cursorNames = new String[0];
    this.cursorPosition = UNDEFINED;
  }

  public boolean haveCurrent()
  {
    return (this.cursorPosition >= 0) && (this.cursorPosition < this.cursorNames.length);
  }

  public String getCursorName()
  {
    return this.cursorName;
  }

  public String getCurrentName()
  {
    if ((this.cursorPosition >= 0) && (this.cursorPosition < this.cursorNames.length)) {
      return this.cursorNames[this.cursorPosition];
    }
    // For 3 names, reading at position 3 moves the index back to 2 and returns null; with no names
    // the index becomes -1.
    this.cursorPosition = (this.cursorNames.length - 1);
    return null;
  }
}
