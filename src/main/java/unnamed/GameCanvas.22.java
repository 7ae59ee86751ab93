package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public class Effect {

        int frameIndex;   // x position
        int hitWidth;     // y position
        int endX;         // facing flag, or the value shown by number effects
        byte posX;        // current step in the effect's script
        byte flipped;     // effect type, row of the script table

    }
    
    /*-------------------------------------------------------------------------*
     *                              Fields                                     *
     *-------------------------------------------------------------------------*/

    Thread gameThread;
    
    Graphics graphics;
    DirectGraphics directGraphics = null;
    
    Font font;
    
    public final int screenWidth;
    public int screenWidth2;
    public int screenHeight;
    public int cameraX2;
    public int cameraY2;
    
    public byte formatVersion;
    public byte playerSkin;

    public static final int BAR_OFFSET = -15;
    
    public Player2 player;
    public Image[] effectImages;
    
    long lastTick;   // state of the random generator
    
    int counter;

    byte stage;
    byte phase;
    public byte[] saveBuffer;
    byte[] configData;   // four bytes of an int being read or written
    byte subState;
    Image[] digitImages;
    Image[] entityImages;

    public byte eventState;
    public static final int[] ROW_HEIGHTS = new int[] {35, 73, 114, 73, 73, 146};

    byte returnState;

    /**
     * Static, so the slots are shared by every canvas instance.
     */
    public static Effect[] effects = new Effect[30];
    
    public void loadState() {
        // Zeroed first, so any byte loadData leaves untouched reads as 0.
        for (int i = 0; i < saveBuffer.length; i++)
            saveBuffer[i] = 0;
        loadData(saveBuffer);
        formatVersion = saveBuffer[0];
        playerSkin = saveBuffer[1];
        // Bytes 2 to 5 and 13 to 16 each hold an int, passed to readInt through configData.
        configData[0] = (byte) saveBuffer[2];
        configData[1] = (byte) saveBuffer[3];
        configData[2] = (byte) saveBuffer[4];
        configData[3] = (byte) saveBuffer[5];
        player.coins = readInt(configData);
        player.level = (byte) saveBuffer[6];
        player.flagD = (byte) saveBuffer[7];
        stage = (byte) saveBuffer[8];
        player.ammo = (byte) saveBuffer[9];
        player.doneFlag = (byte) saveBuffer[10];
        player.bonus = (byte) saveBuffer[11];
        player.byteCount = (byte) saveBuffer[12];
        configData[0] = (byte) saveBuffer[13];
        configData[1] = (byte) saveBuffer[14];
        configData[2] = (byte) saveBuffer[15];
        configData[3] = (byte) saveBuffer[16];
        player.elapsedTicks = readInt(configData);
        player.dashCount = (byte) saveBuffer[17];
        eventState = (byte) saveBuffer[18];
        player.attackPower = (byte) saveBuffer[19];
        // saveBuffer must hold at least 20 + player.buffer.length bytes.
        for (int i = 0; i < player.buffer.length; i++)
            player.buffer[i] = (byte) saveBuffer[20 + i];
    }
    
    public void saveState() {
        formatVersion = 1;
        saveBuffer[0] = 1;
        saveBuffer[1] = playerSkin; // player skin
        // writeInt leaves its result in configData, so the four bytes must be copied before the
        // next writeInt overwrites them.
        writeInt(player.coins);
        saveBuffer[2] = configData[0];
        saveBuffer[3] = configData[1];
        saveBuffer[4] = configData[2];
        saveBuffer[5] = configData[3];
        saveBuffer[6] = player.level;
        // A negative flagD is stored as 6.
        if (player.flagD < 0) {
            saveBuffer[7] = (byte) 6; // flagD
        } else {
            saveBuffer[7] = player.flagD;
        }
        saveBuffer[8] = stage;
        saveBuffer[9] = player.ammo;
        saveBuffer[10] = player.doneFlag;
        saveBuffer[11] = player.bonus;
        saveBuffer[12] = player.byteCount;
        writeInt(player.elapsedTicks);
        saveBuffer[13] = configData[0];
        saveBuffer[14] = configData[1];
        saveBuffer[15] = configData[2];
        saveBuffer[16] = configData[3];
        saveBuffer[17] = player.dashCount;
        saveBuffer[18] = eventState;
        saveBuffer[19] = player.attackPower;
        for (int i = 0; i < player.buffer.length; i++)
            saveBuffer[20 + i] = player.buffer[i];
        saveData(saveBuffer);
    }
    
    public void resetState() {
        // Only resets memory; nothing is written to storage until saveState runs.
        for (int i = 0; i < saveBuffer.length; i++)
            saveBuffer[i] = 0;
        formatVersion = 1;
        playerSkin = 1;
        player.level = 1;
        player.exp = 10;
        player.coins = 0;
        player.ammo = 10;
        player.doneFlag = 10;
        player.bonus = 10;
        player.byteCount = 10;
        player.attackPower = 20;
        player.flagD = 0;
        stage = 1;
        player.elapsedTicks = 500;
        for (int i = 0; i < player.buffer.length; i++)
            player.buffer[i] = 0;
    }
    
    //-----------------------------------------------------------------------//

    public void loadImages( Image[] images, int index, String name, int n, int m ) {
        try {
            // Each entry is a two-byte little-endian length followed by that many bytes of image
            // data. Entries 0 to m are read, and only those from n on are kept: with n = 2, m = 4,
            // entries 2, 3 and 4 land in images[index], images[index + 1] and images[index + 2].
            // Any failure is ignored and leaves the remaining slots unchanged.
            InputStream s = getClass().getResourceAsStream("res/" + name + ".mpng");
            for ( int i = 0; i <= m; ++i ) {
                int c = 0;
                c = s.read() | ( s.read() << 8 );
                byte[] b = new byte[c];
                s.read( b, 0, c );
                if (i > n - 1)
                    images[index + i - n] = Image.createImage( b, 0, c );
                b = null;
            }
            s.close();
            s = null;
        } catch (Exception e) { }
    }

    public int[][] loadIntMatrix( String name ) {
        int[][] b = (int[][]) null;
        try {
            InputStream s = getClass().getResourceAsStream("res/" + name + ".bin");
            int[] h = new int[4];
            h[0] = s.read();
            h[1] = s.read();
            h[2] = s.read();
            h[3] = s.read();
            // Header is two little-endian ints, rows then columns, followed by rows * columns
            // little-endian ints in row-major order.
            int m = h[0] | h[1] << 8 | h[2] << 16 | h[3] << 24;
            h[0] = s.read();
            h[1] = s.read();
            h[2] = s.read();
            h[3] = s.read();
            int n = h[0] | h[1] << 8 | h[2] << 16 | h[3] << 24;
            byte[] a = new byte[m * n * 4];
            b = new int[m][n];
            s.read(a, 0, m * n * 4);
            for ( int i = 0; i < m; ++i ) {
                for ( int j = 0; j < n; ++j ) {
                    int idx = ( i * n + j ) * 4;
                    b[i][j] = ( ( a[idx + 3] & 0xFF ) << 24 ) +
                              ( ( a[idx + 2] & 0xFF ) << 16 ) +
                              ( ( a[idx + 1] & 0xFF ) << 8 ) +
                            ( a[idx + 0] & 0xFF ) ;
                }
            }
            a = null;
            h = null;
            s.close();
            s = null;
        } catch (Exception e) { e.printStackTrace(); return null; }
        return b;
    }

    public int[] loadIntArray( String name ) {
        int[] b = null;
        try {
            InputStream s = getClass().getResourceAsStream("res/" + name + ".b_i");
            int[] h = new int[4];
            h[0] = s.read();
            h[1] = s.read();
            h[2] = s.read();
            h[3] = s.read();
            // Header is a little-endian count, followed by that many little-endian ints; null on
            // failure.
            int m = h[0] | h[1] << 8 | h[2] << 16 | h[3] << 24;
            byte[] a = new byte[m * 4];
            b = new int[m];
            s.read( a, 0, m * 4 );
            for ( int i = 0; i < m; ++i ) {
                int idx = i * 4;
                b[i] = ( ( a[idx + 3] & 0xFF ) << 24 ) +
                    ( ( a[idx + 2] & 0xFF ) << 16 ) +
                    ( ( a[idx + 1] & 0xFF ) << 8 ) +
                    ( a[idx + 0] & 0xFF ) ;
            }
            a = null;
            s.close();
            s = null;
        } catch (Exception e) { e.printStackTrace(); return null; }
        return b;
    }

    private void clearImages(Image[] images, int n1, int n2) {
        for ( int i = n1; i <= n2; ++i )
            images[i] = null;
    }

    //-----------------------------------------------------------------------//

    public void drawNumber( int n, Image buffer, int x, int y, int size, int p, int size2, boolean align ) {
        // Glyphs sit side by side in the strip, each size + 1 pixels apart, so digit d is cut from
        // x = d * (size + 1), y = size2, with width size and height p. The sign is dropped.
        int length = 0;
        int tmp = 10;
        int digits = 0;
        int initialX = x;
        int num = 0;
        int div = 0;
        if (n < 0)
            n = -n;
        // Right-aligned: digits are drawn from the lowest leftwards, ending at x. For 472 with
        // size 5: 2 at x - 6, 7 at x - 12, 4 at x - 18.
        if ( align ) {
            num = n % 10;
            for ( div = n / 10; div != 0; div = n / tmp ) {
                ++length;
                drawImageClipped( buffer, initialX - ( size + 1 ) * length, y,
                    num * ( size + 1 ), size2, size, p );
                num = div % 10;
                tmp *= 10;
            }
            ++length;
            drawImageClipped( buffer, initialX - ( size + 1 ) * length, y,
                num * ( size + 1 ), size2, size, p );
        } else {
            // Left-aligned: first counts the digits, leaving tmp at 10^digits. For 472, length
            // becomes 2 and tmp becomes 1000, then 100 after the division, so 4, 7 and 2 are drawn
            // at x, x + 6 and x + 12. A zero still draws one 0.
            for ( div = n / tmp; div != 0; div = n / tmp ) {
                ++length;
                tmp *= 10;
            }
            tmp /= 10;
            num = n / tmp % 10;
            for ( digits = 0; digits <= length; ++digits ) {
                drawImageClipped( buffer, initialX + ( size + 1 ) * digits, y,
                    num * ( size + 1 ), size2, size, p );
                tmp /= 10;
                num = ( ( tmp != 0 ) ? n / tmp : 0 ) % 10;
            }
        }
    }

    public void drawText( String s, int n, int n2 ) {
        graphics.drawString( s, n, n2, 0 );
    }

    public void drawSmallText( String s, int n, int n2 ) {
        // Face 0, style 1 (bold), size 8 (small). The font stays set for later text calls.
        font = Font.getFont( 0, 1, 8 );
        graphics.setFont( font );
        graphics.drawString( s, n, n2, 0 );
    }

    public void drawOutlinedText( String s, int n, int n2 ) {
        // Eight black copies offset by one pixel form the outline, then the white text is drawn on
        // top; the colour is left white.
        graphics.setColor(0);
        graphics.drawString( s, n - 1, n2 - 1, 0 );
        graphics.drawString( s, n, n2 - 1, 0 );
        graphics.drawString( s, n + 1, n2 - 1, 0 );
        graphics.drawString( s, n - 1, n2, 0 );
        graphics.drawString( s, n + 1, n2, 0 );
        graphics.drawString( s, n - 1, n2 + 1, 0 );
        graphics.drawString( s, n, n2 + 1, 0 );
        graphics.drawString( s, n + 1, n2 + 1, 0 );
        graphics.setColor(0xFFFFFF);
        graphics.drawString( s, n, n2, 0 );

    }

    private void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    private int getTextWidth(String s) {
        return graphics.getFont().stringWidth(s);
    }

    private void drawImageMode(Image sourceImage, int n, int n2, int n3) {
        if (sourceImage == null) return;
        // Mode 0 draws as is with TOP | LEFT. Mode 1 draws mirrored left to right through the
        // Nokia DirectGraphics API. Any other mode value draws nothing.
        switch (n3) {
            case 0:
                graphics.drawImage(sourceImage, n, n2, 20);
                break;
            case 1:
                directGraphics.drawImage(sourceImage, n, n2, 0, 8192);
                break;
            case 2:
                tileImageVertically(graphics, sourceImage, n, n2);
                break;
        }
    }

    public final void drawImageClipped( Image image, int x, int y, int src_x, int src_y, int w, int h ) {
        // Narrows the width so the clip ends one pixel left of screenWidth2.
        if ( x + w >= screenWidth2 ) {
            w = ( screenWidth2 ) - x - 1;
        }
        graphics.setClip( x, y, w, h );
        // The image is shifted so that (src_x, src_y) falls on (x, y); the clip shows only the w
        // by h window of it.
        graphics.drawImage( image, x - src_x, y - src_y, 0x10 | 4 );
        // The clip is restored to the full screen, because other draw calls do not set it
        // themselves.
        graphics.setClip( 0, 0, screenWidth2, screenHeight );
    }

    public void fillRectOrLine(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        // A one-pixel-wide or one-pixel-high area is drawn as a line covering the same pixels.
        if (width == 1 || height == 1)
            graphics.drawLine(x, y, x + width - 1, y + height - 1);
        else
            graphics.fillRect(x, y, width, height);
    }

    public void drawRectOutline(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        // drawRect covers width + 1 by height + 1 pixels.
        graphics.drawRect(x, y, width, height);
    }

    public void fillRoundRect(int color, int x, int y, int width, int height, int arc) {
        graphics.setColor(color);
        graphics.fillRoundRect(x, y, width, height, arc, arc);
    }

    private void drawImageAtCamera(Image sourceImage, int x, int y, int mode) {
        if (sourceImage == null) return;
        switch (mode) {
            case 0:
                graphics.drawImage(sourceImage, x - cameraX2, y - cameraY2, 20);
                break;
            case 1:
                directGraphics.drawImage(sourceImage, x - cameraX2, y - cameraY2, 0, 8192);
                break;
        }
    }

    private void drawOverlay(Image image, int x, int y, int mode) {
        if ( image == null ) return;
        // Coordinates are in world space; images lying wholly outside the camera view are skipped.
        // Only modes 0 and 1 draw.
        if ( x > cameraX2 + screenWidth2 || x + image.getWidth() < cameraX2 || y > cameraY2 + screenHeight || y + image.getHeight() < cameraY2 ) return;
        switch ( mode ) {
            case 0:
                drawImageMode( image, x - cameraX2, y - cameraY2, 0 );
                break;
            case 1:
                drawImageMode( image, x - cameraX2, y - cameraY2, 1 );
                break;
        }
    }

    private void drawImageClippedIfVisible( Image image, int x, int y, int src_x, int src_y, int w, int h ) {
        if ( image == null ) return;
        if ( x > cameraX2 + screenWidth2 || x + image.getWidth() < cameraX2 || y > cameraY2 + screenHeight || y + image.getHeight() < cameraY2 ) {
            return;
        }
        drawImageClipped( image, x - cameraX2, y - cameraY2, src_x, src_y, w, h );
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public int abs(int a) {
        return ( a < 0 ) ? ( 0 - a ) : a;
    }

    // linear congruential generator, result between min and max inclusive
    private int randomRange(int min, int max) {
        // Linear congruential step; the state keeps growing in the long, but only bits 16 to 30
        // are used, so the raw value is 0 to 32767.
        lastTick = lastTick * 0x343FDL + 0x269ec3L;
        long random = (lastTick >> 16) & 0x7fff;
        // If min is greater than max the bounds are swapped, e.g. (5, 3) and (3, 5) both give
        // random % 3 + 3, a value from 3 to 5.
        if (min < max)
            random = random % (max - min + 1) + min;
        else
            random = random % (min - max + 1) + max;
        return (int)random;
    }

    public void updateEffects() {
        try {
            for ( int i = 0; i < effects.length; ++i ) {
                if (effects[i] == null) continue;
                // Script rows hold triples of image index, x offset and y offset. An effect is
                // freed once its step passes the last triple.
                if ( effects[i].posX >= sceneScripts[effects[i].flipped].length / 3 ) {
                    effects[i] = null;
                    continue;
                }
                // An image index of -1 is a pause: the step advances without drawing.
                if ( sceneScripts[effects[i].flipped][effects[i].posX * 3] == -1 ) {
                    ++effects[i].posX;
                    continue;
                }
                if ( effects[i].flipped == 8 ) { // number effect: draws the value in endX digit by digit
                    int x = effects[i].frameIndex;
                    int value = effects[i].endX;
                    int offY = sceneScripts[8][effects[i].posX * 3 + 2];
                    int size = 0;
                    int pw = 1000;
                    // Shows up to four digits with leading zeros suppressed; a value of 0 still
                    // shows a single 0. Each digit's right edge sits at x, and x moves 7 pixels
                    // per digit drawn.
                    for ( int j = 0; j < 4; ++j ) {
                        if ( value > pw - 1 || ( value == 0 && pw == 1 ) ) {
                            byte num = (byte) ( value / pw );
                            value %= pw;
                            drawOverlay( digitImages[num], x - digitImages[num].getWidth(), effects[i].hitWidth - offY, 0 );
                            x += 7;
                        }
                        pw /= 10;
                    }
                    ++effects[i].posX;
                } else { // sprite effect: draws the image of the current script step
                    Image image = effectImages[sceneScripts[effects[i].flipped][effects[i].posX * 3]];
                    int offX = sceneScripts[effects[i].flipped][effects[i].posX * 3 + 1];
                    int offY = sceneScripts[effects[i].flipped][effects[i].posX * 3 + 2];
                    if (effects[i].flipped == 0) { // drawn on both sides, the right one mirrored
                        drawOverlay(image, effects[i].frameIndex - offX - image.getWidth(), effects[i].hitWidth + offY - image.getHeight(), 0);
                        drawOverlay(image, effects[i].frameIndex + offX, effects[i].hitWidth + offY - image.getHeight(), 1);
                    } else if (effects[i].flipped == 9 || effects[i].flipped == 10) {  // drawn at a screen position, without camera offset
                        drawImageMode(image, effects[i].frameIndex, effects[i].hitWidth, 0);
                    } else { // drawn on the side given by endX
                        int x = ( ( effects[i].endX == 0 ) ? ( effects[i].frameIndex - offX - image.getWidth() ) : ( effects[i].frameIndex + offX ) );
                        // endX is passed as the draw mode, so only 0 (left side, unmirrored) and 1
                        // (right side, mirrored) appear.
                        drawOverlay(image, x, effects[i].hitWidth + offY - image.getHeight(), effects[i].endX);
                    }
                    ++effects[i].posX;
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Takes the first free slot of the 30. Returns false and drops the effect when all slots are
     * in use.
     */
    public boolean addEffect(int frameIndex, int hitWidth, int endX, byte flipped) {
        for ( int j = 0; j < effects.length; ++j ) {
            if (effects[j] == null) {
                effects[j] = new Effect();
                effects[j].frameIndex = frameIndex;
                effects[j].hitWidth = hitWidth;
                effects[j].endX = endX;
                effects[j].flipped = flipped;
                effects[j].posX = 0;
                return true;
            }
        }
        return false;
    }

}
