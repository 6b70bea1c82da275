import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextViewer extends Canvas {
  public Displayable returnTo;
  private TextBuffer buffer = null;
  private CharReader reader = null;
  private static int bufferSize = 2048;
  private String encoding = null;

  /**
   * These mirror lineOffsets[0] and lineOffsets[linesPerPage], and the scroll, page and scrollbar
   * code read these copies.
   */
  private int firstLineOffset, lastLineOffset;

  /**
   * Ranges over 1..fontCount and is turned into a Font by applyFont. Odd values give plain and
   * even values bold, with sizes rising from small to large in pairs.
   */
  private int fontIndex = 1;

  private String title;

  private int linesPerPage, screenWidth, screenHeight;

  private Font font;
  private int fontHeight;
  private FontCache charWidths;

  private String[] lines;
  /**
   * Holds linesPerPage+1 entries; the extra last entry is the page's end position.
   */
  private int[] lineOffsets;

  private boolean wordWrap = true;
  private Image background;
  private boolean fullScreen;

  private int topMargin;
  private int bottomMargin;
  /**
   * An 0xRRGGBB value for the scrollbar line.
   */
  private int lineColor = 0x80;

  private int fontCount = 6;

  
  private boolean showImages = true;


  public TextViewer(Image background) {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    this.background = background;

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fontHeight = font.getHeight();
    charWidths = FontCache.getInstance(font);

    linesPerPage = (screenHeight - Theme.getBarHeight()*2)/font.getHeight()-1;
    lines = new String[linesPerPage];
    lineOffsets = new int[linesPerPage+1];

    buffer = null;
    reader = null;
    // Setting fullScreen to true first makes setFullScreen(false) see a change, so it sets the bar
    // margins and rebuilds linesPerPage and both arrays. Its formula, which reserves 2 more
    // pixels, gives the value that stays: a 320-pixel screen with 20-pixel bars and a 16-pixel
    // font gives (320-40-2)/16-1 = 16 lines.
    fullScreen = true;
    setFullScreen(false);
}
  
  /**
   * applyFont calls this after changing font. The forced setFullScreen(false) at the end also
   * re-reads the page from firstLineOffset using the new widths.
   */
  private void reloadFont() {
    fontHeight = font.getHeight();
    charWidths = FontCache.getInstance(font);

    linesPerPage = (screenHeight - Theme.getBarHeight()*2)/font.getHeight()-1;
    lines = new String[linesPerPage];
    lineOffsets = new int[linesPerPage+1];
    
    fullScreen = true;
    setFullScreen(false);
  }

  private void setFullScreen(boolean fullScreen) {
    // Only a real change rebuilds the page. With a buffer loaded, the page is re-read from its
    // first line, so the top line stays put while the line count changes.
    if(this.fullScreen != fullScreen) {
      this.fullScreen = fullScreen;
      if (!this.fullScreen) {
        topMargin = Theme.getBarHeight();
        bottomMargin = Theme.getBarHeight();
      } else topMargin = bottomMargin = 0;
      linesPerPage = (screenHeight -topMargin-bottomMargin-2)/font.getHeight()-1;
      lines = new String[linesPerPage];
      lineOffsets = new int[linesPerPage+1];
      if (buffer != null) try {
        buffer.seek(firstLineOffset);
        fillLines(wordWrap);
      } catch (Exception e) {}
      repaint();
    }
  }

  private boolean load(InputStream is, String enc, boolean restorePosition) {
    clearLines();
    if(buffer != null) {
      buffer = null;
    }

    try {
      buffer = new TextBuffer(bufferSize, is);
      // Detection reads the start of the new buffer, so it must follow the TextBuffer's creation.
      // It also reads title, which open sets before starting the thread.
      if (enc == null) {
        detectEncoding();
        enc = encoding;
      }
      encoding = enc;      
      reader = new CharReader(buffer, encoding);
      // With no stream the page stays empty, but the canvas is still shown.
      if(is != null) {
        fillLines(wordWrap);
        repaint();
      }
      // The display switches only after a successful load. On an exception the trace is printed,
      // false is returned and the previous screen stays.
      Main.midlet.dsp.setCurrent(this);
      return true;
    } 
    catch (Exception e) {
      e.printStackTrace(); 
    }
    
    return false;
  } 

  private int detectEncoding() throws IOException {
    int offset = 0;
    // windows-1251 stays unless a byte order mark, UTF-8 Cyrillic vowels or a title ending in
    // "class" select UTF-8. Only the mark case sets the returned offset to 3, the mark's length.
    encoding = "windows-1251"; //default
    
    // UTF-8 byte order mark
    if (buffer.head[0] == -17 && buffer.head[1] == -69 && buffer.head[2] == -65) {
      encoding = "UTF-8";
      offset = 3;
    } else if (containsCyrillic() || title.endsWith("class")) {
        encoding = "UTF-8";
    } 
    return offset;
  }
  
  // looks for UTF-8 encoded Cyrillic vowels in the buffer
  private boolean containsCyrillic() {
    if (buffer.available() <= 0) {
      return false;
    }
    
    String letters = "АЕИЙОУЭЮЯаеийоуэюя";
    int counter = 0;
    
    
    // Each vowel is encoded to its UTF-8 bytes and searched for in the buffer, and a single hit
    // makes the result true. After every letter, buffer.offset goes back to 0. An encoding error
    // only skips that letter.
    for (int i = 0; i < letters.length(); i++) {
      try {
        byte[] letter = StringCodec.encode("" + letters.charAt(i), "UTF-8");
        if (buffer.matches(letter)) {
          counter++;
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      
      buffer.offset = 0;
    }
    
    if (counter != 0) {
      return true;
    }
    return false;
  }

  public final void open(final String path, Displayable returnTo, String title) {
    this.returnTo = returnTo;
    this.title = title;

    // Loading runs on its own thread, so the key handler that called open returns at once, and
    // load later switches the display from that thread. Any failure, such as a connection error,
    // is only printed, and the calling screen stays shown.
    Thread thread = new Thread (new Runnable() {
        public final void run() {
          try {
            InputStream is = null;
            if(path.toLowerCase().startsWith("http://")) {
              HttpConnection connection = (HttpConnection) Connector.open(path.replace('^','-'));
              connection.getResponseCode();
              is = connection.openInputStream();
            } 
            else {
              is = Main.midlet.getClass().getResourceAsStream(path);
            }
            load(is, null, false);
          } 
          catch (Exception e) {
            System.out.println(
                         "Exception with message: " + e.getMessage());
            e.printStackTrace();
          }
        }
      });
    thread.start();
  }

  private void close() {
    if (buffer != null) {
      try {
        buffer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      buffer = null;
    }
    
    // returnTo is used once and then cleared. Without it, a new MenuCanvas is shown.
    if(returnTo != null) {
      Main.midlet.dsp.setCurrent(returnTo);
      returnTo = null;
    } else Main.midlet.dsp.setCurrent(new MenuCanvas(background));
  }

  /**
   * Reads characters until the line reaches maxWidth (screen width minus 7), a newline or 65535,
   * the value the loop treats as the end. It drops '\r' but keeps '\n' in the line, and a newline
   * or the end turns wrapping off. With wrapping on, the characters after the last space are cut
   * and pushed back, so "hello wor" at full width returns "hello " and pushes back "wor". Without
   * a space, a single overshooting character is pushed back. Returns null when nothing is left.
   */
  private String readLineAhead(boolean wordWrap) {
    String line = "";
    int width = 0;
    int maxWidth = screenWidth-7;
    char c = 65535;
    int sinceLastSpace = -1;
    int newLineExtraLength = 0;

    try {
      if (buffer != null && buffer.available() > 0) {
        do {
          c = reader.readNext();
          if(c != 65535 && c != '\r') {
            line = line + c;
            width += charWidths.charWidth(c);
          }
          if(c == 65535 || c == '\n') {
            wordWrap = false;
            break;
          }
          // sinceLastSpace counts the characters read after the last space, which are the ones
          // to push back when wrapping.
          if(c == ' ') sinceLastSpace = 0;
          else if(sinceLastSpace >= 0) sinceLastSpace++;
        } 
        while (width < maxWidth);

        if (wordWrap && sinceLastSpace >= 0)
          newLineExtraLength += sinceLastSpace;
        else if(width > maxWidth && c != ' ')
          newLineExtraLength = 1;

        if(newLineExtraLength > 0) {
          line = line.substring(0,line.length()-newLineExtraLength);
          // Non-UTF-8 text here uses one byte per character, so pushing back is a plain seek.
          // UTF-8 characters vary in byte length, so the reader steps back one character at a
          // time.
          if (encoding.compareTo("UTF-8") != 0) {
            buffer.seek(buffer.position() - newLineExtraLength);
          } else {
            for (int i = 0; i < newLineExtraLength; i++) {
              reader.readPrevious();
            }
          }
        }
        return line;
      } 
      return null;
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * Mirrors readLineAhead, reading backwards and prepending each character. The first character
   * read may be the '\n' ending the previous line, so a newline stops the loop only once the line
   * holds more than it. sinceLastSpace starts at 1 on a space, so trimming removes that space and
   * the text before it. Afterwards the buffer is moved forward past whatever was cut, leaving it
   * at the returned line's start.
   */
  private String readLineBack(boolean wordWrap) {
    String line = "";
    int width = 0;
    int maxWidth = screenWidth-7;
    char c = 65535;
    int sinceLastSpace = -1;
    int newLineExtraLength = 0;

    try {
      if (buffer != null && buffer.position() > 0) {
        do {
          c = reader.readPrevious();
          if(c != 65535 && c != '\r') {
            line = c + line;
            width += charWidths.charWidth(c);
          }
          if(c == 65535 || (c == '\n' && line.length()>1)) {
            wordWrap = false;
            break;
          }
          if(c == ' ') sinceLastSpace = 1;
          else if(c == '\n') sinceLastSpace = 0;
          else if(sinceLastSpace >= 0) sinceLastSpace++;
        } 
        while (width < maxWidth);

        // The check line.length() > sinceLastSpace keeps at least one character when the whole
        // read is one word. A leading '\n' on a longer line is trimmed as a single character.
        if (wordWrap && sinceLastSpace >= 0 && line.length() > sinceLastSpace)
          newLineExtraLength += sinceLastSpace;
        else if(width > maxWidth && c != ' ' || c=='\n' && line.length()>1)
          newLineExtraLength = 1;

        if(newLineExtraLength > 0) {
          line = line.substring(newLineExtraLength, line.length());
          if (encoding.compareTo("UTF-8") != 0) {
            buffer.seek(buffer.position() + newLineExtraLength);
          } else {
            for (int i = 0; i < newLineExtraLength; i++) {
              reader.readNext();
            }
          }
        }

        return line;
      } 
      return null;
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * Reads from the current buffer position, so callers seek first or rely on the buffer resting at
   * the page end. Null entries mark lines past the end of the text.
   */
  private void fillLines(boolean wordWrap) {
    int line;
    try {
      for(line = 0; line < linesPerPage; line++) {
        lineOffsets[line] = buffer.position();
        lines[line] = readLineAhead(wordWrap);
      }
      lineOffsets[linesPerPage] = buffer.position();
      firstLineOffset = lineOffsets[0];
      lastLineOffset = lineOffsets[linesPerPage];
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  private void clearLines() {
    for(int line = 0; line < linesPerPage; line++) {
      lineOffsets[line] = 0;
      lines[line] = null;
    }
    
    lineOffsets[linesPerPage] = 0;
  }

  private void scrollUp() {
    try {
      // The old last line is dropped, so the page end moves to its start, and the lines shift down
      // one slot. One line is then read backwards from the old first line into slot 0, leaving the
      // buffer at that line's start. The final seek returns the buffer to the page end for
      // scrollDown.
      if (firstLineOffset > 0) {
        buffer.seek(firstLineOffset);
        lineOffsets[linesPerPage] = lineOffsets[linesPerPage-1];
        lastLineOffset = lineOffsets[linesPerPage];
        for(int line = linesPerPage-1; line > 0; line--) {
          lines[line] = lines[line-1];
          lineOffsets[line] = lineOffsets[line-1];
        }
        lines[0] = readLineBack(wordWrap);
        lineOffsets[0] = buffer.position();
        firstLineOffset = lineOffsets[0];
        buffer.seek(lastLineOffset);
      }
    }
    catch (IOException e) {}   
  }

  private void scrollDown() {
    try {
      // This relies on the buffer resting at lastLineOffset, where fillLines and both scroll
      // methods leave it, so the new bottom line continues the page.
      if (lastLineOffset < buffer.length()) {
        firstLineOffset = lineOffsets[1];
        for(int line = 0; line < linesPerPage-1; line++) {
          lines[line] = lines[line+1];
          lineOffsets[line] = lineOffsets[line+1];
        }
        lineOffsets[linesPerPage-1] = lineOffsets[linesPerPage];
        lines[linesPerPage-1] = readLineAhead(wordWrap);
        lineOffsets[linesPerPage] = buffer.position();
        lastLineOffset = lineOffsets[linesPerPage];
      }
    }
    catch (IOException e) {}
  }

  private void pageUp() {
    try {
      // Stepping back linesPerPage unwrapped lines only moves the buffer position; the strings are
      // discarded. fillLines then builds the earlier page, with wrapping, from that position, and
      // at the text start readLineBack returns null and the position stays at 0.
      buffer.seek(firstLineOffset);
      for (int i = 0; i< linesPerPage; i++) {
        readLineBack(false);
      }
      fillLines(wordWrap);
    } catch (Exception e) {}
  }

  private void pageDown() {
    try {
      // The buffer already rests at the page end, so filling from it shows the following page.
      if (lastLineOffset < buffer.length()) {
        fillLines(wordWrap);
      }
    }
    catch (Exception e) {}
  }

  public final void paint(Graphics g) {
    g.drawImage(background, screenWidth/2, screenHeight/2, 
                Graphics.HCENTER | Graphics.VCENTER);

    // Colour markup persists into later lines within this paint, since the colour is set only once
    // here.
    g.setColor(Theme.colorHighlight);
    g.setFont(font);

    for(int line = 0; line < linesPerPage; line++) {
      if(lines[line]!=null) {
        try {
          drawParagraph(g, lines[line], 2, topMargin+2+line*(fontHeight+1));
        } catch (Exception e) {
          // Reached when drawParagraph throws, for example on a six-letter colour word that is not
          // hex; the raw line is drawn instead.
          g.drawString(lines[line], 2, topMargin+2 + line*(fontHeight+1), Graphics.TOP|Graphics.LEFT);
        }
      }
    }

    drawScrollbar(g);
    Theme.drawTopAndBottomBars(g, title, "Назад");
  }

  public final void keyPressed(int keyCode) {
    int gameAction = getGameAction(keyCode);

    // This close does not return, so the checks below still run for the same key.
    if (KeyCodes.platform.equals("Siemens") && keyCode == -4) {
      close();
    }

    if (keyCode == KEY_NUM1) {
      // Key 1 refills the page from buffer.offset 0, and key 7 refills it from three before
      // buffer.size.
      buffer.offset = 0;
      firstLineOffset = 0;
      fillLines(wordWrap);
    } 
    else if (keyCode == KEY_NUM3) {
      // Keys 3 and 9 cycle fontIndex through 1..fontCount with wraparound, so 3 pressed at 6 gives
      // 1.
      if (++fontIndex > fontCount) fontIndex = 1;
      applyFont();
    } 
    else if (keyCode == KEY_NUM9) {
      if (--fontIndex < 1) fontIndex = fontCount;
      applyFont();
    } 
    else if (keyCode == KEY_NUM7) {
      buffer.offset = buffer.size-3;
      fillLines(wordWrap);
    }

    if(gameAction == UP)
      scrollUp();
    else if (gameAction == DOWN)
      scrollDown();
    else if (gameAction == RIGHT)
      pageDown();
    else if (gameAction == LEFT)
      pageUp();
    else if (keyCode == KEY_STAR) {
      showImages=!showImages;
    } else if(keyCode == KeyCodes.rightSoftKey
        || keyCode == KeyCodes.leftSoftKey
        || keyCode == KEY_NUM0) {
      close();
    }
    repaint();
  }

  /**
   * Only the four navigation actions repeat; font keys, the image toggle and closing need a fresh
   * press.
   */
  public final void keyRepeated(int keyCode) {
    int gameAction = getGameAction(keyCode);
    if(gameAction == UP) {
      scrollUp();
    }
    else if (gameAction == DOWN) {
      scrollDown();
    }
    else if (gameAction == RIGHT) {
      pageDown();
    }
    else if (gameAction == LEFT) {
      pageUp();
    }
    repaint();
  }
  
  private void applyFont() {
    switch (fontIndex) {
    case 1:
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      reloadFont();
      break;
    case 2:
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      reloadFont();
      break;
    case 3:
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      reloadFont();
      break;
    case 4:
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      reloadFont();
      break;
    case 5:
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      reloadFont();
      break;
    case 6:
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
      reloadFont();
      break;
    default:
      break;
    }
  }
  
  /**
   * Words are split on spaces, so runs of spaces collapse to one. A word starting with "img" draws
   * the image named by the rest of the word ("img/pic.png" gives "/pic.png"), centred at y and
   * framed, without moving the text position. A word starting with "#" changes the colour for what
   * follows. Any other word is drawn at x plus the widths of the words before it, each counted
   * with a trailing space.
   */
  private void drawParagraph(Graphics g, String text, int x, int y) throws Exception {
    int width = 0;
    String[] words = splitWords(text,' ', true);
    for(int i = 0; i<words.length; i++) {
      // Words are matched in lower case, so "IMG" and "#Red" work as markup too; normal words and
      // image paths keep their case.
      String word = words[i].toLowerCase();
      if(word.startsWith("img")) {
        if (showImages) {
          Image image = loadImage(words[i].substring(3).trim());
          g.drawImage(image, screenWidth/2, y, Graphics.HCENTER | Graphics.TOP);
          g.drawRect(screenWidth/2-image.getWidth()/2, y, image.getWidth(), image.getHeight());
        }
      } else if(word.startsWith("#")) {
        setColorByName(g, word.substring(1).toLowerCase());
      } else {
        int wordWidth = font.stringWidth(words[i]+" ");
        g.drawString(words[i], width+x, y, Graphics.TOP|Graphics.LEFT);
        width+=wordWidth;
      }
    }
  }

  private void drawScrollbar(Graphics g) {
    g.setColor(lineColor);
    int screenLength = screenHeight-topMargin-bottomMargin;
    int up = 0, down = 0;
    try {
      // The line spans the page's share of the buffer. With a 280-pixel area, a 10000-long buffer
      // and offsets 2000 and 3000, it runs from topMargin+56 to topMargin+84. Before a buffer
      // exists, or with an empty one, the exception skips drawing.
      up = topMargin + screenLength*firstLineOffset/buffer.length();
      down = topMargin + screenLength*lastLineOffset/buffer.length();
      if (down>screenHeight-bottomMargin) 
        down = screenHeight-bottomMargin;
    } catch (Exception e) {
      return;
    }
    g.drawLine(screenWidth-1, up, screenWidth-1, down);
  }


  private static Image loadImage(String path) {
    // A 1x1 image is the fallback, so a read failure still returns an image to draw and frame.
    Image image = Image.createImage(1, 1);
    try {
      image = Image.createImage(path);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    return image;
  }

  /**
   * Runs of separators give no empty words; when omitSeparator is false each word is followed by
   * a space and the separator.
   */
  private static String[] splitWords(String text, char separator, boolean omitSeparator) {
    Vector words = new Vector();
    String word = "";
    int l = text.length();

    for(int i = 0; i<l; i++) {
      char c = text.charAt(i);
      if(c != separator) {
        word = word + c;
      } else {
        if(word.length()>0) {
          if(!omitSeparator) word += " "+separator;
          words.addElement(word);
          word = "";
        }
      }
    }
    if(word.length()>0) {
      if(!omitSeparator) word = word + " " + separator;
      words.addElement(word);
    }
    String[] stringArray = new String[words.size()];
    words.copyInto(stringArray);
    return stringArray;
  }

  private static void setColorByName(Graphics g, String color) {
    // Unknown names leave the colour unchanged. Any other six-character name is parsed as hex
    // RRGGBB, so "#ff8800" works, while a non-hex one throws NumberFormatException to the caller.
    if(color.equals("yellow")) g.setColor(255,255,0);
    else if(color.equals("def")) g.setColor(Theme.colorHighlight);
    else if(color.equals("pink")) g.setColor(255, 192, 203);
    else if(color.equals("orange")) g.setColor(255, 165, 0);
    else if(color.equals("gold")) g.setColor(255, 215, 0);
    else if(color.equals("lime")) g.setColor(0, 255, 0);
    else if(color.equals("red")) g.setColor(255, 0, 0);
    else if(color.equals("green")) g.setColor(0, 128, 0);
    else if(color.equals("blue")) g.setColor(0, 0, 255);
    else if(color.equals("black")) g.setColor(0, 0, 0);
    else if(color.equals("white")) g.setColor(255, 255, 255);
    else if(color.equals("purple")) g.setColor(128, 0, 128);
    else if(color.equals("maroon")) g.setColor(128, 0, 0);
    else if(color.equals("0")) g.setColor(0, 0, 0);
    else if(color.length() == 6)
      g.setColor(Integer.parseInt(color,16));
  }

}
