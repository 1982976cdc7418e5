/*
 * Builds an element tree from HTML text or bytes with a hand-written state machine over tokens
 * from HtmlTokenizer. parseTokens collects text into outBuf, collapsing whitespace as it goes, and
 * turns each completed tag into a handleStartTag or handleEndTag call. Those calls open and close
 * elements through currentElement and the openElements stack of its ancestors, with repair rules
 * for tables, lists, forms and frames. Script and noscript bodies are read in raw-text mode by
 * scanRawText, and scripts are gathered as ScriptBlocks whose external sources are filled in by
 * finishScripts when input ends. setBufferAllocator must be called before any parse, because
 * outBuf comes only from it; setDocument may be called first to reuse a root element.
 */
package com.quavatec.html;

import com.quavatec.browser.Environment;
import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.FormElement2;
import com.quavatec.html.form.StyledElement;
import com.quavatec.xml.gui.PageLoader;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.LeafElement;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.dom.ScriptBlock;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class HtmlParser
{
  /**
   * States of the tag, attribute and text machine in parseTokens; a value the switch there does
   * not name falls to its default branch, which consumes the token.
   */
  static final int STATE_DATA = 0;
  static final int STATE_TAG_OPEN = 1;
  static final int STATE_TAG_NAME = 2;
  static final int STATE_ATTR_NAME = 3;
  static final int STATE_ATTR_EQ = 4;
  static final int STATE_ATTR_VALUE_DQ = 5;
  static final int STATE_TEXT = 6;
  static final int STATE_COMMENT = 8;
  static final int STATE_ATTR_VALUE_SQ = 9;
  static final int STATE_CHARSET = 10;
  static final int STATE_SKIP_TAG = 11;
  static final int STATE_END = 12;
  /**
   * Searched for after a "<!--" token to find where the comment ends.
   */
  static final char[] COMMENT_END =
  {'-', '-', '>'};
  /**
   * Tags that take no content; openElement appends these without descending into them. Only the
   * presence of a key is checked, filled by the static block.
   */
  static Hashtable VOID_ELEMENTS = new Hashtable(32);
  BufferAllocator bufferAllocator = null;
  /**
   * Holds the collapsed text; parsing starts outLen at 1, so slot 0 is a look-back position that
   * lets appendChar read outBuf[outLen - 1] on the first character.
   */
  char[] outBuf = null;
  char[] inputChars;
  int outLen;
  int inputLen;
  /**
   * Nesting count of pre, textarea and quoted attribute values; whitespace collapsing is off while
   * it is positive.
   */
  int preDepth;
  int pos;
  /**
   * One past the offset of the token that ended the script start tag, normally its '>', so the
   * inline script body begins here.
   */
  int scriptStart;
  boolean collapsingWhitespace;
  /** The output length just after a picture or a form control; a space there is kept. */
  int spaceKeptAt;
  /**
   * While set, parseTokens hands every token to scanRawText, and appendChar and appendToken write
   * nothing.
   */
  boolean rawText;
  boolean loadScripts;
  /**
   * True for the char-array and byte entry points; it enables the table lookup for a stray "tr" in
   * openElement.
   */
  boolean fragment;
  String scriptSrc;
  /**
   * Grows by doubling in createScript; only the first scriptCount slots are filled.
   */
  ScriptBlock[] scripts;
  int scriptCount;
  String rawTagName;
  String charset;
  HtmlTokenizer tokenizer;
  URL baseUrl;
  /**
   * Maps a PageLoader handle to the ScriptBlock whose source arrives by that handle.
   */
  Hashtable pendingScripts;
  /**
   * Created on first use by addNode to own controls that appear outside any form.
   */
  FormController rootForm;

  int state;
  /**
   * Modes of scanRawText: waiting for '<', checking the end-tag name, then waiting for its '>'.
   */
  static final int MODE_TEXT = 0;
  static final int MODE_END_TAG = 1;
  static final int MODE_END_TAG_CLOSE = 2;
  String currentTag;
  /**
   * Holds the ancestors of currentElement, nearest on top; currentElement itself is not on the
   * stack. Descending pushes the parent, closing pops it back as the new current element.
   */
  Stack openElements = new Stack();
  String scriptLanguage;
  boolean bodySeen;
  boolean formSeen = false;
  boolean tableSeen;
  boolean htmlSeen;
  boolean ignoring = false;
  boolean inNoscript = false;
  FormController currentForm;
  Element2 currentElement;
  Element2 document;

  public HtmlParser(URL baseUrl)
  {
    this(baseUrl, false);
  }

  public HtmlParser(URL baseUrl, boolean loadScripts)
  {
    this.baseUrl = baseUrl;
    this.loadScripts = loadScripts;
  }

  public void setBufferAllocator(BufferAllocator bufferAllocator)
  {
    this.bufferAllocator = bufferAllocator;
    this.outBuf = this.bufferAllocator.getBuffer();
  }

  public boolean parse(String html)
  {
    // A string is parsed as a whole document (fragment false); the char-array overload below
    // parses a fragment.
    return parse(html.toCharArray(), html.length(), false);
  }

  public boolean parse(char[] chars, int charsLength)
  {
    return parse(chars, charsLength, true);
  }

  public boolean parse(char[] chars, int charsLength, boolean fragment)
  {
    // The charset is reset to the configured default on each parse, so one set by a meta tag in an
    // earlier parse does not carry over.
    this.charset = Environment.getProperty("default_charset");
    this.inputChars = chars;
    this.inputLen = charsLength;
    this.tokenizer = new HtmlTokenizer(this.inputChars, charsLength);
    this.fragment = fragment;
    return this.parseTokens(false);
  }

  public boolean parseBytes(byte[] data, String charset, int dataLength,
                            boolean finished)
  {
    this.charset = (charset != null ? charset :
                    Environment.getProperty("default_charset"));
    // The tokenizer decodes the bytes in the chosen charset; inputChars and inputLen are then read
    // back from it, since attribute values and scripts are cut from that array.
    this.tokenizer = new HtmlTokenizer(data, dataLength, this.charset);
    this.inputChars = this.tokenizer.getChars();
    this.inputLen = this.tokenizer.getLength();
    this.fragment = true;
    return this.parseTokens(finished);
  }

  /**
   * Runs the machine until the tokenizer returns null, then flushes pending text, drops a trailing
   * lone-space text child and fills in external scripts; it returns true in that case.
   */
  boolean parseTokens(boolean finished)
  {
    boolean repeatToken = false;
    Attributes attrs = null;
    preDepth = 0;
    collapsingWhitespace = true;
    // textStart and outLen both start at 1, so no text is pending at first.
    int textStart = 1, attrStart = 0, tagNameLength = 0;
    // Three characters are enough to tell a "!--" comment opener from other "<!" forms; tagName
    // keeps at most its 20 characters of the name.
    char[] specialSequence = new char[3];
    char[] tagName = new char[20];
    String attrName = null;
    int attrValueStart = 0, attrValueLength = 0;

    state = STATE_DATA;
    int rawState = MODE_TEXT;
    outLen = 1;
    spaceKeptAt = 0;
    reset();

    for (;;)
    {
      // When repeatToken is set, the tokenizer is asked for the same token again so it is
      // processed in the new state, as after a '<' that ends a tag or a charset switch.
      HtmlTokenizer.Token token = tokenizer.nextToken(repeatToken);
      repeatToken = false;
      if (token == null)
      {
        if ( (outLen - textStart) > 0)
          appendText(textStart, outLen - textStart);
        // A document ending in whitespace leaves a single-space text node as the last child; it is
        // removed here. Tag names are compared by reference throughout this class, so a match
        // needs the same String instance as the literal.
        int len = currentElement.getChildCount();
        if (len > 0)
        {
          Node2 node = currentElement.getChild(len - 1);
          if (node.getTagName() == "CDATA")
          {
            String text = ( (CdataNode) node).getText();
            if (text.length() == 1 && text.charAt(0) == ' ')
              currentElement.removeLastChild();
          }
        }
        finishScripts();
        return true;
      }
      this.pos = token.getOffset();

      // Raw text (script or noscript bodies) bypasses the tag machine entirely until scanRawText
      // sees the matching end tag.
      if (rawText)
      {
        rawState = scanRawText(token, rawState);
        continue;
      }

      // A type-0 token is handled as one character read by getChar; other tokens are runs of text
      // handled through their offset and length.
      boolean isText = (token.getType() == 0);
      char c = token.getChar();

      switch (state)
      {
        case STATE_DATA:
          attrs = null;
          if (c == '<')
          {
            state = STATE_TAG_OPEN;
            continue;
          }
          // A new text run starts at the current output length; earlier runs stay in outBuf
          // because outLen is not rewound.
          textStart = outLen;
          if (isText)
            appendChar(c);
          else
            appendToken(token);
          // STATE_TEXT serves here as the text-run state: it keeps appending until '<',
          // then flushes the run as one node.
          state = STATE_TEXT;
          continue;

        case STATE_TAG_OPEN:
        {
          if (isText)
          {
            // A '<' followed by a space is dropped together with the space, so "a < b" yields "a
            // b"; after a newline the tag is still pending; any other character makes "<" and that
            // character literal text.
            if (c == ' ')
              state = STATE_DATA;
            else if (c != '\n')
            {
              textStart = outLen;
              appendChar('<');
              appendChar(c);
              state = STATE_TEXT;
            }
            continue;
          }
          token.copyChars(specialSequence, 0, 3);
          // Any "<!" form, such as a doctype, enters STATE_COMMENT and is skipped up to the next
          // '>' token.
          if (specialSequence[0] == '!')
          { // comment
            if (specialSequence[1] == '-' && specialSequence[2] == '-')
            {
              // The token starts at the '!', so start + 3 skips "!--". When "-->" is found, the
              // text before it goes to appendStyle and the tokenizer is moved to its '>', which
              // then returns STATE_COMMENT to STATE_DATA.
              int start = token.getOffset();
              int index = HtmlUtil.indexOf(
                  inputChars, inputLen, COMMENT_END, start);
              if (index != -1)
              {
                start += 3;
                appendStyle(start, index - start);
                tokenizer.setPosition(index + 2);
              }
            }
            state = STATE_COMMENT;
            continue;
          }
          // A tag token that is not a comment is taken as the tag name; a leading '/' marks an end
          // tag for handleTag.
          tagNameLength = token.copyChars(tagName, 0, tagName.length);
          state = STATE_TAG_NAME;
          continue;
        }
        case STATE_TAG_NAME:
          if (isText)
          {
            if (c == '>')
            {
              // The state is set before handleTag so a handler can override it, as setCharset does
              // with STATE_CHARSET.
              state = STATE_DATA;
              handleTag(tagName, tagNameLength, attrs);
            }
            else if (c == '<')
            { // reconsume
              repeatToken = true;
              state = STATE_DATA;
              handleTag(tagName, tagNameLength, attrs);
            }
            continue;
          }
          // The attribute set is created only when a tag has an attribute, so handleStartTag may
          // receive null.
          if (attrs == null)
            attrs = Attributes.create();
          attrStart = token.getOffset();
          attrName = HtmlUtil.getAttributeName(inputChars, attrStart, token.getLength());
          state = STATE_ATTR_NAME;
          continue;
        case STATE_ATTR_NAME:
          // After a name: '>' stores it with an empty value and emits the tag, '=' begins a value,
          // whitespace is skipped, and any other single character returns to STATE_TAG_NAME
          // without storing the name.
          if (isText)
          {
            if (c == '>')
            {
              state = STATE_DATA;
              setAttribute(attrs, attrName, 0, 0);
              handleTag(tagName, tagNameLength, attrs);
            }
            else if (c == '=')
            {
              attrValueStart = token.getOffset() + 1;
              attrValueLength = 0;
              state = STATE_ATTR_EQ;
            }
            else if (c != ' ' && c != '\n')
              state = STATE_TAG_NAME;
          }
          else
          {
            // A second word after a name means the previous attribute had no value, so it is
            // stored empty before the new name is taken.
            setAttribute(attrs, attrName, 0, 0);
            attrStart = token.getOffset();
            attrName = HtmlUtil.getAttributeName(inputChars, attrStart, token.getLength());
          }
          continue;
        case STATE_ATTR_EQ:
        {
          if (isText)
          {
            boolean whitespace = (c == ' ' || c == '\n');
            if (c == '"' || c == '\'')
            {
              // Once an unquoted value has begun, a single quote is counted into it, while a
              // double quote returns to STATE_TAG_NAME without storing the attribute.
              if (attrValueLength > 0)
              {
                if (c == '\'')
                  attrValueLength++;
                else
                  state = STATE_TAG_NAME;
                continue;
              }
              // A quoted value raises preDepth, matched by exitPre at the closing quote. Narrowing
              // the delimiters to that quote lets the value run until the matching quote arrives
              // as a text token.
              enterPre();
              attrValueStart = token.getOffset() + 1;
              if (c == '"')
              {
                tokenizer.setDelimiters("\"");
                state = STATE_ATTR_VALUE_DQ;
              }
              else
              {
                tokenizer.setDelimiters("'");
                state = STATE_ATTR_VALUE_SQ;
              }
              continue;
            }
            // Leading whitespace before an unquoted value is skipped by moving its start; later
            // whitespace or '>' ends the value, which runs up to that token.
            if (whitespace && attrValueLength == 0)
            {
              attrValueStart += token.getLength();
              continue;
            }
            if (!whitespace && c != '>')
              continue;
            // The value runs from just after '=' to the ending token; for "width=10>" with '=' at
            // offset 20, the value starts at 21 and '>' at 23 gives setAttribute(21, 2).
            setAttribute(attrs, attrName, attrValueStart, token.getOffset() - attrValueStart);
            if (whitespace)
              state = STATE_TAG_NAME;
            else
            {
              state = STATE_DATA;
              handleTag(tagName, tagNameLength, attrs);
            }
            continue;
          }
          // Only whether a value has begun is tracked; setAttribute cuts the text from inputChars.
          attrValueLength += token.getLength();
          continue;
        }
        case STATE_ATTR_VALUE_DQ:
          // An empty quoted value such as "" leaves attrValueLength at 0, so no attribute is
          // stored at all, unlike a valueless name, which is stored as "".
          if (!isText || c != '"')
            attrValueLength += token.getLength();
          else
          {
            if (attrValueLength > 0)
              setAttribute(attrs, attrName, attrValueStart, attrValueLength);
            exitPre();
            tokenizer.setDelimiters(null);
            state = STATE_TAG_NAME;
          }
          continue;
        case STATE_ATTR_VALUE_SQ:
          if (!isText || c != '\'')
            attrValueLength += token.getLength();
          else
          {
            if (attrValueLength > 0)
              setAttribute(attrs, attrName, attrValueStart, attrValueLength);
            exitPre();
            tokenizer.setDelimiters(null);
            state = STATE_TAG_NAME;
          }
          continue;
        case STATE_TEXT:
          if (c == '<')
          {
            // The run is flushed as one text node before the tag is read, so text and elements
            // stay in document order.
            if ( (outLen - textStart) > 0)
            {
              appendText(textStart, outLen - textStart);
              textStart = outLen;
            }
            attrs = null;
            state = STATE_TAG_OPEN;
          }
          else if (isText)
            appendChar(c);
          else
            appendToken(token);
          continue;

        case STATE_COMMENT:
          if (c == '>')
            state = STATE_DATA;
          continue;

        case STATE_CHARSET:
          // Set by setCharset from a meta tag: the tokenizer re-decodes the input in the new
          // charset, the char view is refreshed, and the current token is processed again from
          // STATE_DATA.
          tokenizer.setCharset(charset);
          inputChars = tokenizer.getChars();
          inputLen = tokenizer.getLength();
          repeatToken = true;
          state = STATE_DATA;
          continue;

        default:
          continue;
      }
    }
  }

  /**
   * Called from handleStartTag while a tag is being emitted; parseTokens switches charset on the
   * next token.
   */
  public void setCharset(String charset)
  {
    this.charset = charset;
    state = STATE_CHARSET;
  }

  /**
   * Finds the end tag named by rawTagName inside raw text. With "<" as the only delimiter the body
   * arrives in runs; at '<' the delimiters are cleared so the next token is a word. A word of
   * exactly "/" plus the name, case-insensitive, such as "/SCRIPT" (7 = 6 + 1), waits for '>';
   * anything else restores the "<" delimiter and goes back to text.
   */
  int scanRawText(HtmlTokenizer.Token token, int state)
  {
    boolean isText = (token.getType() == 0);
    char c = token.getChar();
    switch (state)
    {
      case MODE_TEXT:
        if (c == '<')
        {
          state = MODE_END_TAG;
          tokenizer.setDelimiters(null);
        }
        return state;

      case MODE_END_TAG:
        state = MODE_TEXT;
        if (!isText && token.getLength() - 1 == rawTagName.length() &&
            inputChars[token.getOffset()] == '/' &&
            new String(inputChars, token.getOffset() + 1, rawTagName.length()).
            equalsIgnoreCase(rawTagName))
          state = MODE_END_TAG_CLOSE;
        else
          tokenizer.setDelimiters("<");
        return state;

      case MODE_END_TAG_CLOSE:
        if (isText && c == '>')
        {
          handleEndTag(rawTagName);
          state = MODE_TEXT;
        }
        return state;

      default:
        return state;
    }
  }

  /**
   * Turning raw mode on sets "<" as the only delimiter; scanRawText clears or restores delimiters
   * as it scans, and handleEndTag turns the mode off.
   */
  public void setRawText(boolean rawText)
  {
    this.rawText = rawText;
    if (rawText)
      this.tokenizer.setDelimiters("<");
  }

  public int getOutLength()
  {
    return outLen;
  }

  void handleTag(char[] tagBuf, int tagLen, Attributes attributes)
  {
    // A name starting with '/' is an end tag; names HtmlUtil.getTagName returns null for are
    // ignored.
    if (tagBuf[0] == '/')
    {
      String tag = HtmlUtil.getTagName(tagBuf, 1, tagLen - 1);
      if (tag != null)
        handleEndTag(tag);
    }
    else
    {
      String tag = HtmlUtil.getTagName(tagBuf, 0, tagLen);
      if (tag != null)
        handleStartTag(tag, attributes);
    }
  }

  void setAttribute(Attributes attributes, String attrName,
                    int attrValueStart, int attrValueLength)
  {
    // A null name is ignored. A zero length gives "", otherwise the value is trimmed by
    // HtmlUtil.trimmedLength and passed through HtmlTokenizer.decode.
    if (attrName != null)
    {
      String attrValue;
      if (attrValueLength == 0)
        attrValue = "";
      else
      {
        int length = HtmlUtil.trimmedLength(inputChars, attrValueStart, attrValueLength);
        attrValue = HtmlTokenizer.decode(new String(inputChars, attrValueStart, length));
      }
      attributes.addAttribute(attrName, attrValue);
    }
  }

  void growBuffer()
  {
    int len = Math.min(outBuf.length, 16384);
    outBuf = bufferAllocator.allocate(len);
  }

  void appendChar(char c)
  {
    if (rawText)
      return;
    if (outLen + 1 > outBuf.length)
      growBuffer();
    // When collapsing, a tab is dropped outright, and a space or newline becomes one space unless
    // the previous output is already a space that does not follow a picture or a control.
    if (collapsingWhitespace &&
        (c == ' ' || c == '\t' || c == '\n'))
    {
      // After a picture, spaceKeptAt equals outLen, so a space following "x " and an image is kept
      // and becomes its own node instead of merging with the earlier space.
      if ((outBuf[outLen - 1] == ' ' && outLen != spaceKeptAt) || c == '\t')
        return;
      c = ' ';
    }
    outBuf[outLen++] = c;
  }

  void appendToken(HtmlTokenizer.Token token)
  {
    if (rawText)
      return;
    // Newlines in the run become spaces while collapsing, and repeated spaces are merged only
    // within this token, since prev starts at 0 rather than at the last output character; tabs are
    // copied as they are.
    while (token.getLength() + outLen > outBuf.length)
      growBuffer();

    int index = token.getOffset();
    int len = index + token.getLength();

    char prev = 0;
    while (index < len)
    {
      char c = inputChars[index++];
      if (c == '\n')
        c = (collapsingWhitespace ? ' ' : '\n');
      if (prev == ' ' && c == ' ')
        continue;
      outBuf[outLen++] = c;
      prev = c;
    }
  }

  void enterPre()
  {
    preDepth++;
    collapsingWhitespace = false;
  }

  void exitPre()
  {
    preDepth--;
    // Collapsing resumes only when every pre, textarea and quoted value has been left.
    collapsingWhitespace = preDepth <= 0;
  }

  public void setDocument(Element2 document)
  {
    // The given root is kept by reset, so parsing appends into it rather than creating a fresh
    // "html" element.
    this.document = document;
    currentTag = document.getTagName();
  }

  public Element2 getDocument()
  {
    return document;
  }

  void reset()
  {
    // A new "html" root is made only when no document was set or built before; the stack and
    // current form are cleared each time.
    htmlSeen = tableSeen = bodySeen = false;
    if (document == null)
    {
      document = new Element2("html", null);
    }
    currentElement = document;
    currentTag = currentElement.getTagName();
    currentForm = null;
    openElements.removeAllElements();
  }

  /**
   * Called when input ends: each pending handle's content is read with PageLoader.getContent and
   * stored as the source of its ScriptBlock, then the table is emptied.
   */
  void finishScripts()
  {
    if (pendingScripts != null)
    {
      Enumeration enu = pendingScripts.keys();
      while (enu.hasMoreElements())
      {
        Object handle = enu.nextElement();
        String script = PageLoader.getContent(handle);
        ( (ScriptBlock) pendingScripts.get(handle)).source = script;
      }
      pendingScripts.clear();
    }
  }

  void handleStartTag(String tag, Attributes attributes)
  {
    // For content "text/html; charset=UTF-8", the text after "charset" plus one more character is
    // taken and lowercased, giving "utf-8"; a charset that differs switches decoding and the meta
    // element is not added.
    if (tag == "meta" && attributes != null)
    {
      // check for 'charset'
      String equiv = attributes.getValue("http-equiv");
      if (equiv != null && equiv.equalsIgnoreCase("content-type"))
      {
        String cval = attributes.getValue("content");
        if (cval != null && cval.indexOf("charset") != -1)
        {
          cval = cval.substring(cval.indexOf("charset") + 8).toLowerCase();
          if (!cval.equals(charset))
          {
            setCharset(cval);
            return;
          }
        }
      }
    }
    else if (tag == "script")
    {
      // No element is opened for a script start tag; src and language are remembered until the end
      // tag builds the script node.
      if (attributes != null)
      {
        scriptSrc = attributes.getValue("src");
        scriptLanguage = attributes.getValue("language");
        if (scriptLanguage != null)
          scriptLanguage = scriptLanguage.trim().toLowerCase();
      }
      scriptStart = pos + 1;
      setRawText(true);
      rawTagName = "script";
      return;
    }
    else if (tag == "noscript" && loadScripts)
    {
      setRawText(true);
      rawTagName = "noscript";
      inNoscript = true;
      return;
    }

    if (tag == "html" || inNoscript)
      return;

    // allowsElement may also change the tree (an implicit cell) or swallow the tag (a hidden input
    // in a row).
    if (allowsElement(tag, attributes))
      openElement(tag, attributes);
  }

  void handleEndTag(String tag)
  {
    // pos here is the offset of the '>' of the end tag when called from scanRawText.
    currentTag = currentElement.getTagName();

    if (tag == "script")
    {
      setRawText(false);
      if (loadScripts)
      {
        if (scriptSrc != null)
        {
          try
          {
            // The src is resolved against baseUrl; any exception from resolving or starting the
            // load leaves the script out without notice.
            URL url = new URL(baseUrl, scriptSrc);
            addExternalScript(PageLoader.startLoading(url), url, scriptLanguage);
          }
          catch (Exception ex)
          {
          }
          scriptSrc = null;
        }
        else
        {
          // The body length excludes the 8 characters of "</script": with the start '>' at 7
          // (scriptStart 8), body "ab" and the end '>' at 18, len is 18 - 8 - 8 = 2. A body of 2
          // or fewer characters makes no script node, and a trailing "-->" is cut, so "x-->"
          // becomes "x".
          int len = pos - scriptStart - 8;
          if (len > 2)
          {
            int index = scriptStart + len - 3;
            if (inputChars[index++] == '-' && inputChars[index++] == '-' &&
                inputChars[index++] == '>')
              len -= 3;

            String script = new String(inputChars, scriptStart, len);
            Node2 node = new LeafElement("script", null);
            node.setParent(currentElement);
            currentElement.appendChild(node);
            createScript(node, scriptLanguage, script);
          }
        }
      }
      scriptLanguage = null;
    }

    else if (tag == "noscript" && loadScripts)
    {
      setRawText(false);
      inNoscript = false;
    }

    else if (tag != "html" && !inNoscript)
      closeElement(tag);
  }

  /**
   * Comment text becomes a CDATA child only inside a style element, so style rules written inside
   * an HTML comment are kept.
   */
  void appendStyle(int index, int len)
  {
    if (currentElement.getTagName() == "style")
    {
      CdataNode node = new CdataNode(inputChars, index, len);
      currentElement.appendChild(node);
    }
  }

  /**
   * Adds a script placeholder carrying the resolved src and registers a ScriptBlock with no source
   * yet; finishScripts fills it in.
   */
  private void addExternalScript(Object handle, URL url, String language)
  {
    if (pendingScripts == null)
      pendingScripts = new Hashtable(8);
    LeafElement node = new LeafElement("script", null);
    node.setAttribute("src", url.toString());
    node.setParent(currentElement);
    currentElement.appendChild(node);
    ScriptBlock script = createScript(node, language, null);
    pendingScripts.put(handle, script);
  }

  /**
   * Registers the block in parse order; the array starts at 4 slots and doubles when full, 4 to 8
   * to 16.
   */
  ScriptBlock createScript(Node2 node, String language, String source)
  {
    if (node.getTagName() == "head" || node.getTagName() == "html")
      node = null;
    ScriptBlock script = new ScriptBlock(node, language, source);
    if (scripts == null)
      scripts = new ScriptBlock[4];
    else if (scripts.length <= scriptCount)
    {
      ScriptBlock[] newScripts = new ScriptBlock[scriptCount << 1];
      System.arraycopy(scripts, 0, newScripts, 0, scriptCount);
      scripts = newScripts;
    }
    scripts[scriptCount++] = script;
    return script;
  }

  /**
   * A single space becomes the shared SPACE_NODE, which gets no parent. Text inside a script
   * element is discarded.
   */
  void appendText(int index, int length)
  {
    // Text while the current element is a script is dropped; inline script bodies are taken
    // directly from inputChars instead.
    if (currentTag == "script")
      return;

    Node2 node;
    if (length == 1 && outBuf[index] == ' ')
      node = SPACE_NODE;
    else
    {
      // Other text is trimmed by HtmlUtil.trimmedLength and wraps outBuf at its offset.
      int len = HtmlUtil.trimmedLength(outBuf, index, length);
      node = new CdataNode(outBuf, index, len);
      node.setParent(currentElement);
    }
    currentElement.appendChild(node);
  }

  static CdataNode SPACE_NODE = new CdataNode(new char[]
  {
                                              ' '}
                                              , 0, 1);

  /**
   * Decides whether a start tag may open where it is, and may itself change the tree. In a row, a
   * tag other than td, tr, th, map, font or an input without attributes first gets an implicit td,
   * so "<tr>text<b>" puts b in a new cell. A hidden input in a row becomes a widget of the current
   * form and nothing is opened.
   */
  boolean allowsElement(String tag, Attributes attributes)
  {
    currentTag = currentElement.getTagName();

    if (tag == "form")
      return true;

    if (currentTag == "title")
    {
      if (tag == "body")
        return false;
      return true;
    }

    if (currentTag == "tr")
    {
      if (tag == "td" || tag == "tr" || tag == "th")
        return true;

      boolean implicitTd = true;
      if (tag == "input")
      {
        if (attributes == null)
          implicitTd = false;
        else
        {
          String type = attributes.getValue("type");
          if (type != null && type.equalsIgnoreCase("hidden"))
          {
            if (currentForm != null)
            {
              StyledElement input = new StyledElement("input", attributes,
                                                      currentForm);
              currentForm.createWidget(input);
            }
            return false;
          }
        }
      }
      else if (tag == "map" || tag == "font")
      {
        implicitTd = false;
      }

      if (implicitTd)
      {
        Element2 td = new Element2("td", null);
        td.setParent(currentElement);
        currentElement.appendChild(td);
        openElements.push(currentElement);
        currentElement = td;
        currentTag = "td";
      }
      return true;
    }

    // Inside a map only area may open; other tags are dropped.
    if (currentTag == "map")
    {
      if (tag == "area")
        return true;
      return false;
    }

    // p, div and center are refused inside pre so its whitespace handling is not cut short.
    if (currentTag == "pre")
    {
      if (tag == "p" || tag == "div" || tag == "center")
        return false;
    }

    return true;
  }

  void openElement(String tag, Attributes attributes)
  {
    // Void tags are appended to the current element without descending, so openElements is
    // untouched.
    if (isVoidElement(tag))
    {
      Node2 child;
      if (tag == "frame")
        child = new LeafElement("frame", attributes);
      else if (tag == "input")
      {
        // An input while a select is current means the select was left open, so the current
        // element moves to its parent first.
        if (currentTag == "select")
        { // in case </select> was omitted
          currentElement = (Element2) openElements.pop();
          currentTag = currentElement.getTagName();
        }

        // An input belongs to the current form when there is one, and to rootForm otherwise.
        child = new StyledElement("input", attributes, currentForm);
        if (currentForm != null)
          currentForm.createWidget(child);
        else
          addNode(child, true);
      }
      else
        child = new LeafElement(tag, attributes);

      child.setParent(currentElement);
      currentElement.appendChild(child);
      // && binds tighter than ||, so this is true for img or for an input whose type is not
      // hidden; the next space after such a control is then kept.
      if (tag == "img" || tag == "input" && !"hidden".equalsIgnoreCase(child.getAttribute("type")))
        spaceKeptAt = outLen;
    }
    else
    {
      if (tag == "head")
      {
        // A second head or body start tag is ignored once body has been seen.
        if (bodySeen) return;
      }
      else if (tag == "body")
      {
        if (bodySeen) return;
        if (currentTag != "html" && currentTag != "noframes")
        {
          // findOpenElement pops the stack down to and including the match, so body opens under
          // the open html element, or under the document when none is on the stack.
          Element2 html = findOpenElement("html");
          currentElement = (html == null ? document : html);
        }
        bodySeen = true;
      }
      else if (tag == "frameset")
      {
        // A nested frameset is entered directly, skipping the generic closing rule below.
        if (currentTag == "frameset")
        {
          Element2 frameset = new Element2(tag, attributes);
          frameset.setParent(currentElement);
          currentElement.appendChild(frameset);
          openElements.push(currentElement);
          currentElement = frameset;
          return;
        }
        if (currentTag == "head")
        {
          Element2 html = findOpenElement("html");
          currentElement = (html == null ? document : html);
          currentTag = currentElement.getTagName();
        }
      }
      else if (tag == "form")
      {
        // A form opens no container: its element is appended and later controls attach to
        // currentForm, while the content stays in the current parent.
        currentForm = createForm(currentElement, attributes);
        return;
      }
      else if (tag == "tr" && fragment)
      {
        // In a fragment, a row outside a table is placed in the nearest open table, or dropped
        // when there is none.
        if (currentTag != "table")
        {
          Element2 table = findOpenElement("table");
          if (table == null)
            return;
          currentElement = table;
          currentTag = "table";
        }
      }

      else if (tag == "td" || tag == "th")
      {
        Element2 currentTR = null;
        // When a cell is current, its parent is taken as the row, so "<td>a<td>b" gives sibling
        // cells.
        if (currentTag == "td" || currentTag == "th")
          currentTR = (Element2) openElements.pop();
        else if (currentTag == "tr" || currentTag == "table")
          currentTR = currentElement;
        else
        {
          currentTR = findOpenElement("tr");
          if (currentTR == null)
            currentTR = findOpenElement("table");
        }
        if (currentTR != null)
        {
          currentTag = currentTR.getTagName();
          if (currentTag == "table")
          {
            // The implicit row goes into the table, not into an element left open inside it
            currentElement = currentTR;
            currentTR = new Element2("tr", null);
            currentTR.setParent(currentElement);
            currentElement.appendChild(currentTR);
            openElements.push(currentElement);
            currentTag = "tr";
          }
          currentElement = currentTR;
        }
      }
      else if (tag == "pre" || tag == "textarea")
        enterPre();

      // A tag equal to the current one closes it and opens a sibling, so "<li>a<li>b" gives two
      // items. Otherwise, outside tables, a tag whose HtmlUtil.getTagLevel is higher than the
      // current one closes elements through closeUntil. div, font, table and ul never close
      // anything here, and dt opens directly inside dl.
      if (tag != "div" && tag != "font" && tag != "table" && tag != "ul" &&
          (currentTag == tag ||
           (currentTag != "table" && tag != "nobr" &&
            HtmlUtil.getTagLevel(currentTag) < HtmlUtil.getTagLevel(tag))))
      {
        if (currentTag != tag)
        {
          if (!(tag == "dt" && currentTag == "dl"))
            currentElement = closeUntil(currentElement, tag);
        }
        else
          currentElement = (Element2) openElements.pop();
      }

      Element2 child;
      // select and textarea are built as FormElement so closeElement can turn them into widgets
      // once complete.
      if (tag == "select" || tag == "textarea")
        child = new FormElement(tag, attributes, currentForm);
      else
        child = new Element2(tag, attributes);

      child.setParent(currentElement);
      currentElement.appendChild(child);

      // The parent is pushed before descending, keeping the rule that the stack holds the
      // ancestors of currentElement.
      openElements.push(currentElement);
      currentElement = child;
    }
  }

  void closeElement(String tag)
  {
    if (tag == "frame" || tag == "input")
      return;

    // An unmatched a end tag closes through closeUntilScope, which stops at a table cell so it
    // cannot leave the cell.
    if (tag == "a" && currentTag != "a" &&
        currentTag != "td" && currentTag != "th")
    {
      currentElement = closeUntilScope(currentElement, tag);
      currentTag = currentElement.getTagName();
      return;
    }

    if (tag == "body" || tag == "html")
    {
      return;
    }
    else if (tag == "head")
    {
      if (bodySeen) return;
    }
    else if (tag == "ul" || tag == "dl")
    {
      // findOpenElement pops down to and including the open list element, and a further pop then
      // makes that list's parent current; with no open list nothing changes.
      if (currentTag != tag)
      {
        Element2 el = findOpenElement(tag);
        if (el != null && el != currentElement)
          currentElement = (Element2) openElements.pop();
      }
      else
        currentElement = (Element2) openElements.pop();
      return;
    }
    else if (tag == "pre" || tag == "textarea")
      exitPre();

    else if (tag == "form")
    {
      // Ending a form only clears currentForm; no element was entered for it.
      currentForm = null;
      return;
    }
    else if (tag == "font" && currentTag == "table")
      return;

    else if (tag == "table")
    {
      if (currentTag != "table")
      {
        // The current element becomes the open table, so the generic rule below then closes the
        // table itself.
        Element2 table = findOpenElement("table");
        if (table != null)
        {
          currentElement = table;
          currentTag = currentElement.getTagName();
        }
      }
    }
    else if (tag == "tr")
    {
      // Stray row or cell end tags while a table or row is current are ignored, so an omitted
      // start tag cannot close the table.
      if (currentTag == "table")
        return;
    }
    else if (tag == "td" || tag == "th")
    {
      if (currentTag == "table" || currentTag == "tr")
        return;
    }

    // select and textarea become widgets at their end tag, once their content is complete; a
    // stray end tag, with no such element current, makes none.
    if (tag == "select" || tag == "textarea")
    {
      if (tag == "select" && currentTag != "select")
        currentElement = closeUntil(currentElement, "option");
      if (currentElement.getTagName() == tag)
      {
        if (currentForm != null)
          currentForm.createWidget(currentElement);
        else
          addNode(currentElement, false);
      }
      spaceKeptAt = outLen;
    }

    // A matching end tag pops back to the parent; a tag of higher level than the current element
    // closes through closeUntil, and a lower one is ignored.
    if (currentTag == tag ||
        HtmlUtil.getTagLevel(currentTag) < HtmlUtil.getTagLevel(tag))
    {
      if (currentTag != tag)
        currentElement = closeUntil(currentElement, tag);
      else
      {
        if(openElements.size() > 0)
          currentElement = (Element2) openElements.pop();
      }
    }
  }

  /**
   * Appends the form's element to el and builds the controller that later controls are registered
   * with.
   */
  FormController createForm(Element2 el, Attributes attributes)
  {
    FormElement2 formElement = new FormElement2(attributes);
    formElement.setParent(el);
    el.appendChild(formElement);
    return finishForm(formElement);
  }

  FormController finishForm(FormElement2 formElement)
  {
    String action = formElement.getAttribute("action");
    String method = formElement.getAttribute("method");
    // 0 = GET, 1 = POST
    int methodType = 0;
    // Any method beginning with "post", in any case, selects POST; a missing action becomes "".
    if (method != null && method.toLowerCase().startsWith("post"))
      methodType = 1;
    if ( action == null )
      action = "";

    FormController form = new FormController( action, methodType );
    form.setTarget(formElement.getAttribute("target"));
    if (formElement.getAttribute("enctype") != null)
      form.setEncType(formElement.getAttribute("enctype"));
    form.setFormElement(formElement);
    formElement.setOwner(form);
    return form;
  }

  /**
   * Registers a control found outside any form with rootForm, creating it with an empty action and
   * GET on first use. input selects whether the node is a StyledElement or a FormElement.
   */
  void addNode(Node2 node, boolean input)
  {
    if (rootForm == null)
      rootForm = new FormController("", 0);
    rootForm.createWidget(node);
    if (input)
      ( (StyledElement) node).setForm(rootForm);
    else
      ( (FormElement) node).setForm(rootForm);
  }

  boolean isVoidElement(String tag)
  {
    return VOID_ELEMENTS.get(tag) != null;
  }

  /**
   * Scans the stack from the top for tag or for an element with a level at least tag's. On an
   * exact match it pops everything down to and including that element and returns its parent, so
   * closing B with stack [A, B, C, D] returns A. On a higher-level element it pops down to it and
   * returns that element; if neither is found, el is returned and the stack is unchanged.
   */
  Element2 closeUntil(Element2 el, String tag)
  {
    int top, i;

    top = i = openElements.size() - 1;
    String elemTag = null;
    while (i >= 0)
    {
      elemTag = ( (Node2) openElements.elementAt(i)).getTagName();
      if (elemTag == tag ||
          HtmlUtil.getTagLevel(elemTag) >= HtmlUtil.getTagLevel(tag))
        break;
      i--;
    }
    if (i >= 0)
    {
      if (elemTag == tag)
        openElements.pop();
      while (top > i)
      {
        openElements.pop();
        top--;
      }
      el = (Element2) openElements.pop();
    }
    return el;
  }

  /**
   * Works like closeUntil but gives up, changing nothing, as soon as a td or th is met, and stops
   * only at an element of strictly higher level.
   */
  Element2 closeUntilScope(Element2 el, String tag)
  {
    int top, i;

    top = i = openElements.size() - 1;
    String elemTag = null;
    while (i >= 0)
    {
      elemTag = ( (Node2) openElements.elementAt(i)).getTagName();
      if (elemTag == "td" || elemTag == "th")
        return el;

      if (elemTag == tag ||
          HtmlUtil.getTagLevel(elemTag) > HtmlUtil.getTagLevel(tag))
        break;
      i--;
    }
    if (i >= 0)
    {
      if (elemTag == tag)
        openElements.pop();
      while (top > i)
      {
        openElements.pop();
        top--;
      }
      el = (Element2) openElements.pop();
    }
    return el;
  }

  /**
   * Finding is also closing: on a match every element above it and the match itself are popped and
   * the match is returned for the caller to make current. With no match the stack is unchanged and
   * null is returned.
   */
  Element2 findOpenElement(String tag)
  {
    int top, i;

    top = i = openElements.size() - 1;
    while (i >= 0)
    {
      String elemTag = ( (Node2) openElements.elementAt(i)).getTagName();
      if (elemTag == tag)
        break;
      i--;
    }
    if (i >= 0)
    {
      while (top > i)
      {
        openElements.pop();
        top--;
      }
      return (Element2) openElements.pop();
    }
    return null;
  }

  public int getScriptCount()
  {
    return scriptCount;
  }

  public ScriptBlock getScript(int index)
  {
    // Valid indexes run from 0 to getScriptCount() - 1; later array slots are null.
    return scripts[index];
  }

  public void loadExternalScripts(XmlViewer viewer)
  {
    // Controls collected outside forms are attached to the viewer before any script runs; scripts
    // then run in parse order with progress shown.
    if (rootForm != null)
      rootForm.attach(viewer);
    for (int i = 0; i < scriptCount; i++)
    {
      viewer.updateStatus(1, "Loading external script programs (" + (i + 1) +
                          "/" + scriptCount + ")");
      scripts[i].execute(viewer, this);
    }
    if (scriptCount > 0)
      viewer.updateStatus(1, "External script programs loaded.");
  }

  /**
   * Fills VOID_ELEMENTS when the class loads; keys and values are the same tag literal.
   */
  static
  {
    VOID_ELEMENTS.put("br", "br");
    VOID_ELEMENTS.put("img", "img");
    VOID_ELEMENTS.put("hr", "hr");
    VOID_ELEMENTS.put("input", "input");
    VOID_ELEMENTS.put("frame", "frame");
    VOID_ELEMENTS.put("area", "area");
    VOID_ELEMENTS.put("basefont", "basefont");
    VOID_ELEMENTS.put("param", "param");
    VOID_ELEMENTS.put("spacer", "spacer");
    VOID_ELEMENTS.put("base", "base");
    VOID_ELEMENTS.put("link", "link");
    VOID_ELEMENTS.put("meta", "meta");
  }
}
