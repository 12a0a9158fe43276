/*
 * Builds XML or HTML markup through chained calls on an MXSerializer that writes into an in-memory
 * writer. Each open tag name goes onto a stack, so endTag can check it or supply it. Class names
 * from addClass are held back and written as one class attribute just before the next child tag,
 * break, text, entity or end tag. IOExceptions are logged rather than thrown. reset begins a new
 * document, and toHtml removes processing instructions from the text.
 */
package resto.utils;

import java.io.IOException;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xmlpull.mxp1_serializer.MXSerializer;

import resto.utils.io.StringPrintWriter;
import resto.utils.log4j.RestoLogger;

public class XmlHtmlSerializer {
  private static final RestoLogger LOG = RestoLogger.getLogger();
  
  /**
   * Matches processing instructions such as the document declaration written by startDocument.
   */
  private static final Pattern PATTERN = Pattern.compile("<\\?[^<]*\\?>");
  private static final String DEFAULT_ENCODING = "windows-1251";

  private MXSerializer xmlSerializer;
  private String encoding;
  private StringPrintWriter out;
  private StringBuilder classCache;
  /**
   * Holds the names of open tags, with the innermost on top.
   */
  private Stack<String> tagsCache;
  
  public XmlHtmlSerializer(String encoding) {
    this.encoding = encoding;
    reset();
  }
  
  /**
   * Replaces the serializer, output and both caches, so any earlier output is lost and the
   * instance can build a fresh document.
   */
  public void reset() {
    try {
      xmlSerializer = new MXSerializer();
      classCache = new StringBuilder();
      tagsCache = new Stack<>();
      out = new StringPrintWriter();
      xmlSerializer.setOutput(out);
      xmlSerializer.startDocument(encoding, true);
      xmlSerializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", " ");
    } catch (IOException e) {
      logError(e);
    }
  }

  public XmlHtmlSerializer() {
    this(DEFAULT_ENCODING);
  }

  public XmlHtmlSerializer startTag(String tagName) {
    try {
      // Pending classes belong to the enclosing tag, so they must be written before the child
      // opens; otherwise they would land on the child.
      flushClassCache();
      xmlSerializer.startTag(null, tagName);
    } catch (IOException e) {
      logError(e);
    }
    // The name is pushed even if the serializer failed, so the stack keeps pace with the calls.
    tagsCache.push(tagName);
    return this;
  }
  private static void logError(IOException e) {
    LOG.error.format(e, "Internal error");
  }

  public XmlHtmlSerializer br() {
    try {
      flushClassCache();
      xmlSerializer.startTag(null, "br").endTag(null, "br");
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }

  public XmlHtmlSerializer text(Object text) { return text(String.valueOf(text)); }
  
  public XmlHtmlSerializer text(String text) {
    try {
      flushClassCache();
      xmlSerializer.text(text); 
    } catch (IOException e) {
      logError(e);
    }
    
    return this;
  }

  /**
   * Names join with single spaces: addClass("a").addClass("b") gives class="a b" at the next
   * flush. Call this while the start tag is still open.
   */
  public XmlHtmlSerializer addClass(String className) {
    if (classCache.length() != 0) {
      classCache.append(" ");
    }
    classCache.append(className);
    return this;
  }

  public XmlHtmlSerializer attr(String name, Object value) {
    return attr(name, String.valueOf(value));
  }
  
  /**
   * Written at once, unlike classes, so attributes must follow startTag before any content or
   * child tag.
   */
  public XmlHtmlSerializer attr(String name, String value) {
    try {
      xmlSerializer.attribute(null, name, value);
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }
  
  public XmlHtmlSerializer id(String id) {
    try {
      xmlSerializer.attribute(null, "id", id);
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }
  
  /**
   * Clearing after the write means each class list is emitted once, on the tag open when it was
   * collected.
   */
  private void flushClassCache() throws IOException {
    if (classCache.length() != 0) {
      xmlSerializer.attribute(null, "class", classCache.toString());
      classCache.setLength(0);
    }
  }
  
  public XmlHtmlSerializer nbsp() {
    try {
      flushClassCache();
      xmlSerializer.entityRef("nbsp");
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }
  
  public XmlHtmlSerializer entity(String entity) {
    try {
      flushClassCache();
      xmlSerializer.entityRef(entity);
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }
  
  public XmlHtmlSerializer endTag(String tagName) {
    if (tagsCache.isEmpty()) {
      throw Exceptions.illegalState("Tags Stack is empty");
    }
    // The tag is popped before the comparison, so after a mismatch it is already gone from the
    // stack.
    String candidate = tagsCache.pop();
    if (! candidate.equals(tagName)) {
      throw Exceptions.illegalState("You should close <%s> tag before <%s>", candidate, tagName);
    }
    try {
      flushClassCache();
      xmlSerializer.endTag(null, tagName);
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }

  public XmlHtmlSerializer endTag() {
    try {
      flushClassCache();
      // Unlike endTag(String), this flushes classes before checking for an empty stack.
      if (tagsCache.isEmpty()) {
        throw Exceptions.illegalState("Tags Stack is empty");
      }
      xmlSerializer.endTag(null, tagsCache.pop());
    } catch (IOException e) {
      logError(e);
    }
    return this;
  }
  
  public XmlHtmlSerializer endDocument() {
    try {
      xmlSerializer.endDocument(); 
    } catch (IOException e) {
      logError(e);
    }
    
    return this;
  }
  
  /**
   * toXml returns the same text with its declaration kept.
   */
  public String toHtml() {
    String res = out.toString();
    return PATTERN.matcher(res).replaceAll("");
  }
  
  public String toXml() {
    return out.toString();
  }
}
