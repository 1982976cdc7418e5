package com.quavatec.xml.dom;

/**
 * A leaf node with character data.
 * Refers to a range within a character array.
 */
public class CdataNode extends Node2 {
  final static String TAG_NAME = "CDATA";
  char[] chars;
  int offset;
  int length;

  public CdataNode (char[] chars, int start, int len) {
    super();
    this.chars = chars;
    offset = start;
    length = len;
    tagName = TAG_NAME;
  }

  public void clear () {
    parent = null;
    chars = null;
  }
  
  public void onParentChanged (Node2 node) {
  }
  
  public int getChildCount () {
    return 0;
  }

  public String getAttribute (String key) {
    return null;
  }

  public String getAttributeNs (String uri, String name) {
    return null;
  }

  public int getLength () {
    return length;
  }

  public void truncate (int len) {
    if (len < length) {
      length = len;
    }
  }
  
  public int getOffset () {
    return offset;
  }

  public void skip (int len) {
    if (len > 0 && len < length) {
      offset += len;
      length -= len;
    }
  }
  
  public char[] getChars () {
    return chars;
  }
  
  public char charAt (int idx) {
    return chars[idx + offset];
  }
  
  public char[] copyFrom (int start) {
    char[] part = new char[length - start];
    System.arraycopy(chars, start + offset, part, 0, part.length);
    return part;
  }
  
  public String getText () {
    return normalizeText(offset, length);
  }
  
  public String substring (int pos, int len) {
    return normalizeText(offset + pos, len);
  }
  
  public void setText (String text) {
    chars = text.toCharArray();
    offset = 0;
    length = text.length();
  }
  
  /**
   * Replace every character with code 1 by a blank.
   */
  private String normalizeText (int offset, int length) {
    int start = offset;
    int end = offset + length;
    while (offset < end) {
      if (chars[offset] == '\u0001') {
        break;
      }
      offset++;
    }
    String text;
    if (offset >= end) {
      text = new String(chars, start, length);
    } else {
      char[] copy = new char[length];
      int count = offset - start;
      if (count > 0)  {
        System.arraycopy(chars, start, copy, 0, count);
      }
      while (offset < end) {
        if (chars[offset] == '\u0001') {
          copy[count++] = 32;
        } else {
          copy[count++] = chars[offset];
        }
        offset++;
      }
      text = new String(copy);
    }
    return text;
  }
  
  public String toString () {
    return getText();
  }

  public Node2 cloneNode (boolean deep) {
    char[] b = new char[length];
    System.arraycopy(chars, offset, b, 0, length);
    return new CdataNode(b, 0, length);
  }

}
