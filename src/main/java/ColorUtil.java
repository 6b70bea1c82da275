import javax.microedition.lcdui.Image;

/*
Colour and image helpers for the menus, the viewer and the splash.
 */
public final class ColorUtil {
    // The 'r', 'g' or 'b' byte of a 0xRRGGBB colour.
    public static int channel(int colour, char which) {
        if (which=='r') return (colour>>16)&0xff;
        if (which=='g') return (colour>>8)&0xff;
        return colour&0xff;
    }

    // Nearest-neighbour resize.
    public static Image scaleImage(Image img, int width, int height) {
        int w=img.getWidth(), h=img.getHeight();
        int[] src=new int[w*h];
        img.getRGB(src, 0, w, 0, 0, w, h);
        int[] dst=new int[width*height];
        for (int y=0; y<height; y++)
            for (int x=0; x<width; x++)
                dst[y*width+x]=src[(y*h/height)*w+x*w/width];
        // true keeps the source's alpha, so transparent pixels stay transparent.
        return Image.createRGBImage(dst, width, height, true);
    }

    // The picture under a panel of the gradient's end colour, Theme.panelAlpha opaque, so that
    // text over it stays readable.
    public static Image prepareBackground(Image img) {
        int w=img.getWidth(), h=img.getHeight();
        int[] rgb=new int[w*h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        int a=Theme.panelAlpha, p=Theme.colorGradientEnd;
        for (int i=0; i<rgb.length; i++) {
            int c=rgb[i];
            rgb[i]=(blend(channel(c, 'r'), channel(p, 'r'), a)<<16)
                  |(blend(channel(c, 'g'), channel(p, 'g'), a)<<8)
                  |blend(channel(c, 'b'), channel(p, 'b'), a);
        }
        // false ignores alpha: the blended picture is fully opaque.
        return Image.createRGBImage(rgb, w, h, false);
    }

    private static int blend(int under, int over, int alpha) {
        // alpha 255 gives the panel colour, 0 the picture; under 0, over 255, alpha 180 gives 180.
        return (under*(255-alpha)+over*alpha)/255;
    }
}
