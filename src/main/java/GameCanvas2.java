/*
 * Runs a side-scrolling flying game on a MIDP canvas. Each paint call advances one frame of a
 * state machine that loads graphics, plays a level, shows an in-game menu or shows a scorecard,
 * while keyPressed and keyReleased only set fields that the next paint reads. In play the plane
 * has one of 28 headings (animFrame 0 to 27). movePlane and moveSideways turn that heading into
 * movement of the plane and of the world offsets worldX and worldY. Rings are drawn in two halves
 * around the plane and tested against collision-mask images, and balloons are tested by bounding
 * boxes. resetLevel must run before a level is drawn, because it builds hitStates and the target
 * arrays that paint indexes, and hitScore and levelScore add up to the score shown.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All game state lives in instance fields shared by paint, the key handlers and the private
 * helpers. state picks the screen and phase picks flying, crashing or level-complete, so a change
 * made in a key handler takes effect on the next paint.
 */
public final class GameCanvas2 extends Canvas {
    /**
     * Owner object; supplies screen size, the display, the menu canvas, both text renderers, the
     * name form and the playCanvas whose score is read when high scores are saved.
     */
    private Thunderbird game;
    int score; // player's total score
    /**
     * Copied from game.width and game.height in the constructor. Used for the edge checks, the
     * bottom crash limit screenHeight - 10 and the placement of HUD text.
     */
    private int screenWidth;
    private int screenHeight;
    // this value increases with every target hit, but after the plane crashes it's reset to 5
    private int hitBonus = 5;
    // 0 until the end of the level (bonus awarded) or a lost life has been handled
    private int bonusAwarded;
    private int levelScore; // accumulated time bonus
    private int hitScore;
    int level; // number of the current level (1-15)
    /**
     * Screen selector read by paint: 1 shows loading text and starts at level 1, 20 reloads images
     * and clears scores, 0 is play, 2 is the scorecard, 3 shows loading and hands over to the menu
     * canvas, 4 is the in-game menu.
     */
    int state;
    // joystick input results: 1 and 11 = up, 2 and 12 = down (pressed/released), 0 = nothing, 3 and 13 = KEY_NUM0
    private int inputAction;
    /**
     * Plane heading and image index, 0 to 27. From the movePlane table, 0 faces right, 8 straight
     * up, 14 left and 20 straight down. It indexes planeFrames, and paint turns it one step per
     * frame while a direction is held.
     */
    private int animFrame;
    /**
     * 0 while flying, 1 after a ring edge was touched (crash animation), 2 once the level's
     * targets are done and the fly-off runs. drawPlaneFrame is also called with 3, which never
     * appears here.
     */
    private int phase;
    /**
     * Lowered once per crash-out and raised on clearing level 5 or 10. When it reaches 0 the
     * game-over image shows and then the scorecard.
     */
    private int lives = 5;
    /**
     * Shared tick for the smoke trail, the falling images and the fly-off images. Where it indexes
     * planeFramesC or planeFramesB it is reset at 5, so the index stays within 0 to 4 of their six
     * entries.
     */
    private int blastTick;
    /**
     * Time left over when the level ended, used for the end-of-level bonus. It is 0 when the level
     * took longer than timeLimit.
     */
    private int timeBonus;
    /**
     * Play frames counted since the banner reached x 0. The HUD shows it as minutes and seconds by
     * dividing by 60.
     */
    private int elapsedTime;
    /**
     * Set to 300 by resetLevel and to 190 on balloon levels, where drawHud counts it down each
     * frame and a value of 0 ends the level.
     */
    private int timeLimit;
    /**
     * Ring passes and popped balloons so far this level. It is compared with hitStates.length, or
     * twice that on levels 6 to 9, to decide that the level is done.
     */
    private int hitCount;
    /**
     * Frames spent at or below the bottom crash limit; at 15 the life is taken and the level
     * restarts or the game ends.
     */
    private int endCounter;
    /**
     * Jitter from random.nextInt() % 5, so between -4 and 4. It is applied to the background and
     * to the crash image while the plane sits at the bottom.
     */
    private int shakeOffset;
    /**
     * Delay before the level banner slides. It counts to 13 and is then set to 200 so that the
     * slide test stays true on every later frame.
     */
    private int bannerCounter;
    /**
     * Frames for which the game-over image has shown; at 20 paint switches to the scorecard.
     */
    private int endDelay;
    /**
     * Plane position in screen pixels, not in world pixels. Horizontal travel goes either here,
     * through moveSideways, or into worldX, through movePlane, depending on where the view stands.
     */
    private int planeX;
    /**
     * Field initializers run before the constructor body, so screenHeight is still 0 here and
     * planeY starts at 0. resetLevel later sets it to half the screen height.
     */
    private int planeY = screenHeight / 2;
    /**
     * Horizontal scroll of the level, clamped to -400 through 0. It is added to every target,
     * background and title x when drawing.
     */
    private int worldX;
    /**
     * Vertical scroll, clamped to -100 through 0. It is added to fixed targets and the background,
     * but not to the bobbing targets of levels 11 to 14.
     */
    private int worldY;
    /**
     * Offset of titleImage inside its clip window. It moves 3 px left per frame and resets at
     * -160, together with logoScrollY.
     */
    private int logoScrollX;
    private int logoScrollY;
    /**
     * 0 for a single frame after resetLevel, then 1 for the rest of the level. All play drawing
     * and logic happen in phase 1.
     */
    private int bannerPhase;
    /**
     * Right edge of the sliding level banner. It starts at 176 and falls 8 px per frame to 0, and
     * while it is above 0 the whole scene is shifted right by it.
     */
    private int bannerX = 176;
    /**
     * Width of the level-complete cover that tileRight paints in from x 240; it grows by 8 each
     * frame of phase 2.
     */
    private int levelUpSlide;
    /**
     * Clock parts recomputed by drawHud on every frame, from timeLimit on balloon levels and from
     * elapsedTime elsewhere.
     */
    private int displaySeconds;
    private int displayMinutes;
    Image[] planeFrames; // animation frames for the main plane
    Image[] planeFramesB; // frames for the level-complete fly-off
    Image[] planeFramesC; // frames for the crash sequence
    Image[] bgFrames; // background tiles
    /**
     * Image scrolled through the small clip window set by textX, textY, clipX, clipY, clipWidth
     * and clipHeight.
     */
    Image titleImage;
    Image[] balloonFrames; // balloon image and its two hit overlays
    Image circleTargetA; // group A ring, drawn behind the plane
    Image circleTargetAFlash; // group A ring, drawn in front of the plane
    Image circleTargetB; // group B ring, drawn behind the plane
    Image circleTargetBFlash; // group B ring, drawn in front of the plane
    Image circleTargetAHit; // group A ring after a hit, behind the plane
    Image circleTargetAHitFlash; // group A ring after a hit, in front of the plane
    Image circleTargetBHit; // group B ring after a hit, behind the plane
    Image circleTargetBHitFlash; // group B ring after a hit, in front of the plane
    /**
     * Game-over image; loaded the first time it is needed and set to null by unloadImages.
     */
    Image goImage;
    /**
     * Group A ring drawn behind the plane after its first pass and before its second, on levels 6,
     * 7 and 9 (hitStates 1 or 2).
     */
    Image circleTargetC;
    /**
     * Front half of the same in-between group A ring, drawn over the plane.
     */
    Image circleTargetCFlash;
    /**
     * Group B ring drawn behind the plane between its two passes, on levels 8 and 9.
     */
    Image circleTargetCHit;
    /**
     * Front half of the in-between group B ring on levels 8 and 9.
     */
    Image circleTargetCHitFlash;
    /**
     * Centered over the screen during phase 2; loaded on first need.
     */
    private Image levelUpImage;
    /**
     * Smoke puffs for the crash trail. paint uses frames 3 and 2 for the small puffs and frame 1
     * only for the last puff drawn on tick 0.
     */
    Image blastFrame1;
    Image blastFrame2;
    Image blastFrame3;
    /**
     * Shown on the banner of levels 6 to 9; loaded on first need.
     */
    private Image popImage;
    /**
     * Scorecard background, loaded by state 2.
     */
    private Image menuBackground;
    /**
     * Background for each in-game menu row, loaded on first need in state 4.
     */
    Image buttonImage;
    Image crashCenter; // pass-through collision mask for group A rings
    Image crashTop; // edge collision mask
    Image crashSide; // pass-through collision mask for group B rings
    /**
     * Drawn 80 px above the bottom edge on each play frame, below the arrow and the HUD text.
     */
    private Image hudPanel;
    /**
     * Drawn above the crash site while the plane sits at the bottom limit; loaded on first need.
     */
    private Image goLoseImage;
    /**
     * Arrow images that show the last steering input on the panel.
     */
    private Image arrowUp;
    private Image arrowDown;
    Image tileLeft; // tile for the level banner slide
    Image tileRight;
    /**
     * Shown on the banner of levels 5, 10 and 15. Set to null while levels 6 to 9 show, so it is
     * loaded again at level 10.
     */
    private Image bonusImage;
    /**
     * One Sprite per plane frame, each one frame the size of its image. They are used only for
     * pixel collision against the ring masks, and paint picks them by target number.
     */
    private Sprite[] planeSprites;
    /**
     * Source of the crash shake only.
     */
    private Random random = new Random();
    /**
     * In-game menu rows. keyPressed's FIRE switch acts on the row index, not on the text, so
     * reordering the strings changes what each row does.
     */
    private String[] menuItems = { "Continue", "New Game", "Main Menu", "Exit" };
    /**
     * Chosen menu row. resetLevel sets it to 10 and Continue adds 100; both values are out of
     * range, so no row is highlighted and FIRE does nothing until UP or DOWN picks a row.
     */
    private int menuSelection;
    /**
     * A single flag is shared by all even-index bobbing targets: whichever crosses a bound last
     * sets the direction for all of them, and the odd targets follow it too.
     */
    private boolean bobUp; // up/down bobbing flag for the main targets
    private boolean bobUpB; // up/down bobbing flag for the second targets
    /**
     * Starts true; showNotify clears it when the canvas is shown. In play the pound key or the
     * codes 22 and -22 toggle it.
     */
    boolean paused = true;
    /**
     * Result of the last collision test, reused from target to target within a frame: crashCenter
     * (the opening) and the two edge masks.
     */
    private boolean hitCenter;
    private boolean hitTop;
    private boolean hitBottom;
    /**
     * Separate results for group B rings, so the group A values from the same frame stay readable.
     * They keep their values between frames until resetLevel clears them.
     */
    private boolean hitCenterB;
    private boolean hitTopB;
    private boolean hitBottomB;
    private int targetOffsetY = 10; // how far a ring's front image lies from its back image: to the right on upright rings, below on flat ones
    /**
     * Three zeros passed to setupTargets for unused groups. Its first element is 0, which tells
     * setupTargets to leave that group's arrays as they were.
     */
    private int[] emptyInts = new int[3];
    /**
     * One entry per target of the level: 0 untouched, 1 passed or popped, 2 left after a first
     * pass, 3 passed twice. On levels 4, 9 and 14 group A uses entries 0 to 2 and group B uses
     * entries 3 and 4.
     */
    private int[] hitStates;
    /**
     * Bob offset of each bobbing target, sized to hitStates. resetLevel does not create it on
     * balloon levels, and on level 13 it serves the group B rings.
     */
    private int[] bobOffsetA;
    /**
     * Bob offsets of the group B rings; created only for level 14.
     */
    private int[] bobOffsetB;
    /**
     * Group A holds the upright rings, whose front half sits to the right of the back half. The
     * array is replaced only when setupTargets gets a group whose first x is above 0.
     */
    private int[] targetX1; // target group 1 position arrays
    private int[] targetX2;
    /**
     * Balloon centers in world pixels, copied from one of the three balloon layouts.
     */
    private int[] balloonX;
    private int[] targetY1;
    private int[] targetY2;
    private int[] balloonY;
    /**
     * Ring presets in world pixels, reused every five levels. presetX1 is group A for levels 1, 6
     * and 11, presetX2 is group A for 2, 7 and 12, presetX3 is group B for 3, 8 and 13, and
     * presetX4 with presetX5 give both groups for 4, 9 and 14.
     */
    private int[] presetX1 = { 130, 190, 300, 360 };
    private int[] presetX2 = { 120, 180, 260, 340, 420, 500 };
    private int[] presetX3 = { 120, 220, 320, 420 };
    private int[] presetY1 = { 70, 70, 150, 150 };
    private int[] presetY2 = { 110, 80, 40, 80, 110, 150 };
    private int[] presetY3 = { 105, 105, 105, 105 }; // Y-axis coordinates for targets in group B.
    private int[] presetX4 = { 130, 330, 530 };
    private int[] presetX5 = { 180, 380 };
    private int[] presetY4 = { 75, 75, 75 };
    private int[] presetY5 = { 130, 130 };
    /**
     * World position of titleImage (textX, textY) and of its 25 by 20 clip window (clipX, clipY).
     * paint adds worldX and worldY to both, so the window scrolls with the level.
     */
    private int textX;
    private int clipX;
    private int clipWidth;
    private int textY;
    private int clipY;
    private int clipHeight;
    /**
     * Balloon centers for level 5 (25 balloons), level 10 (layoutX2, 19) and level 15 (layoutX3,
     * 16). They are filled in the constructor, and X and Y arrays of a pair have equal length.
     */
    private int[] balloonLayoutX;

