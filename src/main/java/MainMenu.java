/*
 * Shows the start screen: a vertically centred list of labels over a background image, with the
 * selected label drawn bold on a gradient band. Key presses move the selection with wraparound.
 * Activating a label opens the next screen, shows a help or about text in a TextViewer that
 * returns here, or ends the midlet. drawMenuItems and drawGradient share the rowTop field, so the
 * band lands on whichever row is being drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends Canvas {
  private int screenWidth, screenHeight;
  private String[] menuItems;
  private Image background;
  /**
   * rowTop is layout scratch that drawMenuItems writes on each paint and drawGradient reads.
   * menuHeight is rowHeight times the item count and is used to centre the list vertically.
   */
  private int rowTop, rowHeight, menuHeight;

  private int selectedIndex = 0;

  public MainMenu(Image background) {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();

    this.background = background;
    menuItems = new String[] {
                              Main.name,
                              "Помощь", "О нас",
                              "Выход"
                             };
 
    // Rows are spaced by the normal font height, even though the selected row uses the bold font.
    rowHeight = Theme.normalFont.getHeight();
    menuHeight = rowHeight*menuItems.length;
  }

  public final void paint(Graphics g) {
    g.drawImage(background, screenWidth/2, screenHeight/2, 
                Graphics.HCENTER | Graphics.VCENTER);

    drawMenuItems(g, menuItems);

    Theme.drawFrame(g, Main.name, "Выбор", "Выход");  
  }

  private void activateItem(int index) {
    // Index 0 opens a MenuCanvas. The two text items pass this canvas as the screen to return to
    // and the item's label as the viewer title.
    if(index == 0) Main.midlet.dsp.setCurrent(new MenuCanvas(background));
    if(index == 1) {
      TextViewer mtv = new TextViewer(background);
      mtv.open("/txt/help.txt", this, menuItems[index]);
    }
    if(index == 2) {
      TextViewer mtv = new TextViewer(background);
      mtv.open("/txt/about.txt", this, menuItems[index]);
    }
    if(index == 3) Main.midlet.destroyApp(true);
  }

  public final void keyPressed(int keyCode) {
    int keyCmd = getGameAction(keyCode);
    // The selection wraps at both ends: with four items, UP from 0 gives 3 and DOWN from 3 gives
    // 0.
    if(keyCmd == UP || keyCmd == LEFT) {
      selectedIndex--;
      if(selectedIndex<0) selectedIndex=menuItems.length-1;
    }
    if(keyCmd == DOWN || keyCmd == RIGHT) {
      selectedIndex++;
      if(selectedIndex>menuItems.length-1) selectedIndex=0;
    }
    if(keyCode == KeyCodes.rightSoftKey) {
      Main.midlet.destroyApp(true);
    }

    if(keyCode == KeyCodes.fireKey || keyCmd == FIRE)
      activateItem(selectedIndex);
    repaint();
  }

  public final void keyRepeated(int keyCode) {
    // Holding a key keeps moving the selection, and for fire it activates the item again on each
    // repeat.
    keyPressed(keyCode);
  }

  private void drawGradient(Graphics g) {
    int g0r = ColorUtil.channel(Theme.colorGradientStart, 'r');
    int g1r = ColorUtil.channel(Theme.colorGradientEnd, 'r');

    int g0g = ColorUtil.channel(Theme.colorGradientStart, 'g');
    int g1g = ColorUtil.channel(Theme.colorGradientEnd, 'g');

    int g0b = ColorUtil.channel(Theme.colorGradientStart, 'b');
    int g1b = ColorUtil.channel(Theme.colorGradientEnd, 'b');
 
    int selectedItemWidth = Theme.boldFont.stringWidth(menuItems[selectedIndex])+1;

    // Each pixel row i gets a colour interpolated per channel, from the start colour at i = 0 to
    // the end colour at i = rowHeight-1. With rowHeight 5 and red going from 0 to 100, i = 2 gives
    // 0 + (-2*100)/4 + 100 = 50. The divisor rowHeight-1 needs rows at least two pixels tall.
    for (int i = 0; i < rowHeight; i++) {
      for (int j = selectedItemWidth; j < selectedItemWidth+rowHeight/2; j++) {
        int r = g0r + (i - rowHeight + 1) * (g1r - g0r) / (rowHeight - 1) + (g1r-g0r);
        int gr = g0g + (i - rowHeight + 1) * (g1g - g0g) / (rowHeight - 1) + (g1g-g0g);
        int b = g0b + (i - rowHeight + 1) * (g1b - g0b) / (rowHeight - 1) + (g1b-g0b);
 
        int gray = (r+gr+b)/3;
        // Each j pass first repaints the full-width line in the channel average, then draws a
        // centred coloured span about j+2i wide. Only the widest span, from the last j, remains,
        // and it grows by one pixel per side per row.
        g.setColor(gray, gray, gray);
        g.drawLine(0, screenHeight / 2 - menuHeight / 2 + rowTop + 1 + i, 
                   screenWidth, screenHeight / 2 - menuHeight / 2 
                   + rowTop + 1 + i);
        g.setColor(r, gr, b);
        g.drawLine(screenWidth / 2 - j/2-i, screenHeight / 2 - menuHeight / 2 
                   + rowTop + 1 + i, screenWidth / 2 + j/2+i, 
                   screenHeight / 2 - menuHeight / 2 + rowTop + 1 + i);
      }
    }
  }

  private void drawMenuItems(Graphics g, String[] items) {
    rowTop = 0;
    for (int i = 0; i < items.length; i++) {
      // rowTop is the top of the current row, so it equals selectedIndex*rowHeight only on the
      // selected item.
      if (rowTop == selectedIndex*rowHeight) {
        // drawGradient must run before rowTop advances, because it places the band from the
        // current rowTop.
        drawGradient(g);

        g.setColor(Theme.colorSelectedItem);
        g.setFont(Theme.boldFont);
        // The selected label sits one pixel lower than the other rows, matching the band's +1
        // offset.
        g.drawString(items[i], this.screenWidth / 2, screenHeight / 2 
                     - menuHeight / 2 + rowTop + 1, Graphics.HCENTER | Graphics.TOP);
        rowTop += rowHeight;
      } else {
        g.setFont(Theme.normalFont);
        g.setColor(Theme.colorItem);
        g.drawString(items[i], this.screenWidth / 2, screenHeight / 2 
                     - menuHeight / 2 + rowTop, Graphics.HCENTER | Graphics.TOP);
        rowTop += rowHeight;
      }
    }
  }
}
