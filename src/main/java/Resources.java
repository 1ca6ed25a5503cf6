/*
 * Holds every image, the sound effect players and the music player in static fields, and supplies
 * 16.16 fixed-point helpers with a 256-step cosine table. Images load from /gfx/<name>.png, and a
 * failed load leaves its field null, so drawing code must cope with missing images.
 * loadStageImages first runs unloadImages(false), which also clears mapImages, so loadMaps has to
 * run after it or the maps are lost. Sound effects are indexed by their position in sfxNames, and
 * playSound can only play once loadSounds has filled sfxPlayers.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Resources {

    // All resources are kept in static images
    
    // Common resources
    public static Image tilesImage, claw1Image, claw2Image,
    guiImage, objects12Image, objects36Image, objects24Image,
    itemsImage, gameOverImage, digitsImage;

    // Type-dependant resources
    public static Image cutthroatImage, soldierImage, cannonImage, punkratImage, ratterImage,
    seagullImage, thiefImage, officerImage, townsoldImage,
    katherineImage, whipImage, lerauxImage;

    // Stage images
    public static Image[] mapImages = new Image[7];

    // Sound effect names
    public static String[] sfxNames = {
        "pickup", "shoot", "explode", "killoff"
    };

    // ... and sound players
    public static Player[] sfxPlayers = new Player[sfxNames.length];

    // ... and finally, music
    public static Player musicPlayer;

    // Loads fixed automatic resources
    public final void loadCommonImages()
    {
        // This is the only instance method, so it needs a Resources object. Each image that fails
        // to load stays null, and the other images still load.
        tilesImage = loadImage("tiles");
        claw1Image = loadImage("claw1");
        claw2Image = loadImage("claw2");
        guiImage = loadImage("gui");
        objects12Image = loadImage("objects12x12");
        objects36Image = loadImage("objects36x36");
        objects24Image = loadImage("objects24x24");
        itemsImage = loadImage("items");
        gameOverImage = loadImage("gameover");
        digitsImage = loadImage("digits");
    }

    // Loads variable guards etc
    public static final void loadStageImages(int level)
    {
        // Unload previous images and load the ones we need

        unloadImages(false);

        // Stages 0 to 4 each load their own set. Any other number loads nothing, leaving every
        // stage image and map null after the unload above.
        switch (level) {
            case 0:
                cutthroatImage = loadImage("cutthroat");
                soldierImage = loadImage("soldier");
                officerImage = loadImage("officer");
                ratterImage = loadImage("ratter");
                break;
            case 1:
                soldierImage = loadImage("soldier");
                officerImage = loadImage("officer");
                cannonImage = loadImage("cannon");
                punkratImage = loadImage("punkrat");
                thiefImage = loadImage("thief");
                break;
            case 2:
                cutthroatImage = loadImage("cutthroat");
                thiefImage = loadImage("thief");
                ratterImage = loadImage("ratter");
                katherineImage = loadImage("katherine");
                whipImage = loadImage("whip");
                break;
            case 3:
                cutthroatImage = loadImage("cutthroat");
                thiefImage = loadImage("thief");
                ratterImage = loadImage("ratter");
                townsoldImage = loadImage("townsold");
                break;
            case 4:
                townsoldImage = loadImage("townsold");
                seagullImage = loadImage("seagull");
                lerauxImage = loadImage("leraux");
                break;
        }
    }

    // Loads the first levelCount map images
    public static final void loadMaps(int levelCount)
    {
        for (int i = 0; i < levelCount; i++) {
            // For example, levelCount 3 loads map0, map1 and map2. A count above 7 runs past the
            // end of mapImages and throws an ArrayIndexOutOfBoundsException after the first seven
            // maps are loaded.
            mapImages[i] = loadImage("map" + i);
        }
    }

    public static final void unloadMaps()
    {
        for (int i = 0; i < 7; i++) {
            mapImages[i] = null;
        }
    }

    // Unloads stage images, and the common ones too if includeStatic is set
    public static final void unloadImages(boolean includeStatic)
    {
        // Common images are dropped only on request. Stage images and maps are cleared on every
        // call.
        if (includeStatic) {
            tilesImage = null;
            claw1Image = null;
            claw2Image = null;
            guiImage = null;
            objects12Image = null;
            objects36Image = null;
            objects24Image = null;
            itemsImage = null;
            gameOverImage = null;
            digitsImage = null;
        }

        // Unload variable images
        cutthroatImage = null;
        soldierImage = null;
        cannonImage = null;
        punkratImage = null;
        ratterImage = null;
        for (int i = 0; i < 7; i++) {
            mapImages[i] = null;
        }
        seagullImage = null;
        thiefImage = null;
        officerImage = null;
        townsoldImage = null;
        katherineImage = null;
        whipImage = null;
        lerauxImage = null;

        // Call GC manually
        System.gc();
    }

    // Returns PNG image from location (and prints the exception if there is no image)
    public final static Image loadImage(String name)
    {
        // For example, "tiles" becomes "/gfx/tiles.png", looked up among the application's
        // resources.
        String gfxPath = "/gfx/" + name + ".png";
        try {
            return Image.createImage(gfxPath);
        } catch (Exception ex) {
            System.out.println("Error loading image: " + gfxPath + " (" + ex + ")");
            // Returning null instead of throwing lets loading go on, but leaves the field null.
            return null;
        }
    }

    // Loads all of game's sound effects
    public final static void loadSounds()
    {
        // One try surrounds the whole loop, so the first failing sound stops the loop. Sounds
        // after it stay null, while those already created are kept.
        try {
            for (int i = 0; i < sfxNames.length; i++) {
                sfxPlayers[i] = Manager.createPlayer(Resources.class.getResourceAsStream("/snd/" + sfxNames[i] + ".mid"), "audio/midi");
            }
        } catch (Exception ex) {
            System.out.println("SFX loading error! " + ex);
        }
    }

    public static final void playSound(int sfx)
    {
        // sfx indexes sfxNames. Sound is off for a setting of 0 or less. Any exception, including
        // from a null player, is swallowed.
        if (GameMenu.sound > 0) {
            try {
                // Stopping first interrupts a clip that is still playing before start is called
                // again.
                sfxPlayers[sfx].stop();
                sfxPlayers[sfx].start();
            } catch (Exception ex) {
            }
        }
    }

    public static final void releaseSounds()
    {
        for (int i = 0; i < sfxNames.length; i++) {
            if (sfxPlayers[i] != null) {
                // Each entry is nulled whether or not it had a player, so a later loadSounds
                // starts from empty slots.
                sfxPlayers[i].deallocate();
            }
            sfxPlayers[i] = null;
        }
    }

    public static final void playMusic()
    {
        try {
            // A new player is created on every call and replaces musicPlayer without stopping the
            // old one, so stopMusic should run first.
            musicPlayer = Manager.createPlayer(Resources.class.getResourceAsStream("/snd/title.mid"), "audio/midi");
            musicPlayer.start();
        } catch (Exception ex) {
            System.out.println("MUSIC loading error! " + ex);
        }
    }

    public static final void stopMusic()
    {
        try {
            if (musicPlayer != null) {
                // The player is stopped before it is deallocated. If either call throws,
                // musicPlayer stays set, because the nulling below is skipped.
                musicPlayer.stop();
                musicPlayer.deallocate();
            }
            musicPlayer = null;
        } catch (Exception ex) {
        }
    }

    // 16.16 fixed-point lookup table, 256 steps per full turn, starting at 1.0
    public static final int[] cosineTable = {65536, 65516, 65457, 65358,
            65220, 65043, 64826, 64571,
            64276, 63943, 63571, 63162,
            62714, 62228, 61705, 61144,
            60547, 59913, 59243, 58538,
            57797, 57022, 56212, 55368,
            54491, 53581, 52639, 51665,
            50659, 49624, 48558, 47464,
            46340, 45189, 44011, 42806,
            41575, 40319, 39039, 37736,
            36409, 35061, 33692, 32302,
            30893, 29465, 28020, 26557,
            25079, 23586, 22078, 20557,
            19024, 17479, 15923, 14359,
            12785, 11204, 9616, 8022,
            6423, 4821, 3215, 1608,
            0, -1608, -3215, -4821,
            -6423, -8022, -9616, -11204,
            -12785, -14359, -15923, -17479,
            -19024, -20557, -22078, -23586,
            -25079, -26557, -28020, -29465,
            -30893, -32302, -33692, -35061,
            -36409, -37736, -39039, -40319,
            -41575, -42806, -44011, -45189,
            -46340, -47464, -48558, -49624,
            -50659, -51665, -52639, -53581,
            -54491, -55368, -56212, -57022,
            -57797, -58538, -59243, -59913,
            -60547, -61144, -61705, -62228,
            -62714, -63162, -63571, -63943,
            -64276, -64571, -64826, -65043,
            -65220, -65358, -65457, -65516,
            -65536, -65516, -65457, -65358,
            -65220, -65043, -64826, -64571,
            -64276, -63943, -63571, -63162,
            -62714, -62228, -61705, -61144,
            -60547, -59913, -59243, -58538,
            -57797, -57022, -56212, -55368,
            -54491, -53581, -52639, -51665,
            -50659, -49624, -48558, -47464,
            -46340, -45189, -44011, -42806,
            -41575, -40319, -39039, -37736,
            -36409, -35061, -33692, -32302,
            -30893, -29465, -28020, -26557,
            -25079, -23586, -22078, -20557,
            -19024, -17479, -15923, -14359,
            -12785, -11204, -9616, -8022,
            -6423, -4821, -3215, -1608,
            0, 1608, 3215, 4821,
            6423, 8022, 9616, 11204,
            12785, 14359, 15923, 17479,
            19024, 20557, 22078, 23586,
            25079, 26557, 28020, 29465,
            30893, 32302, 33692, 35061,
            36409, 37736, 39039, 40319,
            41575, 42806, 44011, 45189,
            46340, 47464, 48558, 49624,
            50659, 51665, 52639, 53581,
            54491, 55368, 56212, 57022,
            57797, 58538, 59243, 59913,
            60547, 61144, 61705, 62228,
            62714, 63162, 63571, 63943,
            64276, 64571, 64826, 65043,
            65220, 65358, 65457, 65516};

    public static final int fixedToInt(int x)
    {
        // The arithmetic shift rounds down. 98304 (1.5) gives 1, and -32768 (-0.5) gives -1.
        return x >> 16;
    }

    public static final int intToFixed(int x)
    {
        // Only values from -32768 to 32767 fit. Larger ones overflow the int.
        return x << 16;
    }

    public static final int fixedMul(int a, int b)
    {

        // The product is formed in a long so it cannot overflow before the shift. For example,
        // fixedMul(32768, 10 << 16) is 21474836480 >> 16 = 327680, which is 5.0.
        return (int) ((((long) a * b) >> 16));
    }

    // Rounds a fixed-point value to a whole unit and returns raw fixed value
    public final static int fixedRound(int x)
    {
        // Positive values round half up when bit 0x8000 is set. 98304 (1.5) becomes 163840, and
        // truncating gives 131072 (2.0).
        if (x > 0) {
            if ((x & 0x00008000) != 0) {
                x += 65536;
            }
            return (x >> 16) << 16;
        } else {
            // Negative values, and zero, are rounded on their magnitude and then negated, so -1.5
            // becomes -2.0 and halves round away from zero.
            x = -x;
            if ((x & 0x00008000) != 0) {
                x = ((x + 65536) >> 16) << 16;
            } else {
                x = (x >> 16) << 16;
            }
            x = -x;
            return x;
        }
    }

    /**
     * Angles are table steps, not degrees. Enemy converts degrees with angle * 256 / 360.
     */
    public final static int cosine(int ang)
    {
        // & 0xFF wraps any angle, negatives included, into 0..255; the table starts at 1.0, so
        // cosine(0) = 65536 and cosine(64) = 0.
        return cosineTable[ang & 0xFF];
    }

    public final static int sine(int ang)
    {
        // 192 is three quarters of a 256-step turn: sine(0) = cosine(192) = 0 and sine(64) =
        // cosine(0) = 65536.
        return cosine(ang + 192);
    }
}