    private int[] balloonLayoutY;

    private int[] layoutX2;

    private int[] layoutY2;

    private int[] layoutX3;

    private int[] layoutY3;

    /**
     * Sets the title window and the balloon layouts and reads the screen size from game. No images
     * load here; that happens in state 20 and in showNotify.
     */
    public GameCanvas2(Thunderbird game) {
        textX = 360;
        clipX = 333;
        clipWidth = 25;
        textY = 110;
        clipY = 100;
        clipHeight = 20;
        // Pairs with balloonLayoutY by index; each pair is one balloon center that overlaps()
        // treats as the image's middle.
        balloonLayoutX = new int[] { 145, 170, 195, 220, 250, 205, 230, 255, 280, 300, 325, 350, 375, 400, 425,
                400, 425, 450, 475, 500, 425, 450, 475, 500, 525 };
        balloonLayoutY = new int[] { 220, 215, 220, 210, 215, 120, 110, 95, 85, 70, 150, 135, 125, 115, 105, 45,
                55, 50, 60, 55, 200, 190, 195, 200, 195 };
        layoutX2 = new int[] { 195, 220, 240, 260, 305, 305, 305, 305, 360, 375, 390, 410, 260, 290, 320, 355,
                375, 400, 420 };
        layoutY2 = new int[] { 60, 80, 110, 130, 15, 50, 80, 120, 120, 90, 70, 40, 250, 235, 210, 195, 210, 235,
                250 };
        layoutX3 = new int[] { 140, 165, 165, 200, 150, 180, 210, 240, 300, 330, 360, 390, 385, 420, 405, 370 };
        layoutY3 = new int[] { 80, 37, 116, 147, 250, 235, 215, 200, 200, 215, 235, 255, 40, 70, 110, 140 };
        this.game = game;
        screenWidth = game.width;
        screenHeight = game.height;
    }

    /**
     * Loads every play graphic from resource paths built from a folder and an index. Any exception
     * ends the whole try block at the failing image, prints a message, and leaves that field and
     * all fields loaded after it as they were.
     */
    private void loadImages() {
        try {
            planeFrames = new Image[28];
            planeSprites = new Sprite[28];
            for (int i = 0; i < planeFrames.length; i++) {
                // Builds /plane0/plane0.png through /plane0/plane27.png, one image per heading.
                planeFrames[i] = Image.createImage(new StringBuffer("/plane0/plane").append(i).append(".png").toString());
                // Frame width and height equal the image size, so each sprite holds a single
                // frame; collidesWith with pixel-level testing then compares its opaque pixels.
                planeSprites[i] = new Sprite(planeFrames[i], planeFrames[i].getWidth(), planeFrames[i].getHeight());
            }
            planeFramesC = new Image[6];
            for (int i = 0; i < planeFramesC.length; i++) {
                planeFramesC[i] = Image.createImage(new StringBuffer("/plane2/plane").append(i).append(".png").toString());
            }
            planeFramesB = new Image[6];
            for (int i = 0; i < planeFramesB.length; i++) {
                planeFramesB[i] = Image.createImage(new StringBuffer("/plane1/plane").append(i).append(".png").toString());
            }
            bgFrames = new Image[18];
            for (int i = 0; i < bgFrames.length; i++) {
                bgFrames[i] = Image.createImage(new StringBuffer("/bg/bg").append(i).append(".png").toString());
            }
            balloonFrames = new Image[3];
            for (int i = 0; i < balloonFrames.length; i++) {
                // Builds /balloon10.png through /balloon12.png: entry 0 is the balloon and entries
                // 1 and 2 are drawn over it when it pops.
                balloonFrames[i] = Image.createImage(new StringBuffer("/balloon1").append(i).append(".png").toString());
            }
            titleImage = Image.createImage("/text.png");
            circleTargetA = Image.createImage("/circle/circle1.png");
            circleTargetAFlash = Image.createImage("/circle/circle2.png");
            circleTargetB = Image.createImage("/circle/circle3.png");
            circleTargetBFlash = Image.createImage("/circle/circle4.png");
            circleTargetAHit = Image.createImage("/circle/circle11.png");
            circleTargetAHitFlash = Image.createImage("/circle/circle12.png");
            circleTargetBHit = Image.createImage("/circle/circle13.png");
            circleTargetBHitFlash = Image.createImage("/circle/circle14.png");
            circleTargetC = Image.createImage("/circle/circle21.png");
            circleTargetCFlash = Image.createImage("/circle/circle22.png");
            circleTargetCHit = Image.createImage("/circle/circle23.png");
            circleTargetCHitFlash = Image.createImage("/circle/circle24.png");
            crashTop = Image.createImage("/crasht.png");
            crashCenter = Image.createImage("/crash.png");
            crashSide = Image.createImage("/crashx.png");
            arrowUp = Image.createImage("/up.png");
            arrowDown = Image.createImage("/down.png");
            blastFrame1 = Image.createImage("/blast/1.png");
            blastFrame2 = Image.createImage("/blast/2.png");
            blastFrame3 = Image.createImage("/blast/3.png");
            tileLeft = Image.createImage("/tile_left.png");
            tileRight = Image.createImage("/tile_right.png");
            hudPanel = Image.createImage("/panel.png");
        } catch (Exception err) {
            // After a failure the arrays hold null in their later slots, and the images assigned
            // after the failing one keep their old values.
            System.out.println("Imgcreate err...");
        }
    }

    /**
     * Drops the canvas's references to the level graphics and requests garbage collection, so
     * memory can be reclaimed before another screen loads its images. loadImages must run again
     * before any play frame is drawn.
     */
    private void unloadImages() {
        try {
            popImage = null;
            menuBackground = null;
            bgFrames = null;
            balloonFrames = null;
            circleTargetA = null;
            circleTargetAFlash = null;
            circleTargetB = null;
            circleTargetBFlash = null;
            circleTargetAHit = null;
            circleTargetAHitFlash = null;
            circleTargetBHit = null;
            circleTargetBHitFlash = null;
            circleTargetC = null;
            circleTargetCFlash = null;
            circleTargetCHit = null;
            circleTargetCHitFlash = null;
            crashTop = null;
            crashCenter = null;
            crashSide = null;
            titleImage = null;
            tileLeft = null;
            tileRight = null;
            goImage = null;
            arrowUp = null;
            arrowDown = null;
            planeFrames = null;
            planeFramesB = null;
            planeFramesC = null;
            hudPanel = null;
            levelUpImage = null;
            // Only a request; the collector decides when, or whether, memory is reclaimed.
            System.gc();
        } catch (Exception err) {
            System.out.println("Imgstop err...");
        }
    }

