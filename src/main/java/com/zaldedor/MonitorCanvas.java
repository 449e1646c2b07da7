/*
 * Full-screen MIDP canvas that shows one of several screens: icons slide along the bottom 64 px
 * strip, a title label sits above the strip, and each screen draws its own body above that. LEFT
 * and RIGHT change screens and FIRE acts on the current one. Drawing runs on public dirty flags:
 * callers set the flags and call repaint, and drawScreen clears each flag as it restores that
 * region from backgroundImage and redraws it, so only changed regions are repainted. While
 * transitioning is true, only the background regions and the icon strip are redrawn;
 * stepTransition moves stepIndex through slotOffsets and, at the last step, clears the flag and
 * marks the label, body and strip dirty. Separate java.util.Timer objects run the transition, the
 * zone display on screen 0, and the pulse, walk and exercise timing, each created anew when
 * started and cancelled with its task when stopped.
 */
package com.zaldedor;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MonitorCanvas
extends Canvas {

    /**
     * Vertical positions of one heartbeat trace, 34 samples, all inside the 50 px height of
     * waveImage; buildPulseWave reads them cyclically.
     */
    private int[] pulseWave;
    /**
     * Index into profile.trainingHistory of the session shown on screen 2; UP and DOWN keep it
     * inside the array by wrapping modulo its length.
     */
    private int sessionIndex = 0;
    /**
     * X position of the head of the moving pulse trace; advancePulseWave adds 2 per call and wraps
     * it back to 1.
     */
    private int waveOffset = 0;
    /**
     * Start times in milliseconds of the three measurements; the drawn clocks and the stop
     * branches of keyReleased take the current time minus these.
     */
    private long pulseStartTime = 0L;
    private long walkStartTime = 0L;
    private long exerciseStartTime = 0L;
    /**
     * Whether each measurement is running; each flag decides whether FIRE on its screen starts or
     * stops that measurement, and pulseRunning also blocks LEFT and RIGHT.
     */
    private boolean pulseRunning = false;
    private boolean walkRunning = false;
    private boolean exerciseRunning = false;
    private MidletStart midlet = null;
    private PulseModel profile;
    public boolean caloriesFromPulse = false;
    /**
     * While true, drawScreen redraws only the label row, the top region and the icon strip, and
     * keyReleased ignores every key.
     */
    public boolean transitioning = false;
    /**
     * True from the start of paint until drawScreen returns.
     */
    public boolean painting = false;
    /**
     * Read during field initialisation, before the constructor switches on full-screen mode, while
     * screenHeight is read in the constructor after that switch.
     */
    private int screenWidth = getWidth();
    private int screenHeight;
    private int centerX = screenWidth / 2;
    /**
     * Icon slots on screen: 5 when the width exceeds 220 px, else 3. For width 240 this gives 5
     * slots of 48 px and a centerX of 120.
     */
    private int slotCount = (screenWidth > 220 ? 5 : 3);
    private int slotWidth = screenWidth / slotCount;
    /**
     * Built with 7 and slotCount; getDaysPerWeek() bounds the screen index and sizes frames, and
     * windowIndices supplies slotFrames for each screen and direction.
     */
    private DayWindowIndexer imageSet;
    private Font smallFont;
    private Font mediumFont;
    private Font largeFont;
    private int smallHeight;
    private int mediumHeight;
    private int largeHeight;
    /**
     * ARGB pixels of each 64 x 64 icon, one row per icon, indexed by the values in slotFrames.
     */
    private int[][] frames;
    private boolean zoneTaskPending = true;
    /**
     * Frame number for each icon position, leftmost first; drawSlots reads slotCount + 1 entries,
     * one more than the visible slots.
     */
    private int[] slotFrames;
    /**
     * Current screen, wrapped into 0 to getDaysPerWeek() - 1; it selects the title, the body
     * branch of drawScreen and the FIRE action, and starts at 1.
     */
    public int screen = 1;
    private String[] titles;
    private Graphics bufferGraphics;
    private Image arrowUp;
    private Image arrowDown;
    private Image okIcon;
    private Image bufferImage;
    /**
     * 1 after RIGHT and -1 after LEFT; it mirrors the slide offset in drawSlots and is passed to
     * windowIndices.
     */
    private int direction = 1;
    /**
     * Period in milliseconds of the transition timer.
     */
    private int frameDelay = 20;
    /**
     * Number of animation steps; stepIndex runs from 0 to stepCount - 1 and indexes slotOffsets.
     */
    private int stepCount = 9;
    /**
     * Same 64 px strip height that is written out directly elsewhere; used only to place the title
     * label.
     */
    private int bottomMargin = 64;
    private int imageWidth;
    private int imageHeight;
    /**
     * Distance from the centre at which drawSlots halves an icon: 120 - 48 = 72 on a 240 px
     * screen.
     */
    private int maxDistance = this.centerX - this.slotWidth;
    private int frameCount = 0;
    /**
     * Zone shown on screen 0, from 0 to 4; nextZone increments it, and drawScreen resets it to 0
     * once it reaches 5, before using it as an index.
     */
    private int colorStep;
    /**
     * drawScreen reads and clears these flags: labelDirty redraws the title label, clearLabel only
     * restores the label row, stripDirty the icon strip, contentDirty the screen body, and
     * topDirty restores the background above the label row.
     */
    public boolean labelDirty;
    public boolean clearLabel;
    public boolean stripDirty;
    public boolean contentDirty;
    public boolean topDirty;
    private Timer pulseTimer;
    private Timer walkTimer;
    private Timer zoneTimer;
    private Timer exerciseTimer;
    private PulseSampleTask zoneTask;
    private TimeUpdateTask pulseTask;
    private PeriodicSaveTask walkTask;
    private PeriodicSaveTask exerciseTask;
    /**
     * Set as a side effect of buildHeartRateGauge; 0 until that method has run with a non-zero
     * resting pulse.
     */
    private int gaugeHeight = 0;
    private Timer transitionTimer = new Timer();
    private ResultCheckTask transitionTask;
    private int stepIndex;
    /**
     * Replaced in the constructor by the generated offsets; drawSlots reads index stepIndex, so
     * the array needs stepCount entries.
     */
    private int[] slotOffsets = new int[this.stepCount];
    private int blackColor;
    private int whiteColor;
    private int greyColor;
    /**
     * Indexed by the fitness level 0 to 4 computed on screen 6.
     */
    private String[] fitnessLabels;
    private Image waveImage;
    private Image backgroundImage;
    private Image walkIcon;
    /**
     * Pulse kind on screen 1: 0 rest, 1 fitness test (set when a walk starts), 2 exercise; it
     * picks the mode label and the wording of the pulse alert.
     */
    public int mode = 0;

    /**
     * Loads the fonts, the tables and the seven icon images, and fixes the device colours that the
     * alpha passes compare against. If any image fails to load, it prints a message and ends with
     * System.exit(0).
     */
    public MonitorCanvas(MidletStart midletStart, PulseModel userProfile) {
        new DeviceInfo();
        this.setFullScreenMode(true);
        this.midlet = midletStart;
        this.screenHeight = this.getHeight();
        this.fitnessLabels = new String[]{"poor", "fair", "average", "good", "excelent"};
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.smallHeight = this.smallFont.getHeight();
        this.mediumHeight = this.mediumFont.getHeight();
        this.largeHeight = this.largeFont.getHeight();
        this.slotFrames = new int[this.slotCount + 1];
        this.pulseWave = new int[]{25, 27, 30, 31, 31, 30, 18, 2, 24, 42, 36, 31, 29, 26, 22, 21, 22, 25, 28, 30, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 29, 26};
        this.titles = new String[]{"body monitor \u2122", "measure pulse", "training & stats", "fitness level test", "settings", "help", "walking program"};
        this.profile = userProfile;
        // A 50 px high image that buildPulseWave redraws and returns each frame.
        this.waveImage = Image.createImage(this.screenWidth, 50);
        this.imageSet = new DayWindowIndexer(7, this.slotCount);
        // This blank screen-sized image only supplies a Graphics for getDisplayColor; the picture
        // loaded below replaces it.
        this.backgroundImage = Image.createImage(this.screenWidth, this.screenHeight);
        Graphics graphics = this.backgroundImage.getGraphics();
        // getDisplayColor gives the colour the device actually shows; the alpha passes compare
        // pixels read back with getRGB against these mapped values, so the grey and black they
        // painted are recognised.
        this.whiteColor = graphics.getDisplayColor(0xFFFFFF);
        this.greyColor = graphics.getDisplayColor(0x303030);
        this.blackColor = graphics.getDisplayColor(0);
        this.slotOffsets = new EllipseGenerator().generateEllipse(this.slotWidth, this.stepCount);
        try {
            this.imageWidth = 64;
            this.imageHeight = 64;
            // Seven rows are filled below, so getDaysPerWeek() must be at least 7.
            this.frames = new int[this.imageSet.getDaysPerWeek()][this.imageWidth * this.imageHeight];
            this.backgroundImage = Image.createImage("/img/aurora.png");
            Image image = Image.createImage("/img/about64.png");
            image.getRGB(this.frames[0], 0, image.getWidth(), 0, 0, 64, 64);
            image = Image.createImage("/img/pulse64.png");
            image.getRGB(this.frames[1], 0, 64, 0, 0, 64, 64);
            image = Image.createImage("/img/t64.png");
            image.getRGB(this.frames[2], 0, 64, 0, 0, 64, 64);
            image = Image.createImage("/img/sw64.png");
            image.getRGB(this.frames[3], 0, 64, 0, 0, 64, 64);
            image = Image.createImage("/img/prefferences64.png");
            image.getRGB(this.frames[4], 0, 64, 0, 0, 64, 64);
            image = Image.createImage("/img/help64.png");
            image.getRGB(this.frames[5], 0, 64, 0, 0, 64, 64);
            image = Image.createImage("/img/train64.png");
            image.getRGB(this.frames[6], 0, 64, 0, 0, 64, 64);
            this.arrowUp = Image.createImage("/img/arrowup.png");
            this.arrowDown = Image.createImage("/img/arrowdn.png");
            this.okIcon = Image.createImage("/img/ok.png");
            this.walkIcon = Image.createImage("/img/patika.png");
            // Starts at animation step 0 with the window for screen 1 in direction 1, matching the
            // initial screen value.
            this.stepIndex = 0;
            this.slotFrames = this.imageSet.windowIndices(1, 1);
        }
        catch (IOException iOException) {
            System.out.println("NE MOZAM DA NAJDAM SLIKI");
            System.exit(0);
        }
        // Without platform double buffering, paint draws the whole frame into bufferImage and
        // copies it with one drawImage.
        if (!this.isDoubleBuffered()) {
            System.out.println("DOUBLEBUFFER SCREEN NOT FOUND!!!");
            this.bufferImage = Image.createImage(this.screenWidth, this.screenHeight);
            this.bufferGraphics = this.bufferImage.getGraphics();
        }
    }

    /**
     * Shows the next zone on screen 0. The top region is restored because the zone strip and gauge
     * are painted over it; drawScreen wraps colorStep.
     */
    public final void nextZone() {
        ++this.colorStep;
        this.topDirty = true;
        this.contentDirty = true;
        this.repaint();
    }

    /**
     * Paints the grey bottom band and then the slotCount + 1 icons, spaced slotWidth apart. Each
     * icon is scaled by its distance from the centre: full 64 px at the centre, shrinking to half
     * at maxDistance, and never below 32 px.
     */
    private void drawSlots(Graphics graphics) {
        graphics.setColor(this.greyColor);
        graphics.fillRect(0, this.screenHeight - 20, this.screenWidth, this.screenHeight);
        // Centre of the leftmost icon. With direction 1, slotWidth 48 and an offset of 0 it is 24,
        // so slot 2 lands at 120, the centre of a 240 px screen. The slotOffsets entry shifts the
        // whole row, in the opposite sense for direction -1.
        int firstX = this.direction * (this.slotWidth >> 1) + -this.direction * this.slotOffsets[this.stepIndex];
        for (int slot = 0; slot < this.slotCount + 1; ++slot) {
            int slotX = firstX + slot * this.slotWidth;
            int distance = (this.centerX - slotX < 0 ? -(this.centerX - slotX) : this.centerX - slotX);
            int frame = this.slotFrames[slot];
            // Example on 240 px: slot 1 at x 72 has distance 48, so 64 * 48 / 72 = 42, halved to
            // 21, giving 43 px. Slot 0 at x 24 gives 22, raised to 32. Slot 5 at x 264 is off
            // screen and is skipped below.
            int size = this.imageWidth - (this.imageWidth * distance / this.maxDistance >> 1);
            if (size < 32) {
                size = 32;
            } else if (size > this.imageWidth) {
                size = this.imageWidth;
            }
            if (distance <= -1) {
                graphics.drawRGB(this.frames[frame], 0, this.imageWidth, slotX - (this.imageWidth >> 1), this.screenHeight - this.imageHeight, this.imageWidth, this.imageHeight, true);
                continue;
            }
            // Icons whose left edge reaches x = 0 or whose right edge passes the screen are not drawn.
            if (slotX - (size >> 1) <= 0 || slotX - (size >> 1) + size > this.screenWidth) continue;
            // nearest-neighbour scaling of the icon to size x size
            int[] source = this.frames[frame];
            int sourceWidth = this.imageWidth;
            int sourceHeight = this.imageHeight;
            int[] scaled = new int[size * size];
            int row = 0;
            while (row < size) {
                // Example for size 43: row 42 reads source row 42 * 64 / 43 = 62.
                int sourceRow = row * sourceHeight / size;
                int column = 0;
                while (column < size) {
                    scaled[size * row + column] = source[sourceWidth * sourceRow + column * sourceWidth / size];
                    ++column;
                }
                ++row;
            }
            // Icons are bottom-aligned to the screen edge, so smaller ones sit lower in the strip.
            graphics.drawRGB(scaled, 0, size, slotX - (size >> 1), this.screenHeight - size, size, size, true);
        }
    }

    /**
     * Marks painting and sends drawing either to the off-screen buffer created in the constructor
     * or straight to the screen.
     */
    public final void paint(Graphics graphics) {
        this.painting = true;
        if (this.bufferGraphics != null) {
            this.drawScreen(this.bufferGraphics);
            graphics.drawImage(this.bufferImage, 0, 0, 0);
        } else {
            this.drawScreen(graphics);
        }
    }

    /**
     * Redraws only the regions whose flags are set, clearing each flag before drawing. The layout
     * is a top body area, then a smallHeight label row, then the 64 px icon strip at the bottom.
     */
    private void drawScreen(Graphics graphics) {
        if (this.transitioning) {
            if (this.clearLabel) {
                this.clearLabel = false;
                // Restores just the label row, so the old title disappears while the icons slide.
                graphics.drawRegion(this.backgroundImage, 0, this.screenHeight - 64 - this.smallHeight, this.screenWidth, this.smallHeight, 0, 0, this.screenHeight - 64 - this.smallHeight, 0);
            }
            if (this.topDirty) {
                this.topDirty = false;
                graphics.drawRegion(this.backgroundImage, 0, 0, this.screenWidth, this.screenHeight - 64 - this.smallHeight, 0, 0, 0, 0);
            }
            if (this.stripDirty) {
                this.stripDirty = false;
                // The strip is restored from the background before drawSlots, because the scaled
                // icons do not cover the previous frame's icons.
                graphics.drawRegion(this.backgroundImage, 0, this.screenHeight - 64, this.screenWidth, 64, 0, 0, this.screenHeight - 64, 0);
                this.drawSlots(graphics);
            }
        } else {
            if (this.clearLabel) {
                this.clearLabel = false;
                graphics.drawRegion(this.backgroundImage, 0, this.screenHeight - 64 - this.smallHeight, this.screenWidth, this.smallHeight, 0, 0, this.screenHeight - 64 - this.smallHeight, 0);
            }
            if (this.topDirty) {
                this.topDirty = false;
                graphics.drawRegion(this.backgroundImage, 0, 0, this.screenWidth, this.screenHeight - 64 - this.smallHeight, 0, 0, 0, 0);
            }
            if (this.labelDirty) {
                this.labelDirty = false;
                // Restores a row two pixels taller than the font, starting one pixel higher, so
                // the old label, which was drawn two pixels above the row, is fully erased.
                graphics.drawRegion(this.backgroundImage, 0, this.screenHeight - 64 - this.smallHeight - 1, this.screenWidth, this.smallHeight + 2, 0, 0, this.screenHeight - 64 - this.smallHeight - 1, 0);
                // The label is as wide as the title plus 5 px of padding on each side, and 2 px
                // taller than the font.
                Image labelImage = Image.createImage(this.smallFont.stringWidth(this.titles[this.screen]) + 10, this.smallHeight + 2);
                Graphics labelGraphics = labelImage.getGraphics();
                labelGraphics.setColor(this.greyColor);
                labelGraphics.fillRect(0, 0, labelImage.getWidth(), labelImage.getHeight());
                labelGraphics.setColor(this.blackColor);
                labelGraphics.fillRoundRect(0, 0, this.smallFont.stringWidth(this.titles[this.screen]) + 10, this.smallHeight + 2, this.smallHeight, this.smallHeight);
                labelGraphics.setColor(this.whiteColor);
                labelGraphics.setFont(this.smallFont);
                labelGraphics.drawString(this.titles[this.screen], 5, 1, 20);
                int[] pixels = new int[labelImage.getWidth() * labelImage.getHeight()];
                labelImage.getRGB(pixels, 0, labelImage.getWidth(), 0, 0, labelImage.getWidth(), labelImage.getHeight());
                // grey background becomes transparent, the black pill half transparent
                for (int index = 0; index < pixels.length; ++index) {
                    int alpha = 255;
                    int rgb = pixels[index] & 0xFFFFFF;
                    // Pixels are compared after masking off alpha; since rgb is below 2^24, adding
                    // alpha << 24 below yields a valid ARGB value.
                    if (rgb == this.blackColor) {
                        alpha = 128;
                    } else if (rgb == this.greyColor) {
                        alpha = 0;
                    }
                    pixels[index] = rgb + (alpha << 24);
                }
                // Centred horizontally and placed directly above the icon strip, with processAlpha
                // set so the transparent corners show the background.
                graphics.drawRGB(pixels, 0, labelImage.getWidth(), this.centerX - (labelImage.getWidth() >> 1), this.screenHeight - this.bottomMargin - this.smallHeight - 2, labelImage.getWidth(), labelImage.getHeight(), true);
            }
            if (this.stripDirty) {
                this.stripDirty = false;
                graphics.drawRegion(this.backgroundImage, 0, this.screenHeight - 64, this.screenWidth, 64, 0, 0, this.screenHeight - 64, 0);
                this.drawSlots(graphics);
            }
            if (this.contentDirty) {
                this.contentDirty = false;
                if (this.screen == 0) {
                    // The zone timer is scheduled only once per visit to screen 0. keyReleased
                    // cancels it and re-arms this flag when the screen is left. A new Timer is
                    // created each time because a cancelled Timer cannot schedule again.
                    if (this.zoneTaskPending) {
                        this.zoneTaskPending = false;
                        this.zoneTask = new PulseSampleTask(this);
                        this.zoneTimer = new Timer();
                        this.zoneTimer.schedule(this.zoneTask, 0L, 2000L);
                    }
                    // BMI bar drawn opaque (processAlpha false) two font heights above the strip.
                    graphics.drawRGB(this.buildBmiBar(), 0, this.screenWidth, 0, this.screenHeight - 64 - (this.smallHeight << 1), this.screenWidth, this.smallHeight, false);
                    // The gauge is built twice. The first call also sets gaugeHeight, which the draw
                    // call and the zone strip below depend on, and it returns null while the
                    // resting pulse is 0.
                    if (this.buildHeartRateGauge(30, this.smallHeight - 1, 5) != null && this.profile.restingPulse != 0 && this.profile.weight != 0 && this.profile.birthYear != 0) {
                        graphics.drawRGB(this.buildHeartRateGauge(30, this.smallHeight - 1, 5), 0, this.screenWidth, 0, 0, this.screenWidth, this.gaugeHeight, true);
                        // Indexed by colorStep, so each name matches the arc of the same colour in
                        // buildHeartRateGauge.
                        String[] zoneNames = new String[]{"warm up", "fatburn", "cardio-endurance", "hard training", "vo2max"};
                        if (this.colorStep >= 5) {
                            this.colorStep = 0;
                        }
                        graphics.setFont(this.smallFont);
                        // Same formula as the gauge arcs: colorStep 0 gives (255, 255, 0) and 4
                        // gives (255, 51, 0).
                        graphics.setColor(255, 255 - this.colorStep * 51, 0);
                        graphics.fillRect(0, this.gaugeHeight, this.screenWidth, this.smallHeight);
                        graphics.setColor(0x00FFFFFF);
                        // White box at the right edge behind the right-aligned "maxHR" text
                        // (anchor 24 is TOP|RIGHT).
                        graphics.fillRect(this.screenWidth - this.smallFont.stringWidth("maxHR"), this.gaugeHeight, this.screenWidth, this.smallHeight);
                        graphics.setColor(0);
                        graphics.drawString(zoneNames[this.colorStep], 1, this.gaugeHeight, 20);
                        graphics.drawString("maxHR", this.screenWidth, this.gaugeHeight, 24);
                        graphics.setColor(0x00FFFFFF);
                        // VO2 max is shown only after a resting pulse, a working pulse and a work
                        // time have all been recorded.
                        if (this.profile.restingPulse != 0 && this.profile.workingPulse != 0 && 0L != this.profile.workTime) {
                            // Fits five digit units between the zone strip and the BMI bar, capped
                            // so 16 units fit the width. With height 320, smallHeight 14 and
                            // gaugeHeight 50 this gives 140 / 5 = 28. On a 240 px screen that is
                            // reduced to 240 >> 4 = 15.
                            int digitSize = (this.screenHeight - 64 - (this.smallHeight << 2) - this.gaugeHeight - 10) / 5;
                            if (digitSize << 4 > this.screenWidth) {
                                digitSize = this.screenWidth >> 4;
                            }
                            // Truncates to one decimal: 42.37 becomes 423 and then 42.3. Anchor 33
                            // is BOTTOM|HCENTER.
                            graphics.drawImage(new PixelFontRenderer().renderDigits(String.valueOf((int)(this.profile.estimateVo2Max() * 10.0) / 10.0), digitSize), this.screenWidth >> 1, this.screenHeight - 64 - this.smallHeight - this.smallHeight - 5, 33);
                            graphics.drawString("VO2 max", 10, this.screenHeight - 64 - (this.smallHeight << 1) - digitSize * 5 - 5, 36);
                        }
                    }
                } else if (this.screen == 2) {
                    // Digit size for the clock: 240 / 17 = 14 px on a 240 px screen.
                    int digitSize = this.screenWidth / 17;
                    if (this.exerciseRunning) {
                        long elapsed = System.currentTimeMillis() - this.exerciseStartTime;
                        // Minutes are zero-padded to two digits: 125000 ms gives 2 minutes, shown
                        // as "02", and the seconds part 125 % 60 = 5 becomes "05".
                        String minutesText = elapsed / 60000L < 10L ? new StringBuffer().append("0").append(String.valueOf(elapsed / 60000L)).toString() : String.valueOf(elapsed / 60000L);
                        Image minutesImage = new PixelFontRenderer().renderDigits(minutesText, digitSize);
                        graphics.setFont(this.largeFont);
                        graphics.setColor(this.whiteColor);
                        // MIN is centred over the minutes image at the left, and SEC over the same
                        // width at the right edge.
                        graphics.drawString("MIN", minutesImage.getWidth() >> 1, this.smallHeight << 1, 17);
                        graphics.drawString("SEC", this.screenWidth - (minutesImage.getWidth() >> 1), this.smallHeight << 1, 17);
                        graphics.drawImage(minutesImage, 0, (this.smallHeight << 1) + this.largeHeight, 20);
                        String secondsText = elapsed / 1000L % 60L < 10L ? new StringBuffer().append("0").append(String.valueOf(elapsed / 1000L % 60L)).toString() : String.valueOf(elapsed / 1000L % 60L);
                        // Seconds are right-aligned to the screen edge (anchor 24), mirroring the
                        // minutes at x 0.
                        graphics.drawImage(new PixelFontRenderer().renderDigits(secondsText, digitSize), this.screenWidth, (this.smallHeight << 1) + this.largeHeight, 24);
                    } else if (this.profile.trainingHistory != null) {
                        // The maxima over all sessions scale the bars so the largest value fills
                        // the screen width. For example, 150 against a 300 kcal maximum on 240 px
                        // gives 120 px. The maxima start at 1, so that sessions of 0 draw empty bars.
                        int maxCalories = 1;
                        long maxDuration = 1L;
                        int maxPulse = 1;
                        int index = 0;
                        while (index < this.profile.trainingHistory.length) {
                            maxCalories = this.profile.trainingHistory[index].calories > maxCalories ? this.profile.trainingHistory[index].calories : maxCalories;
                            maxDuration = this.profile.trainingHistory[index].duration > maxDuration ? this.profile.trainingHistory[index].duration : maxDuration;
                            maxPulse = this.profile.trainingHistory[index].pulse > maxPulse ? this.profile.trainingHistory[index].pulse : maxPulse;
                            ++index;
                        }
                        // Up and down arrows appear only when there is more than one session to
                        // browse.
                        if (this.profile.trainingHistory.length > 1) {
                            graphics.drawImage(this.arrowUp, 2, 2, 20);
                            graphics.drawImage(this.arrowDown, this.screenWidth - 2, 2, 24);
                        }
                        graphics.setFont(this.smallFont);
                        graphics.setColor(this.whiteColor);
                        long timestamp = this.profile.trainingHistory[this.sessionIndex].date;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.setTime(new Date(timestamp));
                        // The month is zero-based, hence + 1; the twelve-hour hour 0 is shown as 12.
                        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                        String year = String.valueOf(calendar.get(Calendar.YEAR));
                        String hour = String.valueOf(calendar.get(Calendar.HOUR));
                        if (hour.equals("0")) {
                            hour = "12";
                        }
                        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
                        String amPm = String.valueOf(calendar.get(Calendar.AM_PM));
                        if (day.length() == 1) {
                            day = new StringBuffer().append("0").append(day).toString();
                        }
                        if (month.length() == 1) {
                            month = new StringBuffer().append("0").append(month).toString();
                        }
                        if (hour.length() == 1) {
                            hour = new StringBuffer().append("0").append(hour).toString();
                        }
                        if (minute.length() == 1) {
                            minute = new StringBuffer().append("0").append(minute).toString();
                        }
                        String amPmText = amPm.equals("0") ? "AM" : "PM";
                        // When profile.metric is 0 the day comes first, otherwise the month.
                        String dayMonth = this.profile.metric == 0 ? new StringBuffer().append(day).append("/").append(month).toString() : new StringBuffer().append(month).append("/").append(day).toString();
                        graphics.drawString(new StringBuffer().append(dayMonth).append("/").append(year).append(" ").append(hour).append(":").append(minute).append(" ").append(amPmText).toString(), this.screenWidth >> 1, 0, 17);
                        // Splits the body into three bars for calories, duration and pulse. With a
                        // height of 320 and smallHeight 14: (320 - 64 - 28) / 3 - 5 = 71.
                        int barHeight = (this.screenHeight - 64 - (this.smallHeight << 1)) / 3 - 5;
                        graphics.setColor(3355392);
                        // Each bar is a rounded rectangle scaled to the session maximum, plus a
                        // strip inset by one pixel and a third of the bar high.
                        graphics.fillRoundRect(0, this.smallHeight + 5, this.profile.trainingHistory[this.sessionIndex].calories * this.screenWidth / maxCalories, barHeight - 5, 5, 5);
                        graphics.setColor(6710784);
                        graphics.fillRoundRect(1, this.smallHeight + 7, this.profile.trainingHistory[this.sessionIndex].calories * this.screenWidth / maxCalories - 2, barHeight / 3, 5, 5);
                        graphics.setColor(3342387);
                        graphics.fillRoundRect(0, barHeight + this.smallHeight + 5, (int)(this.profile.trainingHistory[this.sessionIndex].duration * this.screenWidth / maxDuration), barHeight - 5, 5, 5);
                        graphics.setColor(6684774);
                        graphics.fillRoundRect(1, barHeight + this.smallHeight + 7, (int)(this.profile.trainingHistory[this.sessionIndex].duration * this.screenWidth / maxDuration) - 2, barHeight / 3, 5, 5);
                        graphics.setColor(13107);
                        graphics.fillRoundRect(0, barHeight * 2 + this.smallHeight + 5, this.profile.trainingHistory[this.sessionIndex].pulse * this.screenWidth / maxPulse, barHeight - 5, 5, 5);
                        graphics.setColor(26214);
                        graphics.fillRoundRect(1, barHeight * 2 + this.smallHeight + 7, this.profile.trainingHistory[this.sessionIndex].pulse * this.screenWidth / maxPulse - 2, barHeight / 3, 5, 5);
                        graphics.setColor(0x00FFFFFF);
                        graphics.setFont(this.largeFont);
                        graphics.drawString(new StringBuffer().append(this.profile.trainingHistory[this.sessionIndex].calories).append(" Kcal").toString(), 10, this.smallHeight + 10, 20);
                        // Example: a duration of 754000 ms shows as 12 min 34 sec.
                        graphics.drawString(new StringBuffer().append("Time ").append(this.profile.trainingHistory[this.sessionIndex].duration / 60000L).append(" min ").append(this.profile.trainingHistory[this.sessionIndex].duration / 1000L % 60L).append(" sec").toString(), 10, barHeight + this.smallHeight + 10, 20);
                        graphics.drawString(new StringBuffer().append("Pulse ").append(this.profile.trainingHistory[this.sessionIndex].pulse).append(" bpm").toString(), 10, (barHeight << 1) + this.smallHeight + 10, 20);
                    }
                } else if (this.screen == 1) {
                    if (this.pulseRunning) {
                        graphics.setColor(255, 0, 0);
                        graphics.fillRect(0, this.smallHeight << 1, this.screenWidth, this.smallHeight);
                        graphics.setColor(this.whiteColor);
                        graphics.drawString("MONITORING", this.centerX, this.smallHeight << 1, 17);
                        // The scrolling trace sits one font height below the MONITORING band.
                        graphics.drawImage(this.buildPulseWave(), this.centerX, 3 * this.smallHeight, 17);
                    } else {
                        graphics.setFont(this.smallFont);
                        graphics.setColor(this.whiteColor);
                        graphics.drawString(new StringBuffer().append("press fire, feel ").append(this.profile.beatsToCount).append(" pulses").toString(), this.centerX, 0, 17);
                        graphics.drawString("and press again to stop", this.centerX, graphics.getFont().getHeight(), 17);
                        // The label shows which kind of pulse the next measurement records; mode 1
                        // is set when a walk starts on screen 3.
                        if (this.mode == 0) {
                            graphics.setColor(39168);
                            graphics.fillRect(this.screenWidth / 2 - this.smallFont.stringWidth("REST MODE") / 2, this.screenHeight / 2, this.smallFont.stringWidth("REST MODE"), this.smallHeight);
                            graphics.setColor(this.whiteColor);
                            graphics.drawString("REST MODE", this.screenWidth / 2, this.screenHeight / 2, 17);
                        } else if (this.mode == 1) {
                            graphics.setColor(39168);
                            graphics.fillRect(this.screenWidth / 2 - this.smallFont.stringWidth("FITNESS TEST MODE") / 2, this.screenHeight / 2, this.smallFont.stringWidth("FITNESS TEST MODE"), this.smallHeight);
                            graphics.setColor(this.whiteColor);
                            graphics.drawString("FITNESS TEST MODE", this.screenWidth / 2, this.screenHeight / 2, 17);
                        } else if (this.mode == 2) {
                            graphics.setColor(39168);
                            graphics.fillRect(this.screenWidth / 2 - this.smallFont.stringWidth("EXERCISE MODE") / 2, this.screenHeight / 2, this.smallFont.stringWidth("EXERCISE MODE"), this.smallHeight);
                            graphics.setColor(this.whiteColor);
                            graphics.drawString("EXERCISE MODE", this.screenWidth / 2, this.screenHeight / 2, 17);
                        }
                    }
                } else if (this.screen == 3) {
                    int digitSize = this.screenWidth / 17;
                    if (this.walkRunning) {
                        long elapsed = System.currentTimeMillis() - this.walkStartTime;
                        String minutesText = elapsed / 60000L < 10L ? new StringBuffer().append("0").append(String.valueOf(elapsed / 60000L)).toString() : String.valueOf(elapsed / 60000L);
                        Image minutesImage = new PixelFontRenderer().renderDigits(minutesText, digitSize);
                        graphics.setFont(this.largeFont);
                        graphics.setColor(this.whiteColor);
                        graphics.drawString("MIN", minutesImage.getWidth() / 2, this.smallHeight << 1, 17);
                        graphics.drawString("SEC", this.screenWidth - minutesImage.getWidth() / 2, this.smallHeight << 1, 17);
                        graphics.drawImage(minutesImage, 0, (this.smallHeight << 1) + this.largeHeight, 20);
                        String secondsText = elapsed / 1000L % 60L < 10L ? new StringBuffer().append("0").append(String.valueOf(elapsed / 1000L % 60L)).toString() : String.valueOf(elapsed / 1000L % 60L);
                        graphics.drawImage(new PixelFontRenderer().renderDigits(secondsText, digitSize), this.screenWidth, (this.smallHeight << 1) + this.largeHeight, 24);
                    } else {
                        graphics.setFont(this.smallFont);
                        graphics.setColor(this.whiteColor);
                        // Distance for the walking test, given in km when profile.metric is 0 and
                        // in miles otherwise.
                        String distanceText = this.profile.metric == 0 ? "1.6 km" : "1 mile";
                        graphics.drawString(new StringBuffer().append("press fire, walk briskly ").append(distanceText).toString(), this.centerX, 0, 17);
                        graphics.drawString("and press again to stop", this.centerX, graphics.getFont().getHeight(), 17);
                    }
                } else if (this.screen == 6) {
                    // The tables below hold 20 weeks per level, so from week index 20 a new
                    // program is offered instead.
                    if (this.profile.vo2IntervalWeeks >= 20) {
                        graphics.setFont(this.smallFont);
                        graphics.setColor(this.whiteColor);
                        graphics.drawString("generate new program?", this.centerX, this.smallHeight, 17);
                    } else {
                        // Flags that the estimated VO2 max now differs from the stored value used
                        // for the level below.
                        if (this.profile.estimateVo2Max() != this.profile.getStoredVo2()) {
                            graphics.setFont(this.smallFont);
                            graphics.setColor(this.whiteColor);
                            graphics.drawString("VO2MAX changed!", this.centerX, 0, 17);
                        }
                        graphics.setFont(this.mediumFont);
                        // The six-row box is centred in the body. With a height of 320 and
                        // mediumHeight 16: (320 - 64 - 16) / 2 - 48 = 72, so it spans y 72 to 168.
                        int boxTop = (this.screenHeight - 64 - this.mediumHeight) / 2 - 3 * this.mediumHeight;
                        int boxBottom = boxTop + 6 * this.mediumHeight;
                        graphics.setColor(0xFFFFFF);
                        // Three nested rounded rectangles, each inset by a pixel, form a border
                        // around the filled box.
                        graphics.fillRoundRect(0, boxTop, this.screenWidth, boxBottom - boxTop, this.mediumHeight, this.mediumHeight);
                        graphics.setColor(4474026);
                        graphics.fillRoundRect(1, boxTop + 1, this.screenWidth - 1, boxBottom - boxTop - 1, this.mediumHeight, this.mediumHeight);
                        graphics.setColor(13421823);
                        graphics.fillRoundRect(1, boxTop + 1, this.screenWidth - 2, boxBottom - boxTop - 2, this.mediumHeight, this.mediumHeight);
                        graphics.setFont(this.largeFont);
                        graphics.setColor(8947865);
                        // The week is shown one-based, so week index 0 displays as W 1.
                        graphics.drawString(new StringBuffer().append("W ").append(String.valueOf(this.profile.vo2IntervalWeeks + 1)).toString(), this.screenWidth - 8 - this.largeFont.stringWidth(new StringBuffer().append("W").append(String.valueOf(this.profile.vo2IntervalWeeks + 1)).toString()), boxTop + this.largeHeight, 20);
                        graphics.setFont(this.smallFont);
                        graphics.drawString("week", this.screenWidth - 8 - this.largeFont.stringWidth(new StringBuffer().append("W").append(String.valueOf(this.profile.vo2IntervalWeeks + 1)).toString()), boxTop + this.largeHeight + this.smallHeight + 2, 20);
                        graphics.setFont(this.mediumFont);
                        graphics.setColor(0);
                        // The stored VO2 is turned into a score relative to an age- and
                        // gender-based average. Example: gender 1, age 40, average 51.86 - 11.2 =
                        // 40.66; a stored 44.0 scores 3.34 / 6.0 = 0.56, which is level 3.
                        double averageVo2 = (this.profile.gender == 0 ? 41.435 - 0.23 * this.profile.age : 51.86 - 0.28 * this.profile.age);
                        double deviation = (this.profile.gender == 0 ? 5.5 : 6.0);
                        double score = (this.profile.getStoredVo2() - averageVo2) / deviation;
                        // Level 4 covers scores of 1.0 and above, and also NaN, since every
                        // comparison below fails for NaN.
                        int level = 4;
                        if (score < 1.0 && score >= 0.5) {
                            level = 3;
                        } else if (score < 0.5 && score >= -0.5) {
                            level = 2;
                        } else if (score < -0.5 && score >= -1.0) {
                            level = 1;
                        } else if (score < -1.0) {
                            level = 0;
                        }
                        // Both tables hold 5 levels of 20 weeks, read at level * 20 +
                        // vo2IntervalWeeks; distances and speeds are given in miles before
                        // unitFactor is applied.
                        double[] distances = new double[]{1.0, 1.25, 1.25, 1.5, 1.5, 1.5, 1.75, 1.75, 2.0, 2.0, 2.0, 2.25, 2.25, 2.5, 2.5, 2.5, 2.75, 2.75, 3.0, 3.0, 1.5, 1.75, 1.75, 2.0, 2.0, 2.0, 2.25, 2.25, 2.5, 2.5, 2.5, 2.75, 2.75, 3.0, 3.0, 3.0, 3.25, 3.25, 3.5, 3.5, 2.0, 2.25, 2.25, 2.5, 2.75, 2.75, 2.75, 3.0, 3.0, 3.0, 3.0, 3.0, 3.25, 3.25, 3.25, 3.5, 3.5, 3.5, 3.5, 3.5, 2.5, 2.75, 3.0, 3.0, 3.25, 3.25, 3.5, 3.75, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 3.0, 3.25, 3.5, 3.5, 3.75, 3.75, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0};
                        double[] speeds = new double[]{3.0, 3.0, 3.25, 3.25, 3.25, 3.5, 3.5, 3.5, 3.5, 3.75, 3.75, 3.75, 3.75, 3.75, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 3.0, 3.0, 3.25, 3.25, 3.25, 3.5, 3.5, 3.5, 3.5, 3.75, 3.75, 3.75, 3.75, 3.75, 4.0, 4.0, 4.0, 4.0, 4.0, 4.0, 3.0, 3.0, 3.25, 3.25, 3.25, 3.5, 3.5, 3.5, 3.75, 3.75, 4.0, 4.0, 4.0, 4.0, 4.25, 4.25, 4.25, 4.5, 4.5, 4.5, 3.5, 3.5, 3.5, 3.75, 3.75, 4.0, 4.0, 4.0, 4.0, 4.25, 4.25, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.0, 4.0, 4.0, 4.25, 4.25, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5, 4.5};
                        // 0 = flat, 1 = mild incline, 2 = hard incline
                        int[] terrain = new int[100];
                        // Only level 3 weeks 14 to 19 and level 4 weeks 7 to 19 have an incline;
                        // every other entry stays 0, which is flat.
                        terrain[74] = 1;
                        terrain[75] = 1;
                        terrain[76] = 1;
                        terrain[77] = 1;
                        terrain[78] = 1;
                        terrain[79] = 1;
                        terrain[87] = 1;
                        terrain[88] = 1;
                        terrain[89] = 1;
                        terrain[90] = 1;
                        terrain[91] = 1;
                        terrain[92] = 1;
                        terrain[93] = 1;
                        terrain[94] = 2;
                        terrain[95] = 2;
                        terrain[96] = 2;
                        terrain[97] = 2;
                        terrain[98] = 2;
                        terrain[99] = 2;
                        // 1.6 scales the table values to km when profile.metric is 0.
                        double unitFactor = this.profile.metric == 0 ? 1.6 : 1.0;
                        // Example with metric not 0: level 1, week index 0 reads entry 20, so walk
                        // 1.5 miles at 3.0 miles/h.
                        double distance = unitFactor * distances[level * 20 + this.profile.vo2IntervalWeeks];
                        String unit = this.profile.metric == 0 ? " km" : " miles";
                        double speed = unitFactor * speeds[level * 20 + this.profile.vo2IntervalWeeks];
                        // Truncates to one decimal for display, like the BMI and VO2 values.
                        int distanceTenths = (int)(distance * 10.0);
                        double roundedDistance = distanceTenths / 10.0;
                        graphics.drawString(new StringBuffer().append("walk ").append(roundedDistance).append(unit).toString(), 12, boxTop + (this.mediumHeight >> 1), 20);
                        graphics.drawImage(this.walkIcon, this.screenWidth - 6, boxTop + (this.mediumHeight >> 1), 24);
                        int speedTenths = (int)(speed * 10.0);
                        double roundedSpeed = speedTenths / 10.0;
                        graphics.drawString(new StringBuffer().append("speed ").append(roundedSpeed).append(unit).append("/h").toString(), 12, boxTop + this.mediumHeight + this.mediumHeight / 2, 20);
                        int terrainType = terrain[level * 20 + this.profile.vo2IntervalWeeks];
                        String terrainName = "flat";
                        if (terrainType == 1) {
                            terrainName = "mild incline";
                        } else if (terrainType == 2) {
                            terrainName = "hard incline";
                        }
                        graphics.drawString(new StringBuffer().append("terrain type ").append(terrainName).toString(), 12, boxTop + (this.mediumHeight << 1) + (this.mediumHeight >> 1), 20);
                        // unitFactor cancels out of distance / speed; the example above gives 1.5
                        // / 3.0 * 60 = 30 min.
                        graphics.drawString(new StringBuffer().append("walk time ").append((int)(distance / speed * 60.0)).append(" min").toString(), 12, boxTop + 3 * this.mediumHeight + (this.mediumHeight >> 1), 20);
                        graphics.drawString(new StringBuffer().append("Your fitness level ").append(this.fitnessLabels[level]).toString(), this.centerX, boxBottom - this.mediumHeight - 1, 17);
                        // Vertical divider left of the week label, and a horizontal rule above the
                        // fitness level line.
                        graphics.drawLine(this.screenWidth - 12 - this.largeFont.stringWidth(new StringBuffer().append("W").append(String.valueOf(this.profile.vo2IntervalWeeks + 1)).toString()), boxTop + 8, this.screenWidth - 12 - this.largeFont.stringWidth(new StringBuffer().append("W").append(String.valueOf(this.profile.vo2IntervalWeeks + 1)).toString()), boxBottom - 3 * this.mediumHeight);
                        graphics.drawLine(8, boxBottom - this.mediumHeight - (this.mediumHeight >> 2), this.screenWidth - 8, boxBottom - this.mediumHeight - (this.mediumHeight >> 2));
                    }
                }
            }
        }
        this.painting = false;
    }

    /**
     * Builds a translucent arc gauge as ARGB pixels and sets gaugeHeight; it returns null when the
     * resting pulse is 0. The circle's chord across the screen spans twice angle, and the five
     * coloured zones of 12° each cover 120° to 60°, the cap matching angle 30.
     */
    private int[] buildHeartRateGauge(int angle, int ringWidth, int zoneCount) {
        if (this.profile.restingPulse != 0) {
            // Radius whose chord at the given half-angle equals the screen width: for width 240
            // and angle 30, sin 30° = 0.5 gives a radius of 240.
            double radius = this.screenWidth / (2.0 * Math.sin(angle * Math.PI / 180.0));
            double chordDepth = radius * Math.cos(angle * Math.PI / 180.0);
            // Cap height plus room for the ring: 240 - 240 * cos 30° = 240 - 207.8, truncated to
            // 32, plus 2 * ringWidth.
            this.gaugeHeight = (int)(radius - chordDepth) + (ringWidth << 1);
            Image image = Image.createImage(this.screenWidth, this.gaugeHeight);
            Graphics graphics = image.getGraphics();
            graphics.setColor(this.greyColor);
            graphics.fillRect(0, 0, this.screenWidth, this.gaugeHeight);
            for (int zone = 0; zone < zoneCount; ++zone) {
                graphics.setColor(255, 255 - zone * 51, 0);
                // Zone n starts at -240 - 12n degrees and sweeps 12° clockwise; the circle's top
                // touches y 0 and its centre sits at the middle of the screen.
                graphics.fillArc((int)((this.screenWidth >> 1) - radius), 0, (int)(radius * 2.0), (int)(radius * 2.0), -240 - zone * 60 / zoneCount, -12);
            }
            graphics.setColor(this.greyColor);
            // Grey inner disc inset by ringWidth, leaving only a ring of that thickness coloured.
            graphics.fillArc((int)(this.screenWidth / 2 - radius) + ringWidth, ringWidth, (int)(radius * 2.0) - (ringWidth << 1), (int)(radius * 2.0) - (ringWidth << 1), 0, 360);
            graphics.setColor(this.whiteColor);
            graphics.setFont(this.smallFont);
            int step = 0;
            while (step < 6) {
                // Six labels on the zone boundaries, 50 % to 100 % in steps of 10; cos(-240°) =
                // -0.5 puts the first label left of centre.
                int offsetX = (int)((radius - ringWidth * 2) * Math.cos((-240 - step * 60 / zoneCount) * Math.PI / 180.0));
                int offsetY = (int)((radius - ringWidth + 1.0) * Math.sin((-240 - step * 60 / zoneCount) * Math.PI / 180.0));
                // Maximum heart rate is 210 - age / 2 + 4 * gender - weight in pounds / 10.
                // Example: age 30, gender 1, 80 kg gives 181; with a resting pulse of 60, the 70 %
                // label is 121 * 70 / 100 + 60 = 144.
                int percent = 50 + step * 10;
                // pulse at the given percentage of the reserve between resting and maximum heart rate
                String zonePulse = String.valueOf(((int)(210 - this.profile.age / 2 + 4 * this.profile.gender - this.profile.weight * (this.profile.metric == 0 ? 2.2 : 1.0) / 10.0) - this.profile.restingPulse) * percent / 100 + this.profile.restingPulse);
                graphics.drawString(zonePulse, (this.screenWidth >> 1) + offsetX, (int)(radius - offsetY), 17);
                ++step;
            }
            // Resting pulse in 4 px digits, centred at the bottom (anchor 33), with "RP"
            // right-aligned to its left.
            Image restingImage = new PixelFontRenderer().renderDigits(String.valueOf(this.profile.restingPulse), 4);
            graphics.drawImage(restingImage, this.screenWidth >> 1, this.gaugeHeight - 1, 33);
            graphics.drawString("RP", (this.screenWidth >> 1) - restingImage.getWidth(), this.gaugeHeight, 40);
            int[] pixels = new int[this.screenWidth * this.gaugeHeight];
            image.getRGB(pixels, 0, this.screenWidth, 0, 0, this.screenWidth, this.gaugeHeight);
            // Grey background and inner disc become half transparent, so the background picture
            // shows dimmed through the gauge.
            for (int index = 0; index < pixels.length; ++index) {
                int alpha = 255;
                int rgb = pixels[index] & 0xFFFFFF;
                if (rgb == this.greyColor) {
                    alpha = 128;
                }
                pixels[index] = rgb + (alpha << 24);
            }
            return pixels;
        }
        return null;
    }

    /**
     * Builds an opaque strip with the BMI, a category icon, the kilograms or pounds to the nearest
     * healthy limit, and the BMR on the right.
     */
    private int[] buildBmiBar() {
        Image image = Image.createImage(this.screenWidth, this.smallHeight);
        int height = this.profile.height;
        int weight = this.profile.weight;
        double heightUnits = this.profile.metric == 0 ? height / 100.0 : height;
        // metric 0 uses kg and cm converted to m; otherwise pounds and inches with the factor 703.
        // Example: 180 cm and 80 kg gives 80 / 3.24 = 24.7, which is in range.
        double bmi = weight * (this.profile.metric == 0 ? 1.0 : 703.0) / (heightUnits * heightUnits);
        Graphics graphics = image.getGraphics();
        graphics.setFont(this.smallFont);
        // Underweight is below 19 for gender 1 and below 20 for gender 0; any gender value other
        // than 0 or 1 reaches the last branch.
        if (bmi < 19.0 && this.profile.gender == 1 || bmi < 20.0 && this.profile.gender == 0) {
            int line = 0;
            // Draws lines from both edges towards the middle, so the band is brightest at the
            // centre; with smallHeight 14 the value rises from 76 to 76 + 6 * 76 / 7 = 141.
            while (line < (this.smallHeight % 2 == 0 ? this.smallHeight : this.smallHeight + 1) / 2) {
                int red = 76 + line * 76 / (this.smallHeight >> 1);
                int green = 76 + line * 76 / (this.smallHeight >> 1);
                int blue = 0;
                graphics.setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
                graphics.drawLine(0, line, this.screenWidth, line);
                graphics.drawLine(0, this.smallHeight - 1 - line, this.screenWidth, this.smallHeight - 1 - line);
                ++line;
            }
            graphics.setColor(0xFFFFFF);
            int bmiTenths = (int)(bmi * 10.0);
            double roundedBmi = bmiTenths / 10.0;
            graphics.drawString(new StringBuffer().append("BMI: ").append(roundedBmi).toString(), 0, 0, 20);
            graphics.drawImage(this.arrowUp, this.smallFont.stringWidth(new StringBuffer().append("BMI: ").append(roundedBmi).toString()) + 3, this.smallHeight >> 1, 6);
            // Weight for the lower limit plus one. Example: gender 0, 1.70 m, 55 kg: (int)(2.89 *
            // 20) + 1 = 58, so "3 kg" to gain.
            int targetWeight = this.profile.gender == 0 ? (int)(heightUnits * heightUnits * 20.0 / (this.profile.metric == 0 ? 1.0 : 703.0)) + 1 : (int)(heightUnits * heightUnits * 19.0 / (this.profile.metric == 0 ? 1.0 : 703.0)) + 1;
            String weightGain = String.valueOf(targetWeight - weight);
            graphics.drawString(new StringBuffer().append(weightGain).append(this.profile.metric == 0 ? " kg" : " lb").toString(), this.smallFont.stringWidth(new StringBuffer().append("BMI: ").append(roundedBmi).toString()) + 3 + this.arrowDown.getWidth() + 2, 0, 20);
        } else if (bmi >= 19.0 && bmi < 25.0 && this.profile.gender == 1 || bmi >= 20.0 && bmi < 25.0 && this.profile.gender == 0) {
            int line = 0;
            while (line < (this.smallHeight % 2 == 0 ? this.smallHeight : this.smallHeight + 1) >> 1) {
                int red = 0;
                int green = 76 + line * 76 / (this.smallHeight >> 1);
                int blue = 0;
                graphics.setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
                graphics.drawLine(0, line, this.screenWidth, line);
                graphics.drawLine(0, this.smallHeight - 1 - line, this.screenWidth, this.smallHeight - 1 - line);
                ++line;
            }
            graphics.setColor(0xFFFFFF);
            int bmiTenths = (int)(bmi * 10.0);
            double roundedBmi = bmiTenths / 10.0;
            graphics.drawString(new StringBuffer().append("BMI: ").append(roundedBmi).toString(), 0, 0, 20);
            graphics.drawImage(this.okIcon, this.smallFont.stringWidth(new StringBuffer().append("BMI: ").append(roundedBmi).toString()) + 3, this.smallHeight >> 1, 6);
        } else {
            for (int line = 0; line < (this.smallHeight % 2 == 0 ? this.smallHeight : this.smallHeight + 1) >> 1; ++line) {
                int red = 76 + line * 76 / (this.smallHeight >> 1);
                int green = 0;
                int blue = 0;
                graphics.setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
                graphics.drawLine(0, line, this.screenWidth, line);
                graphics.drawLine(0, this.smallHeight - 1 - line, this.screenWidth, this.smallHeight - 1 - line);
            }
            graphics.setColor(0xFFFFFF);
            int bmiTenths = (int)(bmi * 10.0);
            double roundedBmi = bmiTenths / 10.0;
            graphics.drawString(new StringBuffer().append("BMI: ").append(roundedBmi).toString(), 0, 0, 20);
            graphics.drawImage(this.arrowDown, this.smallFont.stringWidth(new StringBuffer().append("BMI: ").append(roundedBmi).toString()) + 3, this.smallHeight >> 1, 6);
            // Example: 1.80 m and 90 kg gives 3.24 * 25 = 81, plus 1 is 82, so "8 kg" to lose.
            int targetWeight = (int)(heightUnits * heightUnits * 25.0 / (this.profile.metric == 0 ? 1.0 : 703.0)) + 1;
            String weightLoss = String.valueOf(weight - targetWeight);
            graphics.drawString(new StringBuffer().append(weightLoss).append(this.profile.metric == 0 ? " kg" : " lb").toString(), this.smallFont.stringWidth(new StringBuffer().append("BMI: ").append(roundedBmi).toString()) + 3 + this.arrowDown.getWidth() + 2, 0, 20);
        }
        // BMR is right-aligned (anchor 24) and shown in every category.
        graphics.drawString(new StringBuffer().append("BMR: ").append(this.profile.estimateBasalMetabolicRate()).append(" Kcal").toString(), this.screenWidth, 0, 24);
        int[] pixels = new int[this.screenWidth * this.smallHeight];
        image.getRGB(pixels, 0, this.screenWidth, 0, 0, this.screenWidth, this.smallHeight);
        return pixels;
    }

    /**
     * Redraws waveImage as a dark grid with a 17-segment trace whose head is at waveOffset; each
     * segment is 2 px wide and brighter towards the head (segment 17 has green 255, segment 1 has
     * green 15).
     */
    private Image buildPulseWave() {
        Graphics graphics = this.waveImage.getGraphics();
        graphics.setColor(this.blackColor);
        graphics.fillRect(0, 0, this.screenWidth, 50);
        graphics.setColor(0, 64, 0);
        int x = 0;
        while (x < this.screenWidth) {
            graphics.drawLine(x, 0, x, 50);
            x += 10;
        }
        for (int y = 0; y < 50; y += 10) {
            graphics.drawLine(0, y, this.screenWidth, y);
        }
        for (int segment = 17; segment > 0; --segment) {
            // Each 2 px advance shifts the sample index by one, so the heartbeat shape scrolls
            // along with the head.
            int phase = (this.waveOffset >> 1) % this.pulseWave.length;
            graphics.setColor(10, segment * 15, 10);
            // Example for waveOffset 100: segment 17 runs from x 100 back to 98, and segment 1
            // from 68 to 66.
            graphics.drawLine(this.waveOffset - this.pulseWave.length + (segment << 1), this.pulseWave[(segment + phase) % this.pulseWave.length], this.waveOffset - this.pulseWave.length + (segment << 1) - 2, this.pulseWave[(segment - 1 + phase) % this.pulseWave.length]);
        }
        return this.waveImage;
    }

    /**
     * Moves the trace 2 px and marks only the body dirty, so each call repaints the moving trace
     * without restoring the background.
     */
    public final void advancePulseWave() {
        this.waveOffset += 2;
        // Restarts only once the 34 px tail has passed the right edge; on 240 px this happens when
        // waveOffset exceeds 274.
        if (this.waveOffset > this.screenWidth + this.pulseWave.length) {
            this.waveOffset = 1;
        }
        this.contentDirty = true;
        this.repaint();
    }

    /**
     * Forces a full redraw of the body, restoring the background above the label row first.
     */
    public final void refreshContent() {
        this.topDirty = true;
        this.contentDirty = true;
        this.repaint();
    }

    /**
     * Advances one animation step, repainting only the strip. At the last step it stops the
     * transition timer and marks label, body and strip dirty with transitioning cleared, so the
     * next paint draws the new screen in full.
     */
    public final void stepTransition() {
        if (this.stepIndex < this.stepCount - 1) {
            this.transitioning = true;
            ++this.stepIndex;
            this.stripDirty = true;
        } else {
            // A cancelled Timer cannot be reused, so beginTransition and restartTransition create new
            // ones.
            this.transitionTask.cancel();
            this.transitionTimer.cancel();
            this.contentDirty = true;
            this.labelDirty = true;
            this.stripDirty = true;
            this.transitioning = false;
        }
        this.repaint();
    }

    /**
     * Schedules a PeriodicSaveTask every second on a new Timer, records the start time for the
     * screen 2 clock, and flips exerciseRunning, which switches screen 2 from history to the
     * MIN/SEC clock.
     */
    public final void startExerciseTimer() {
        this.exerciseTask = new PeriodicSaveTask(this);
        this.exerciseTimer = new Timer();
        this.exerciseTimer.schedule(this.exerciseTask, 0L, 1000L);
        this.exerciseStartTime = System.currentTimeMillis();
        this.exerciseRunning = !this.exerciseRunning;
    }

    /**
     * Same scheme as startExerciseTimer for the walk on screen 3; keyReleased calls it only while
     * walkRunning is false, so the flip sets it to true.
     */
    public final void startWalkTimer() {
        this.walkTask = new PeriodicSaveTask(this);
        this.walkTimer = new Timer();
        this.walkTimer.schedule(this.walkTask, 0L, 1000L);
        this.walkStartTime = System.currentTimeMillis();
        this.walkRunning = !this.walkRunning;
    }

    /**
     * Ignores every key while a transition runs. UP and DOWN browse sessions on screen 2, FIRE
     * acts on the current screen, and LEFT and RIGHT change screens unless a pulse measurement is
     * running.
     */
    protected final void keyReleased(int keyCode) {
        // UP, DOWN and FIRE use the game action mapping, while LEFT and RIGHT compare the raw code
        // with getKeyCode, which matches only the key that method returns.
        int gameAction = this.getGameAction(keyCode);
        if (!this.transitioning) {
            if (gameAction == UP && this.screen == 2 && this.profile.trainingHistory != null) {
                this.sessionIndex = (this.sessionIndex + 1) % this.profile.trainingHistory.length;
                this.topDirty = true;
                this.contentDirty = true;
                this.repaint();
            }
            if (gameAction == DOWN && this.screen == 2 && this.profile.trainingHistory != null) {
                // Adding the length before subtracting keeps the operand non-negative, since
                // Java's % keeps the sign of the dividend: with 3 sessions, DOWN from 0 gives 2.
                this.sessionIndex = (this.sessionIndex + this.profile.trainingHistory.length - 1) % this.profile.trainingHistory.length;
                this.topDirty = true;
                this.contentDirty = true;
                this.repaint();
            }
            if (gameAction == FIRE) {
                if (this.screen == 4) {
                    if (this.midlet != null) {
                        this.midlet.display.setCurrent(this.midlet.createSettingsForm());
                    }
                } else if (this.screen == 5) {
                    this.midlet.display.setCurrent(this.midlet.helpForm);
                } else {
                    // On screen 1 the first FIRE starts timing and the second stops it, computes
                    // the BPM and shows the heart-rate alert.
                    if (this.screen == 1) {
                        if (this.pulseRunning) {
                            long elapsed = System.currentTimeMillis() - this.pulseStartTime;
                            // Stretches the measured time by a ninth: 9000 ms becomes 10000 ms,
                            // and with beatsToCount 10 that gives 60000 * 10 / 10000 = 60 BPM.
                            elapsed += elapsed / 9L;
                            this.pulseTimer.cancel();
                            this.pulseTask.cancel();
                            this.pulseRunning = false;
                            String modeName = " ";
                            if (this.mode == 1) {
                                modeName = " WALK ";
                            } else if (this.mode == 2) {
                                modeName = " TRAINING ";
                            }
                            // The division is in double; an elapsed time of 0 gives infinity,
                            // which the int cast turns into Integer.MAX_VALUE.
                            int bpm = (int)(60000.0 * this.profile.beatsToCount / elapsed);
                            String message = "Your" + modeName + "pulse is " + String.valueOf(bpm) + " BPM";
                            this.midlet.display.setCurrent(this.midlet.getHeartRateAlert(new StringBuffer().append(modeName).append("pulse monitor").toString(), message, bpm));
                            return;
                        }
                        // A TimeUpdateTask runs every 20 ms on a new Timer for as long as the
                        // measurement lasts.
                        this.pulseTask = new TimeUpdateTask(this);
                        this.pulseTimer = new Timer();
                        this.pulseTimer.schedule(this.pulseTask, 0L, 20L);
                        this.pulseStartTime = System.currentTimeMillis();
                        this.pulseRunning = true;
                        return;
                    }
                    if (this.screen == 3) {
                        if (this.walkRunning) {
                            long elapsed = System.currentTimeMillis() - this.walkStartTime;
                            this.walkTimer.cancel();
                            this.walkTask.cancel();
                            this.walkRunning = false;
                            this.midlet.display.setCurrent(this.midlet.getWalkResultAlert(elapsed));
                            return;
                        }
                        // Starting a walk also sets mode to 1, so the next pulse measured on
                        // screen 1 is labelled as the fitness test.
                        this.startWalkTimer();
                        this.mode = 1;
                        return;
                    }
                    if (this.screen == 2) {
                        if (this.exerciseRunning) {
                            long elapsed = System.currentTimeMillis() - this.exerciseStartTime;
                            this.exerciseTimer.cancel();
                            this.exerciseTask.cancel();
                            this.exerciseRunning = false;
                            String duration = new StringBuffer().append(String.valueOf(elapsed / 60000L)).append(" min ").append(String.valueOf(elapsed / 1000L % 60L)).append(" sec").toString();
                            String message = "You have exersized " + duration + "\n" + " Now measure your pulse";
                            this.midlet.display.setCurrent(this.midlet.getTimedAlert("Exersise timing", message, elapsed));
                            return;
                        }
                        // When no exercise is running, FIRE on screen 2 opens the calories form
                        // instead of starting the timer.
                        this.midlet.display.setCurrent(this.midlet.caloriesForm);
                        return;
                    }
                    if (this.screen == 6) {
                        // The alert is built only once and kept on the midlet. It waits for a command.
                        if (this.midlet.resetAlert == null) {
                            this.midlet.resetAlert = new Alert("RESET program?");
                            this.midlet.resetAlert.setType(AlertType.CONFIRMATION);
                            this.midlet.resetAlert.setTimeout(Alert.FOREVER);
                            this.midlet.resetAlert.setString("Are you sure you want to reset and generate a new training program?");
                            this.midlet.resetAlert.addCommand(this.midlet.resetCommand);
                            this.midlet.resetAlert.addCommand(this.midlet.cancelCommand);
                        }
                        this.midlet.resetAlert.setCommandListener(this.midlet);
                        this.midlet.display.setCurrent(this.midlet.resetAlert);
                        return;
                    }
                }
            } else if (keyCode == this.getKeyCode(LEFT)) {
                if (!this.pulseRunning) {
                    // Leaving screen 0 stops the zone timer and re-arms zoneTaskPending for the
                    // next visit; this needs the zone timer and task that the screen 0 paint
                    // creates.
                    if (this.screen == 0) {
                        this.zoneTaskPending = true;
                        this.zoneTimer.cancel();
                        this.zoneTask.cancel();
                    }
                    --this.screen;
                    if (this.screen < 0) {
                        // Wraps screen into the range 0 to imageSet.getDaysPerWeek() - 1.
                        this.screen = this.imageSet.getDaysPerWeek() + this.screen;
                    } else if (this.screen >= this.imageSet.getDaysPerWeek()) {
                        this.screen -= this.imageSet.getDaysPerWeek();
                    }
                    // transitioning is set before beginTransition, so any key that arrives before
                    // the animation ends is ignored.
                    this.transitioning = true;
                    this.direction = -1;
                    this.beginTransition();
                }
            } else if (keyCode == this.getKeyCode(RIGHT) && !this.pulseRunning) {
                if (this.screen == 0) {
                    this.zoneTaskPending = true;
                    this.zoneTimer.cancel();
                    this.zoneTask.cancel();
                }
                ++this.screen;
                // Moving right can only reach getDaysPerWeek(), which wraps back to 0.
                if (this.screen < 0) {
                    this.screen = this.imageSet.getDaysPerWeek() + this.screen;
                } else if (this.screen >= this.imageSet.getDaysPerWeek()) {
                    this.screen -= this.imageSet.getDaysPerWeek();
                }
                this.direction = 1;
                this.transitioning = true;
                this.beginTransition();
            }
        }
    }

    /**
     * Fetches the icon window for the new screen and starts the slide from step 0 on a new Timer,
     * firing every frameDelay ms. The label row, top region and strip are marked for the first
     * frame.
     */
    private void beginTransition() {
        this.slotFrames = this.imageSet.windowIndices(this.screen, this.direction);
        this.transitionTimer = new Timer();
        this.transitionTask = new ResultCheckTask(this);
        this.stepIndex = 0;
        this.clearLabel = true;
        this.topDirty = true;
        this.stripDirty = true;
        this.transitionTimer.schedule(this.transitionTask, 0L, this.frameDelay);
    }

    /**
     * Same set-up as beginTransition, but starts at step 8, the last index for stepCount 9, so the
     * icons are placed at their final offset and the next stepTransition finishes at once.
     */
    public final void restartTransition() {
        this.slotFrames = this.imageSet.windowIndices(this.screen, this.direction);
        this.transitionTimer = new Timer();
        this.transitionTask = new ResultCheckTask(this);
        this.stepIndex = 8;
        this.clearLabel = true;
        this.topDirty = true;
        this.stripDirty = true;
        this.transitionTimer.schedule(this.transitionTask, 0L, this.frameDelay);
    }
}