    /**
     * Each call draws one frame and advances the game by one step, so game speed follows the
     * repaint rate. The state switch draws and updates the current screen. Afterwards, in phase 0,
     * a held direction turns the plane by one heading, so the turn shows on the next frame.
     */
    public final void paint(Graphics g) {
        game.textRenderer.setGraphics(g);
        switch (state) {
        // Shows loading text and moves to state 20, so the text is on screen while the next paint
        // reloads everything.
        case 1:
            g.setColor(0);
            g.fillRect(0, 0, game.width, game.height);
            g.setColor(0xffffff);
            g.drawString("LOADING...", game.width / 2, game.height - 18, Graphics.HCENTER | Graphics.TOP);
            // A new game always starts at level 1; both this state and the scorecard's star key
            // come through here.
            level = 1;
            state = 20;
            break;
        // Starts a new game: reloads images, clears both score parts, and restores five lives and
        // a hitBonus of 5 before building level 1.
        case 20:
            unloadImages();
            loadImages();
            score = 0;
            levelScore = 0;
            hitScore = 0;
            hitBonus = 5;
            lives = 5;
            // resetLevel needs level to be set already, since it picks the target layout from it.
            resetLevel();
            state = 0;
            break;
        case 0:
            // While paused, only a black bar with PAUSED is drawn; no play field moves.
            if (!paused) {
                switch (bannerPhase) {
                    // Spends one frame between resetLevel and the banner start.
                    case 0:
                        bannerPhase++;
                        break;
                    case 1:
                        // Waits 13 frames, then slides 8 px per frame. From 176 the banner reaches
                        // 0 after 22 slide frames, and steering keys start working once bannerX is
                        // 100 or less, after 10 slide frames.
                        if (bannerCounter > 12) {
                            bannerX -= 8;
                            bannerCounter = 200;
                        } else {
                            bannerCounter++;
                        }
                        // While the banner is still moving, the view is held at worldX 0, so each
                        // level opens at its left end.
                        if (bannerX <= 0) {
                            bannerX = 0;
                        } else {
                            worldX = 0;
                        }
                        // Draws tileLeft at every x from 0 to bannerX. That fills the strip which
                        // the background, shifted right by bannerX, leaves uncovered, and the
                        // banner text sits in that strip.
                        for (int i = 0; i <= bannerX; i++) {
                            g.drawImage(tileLeft, i, 0, 20);
                        }
                        game.textRenderer.setFont(Thunderbird.valueFont);
                        // The text is placed half a screen left of bannerX, so it moves off to the
                        // left as the banner slides and is gone before play starts.
                        game.textRenderer.drawString("LEVEL", (bannerX - (game.width / 2)) - 18, (screenHeight / 2) - 50, 20);
                        game.textRenderer.drawString(new StringBuffer().append(level).toString(), bannerX - (game.width / 2), (screenHeight / 2) - 35, 20);
                       
                        // Levels 5, 10 and 15, the balloon levels, show bonus.png under the level
                        // number.
                        if (level % 5 == 0) {
                            if (bonusImage == null) {
                                try {
                                    bonusImage = Image.createImage("/bonus.png");
                                } catch (Exception ex) {
                                }
                            }
                            g.drawImage(bonusImage, bannerX - (game.width / 2), 130, Graphics.HCENTER | Graphics.TOP);
                        }
                        // Levels 6 to 9, the two-pass ring levels, show pop.png and drop
                        // bonusImage.
                        if (level > 5 && level < 10) {
                            bonusImage = null;
                            if (popImage == null) {
                                try {
                                    popImage = Image.createImage("/pop.png");
                                } catch (Exception ex) {
                                }
                            }
                            g.drawImage(popImage, bannerX - (game.width / 2), 130, Graphics.HCENTER | Graphics.TOP);
                        }
                        // Keeps both view offsets at or below 0 before anything is drawn; the
                        // lower limits are applied after movePlane.
                        if (worldY >= 0) {
                            worldY = 0;
                        }
                        if (worldX >= 0) {
                            worldX = 0;
                        }
                        // Background shifted by the view, the banner and the crash shake. A
                        // positive shakeOffset moves it right and up by the same amount.
                        drawBackground(g, worldX + bannerX + shakeOffset, worldY - shakeOffset);
                        // Clips drawing to the 25 by 20 window at its world position, so
                        // titleImage shows only through that window as it scrolls.
                        g.setClip(clipX + worldX, clipY + worldY, clipWidth, clipHeight);
                        // The title moves 3 px left per frame and 1 px up whenever logoScrollX is
                        // a multiple of 12, which is every fourth frame. It passes -12 through
                        // -156 and resets at -162, so it rises 13 px per cycle.
                        logoScrollX -= 3;
                        if (logoScrollX % 12 == 0) {
                            logoScrollY--;
                        }
                        if (logoScrollX <= -160) {
                            logoScrollX = 0;
                            logoScrollY = 0;
                        }
                        g.drawImage(titleImage, textX + worldX + logoScrollX, textY + logoScrollY + worldY, 20);
                        // Restores a full clip for the rest of the frame; the height is the fixed
                        // value 320 rather than screenHeight.
                        g.setClip(0, 0, screenWidth, 320);
                        // Above the bottom limit the plane keeps moving. At or below it, the
                        // crash-out branch further down runs instead, in every phase but 2.
                        if (planeY < screenHeight - 10) {
                            // movePlane applies the heading to worldX and planeY. In phase 0 the
                            // block below then decides whether worldX keeps that change or the
                            // plane moves on screen instead.
                            movePlane(animFrame);
                            if (worldX <= -400) {
                                worldX = -400;
                            }
                            if (worldY <= -100) {
                                worldY = -100;
                            }
                            // scroll the view while the plane is crashing
                            if (phase == 1) {
                                // During a crash the scene moves up 6 px per frame to follow the
                                // falling plane, 10 px more on heading 8 and 2 px less on heading
                                // 20; the clamps hold worldY at -100 or above.
                                worldY -= 6;
                                if (animFrame == 8) {
                                    worldY -= 10;
                                } else if (animFrame == 20) {
                                    worldY += 2;
                                }
                            }
                            // Vertical follow works only while the plane is between y 110 and 270.
                            // Climbing headings 1 to 13 push the scene down and diving headings 15
                            // to 27 pull it up, by 2 to 8 px, close to the plane's own vertical
                            // step. For example, heading 8 climbs 9 px and the scene moves down 8
                            // px.
                            if (planeY > 110 && planeY < 270) {
                                if (animFrame < 14 && animFrame > 0) {
                                    switch (animFrame) {
                                        case 1:
                                            worldY += 2;
                                            break;
                                        case 2:
                                            worldY += 3;
                                            break;
                                        case 3:
                                            worldY += 4;
                                            break;
                                        case 4:
                                            worldY += 5;
                                            break;
                                        case 5:
                                            worldY += 6;
                                            break;
                                        case 6:
                                            worldY += 7;
                                            break;
                                        case 7:
                                        case 8:
                                            worldY += 8;
                                            break;
                                        case 9:
                                            worldY += 6;
                                            break;
                                        case 10:
                                            worldY += 5;
                                            break;
                                        case 11:
                                            worldY += 4;
                                            break;
                                        case 12:
                                            worldY += 3;
                                            break;
                                        case 13:
                                            worldY += 2;
                                            break;
                                    }
                                }
                                if (animFrame > 14) {
                                    switch (animFrame) {
                                        case 15:
                                            worldY -= 2;
                                            break;
                                        case 16:
                                            worldY -= 3;
                                            break;
                                        case 17:
                                            worldY -= 4;
                                            break;
                                        case 18:
                                            worldY -= 5;
                                            break;
                                        case 19:
                                            worldY -= 6;
                                            break;
                                        case 20:
                                            worldY -= 7;
                                            break;
                                        case 21:
                                            worldY -= 8;
                                            break;
                                        case 22:
                                            worldY -= 7;
                                            break;
                                        case 23:
                                            worldY -= 6;
                                            break;
                                        case 24:
                                            worldY -= 5;
                                            break;
                                        case 25:
                                            worldY -= 4;
                                            break;
                                        case 26:
                                            worldY -= 3;
                                            break;
                                        case 27:
                                            worldY -= 2;
                                            break;
                                    }
                                }
                            }
                            // Steering, camera and edge handling happen only while flying; during
                            // a crash or the fly-off the plane follows drawPlaneFrame instead.
                            if (phase == 0) {
                                // the clock only runs once the level banner has slid away
                                if (bannerX == 0) {
                                    // Counts only once the banner has fully gone, so the slide
                                    // costs no time.
                                    elapsedTime++;
                                }
                                // Splits horizontal travel between view and plane. With the view
                                // mid-scroll and the plane at x 51 to 99, only worldX moves,
                                // through movePlane. Once the view reaches -400 or the plane
                                // reaches x 100, worldX is pinned at -400 and the plane moves on
                                // screen; for example, worldX -200 with planeX 120 jumps to -400.
                                // If the view is at 0 or the plane at x 50 or less, worldX is
                                // forced to 0 and the plane moves.
                                if (worldX < 0 && planeX > 50) {
                                    if (worldX <= -400 || planeX >= 100) {
                                        worldX = -400;
                                        moveSideways(animFrame);
                                    }
                                } else {
                                    worldX = 0;
                                    moveSideways(animFrame);
                                }
                                // make sure the plane's animation direction changes when it hits a screen edge
                                if (planeX >= screenWidth - 10) {
                                    animFrame = 14;
                                } else if (planeY <= -20) {
                                    animFrame = 20;
                                } else if (planeX <= -20) {
                                    animFrame = 0;
                                }
                            }
                        } else if (!(planeY < screenHeight - 10 || phase == 2)) {
                            // Runs for each frame the plane sits at or below screenHeight - 10
                            // outside phase 2, whether it dove there in flight or fell after a
                            // crash.
                            endCounter++;
                            // nextInt may return a negative value, so the remainder lies between
                            // -4 and 4.
                            shakeOffset = random.nextInt() % 5;
                            // Loaded on first need and kept, since unloadImages does not clear
                            // this field.
                            if (goLoseImage == null) {
                                try {
                                    goLoseImage = Image.createImage("/go_lose.png");
                                } catch (Exception ex) {
                                }
                            }
                            // The anchor follows the screen side so the image stays on screen:
                            // left-anchored below x 80, right-anchored from x 160, centered
                            // between.
                            if (planeX < 80) {
                                g.drawImage(goLoseImage, planeX + shakeOffset, (planeY + shakeOffset) - 5, Graphics.LEFT | Graphics.BOTTOM);
                            } else if (planeX >= 160) {
                                g.drawImage(goLoseImage, planeX + shakeOffset, (planeY + shakeOffset) - 5, Graphics.RIGHT | Graphics.BOTTOM);
                            } else {
                                g.drawImage(goLoseImage, planeX + shakeOffset, (planeY + shakeOffset) - 5, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            // After 15 frames of shake the life is lost. Setting bonusAwarded to 2
                            // lets the life loss happen once although this block runs every frame,
                            // and also stops any end-of-level bonus later in that frame.
                            if (endCounter >= 15) {
                                // hitBonus returns to 5 on a lost life, so the growing pass reward
                                // starts over.
                                if (bonusAwarded == 0) {
                                    lives--;
                                    bonusAwarded = 2;
                                    hitBonus = 5;
                                }
                                // With no lives left, the game-over image shows for 19 frames and
                                // the 20th moves to the scorecard. Otherwise the same level
                                // restarts at once.
                                if (lives <= 0) {
                                    if (goImage == null) {
                                        try {
                                            goImage = Image.createImage("/go.png");
                                        } catch (Exception ex) {
                                        }
                                    }
                                    // Counted before the test, so frames 1 to 19 draw the image
                                    // and frame 20 changes state.
                                    endDelay++;
                                    if (endDelay < 20) {
                                        g.drawImage(goImage, screenWidth / 2, 70, Graphics.HCENTER | Graphics.TOP);
                                    } else if (endDelay >= 20) {
                                        state = 2;
                                    }
                                } else if (lives > 0) {
                                    // resetLevel rebuilds hitStates, so rings already passed must
                                    // be passed again, while hitScore and levelScore keep what was
                                    // earned.
                                    resetLevel();
                                }
                            }
                        }
                        // draw normal targets for the respective level
                        switch (level) {
                            // First pass over the targets: these images are drawn before the
                            // plane, so the plane appears in front of them. The front halves and
                            // all collision tests follow after drawPlaneFrame.
                            case 1:
                            case 2:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetA, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetAHit, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                }
                                break;
                            case 3:
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetB, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetBHit, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    }
                                }
                                break;
                            case 4:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetA, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetAHit, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                }
                                for (int i = 0; i < targetX2.length; i++) {
                                    // Group B entries of hitStates start at 3, after the three
                                    // group A rings taken from presetX4.
                                    if (hitStates[i + 3] == 0) {
                                        g.drawImage(circleTargetB, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetBHit, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    }
                                }
                                break;
                            case 5:
                            case 10:
                            case 15:
                                // level for balloons as targets
                                if (phase == 0) {
                                    // Balloons are tested here in the back pass, with a box test
                                    // against the current plane frame, and only while flying. They
                                    // add nothing to hitScore and count only toward the
                                    // end-of-level bonus.
                                    for (int i = 0; i < balloonX.length; i++) {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(balloonFrames[0], (balloonX[i] + worldX) + bannerX, balloonY[i] + worldY, Graphics.VCENTER | Graphics.HCENTER);
                                            // check the current plane frame against the balloon
                                            hitCenter = overlaps(balloonFrames[0], (balloonX[i] + worldX) + bannerX, balloonY[i] + worldY, planeFrames[animFrame], planeX, planeY);
                                            // hitStates[i] is already 0 inside this branch, so the
                                            // test rests on the overlap. A popped balloon is
                                            // skipped on later frames and is no longer drawn.
                                            if (hitCenter && hitStates[i] == 0) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                // The pop overlays are drawn on the hit frame only,
                                                // at a position without bannerX, which matches the
                                                // balloon once the banner has gone.
                                                g.drawImage(balloonFrames[1], balloonX[i] + worldX, balloonY[i] + worldY, Graphics.VCENTER | Graphics.HCENTER);
                                                g.drawImage(balloonFrames[2], balloonX[i] + worldX, balloonY[i] + worldY, Graphics.VCENTER | Graphics.HCENTER);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 6:
                            case 7:
                                // hitStates 0 shows the plain ring, 3 the finished ring, and 1 or
                                // 2 (one pass done) the circleTargetC ring.
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetA, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else if (hitStates[i] == 3) {
                                        g.drawImage(circleTargetAHit, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetC, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                }
                                break;
                            case 8:
                                // Group B rings on level 8 use the same three looks, with
                                // circleTargetCHit for the in-between state.
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetB, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    } else if (hitStates[i] == 3) {
                                        g.drawImage(circleTargetBHit, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetCHit, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    }
                                }
                                break;
                            case 9:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetA, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else if (hitStates[i] == 3) {
                                        g.drawImage(circleTargetAHit, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetC, (targetX1[i] + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                }
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i + 3] == 0) {
                                        g.drawImage(circleTargetB, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    } else if (hitStates[i + 3] == 3) {
                                        g.drawImage(circleTargetBHit, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetCHit, (targetX2[i] + worldX) + bannerX, targetY2[i] + worldY, 20);
                                    }
                                }
                                break;
                            case 11:
                            case 12:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        // drawBobbingTarget moves each ring before drawing it and
                                        // ignores worldY, so these rings move only by their bob
                                        // and by worldX.
                                        drawBobbingTarget(g, circleTargetA, i, (targetX1[i] + worldX) + bannerX, targetY1[i]);
                                    } else {
                                        drawBobbingTarget(g, circleTargetAHit, i, (targetX1[i] + worldX) + bannerX, targetY1[i]);
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i] == 0) {
                                        // Level 13 bobs its group B rings with bobOffsetA and the
                                        // group A bounds of 30 to 190.
                                        drawBobbingTarget(g, circleTargetB, i, (targetX2[i] + worldX) + bannerX, targetY2[i]);
                                    } else {
                                        drawBobbingTarget(g, circleTargetBHit, i, (targetX2[i] + worldX) + bannerX, targetY2[i]);
                                    }
                                }
                                break;
                            case 14:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        drawBobbingTarget(g, circleTargetA, i, (targetX1[i] + worldX) + bannerX, targetY1[i]);
                                    } else {
                                        drawBobbingTarget(g, circleTargetAHit, i, (targetX1[i] + worldX) + bannerX, targetY1[i]);
                                    }
                                }
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i + 3] == 0) {
                                        // Level 14 moves its group B rings with
                                        // drawBobbingTargetB, which uses its own flag and bounds
                                        // of 60 to 120.
                                        drawBobbingTargetB(g, circleTargetB, i, (targetX2[i] + worldX) + bannerX, targetY2[i]);
                                    } else {
                                        drawBobbingTargetB(g, circleTargetBHit, i, (targetX2[i] + worldX) + bannerX, targetY2[i]);
                                    }
                                }
                                break;
                        }
                        // The plane is drawn between the two ring halves. In phase 2 this call
                        // draws nothing; the fly-off call further down draws the plane instead.
                        drawPlaneFrame(g, phase);
                        // Second pass: the front halves are drawn over the plane, and each ring is
                        // then tested. The masks are placed without bannerX, so they line up with
                        // the drawn ring only once the banner has gone.
                        switch (level) {
                            case 1:
                            case 2:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        // The group A front half sits targetOffsetY px to the
                                        // right of the back half.
                                        g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                    // The sprite tested is the one built from plane frame i, moved
                                    // to the plane's position. collidesWith with true compares
                                    // opaque pixels of the sprite and the mask image.
                                    planeSprites[i].setPosition(planeX, planeY);
                                    // Three masks per upright ring: crashCenter inside the
                                    // opening, 5 px down, and crashTop at the top edge and again
                                    // at height minus 4. Passing the opening scores; touching
                                    // either edge starts a crash.
                                    hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) + worldY, true);
                                    hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] + worldY, true);
                                    hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) + worldY, true);
                                    if (phase == 0) {
                                        // Each ring scores once, since hitStates != 1 blocks
                                        // repeat scoring while the plane is still inside it.
                                        // hitBonus grows by 5 before it is added, so passes give
                                        // 10, 15, 20 and hitScore runs 10, 25, 45.
                                        if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                            hitStates[i] = 1;
                                            hitCount++;
                                            hitBonus += 5;
                                            hitScore += hitBonus;
                                        }
                                        // phase 1 hands the plane to the crash animation. Every
                                        // scoring and crash test requires phase 0, so nothing more
                                        // scores this level.
                                        if (hitTop || hitBottom) {
                                            phase = 1;
                                        }
                                    }
                                }
                                break;
                            case 3:
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i] == 0) {
                                        // The group B front half sits targetOffsetY px below the
                                        // back half.
                                        g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    // Flat rings: crashSide lies in the opening, and crashTop sits
                                    // at the right end (width minus 4) and at the left end. Here
                                    // hitTop and hitBottom mean those two ends.
                                    hitCenter = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitTop = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitBottom = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    if (phase == 0) {
                                        if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                            hitStates[i] = 1;
                                            hitCount++;
                                            hitBonus += 5;
                                            hitScore += hitBonus;
                                        }
                                        if (hitTop || hitBottom) {
                                            phase = 1;
                                        }
                                    }
                                }
                                break;
                            case 4:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) + worldY, true);
                                    hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] + worldY, true);
                                    hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) + worldY, true);
                                    if (phase == 0) {
                                        // Level 4 tests the edges before the opening. A frame that
                                        // touches an edge cannot score either way, since the score
                                        // test also requires both edge flags to be false.
                                        if (hitTop || hitBottom) {
                                            phase = 1;
                                        }
                                        if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                            hitStates[i] = 1;
                                            hitCount++;
                                            hitBonus += 5;
                                            hitScore += hitBonus;
                                        }
                                    }
                                }
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i + 3] == 0) {
                                        g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    }
                                    // Group B rings also pick planeSprites by their own index from
                                    // 0, and store results in the B flags so the group A values
                                    // are kept.
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenterB = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitTopB = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitBottomB = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    if (phase == 0) {
                                        if (hitTopB || hitBottomB) {
                                            phase = 1;
                                        }
                                        if (hitCenterB && !hitTopB && !hitBottomB && hitStates[i + 3] != 1) {
                                            hitStates[i + 3] = 1;
                                            hitCount++;
                                            hitBonus += 5;
                                            hitScore += hitBonus;
                                        }
                                    }
                                }
                                break;
                            case 6:
                            case 7:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else if (hitStates[i] == 3) {
                                        g.drawImage(circleTargetAHitFlash, (targetX1[i] + targetOffsetY + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetCFlash, (targetX1[i] + targetOffsetY + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) + worldY, true);
                                    hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] + worldY, true);
                                    hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) + worldY, true);
                                    if (phase == 0) {
                                        if (hitTop || hitBottom) {
                                            phase = 1;
                                        }
                                        // Each ring must be passed twice: the first pass moves it
                                        // from 0 to 1, leaving the opening moves it to 2, and a
                                        // second pass moves it to 3. Each step that scores counts
                                        // one hit, so 4 rings need 8 hits.
                                        if (hitCenter && !hitTop && !hitBottom) {
                                            if (hitStates[i] == 0) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            // This cannot fire on the same frame as the step
                                            // above, because a ring only becomes 2 once the plane
                                            // is out of its opening.
                                            if (hitStates[i] == 2) {
                                                hitStates[i] = 3;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                        }
                                        // Leaving the opening arms the ring for its second pass,
                                        // so one long stay inside a ring counts as a single pass.
                                        if (!hitCenter && hitStates[i] == 1) {
                                            hitStates[i] = 2;
                                        }
                                    }
                                }
                                break;
                            case 8:
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    } else if (hitStates[i] == 3) {
                                        g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetCHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenterB = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitTopB = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitBottomB = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    if (phase == 0) {
                                        if (hitCenterB && !hitTopB && !hitBottomB) {
                                            if (hitStates[i] == 0) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            if (hitStates[i] == 2) {
                                                hitStates[i] = 3;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                        }
                                        if (!hitCenterB && hitStates[i] == 1) {
                                            hitStates[i] = 2;
                                        }
                                        if (hitTopB || hitBottomB) {
                                            phase = 1;
                                        }
                                    }
                                }
                                break;
                            case 9:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (hitStates[i] == 0) {
                                        g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else if (hitStates[i] == 3) {
                                        g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetCFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + worldY, 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) + worldY, true);
                                    hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] + worldY, true);
                                    hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) + worldY, true);
                                    if (phase == 0) {
                                        if (hitTop || hitBottom) {
                                            phase = 1;
                                        }
                                        if (hitCenter && !hitTop && !hitBottom) {
                                            if (hitStates[i] == 0) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            if (hitStates[i] == 2) {
                                                hitStates[i] = 3;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                        }
                                        if (!hitCenter && hitStates[i] == 1) {
                                            hitStates[i] = 2;
                                        }
                                        if (hitTopB || hitBottomB) {
                                            phase = 1;
                                        }
                                    }
                                }
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i + 3] == 0) {
                                        g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    } else if (hitStates[i + 3] == 3) {
                                        g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    } else {
                                        g.drawImage(circleTargetCHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + worldY, 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenterB = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitTopB = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    hitBottomB = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) + worldY, true);
                                    // Outside phase 0, the rest of each group B ring is only drawn
                                    // and tested, with no change to the state.
                                    if (phase != 0) {
                                        continue;
                                    }
                                    if (hitTopB || hitBottomB) {
                                        phase = 1;
                                    }
                                    if (hitCenterB && !hitTopB && !hitBottomB) {
                                        if (hitStates[i + 3] == 0) {
                                            hitStates[i + 3] = 1;
                                            hitCount++;
                                            hitBonus += 5;
                                            hitScore += hitBonus;
                                        }
                                        if (hitStates[i + 3] == 2) {
                                            hitStates[i + 3] = 3;
                                            hitCount++;
                                            hitBonus += 5;
                                            hitScore += hitBonus;
                                        }
                                    }
                                    if (!hitCenterB && hitStates[i + 3] == 1) {
                                        hitStates[i + 3] = 2;
                                    }
                                    // On level 9 an edge touch of a group B ring also returns
                                    // hitBonus to 5 at once.
                                    if (hitTopB || hitBottomB) {
                                        phase = 1;
                                        hitBonus = 5;
                                    }
                                }
                                break;
                            case 11:
                            case 12:
                                for (int i = 0; i < targetX1.length; i++) {
                                    // Even rings are drawn at targetY + bobOffsetA and odd rings
                                    // at targetY - bobOffsetA, the same positions
                                    // drawBobbingTarget used in the back pass this frame. That
                                    // pass must run first, since it advances the offsets.
                                    if (i % 2 == 0) {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + bobOffsetA[i], 20);
                                        } else {
                                            g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + bobOffsetA[i], 20);
                                        }
                                        planeSprites[i].setPosition(planeX, planeY);
                                        hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) + bobOffsetA[i], true);
                                        hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] + bobOffsetA[i], true);
                                        hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) + bobOffsetA[i], true);
                                        if (phase == 0) {
                                            if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            if (hitTop || hitBottom) {
                                                phase = 1;
                                            }
                                        }
                                    } else {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] - bobOffsetA[i], 20);
                                        } else {
                                            g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] - bobOffsetA[i], 20);
                                        }
                                        planeSprites[i].setPosition(planeX, planeY);
                                        hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) - bobOffsetA[i], true);
                                        hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] - bobOffsetA[i], true);
                                        hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) - bobOffsetA[i], true);
                                        if (phase == 0) {
                                            if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            if (hitTop || hitBottom) {
                                                phase = 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 13:
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (i % 2 == 0) {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + bobOffsetA[i], 20);
                                        } else {
                                            g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + bobOffsetA[i], 20);
                                        }
                                        planeSprites[i].setPosition(planeX, planeY);
                                        hitCenter = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) + bobOffsetA[i], true);
                                        hitTop = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) + bobOffsetA[i], true);
                                        hitBottom = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) + bobOffsetA[i], true);
                                        if (phase == 0) {
                                            if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            if (hitTop || hitBottom) {
                                                phase = 1;
                                            }
                                        }
                                    } else {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) - bobOffsetA[i], 20);
                                        } else {
                                            g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) - bobOffsetA[i], 20);
                                        }
                                        planeSprites[i].setPosition(planeX, planeY);
                                        hitCenter = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) - bobOffsetA[i], true);
                                        hitTop = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) - bobOffsetA[i], true);
                                        hitBottom = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) - bobOffsetA[i], true);
                                        if (phase == 0) {
                                            if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                            if (hitTop || hitBottom) {
                                                phase = 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 14:
                                for (int i = 0; i < targetX1.length; i++) {
                                    if (i % 2 == 0) {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + bobOffsetA[i], 20);
                                        } else {
                                            g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] + bobOffsetA[i], 20);
                                        }
                                        planeSprites[i].setPosition(planeX, planeY);
                                        hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) + bobOffsetA[i], true);
                                        hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] + bobOffsetA[i], true);
                                        hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) + bobOffsetA[i], true);
                                        if (phase == 0) {
                                            if (hitTop || hitBottom) {
                                                phase = 1;
                                            }
                                            if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                        }
                                    } else {
                                        if (hitStates[i] == 0) {
                                            g.drawImage(circleTargetAFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] - bobOffsetA[i], 20);
                                        } else {
                                            g.drawImage(circleTargetAHitFlash, ((targetX1[i] + targetOffsetY) + worldX) + bannerX, targetY1[i] - bobOffsetA[i], 20);
                                        }
                                        planeSprites[i].setPosition(planeX, planeY);
                                        hitCenter = planeSprites[i].collidesWith(crashCenter, ((targetX1[i] + targetOffsetY) + worldX) - 2, (targetY1[i] + 5) - bobOffsetA[i], true);
                                        hitTop = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, targetY1[i] - bobOffsetA[i], true);
                                        hitBottom = planeSprites[i].collidesWith(crashTop, ((targetX1[i] + targetOffsetY) + worldX) - 2, ((targetY1[i] + circleTargetAFlash.getHeight()) - 4) - bobOffsetA[i], true);
                                        if (phase == 0) {
                                            if (hitTop || hitBottom) {
                                                phase = 1;
                                            }
                                            if (hitCenter && !hitTop && !hitBottom && hitStates[i] != 1) {
                                                hitStates[i] = 1;
                                                hitCount++;
                                                hitBonus += 5;
                                                hitScore += hitBonus;
                                            }
                                        }
                                    }
                                }
                                for (int i = 0; i < targetX2.length; i++) {
                                    if (hitStates[i + 3] == 0) {
                                        // Group B on level 14 reads bobOffsetB as just advanced by
                                        // drawBobbingTargetB, again without worldY.
                                        g.drawImage(circleTargetBFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + bobOffsetB[i], 20);
                                    } else {
                                        g.drawImage(circleTargetBHitFlash, (targetX2[i] + worldX) + bannerX, (targetY2[i] + targetOffsetY) + bobOffsetB[i], 20);
                                    }
                                    planeSprites[i].setPosition(planeX, planeY);
                                    hitCenterB = planeSprites[i].collidesWith(crashSide, (targetX2[i] + worldX) + 5, ((targetY2[i] + targetOffsetY) - 2) + bobOffsetB[i], true);
                                    hitTopB = planeSprites[i].collidesWith(crashTop, ((targetX2[i] + circleTargetBFlash.getWidth()) - 4) + worldX, ((targetY2[i] + targetOffsetY) - 2) + bobOffsetB[i], true);
                                    hitBottomB = planeSprites[i].collidesWith(crashTop, targetX2[i] + worldX, ((targetY2[i] + targetOffsetY) - 2) + bobOffsetB[i], true);
                                    if (phase != 0) {
                                        continue;
                                    }
                                    if (hitTopB || hitBottomB) {
                                        phase = 1;
                                    }
                                    if (hitCenterB && !hitTopB && !hitBottomB && hitStates[i + 3] != 1) {
                                        hitStates[i + 3] = 1;
                                        hitCount++;
                                        hitBonus += 5;
                                        hitScore += hitBonus;
                                    }
                                }
                                break;
                        }
                        // Runs every frame. bonusAwarded limits each level to one award, and phase
                        // stays 2 until the fly-off reaches x 350.
                        switch (level) {
                        // show end of level rewards
                        case 1:
                        // Single-pass ring levels end when every ring has been passed once.
                        case 2:
                        case 3:
                        case 4:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            // Leftover frames are scored like minutes and seconds: each whole 60
                            // gives 100 points and each remaining frame gives 1. For example,
                            // timeLimit 300 and elapsedTime 170 give timeBonus 130, so 2*100 + 10
                            // = 210 points.
                            if (hitCount == hitStates.length) {
                                phase = 2;
                                if (elapsedTime <= timeLimit) {
                                    timeBonus = timeLimit - elapsedTime;
                                    if (bonusAwarded == 0) {
                                        // Integer division drops the part below 60 before the
                                        // multiply, so 130 gives 200, not 216.
                                        levelScore += (timeBonus / 60 * 100) + (timeBonus % 60);
                                        bonusAwarded = 1;
                                    }
                                } else {
                                    timeBonus = 0;
                                }
                            }
                            break;
                        case 5:
                        case 10:
                        case 15:
                            // Balloon levels end when all balloons pop or when the countdown
                            // drawHud runs reaches 0. Level 15 is handled separately because it
                            // gives no extra life.
                            if (level != 15) {
                                if (hitCount == hitStates.length) {
                                    phase = 2;
                                    timeBonus = timeLimit;
                                    if (bonusAwarded == 0) {
                                        lives++;
                                        // All popped: remaining countdown times 20 plus 200 per
                                        // balloon. For example, 40 left with 25 balloons gives 800
                                        // + 5000 = 5800, and levels 5 and 10 also add a life.
                                        levelScore += (timeBonus * 20) + (hitCount * 200);
                                        bonusAwarded = 1;
                                    }
                                } else if (timeLimit <= 0) {
                                    // Time ran out: only 200 per popped balloon, with no life.
                                    phase = 2;
                                    if (bonusAwarded == 0) {
                                        levelScore += hitCount * 200;
                                        bonusAwarded = 1;
                                    }
                                }
                            } else if (level == 15) {
                                if (hitCount == hitStates.length) {
                                    phase = 2;
                                    timeBonus = timeLimit;
                                    if (bonusAwarded == 0) {
                                        levelScore += (timeBonus * 20) + (hitCount * 200);
                                        bonusAwarded = 1;
                                    }
                                } else if (timeLimit <= 0) {
                                    phase = 2;
                                    if (bonusAwarded == 0) {
                                        levelScore += hitCount * 200;
                                        bonusAwarded = 1;
                                    }
                                }
                            }
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // Two hits per ring, so the four rings of levels 6 and 8 need hitCount
                            // 8 and the six rings of level 7 need 12.
                            if (hitCount == 2 * hitStates.length) {
                                phase = 2;
                                if (elapsedTime <= timeLimit) {
                                    timeBonus = timeLimit - elapsedTime;
                                    if (bonusAwarded == 0) {
                                        levelScore += (timeBonus / 60 * 100) + (timeBonus % 60);
                                        bonusAwarded = 1;
                                    }
                                } else {
                                    timeBonus = 0;
                                }
                            }
                            break;
                        }
                        // Level complete: each frame levelUpSlide grows by 8 and tileRight is
                        // drawn at every x from 240 - levelUpSlide to 240, covering more of the
                        // screen from that edge.
                        if (phase == 2) {
                            levelUpSlide += 8;
                            // Loop bound and offset match, so the run of tiles always ends at x
                            // 240.
                            for (int i = 0; i <= levelUpSlide; i++) {
                                g.drawImage(tileRight, 240 - levelUpSlide + i, 0, 20);
                            }
                            if (levelUpImage == null) {
                                try {
                                    levelUpImage = Image.createImage("/level_up.png");
                                } catch (Exception ex) {
                                }
                            }
                            g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            // Fly-off: drawPlaneFrame with 3 turns the plane toward heading 0 or
                            // 27 and then moves it 8 px right per frame.
                            drawPlaneFrame(g, 3);
                            // At x 350 the next level starts. Scores, lives and hitBonus carry
                            // over, because resetLevel leaves them alone.
                            if (planeX >= 350) {
                                level++;
                                // Levels run 1 to 15; after 15 play starts again at level 1 with
                                // scores kept.
                                if (level >= 16) {
                                    level = 1;
                                }
                                resetLevel();
                            }
                        }
                        // Panel and HUD are drawn last, so they cover anything drawn below y
                        // screenHeight - 80.
                        g.drawImage(hudPanel, 0, screenHeight - 80, 20);
                        // The arrow shows the last direction: up for a pressed or released up and
                        // for no input yet, down for a pressed or released down. Other values show
                        // neither arrow.
                        if (inputAction == 1 || inputAction == 11 || inputAction == 0) {
                            g.drawImage(arrowUp, 143, 166, 20);
                        } else if (inputAction == 2 || inputAction == 12) {
                            g.drawImage(arrowDown, 143, 168, 20);
                        }
                        // drawHud also recomputes score and, on balloon levels, advances the
                        // countdown, so it must run once per play frame.
                        drawHud(g, levelScore, hitScore);
                        break;
                    default:
                    	break;
                }
            } else {
                // Only the bar is painted over whatever the canvas last showed.
                g.setColor(0);
                g.fillRect(0, (screenHeight / 2) - 15, screenWidth, 30);
                g.setColor(0xffffff);
                g.drawString("PAUSED", screenWidth / 2, ((screenHeight / 2) - 15) + 8, Graphics.HCENTER | Graphics.TOP);
            }
            break;
        // Scorecard: drops play graphics, loads menubg.png, and shows hitScore, levelScore and
        // their sum. Star and pound are handled in keyPressed.
        case 2:
            // unloadImages also sets menuBackground to null, so the check below reloads it on each
            // scorecard frame.
            unloadImages();
            if (menuBackground == null) {
                try {
                    menuBackground = Image.createImage("/menubg.png");
                } catch (IOException e) {
                    System.out.println("zheli");
                }
            }
            g.drawImage(menuBackground, 0, 0, 20);
            // Three white boxes frame the three score values at y 90, 126 and 162.
            for (int i = 0; i < 3; i++) {
                g.setColor(0xffffff);
                g.drawRect(38, 90 + (i * 36), 102, 17);
            }
            // score is the sum shown here and the value the scorecard keys read through
            // playCanvas.
            score = levelScore + hitScore;
            game.textRenderer.setFont(Thunderbird.labelFont);
            game.textRenderer.drawString("SCORECARD", screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
            game.textRenderer.drawString("SCORE:", screenWidth / 2, 77, Graphics.HCENTER | Graphics.TOP);
            game.textRenderer.drawString("TIME BONUS:", screenWidth / 2, 113, Graphics.HCENTER | Graphics.TOP);
            game.textRenderer.drawString("TOTAL SCORE:", screenWidth / 2, 149, Graphics.HCENTER | Graphics.TOP);
            game.textRenderer.setFont(Thunderbird.valueFont);
            game.textRenderer.drawString(new StringBuffer().append(hitScore).toString(), screenWidth / 2, 92, Graphics.HCENTER | Graphics.TOP);
            game.textRenderer.drawString(new StringBuffer().append(levelScore).toString(), screenWidth / 2, 128, Graphics.HCENTER | Graphics.TOP);
            game.textRenderer.drawString(new StringBuffer().append(score).toString(), screenWidth / 2, 164, Graphics.HCENTER | Graphics.TOP);
            game.fontRenderer.setStyle(1);
            g.setColor(0);
            g.fillRect(0, game.height - 15, game.width, 20);
            game.fontRenderer.draw(g, "PLAY AGAIN(*)", 2, game.height - 4, Graphics.LEFT | Graphics.BOTTOM);
            game.fontRenderer.draw(g, "SUBMIT(#)", game.width - 2, game.height - 4, Graphics.RIGHT | Graphics.BOTTOM);
            break;
        // Shows loading text, then makes the menu canvas current through goToMenu.
        case 3:
            g.setColor(0);
            g.fillRect(0, 0, game.width, game.height);
            g.setColor(0xffffff);
            g.drawString("LOADING...", game.width / 2, game.height - 18, Graphics.HCENTER | Graphics.TOP);
            goToMenu();
            break;
        // Menu rows start at y 140, 17 px apart. The chosen row is drawn in style 2 and the others
        // in style 1.
        case 4:
            for (int i = 0; i < menuItems.length; i++) {
                try {
                    if (buttonImage == null) {
                        buttonImage = Image.createImage("/btn.png");
                    }
                } catch (Exception e) {
                }
                // One button image per row, loaded on first need and never set to null by
                // unloadImages.
                g.drawImage(buttonImage, 0, 140 + (i * 17), 20);
                if (i != menuSelection) {
                	game.fontRenderer.setStyle(1);
                } else {
                	game.fontRenderer.setStyle(2);
                }
                game.fontRenderer.draw(g, menuItems[i], 2, 144 + (i * 17), 20);
            }
            break;
        }
        // The heading step after drawing, only while flying: 1 (up held) raises animFrame and
        // wraps 27 to 0, and 2 (down held) lowers it and wraps 0 to 27. The released codes 11 and
        // 12 match neither case, so turning lasts only while a key is held.
        switch (phase) {
       
        case 0:
            switch (inputAction) {
                case 1:
                    if (animFrame < 27) {
                        animFrame++;
                        return;
                    } else {
                        animFrame = 0;
                        return;
                    }
                 
                case 2:
                    if (animFrame > 0) {
                        animFrame--;
                        return;
                    } else {
                        animFrame = 27;
                      }
            }
        }
        return;
    }

    /**
     * Draws the 18 tiles as 6 columns by 3 rows on a 110 px grid, using tile col + row * 6 at
     * offset (x, y). Tiles that lie wholly outside the screen are skipped.
     */
    private void drawBackground(Graphics g, int x, int y) {
        // bgFrames.length / 3 gives 6 columns, so the level is 660 px wide in tiles.
        for (int col = 0; col < bgFrames.length / 3; col++) {
            for (int row = 0; row < 3; row++) {
                // The bounds test uses each tile's width and height, and for rows multiplies the
                // height by row where drawing uses 110. The two agree when tiles are 110 px tall.
                if (x + (col * 110) <= screenWidth && x + (col * 110) + bgFrames[col + (row * 6)].getWidth() >= 0 && y + bgFrames[col + (row * 6)].getHeight() * row <= screenHeight && y + (bgFrames[col + (row * 6)].getHeight() * row) + bgFrames[col + (row * 6)].getHeight() >= 0) {
                    g.drawImage(bgFrames[col + (row * 6)], x + (col * 110), y + (row * 110), 20);
                }
            }
        }
    }

    /**
     * Draws the plane for a phase, and in phases 1 and 3 also advances animFrame, blastTick and
     * the plane position, so each phase must be drawn once per frame. 0 draws the current frame, 1
     * runs the crash, 3 runs the level-complete fly-off, and any other value draws nothing.
     */
    private void drawPlaneFrame(Graphics g, int planePhase) {
        switch (planePhase) {
        case 0:
            // Nothing is drawn at or below the bottom limit, where the crash-out image takes over.
            if (planeY < screenHeight - 10) {
                g.drawImage(planeFrames[animFrame], planeX, planeY, 20);
                return;
            }
            return;
        // Crash: the nose turns frame by frame toward one of three falling poses, 19 (falling
        // left), 20 or 8 (dropping straight) and 21 (falling right), which then fall with a smoke
        // trail.
        case 1:
            if (planeY <= screenHeight - 10) {
                // Headings 22 to 27 and 0 to 7 count down, and reaching 1 jumps to 26. For
                // example, from 5 the plane shows 5, 4, 3, 2, then 26 down to 22, and ends at 21,
                // the right-falling pose.
                if ((animFrame > 21 && animFrame <= 27) || (animFrame < 8 && animFrame >= 0)) {
                    g.drawImage(planeFrames[animFrame], planeX, planeY, 20);
                    animFrame--;
                    // The jump past 1 and 0 keeps the turn away from heading 8, so this path
                    // always ends at 21.
                    if (animFrame <= 1) {
                        animFrame = 26;
                        return;
                    }
                    return;
                } else if (animFrame > 8 && animFrame < 19) {
                    g.drawImage(planeFrames[animFrame], planeX, planeY, 20);
                    animFrame++;
                    if (animFrame > 26) {
                        animFrame = 26;
                        return;
                    }
                    return;
                } else if (animFrame == 19) {
                    if (blastTick % 5 == 1) {
                        g.drawImage(blastFrame3, planeX + 3, planeY - 4, 20);
                    }
                    if (blastTick % 5 == 2) {
                        g.drawImage(blastFrame3, planeX + 10, planeY - 15, 20);
                    }
                    if (blastTick % 5 == 3) {
                        g.drawImage(blastFrame2, planeX + 22, planeY - 29, 20);
                    }
                    if (blastTick % 5 == 4) {
                        g.drawImage(blastFrame2, planeX + 30, planeY - 42, 20);
                    }
                    if (blastTick % 5 == 0) {
                        g.drawImage(blastFrame3, planeX + 3, planeY - 4, 20);
                        g.drawImage(blastFrame3, planeX + 10, planeY - 15, 20);
                        g.drawImage(blastFrame2, planeX + 22, planeY - 29, 20);
                        g.drawImage(blastFrame2, planeX + 30, planeY - 42, 20);
                        g.drawImage(blastFrame1, planeX + 40, planeY - 57, 20);
                    }
                    // The compound assignments in the call move the plane itself by 5 px left and
                    // 6 px down each frame, not only the drawing. The image is mirrored for this
                    // direction.
                    drawRotatedSprite(g, planeFramesC[blastTick], planeX -= 5, planeY += 6, 20, Sprite.TRANS_MIRROR);
                    blastTick++;
                    // blastTick resets at 5, so it indexes planeFramesC entries 0 to 4 in a loop.
                    if (blastTick == 5) {
                        blastTick = 0;
                        return;
                    }
                    return;
                } else if (animFrame == 21) {
                    // Right fall, the mirror of the left fall: puffs trail to the left and the
                    // plane moves 5 px right and 6 px down each frame without a transform.
                    if (blastTick % 5 == 1) {
                        g.drawImage(blastFrame3, planeX - 3, planeY - 4, 20);
                    }
                    if (blastTick % 5 == 2) {
                        g.drawImage(blastFrame3, planeX - 10, planeY - 15, 20);
                    }
                    if (blastTick % 5 == 3) {
                        g.drawImage(blastFrame2, planeX - 22, planeY - 29, 20);
                    }
                    if (blastTick % 5 == 4) {
                        g.drawImage(blastFrame2, planeX - 30, planeY - 42, 20);
                    }
                    if (blastTick % 5 == 0) {
                        g.drawImage(blastFrame3, planeX - 3, planeY - 4, 20);
                        g.drawImage(blastFrame3, planeX - 10, planeY - 15, 20);
                        g.drawImage(blastFrame2, planeX - 22, planeY - 29, 20);
                        g.drawImage(blastFrame2, planeX - 30, planeY - 42, 20);
                        g.drawImage(blastFrame1, planeX - 40, planeY - 57, 20);
                    }
                    drawRotatedSprite(g, planeFramesC[blastTick], planeX += 5, planeY += 6, 20, Sprite.TRANS_NONE);
                    blastTick++;
                    if (blastTick == 5) {
                        blastTick = 0;
                        return;
                    }
                    return;
                } else if (animFrame == 8 || animFrame == 20) {
                    // Straight drop: frame 20 is drawn for both 8 and 20, and the plane drops 20
                    // px per frame, so it reaches the bottom limit soonest.
                    g.drawImage(planeFrames[20], planeX, planeY += 20, 20);
                    // Raised before the tests and not reset here, so the puffs cycle by its
                    // remainder modulo 5.
                    blastTick++;
                    if (blastTick % 5 == 1) {
                        g.drawImage(blastFrame3, planeX, planeY - 12, 20);
                    }
                    if (blastTick % 5 == 2) {
                        g.drawImage(blastFrame3, planeX, planeY - 22, 20);
                    }
                    if (blastTick % 5 == 3) {
                        g.drawImage(blastFrame2, planeX + 3, planeY - 38, 20);
                    }
                    if (blastTick % 5 == 4) {
                        g.drawImage(blastFrame2, planeX + 3, planeY - 53, 20);
                    }
                    if (blastTick % 5 == 0) {
                        g.drawImage(blastFrame3, planeX, planeY - 12, 20);
                        g.drawImage(blastFrame3, planeX, planeY - 22, 20);
                        g.drawImage(blastFrame2, planeX + 3, planeY - 38, 20);
                        g.drawImage(blastFrame2, planeX + 3, planeY - 53, 20);
                        g.drawImage(blastFrame1, planeX + 4, planeY - 70, 20);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            return;
        // Fly-off: turns the plane to face right first, then moves it.
        case 3:
            // At heading 0 or 27 it shows planeFramesB frames 0 to 4 in a loop, centered 16 px
            // right of and 9 px below planeX, planeY, and moves 8 px right per frame.
            if (animFrame < 1 || animFrame > 26) {
                g.drawImage(planeFramesB[blastTick], planeX + 16, planeY + 9, Graphics.HCENTER | Graphics.VCENTER);
                planeX += 8;
                blastTick++;
                if (blastTick == 5) {
                    blastTick = 0;
                    return;
                }
                return;
            } else if (animFrame < 14) {
                // Headings below 14 count down to 0 and headings from 14 count up to 27, so the
                // turn takes at most 14 frames before the plane starts moving.
                g.drawImage(planeFrames[animFrame], planeX, planeY, 20);
                animFrame--;
                return;
            } else if (animFrame >= 14) {
                g.drawImage(planeFrames[animFrame], planeX, planeY, 20);
                animFrame++;
                return;
            } else {
                return;
            }
        default:
        	break;
        }
    }

    /**
     * Draws lives, a clock and the score over the panel, and sets score to the sum of its two
     * arguments. On balloon levels it also counts timeLimit down by one per frame once the banner
     * has gone and while flying, stopping at 0.
     */
    private void drawHud(Graphics g, int levelPoints, int hitPoints) {
        // Overwrites the score field on every play frame, so any other write to score lasts only
        // until the next frame.
        score = levelPoints + hitPoints;
        g.drawImage(planeFrames[0], 3, screenHeight - 15, 20);
        game.fontRenderer.draw(g, new StringBuffer("*").append(lives).toString(), 27, screenHeight - 10, 20);
        // Balloon levels show the countdown; all other levels show time used.
        if (level == 5 || level == 10 || level == 15) {
            if (phase == 0 && bannerX == 0) {
                // The countdown pauses during the banner, a crash and the fly-off, since it runs
                // only in phase 0 with bannerX at 0.
                timeLimit--;
                if (timeLimit <= 0) {
                    timeLimit = 0;
                }
            }
            // For example, timeLimit 125 gives 2 minutes and 5 seconds, drawn right to left as 5,
            // 0, colon, 2, 0, which reads 02:05.
            displaySeconds = timeLimit % 60;
            displayMinutes = timeLimit / 60;
            // Single-digit values get a leading 0 drawn 5 px to their left, so each field is
            // always two characters.
            if (displaySeconds < 10) {
                game.fontRenderer.draw(g, new StringBuffer().append(displaySeconds).toString(), (screenWidth / 2) + 16 - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, "0", (screenWidth / 2) + 11 - 20, screenHeight - 10, 20);
            } else {
                game.fontRenderer.draw(g, new StringBuffer().append(displaySeconds % 10).toString(), (screenWidth / 2) + 16 - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, new StringBuffer().append(displaySeconds / 10).toString(), (screenWidth / 2) + 11 - 20, screenHeight - 10, 20);
            }
            // 0 minutes are drawn as 00. From 10 on, the value is split into tens and units.
            if (displayMinutes < 10 && displayMinutes > 0) {
                game.fontRenderer.draw(g, new StringBuffer().append(displayMinutes).toString(), ((screenWidth / 2) - 1) - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, "0", ((screenWidth / 2) - 6) - 20, screenHeight - 10, 20);
            } else if (displayMinutes >= 10) {
                game.fontRenderer.draw(g, new StringBuffer().append(displayMinutes % 10).toString(), ((screenWidth / 2) - 1) - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, new StringBuffer().append(displayMinutes / 10).toString(), ((screenWidth / 2) - 6) - 20, screenHeight - 10, 20);
            } else if (displayMinutes <= 0) {
                game.fontRenderer.draw(g, "0", ((screenWidth / 2) - 1) - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, "0", ((screenWidth / 2) - 6) - 20, screenHeight - 10, 20);
            }
            game.fontRenderer.draw(g, ":", (screenWidth / 2) - 20 + 5, screenHeight - 10, 20);
        } else {
            // Same layout for time used, so the clock goes up here instead of down.
            displaySeconds = elapsedTime % 60;
            displayMinutes = elapsedTime / 60;
            if (displaySeconds < 10) {
                game.fontRenderer.draw(g, new StringBuffer().append(displaySeconds).toString(), (screenWidth / 2) + 16 - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, "0", (screenWidth / 2) + 11 - 20, screenHeight - 10, 20);
            } else {
                game.fontRenderer.draw(g, new StringBuffer().append(displaySeconds % 10).toString(), (screenWidth / 2) + 16 - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, new StringBuffer().append(displaySeconds / 10).toString(), (screenWidth / 2) + 11 - 20, screenHeight - 10, 20);
            }
            if (displayMinutes < 10 && displayMinutes > 0) {
                game.fontRenderer.draw(g, new StringBuffer().append(displayMinutes).toString(), ((screenWidth / 2) - 1) - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, "0", ((screenWidth / 2) - 6) - 20, screenHeight - 10, 20);
            } else if (displayMinutes >= 10) {
                game.fontRenderer.draw(g, new StringBuffer().append(displayMinutes % 10).toString(), ((screenWidth / 2) - 1) - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, new StringBuffer().append(displayMinutes / 10).toString(), ((screenWidth / 2) - 6) - 20, screenHeight - 10, 20);
            } else if (displayMinutes <= 0) {
                game.fontRenderer.draw(g, "0", ((screenWidth / 2) - 1) - 20, screenHeight - 10, 20);
                game.fontRenderer.draw(g, "0", ((screenWidth / 2) - 6) - 20, screenHeight - 10, 20);
            }
            game.fontRenderer.draw(g, ":", (screenWidth / 2) - 20 + 5, screenHeight - 10, 20);
        }
        // The score is right-aligned at screenWidth - 45, with a leading space.
        game.fontRenderer.draw(g, new StringBuffer(" ").append(score).toString(), (screenWidth - 50) + 5, screenHeight - 10, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Puts the plane at the left middle of the screen, clears the view, timers, counters, flags
     * and animation ticks, and builds hitStates and the target arrays for the current level.
     * Scores, lives, hitBonus and shakeOffset are left as they are.
     */
    private void resetLevel() {
        planeX = 0;
        worldX = 0;
        worldY = 0;
        animFrame = 0;
        // screenHeight is set by now, unlike at field initialization.
        planeY = screenHeight / 2;
        elapsedTime = 0;
        hitCount = 0;
        timeBonus = 0;
        inputAction = 0;
        bonusAwarded = 0;
        // hitStates is set to null and rebuilt below. Each level 1 to 15 has a case, so a level in
        // that range always gets fresh arrays.
        hitStates = null;
        hitCenterB = false;
        hitTopB = false;
        hitBottomB = false;
        hitBottom = false;
        hitTop = false;
        hitCenter = false;
        endDelay = 0;
        bobOffsetB = null;
        bobOffsetA = null;
        endCounter = 0;
        blastTick = 0;
        bannerCounter = 0;
        bannerPhase = 0;
        bannerX = 176;
        levelUpSlide = 0;
        phase = 0;
        displaySeconds = 0;
        displayMinutes = 0;
        // Out of range on purpose for the menu logic: no row is highlighted until UP or DOWN is
        // pressed.
        menuSelection = 10;
        // 300 frames for ring levels; the balloon cases lower it to 190.
        timeLimit = 300;
        try {
            switch (level) {
                // Levels repeat layouts every five levels. bobOffsetA is created on each ring
                // level and sized to hitStates, although only levels 11 to 14 use it.
                case 1:
                case 6:
                case 11:
                    hitStates = new int[4];
                    bobOffsetA = new int[hitStates.length];
                    // emptyInts in the balloon and group B slots leaves those arrays from an
                    // earlier level in place. Only group A is replaced here, which is all these
                    // levels read.
                    setupTargets(emptyInts, emptyInts, presetX1, presetY1, emptyInts, emptyInts);
                    return;
                case 2:
                case 7:
                case 12:
                    hitStates = new int[6];
                    bobOffsetA = new int[hitStates.length];
                    setupTargets(emptyInts, emptyInts, presetX2, presetY2, emptyInts, emptyInts);
                    return;
                case 3:
                case 8:
                case 13:
                    hitStates = new int[4];
                    bobOffsetA = new int[hitStates.length];
                    setupTargets(emptyInts, emptyInts, emptyInts, emptyInts, presetX3, presetY3);
                    return;
                case 4:
                case 9:
                    hitStates = new int[5];
                    bobOffsetA = new int[hitStates.length];
                    setupTargets(emptyInts, emptyInts, presetX4, presetY4, presetX5, presetY5);
                    return;
                case 5:
                    // hitStates is sized to the balloon count. A level ends when hitCount equals
                    // it or when the countdown from 190 runs out.
                    hitStates = new int[balloonLayoutX.length];
                    timeLimit = 190;
                    setupTargets(balloonLayoutX, balloonLayoutY, emptyInts, emptyInts, emptyInts, emptyInts);
                    return;
                case 10:
                    hitStates = new int[layoutX2.length];
                    timeLimit = 190;
                    setupTargets(layoutX2, layoutY2, emptyInts, emptyInts, emptyInts, emptyInts);
                    return;
                // Kept apart from 4 and 9 because level 14 also needs bobOffsetB for its two group
                // B rings, and sizes bobOffsetA to the three group A rings.
                case 14:
                    hitStates = new int[5];
                    bobOffsetA = new int[presetX4.length];
                    bobOffsetB = new int[presetX5.length];
                    setupTargets(emptyInts, emptyInts, presetX4, presetY4, presetX5, presetY5);
                    return;
                case 15:
                    hitStates = new int[layoutX3.length];
                    timeLimit = 190;
                    setupTargets(layoutX3, layoutY3, emptyInts, emptyInts, emptyInts, emptyInts);
                    return;
                default:
                	break;
            }
        } catch (Exception creatErr) {
            // On failure the arrays keep whatever was set before the exception.
            System.out.println("Array create err...");
        }
    }

    /**
     * Only records input; paint applies it on the next frame. Play keys and the pause toggle work
     * in state 0 once the banner has reached x 100 or less. The menu and scorecard blocks below
     * test state afterwards, so a key that changes state is also seen by them.
     */
    public final void keyPressed(int key) {
        // Before the banner reaches x 100, presses in state 0 are ignored entirely, pause
        // included.
        if (state == 0 && bannerX <= 100) {
            switch (getGameAction(key)) {
                case UP:
                    inputAction = 1;
                    break;
                case DOWN:
                    inputAction = 2;
                    break;
                case KEY_NUM0:
                    inputAction = 3;
                    break;
                default:
                    // Star, or key codes 21 and -21, open the in-game menu, but only while not
                    // paused.
                    if ((key == KEY_STAR || key == -21 || key == 21) && !paused) {
                        state = 4;
                    }
                    // Keys 2 and 8 also set up and down by key code when getGameAction returned no
                    // direction for them.
                    if (key == KEY_NUM2) {
                        inputAction = 1;
                    } else if (key == KEY_NUM8) {
                        inputAction = 2;
                    }
                    break;
            }
            // Pause toggles on pound or codes 22 and -22, and repaint shows the bar at once.
            if (key == -22 || key == KEY_POUND || key == 22) {
                paused = !paused;
                repaint();
            }
        }
        // In-game menu keys; UP and DOWN move the selection and FIRE acts on the chosen row.
        if (state == 4) {
            switch (getGameAction(key)) {
                case UP:
                    // UP from row 0, or from an out-of-range value such as 10 or 110, goes to the
                    // last row, Exit.
                    menuSelection = menuSelection <= 0 || menuSelection >= menuItems.length ? menuItems.length - 1 : menuSelection - 1;
                    return;
                case DOWN:
                    // DOWN from the last row, or from any out-of-range value, goes to row 0.
                    menuSelection = menuSelection >= menuItems.length - 1 ? 0 : menuSelection + 1;
                    return;
                case FIRE:
                    switch (menuSelection) {
                        // Continue returns to play and pushes menuSelection out of range, so the
                        // next menu opens with no row chosen.
                        case 0:
                            state = 0;
                            menuSelection += 100;
                            return;
                        case 1:
                            // Sets the shared gameState to 7778 and shows the menu canvas.
                            Thunderbird.gameState = 7778;
                            game.display.setCurrent(game.menuCanvas);
                            return;
                        case 2:
                            // Reloads the menu canvas's resources, sets gameState to 2 and
                            // relabels the menu's first item Continue before showing it.
                            game.menuCanvas.reloadResources();
                            Thunderbird.gameState = 2;
                            game.menuCanvas.menuItems[0] = "Continue";
                            game.display.setCurrent(game.menuCanvas);
                            menuSelection += 100;
                            return;
                        case 3:
                            // Sets gameState to 26 and shows the menu canvas.
                            Thunderbird.gameState = 26;
                            game.display.setCurrent(game.menuCanvas);
                            return;
                        default:
                        	break;
                    }
                default:
                	break;
            }
        }
        // Scorecard keys.
        if (state == 2) {
            // Pound, or codes 22 and -22, move to state 3, which shows loading and then the menu
            // canvas; nothing happens while paused.
            if ((key == -22 || key == KEY_POUND || key == 22) && !paused) {
                state = 3;
            }
            // Star, or codes 21 and -21, record the score and start a new game through state 1.
            if (key == KEY_STAR || key == -21 || key == 21) {
                // Slot 5 receives playCanvas.score before the comparison, whether or not it ranks.
                game.menuCanvas.scores[5] = game.playCanvas.score;
                // The name is stored and the table saved only if the score is at least equal to
                // one of slots 0 to 4.
                if (game.playCanvas.score >= game.menuCanvas.scores[0] || game.playCanvas.score >= game.menuCanvas.scores[1] || game.playCanvas.score >= game.menuCanvas.scores[2] || game.playCanvas.score >= game.menuCanvas.scores[3] || game.playCanvas.score >= game.menuCanvas.scores[4]) {
                	game.menuCanvas.scores[5] = game.playCanvas.score;
                	game.menuCanvas.playerNames[5] = game.nameForm.playerName;
                	game.nameForm.saveHighScores();
                }
                // State 1 shows loading, resets to level 1, and then state 20 clears the scores
                // and lives.
                state = 1;
            }
        }
    }

    /**
     * Moves target i by 2 px per frame and draws it, ignoring worldY. Even targets turn at drawn y
     * 30 and 190, and the shared bobUp flag they set also drives the odd targets, which move by
     * their own offset in the opposite direction. For example, an even target at y 70 starting
     * with bobUp false goes to offset -40, drawn at 30, then back up to 120, drawn at 190.
     */
    private void drawBobbingTarget(Graphics g, Image image, int i, int x, int y) {
        // Only even targets test the bounds; an odd target at y 70 follows the same flag and is
        // drawn from 110 down to -50.
        if (i % 2 == 0) {
            if (y + bobOffsetA[i] <= 30) {
                bobUp = true;
            } else if (y + bobOffsetA[i] >= 190) {
                bobUp = false;
            }
            if (bobUp) {
                bobOffsetA[i] += 2;
            } else {
                bobOffsetA[i] -= 2;
            }
            g.drawImage(image, x, y + bobOffsetA[i], 20);
            return;
        }
        // Odd targets subtract their offset, so they mirror the even ones around their own y.
        if (bobUp) {
            bobOffsetA[i] += 2;
        } else {
            bobOffsetA[i] -= 2;
        }
        g.drawImage(image, x, y - bobOffsetA[i], 20);
    }

    /**
     * Same bobbing for level 14's group B. All its targets turn together between drawn y 60 and
     * 120 through bobUpB, with no mirrored ones, and the front pass in paint reads bobOffsetB as
     * updated here.
     */
    private void drawBobbingTargetB(Graphics g, Image image, int i, int x, int y) {
        if (y + bobOffsetB[i] <= 60) {
            bobUpB = true;
        } else if (y + bobOffsetB[i] >= 120) {
            bobUpB = false;
        }
        if (bobUpB) {
            bobOffsetB[i] += 2;
        } else {
            bobOffsetB[i] -= 2;
        }
        g.drawImage(image, x, y + bobOffsetB[i], 20);
    }

    /**
     * Wraps the image in a new Sprite so that a Sprite transform such as TRANS_MIRROR can be
     * applied when painting. A new Sprite is created on every call.
     */
    private static void drawRotatedSprite(Graphics g, Image image, int x, int y, int anchor, int transform) {
        Sprite s = new Sprite(image);
        s.setTransform(transform);
        // setPosition places the top-left corner of the transformed image at (x, y).
        s.setPosition(x, y);
        s.paint(g);
    }

    /**
     * Heading table. The horizontal part goes to worldX, with the world moving against the plane's
     * travel so facing right subtracts, and the vertical part goes to planeY. Speeds reach 10
     * right, 8 left, 9 up and 8 down, and paint may overwrite the worldX change when the plane
     * moves on screen instead.
     */
    private void movePlane(int direction) {
        switch (direction) {
            case 0:
                worldX -= 10;
                return;
            case 1:
                worldX -= 9;
                planeY -= 2;
                return;
            case 2:
                worldX -= 8;
                planeY -= 3;
                return;
            case 3:
                worldX -= 7;
                planeY -= 4;
                return;
            case 4:
                worldX -= 6;
                planeY -= 5;
                return;
            case 5:
                worldX -= 5;
                planeY -= 6;
                return;
            case 6:
                worldX -= 4;
                planeY -= 7;
                return;
            case 7:
                worldX -= 2;
                planeY -= 8;
                return;
            case 8:
                planeY -= 9;
                return;
            case 9:
                worldX += 2;
                planeY -= 8;
                return;
            case 10:
                worldX += 4;
                planeY -= 6;
                return;
            case 11:
                worldX += 5;
                planeY -= 5;
                return;
            case 12:
                worldX += 6;
                planeY -= 4;
                return;
            case 13:
                worldX += 7;
                planeY -= 3;
                return;
            case 14:
                worldX += 8;
                return;
            case 15:
                worldX += 7;
                planeY += 2;
                return;
            case 16:
                worldX += 6;
                planeY += 3;
                return;
            case 17:
                worldX += 5;
                planeY += 4;
                return;
            case 18:
                worldX += 4;
                planeY += 5;
                return;
            case 19:
                worldX += 3;
                planeY += 6;
                return;
            case 20:
                planeY += 8;
                return;
            case 21:
                worldX -= 3;
                planeY += 7;
                return;
            case 22:
                worldX -= 4;
                planeY += 6;
                return;
            case 23:
                worldX -= 5;
                planeY += 5;
                return;
            case 24:
                worldX -= 6;
                planeY += 4;
                return;
            case 25:
                worldX -= 7;
                planeY += 3;
                return;
            case 26:
                worldX -= 8;
                planeY += 2;
                return;
            case 27:
                worldX -= 9;
                planeY++;
                return;
            default:
                return;
        }
    }

    /**
     * Screen-space twin of the worldX part of movePlane, with the sign reversed: heading 0 moves
     * the plane 10 px right, 14 moves it 8 px left, and 8 and 20 do not move it.
     */
    private void moveSideways(int direction) {
        // While the banner is still at x 120 or more, the plane is held at x 0.
        if (bannerX >= 120) {
            planeX = 0;
            return;
        }
        switch (direction) {
            case 0:
                planeX += 10;
                return;
            case 1:
                planeX += 9;
                return;
            case 2:
                planeX += 8;
                return;
            case 3:
                planeX += 7;
                return;
            case 4:
                planeX += 6;
                return;
            case 5:
                planeX += 5;
                return;
            case 6:
                planeX += 4;
                return;
            case 7:
                planeX += 2;
                return;
            case 8:
                return;
            case 9:
                planeX -= 2;
                return;
            case 10:
                planeX -= 4;
                return;
            case 11:
                planeX -= 5;
                return;
            case 12:
                planeX -= 6;
                return;
            case 13:
                planeX -= 7;
                return;
            case 14:
                planeX -= 8;
                return;
            case 15:
                planeX -= 7;
                return;
            case 16:
                planeX -= 6;
                return;
            case 17:
                planeX -= 5;
                return;
            case 18:
                planeX -= 4;
                return;
            case 19:
                planeX -= 3;
                return;
            case 20:
                return;
            case 21:
                planeX += 3;
                return;
            case 22:
                planeX += 4;
                return;
            case 23:
                planeX += 5;
                return;
            case 24:
                planeX += 6;
                return;
            case 25:
                planeX += 7;
                return;
            case 26:
                planeX += 8;
                return;
            case 27:
                planeX += 9;
                return;
            default:
                return;
        }
    }

    /**
     * Copies each position group into new target arrays, but only when the group's first x is
     * above 0. Because emptyInts starts with 0, passing it leaves that group's arrays from an
     * earlier level in place. The X and Y arrays of a group are copied to their own lengths.
     */
    private void setupTargets(int[] balloonsX, int[] balloonsY, int[] groupX1, int[] groupY1, int[] groupX2, int[] groupY2) {
        // A group must hold at least one entry, since element 0 is read before any length check.
        if (groupX1[0] > 0) {
            targetX1 = new int[groupX1.length];
            targetY1 = new int[groupY1.length];
            for (int i = 0; i < targetX1.length; i++) {
                targetX1[i] = groupX1[i];
            }
            for (int j = 0; j < targetY1.length; j++) {
                targetY1[j] = groupY1[j];
            }
        }
        if (groupX2[0] > 0) {
            targetX2 = new int[groupX2.length];
            targetY2 = new int[groupY2.length];
            for (int i = 0; i < targetX2.length; i++) {
                targetX2[i] = groupX2[i];
            }
            for (int j = 0; j < targetY2.length; j++) {
                targetY2[j] = groupY2[j];
            }
        }
        // Balloon positions follow the same rule: a first x of 0 or less keeps the previous
        // balloon arrays.
        if (balloonsX[0] <= 0) {
            return;
        }
        balloonX = new int[balloonsX.length];
        balloonY = new int[balloonsY.length];
        for (int i = 0; i < balloonX.length; i++) {
            balloonX[i] = balloonsX[i];
        }
        for (int j = 0; j < balloonY.length; j++) {
            balloonY[j] = balloonsY[j];
        }
    }

    /**
     * Box test between a target drawn centered on (x1, y1) and a plane image drawn from its
     * top-left (x2, y2). Touching edges count as overlap.
     */
    private static boolean overlaps(Image target, int x1, int y1, Image plane, int x2, int y2) {
        int w1 = target.getWidth();
        int h1 = target.getHeight();
        int w2 = plane.getWidth();
        int h2 = plane.getHeight();
        // Converts the target's center to its top-left, half its width left and half its height
        // up.
        int tx = x1 - (target.getWidth() / 2);
        int ty = y1 - (target.getHeight() / 2);
        // For example, a 20 by 30 target at (100, 100) spans 90 to 110 and 85 to 115, and a 30 by
        // 20 plane at (80, 90) spans 80 to 110 and 90 to 110. All four tests hold, so the result
        // is true.
        return tx + w1 >= x2 && tx <= x2 + w2 && y2 + h2 >= ty && ty + h1 >= y2;
    }

    /**
     * Replaces a held direction with its released code, 11 for up and 12 for down. paint does not
     * turn on these codes, so turning stops while the arrow keeps showing the last direction.
     */
    public final void keyReleased(int key) {
        if (key == KEY_NUM2) {
            inputAction = 11;
        } else if (key == KEY_NUM8) {
            inputAction = 12;
        }
        // Checked after the key codes 2 and 8, so a game action mapped to the same key sets the
        // same value again.
        switch (getGameAction(key)) {
            case UP:
            case KEY_NUM2:
                inputAction = 11;
                return;
            case DOWN:
            case KEY_NUM8:
                inputAction = 12;
                return;
            case KEY_NUM0:
                inputAction = 13;
                return;
            default:
            	break;
        }
    }

    /**
     * Called when the canvas becomes visible: frees the menu canvas's images, reloads play images
     * if a game is in progress, and unpauses.
     */
    public final void showNotify() {
        // The menu's images are released before play images load, so both sets are not in memory
        // for long.
        game.menuCanvas.releaseImages();
        // Only state 0 reloads images here; new games load theirs in state 20.
        if (state == 0) {
            loadImages();
        }
        paused = false;
    }

    /**
     * Sets the shared gameState to 16 and makes the menu canvas current, which ends painting of
     * this canvas.
     */
    private void goToMenu() {
        Thunderbird.gameState = 16;
        game.display.setCurrent(game.menuCanvas);
    }
}
