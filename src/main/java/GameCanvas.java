/*
 * Draws and drives every screen of the game except play itself. These are the loading bar and
 * sound prompt, the intro, the main menu, the paged help and about text, the local top-score
 * table, the pause menu, the country picker and a global scorecard fetched over HTTP. paint
 * switches on the shared static Thunderbird.gameState, and keyPressed and handleSelect change that
 * state and switch the Display between this canvas, the play canvas and the forms, so the next
 * repaint draws the new screen. Several paint cases also move state, free and reload images, reset
 * play-canvas fields, or save and exit. Local top scores live in the parallel arrays playerNames
 * and scores, which parseRecord fills from a stored record.
 */
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    /**
     * Back-reference to the midlet, which supplies the display, screen size, font renderer, music
     * player, play canvas, forms and saved records used throughout.
     */
    private Thunderbird midlet;
    /**
     * Set only by parseRecord, from the last character of the stored record, which must be a
     * single digit.
     */
    int difficulty;
    /**
     * Recomputed on every drawPagedText call from the line count and lines per page.
     */
    private int pageCount;
    /**
     * The constructor loads every image except menuBackground, which only reloadResources loads,
     * so menu screens need the state 11112 step before they can draw their background;
     * releaseImages nulls all five.
     */
    private Image loadingImage, introImage, menuBackground, buttonImage, soundImage;
    /**
     * One-based page of the paged text screens; key handlers move it freely, drawPagedText clamps
     * it to 1..pageCount, and handleSelect resets it to 0, which the next draw lifts to 1.
     */
    private int scrollPage;
    /**
     * Byte counter advanced by 5 per repaint. In state 0 it runs 0, 5 … 120 and then 125; any
     * value above 120 means the sound prompt is showing. 125 still fits below the byte limit of
     * 127.
     */
    private byte loadProgress;
    /**
     * Set when the star key is pressed in state 11 or 13 and cleared by the back key in state 13;
     * after a country is picked it decides between the score form and the menu.
     */
    boolean awaitingName;
    /**
     * Set by state 15 when play is paused, so state 20 goes straight back to the play canvas
     * instead of showing the intro text; Play Again and New Game clear it.
     */
    private boolean canContinue;
    /**
     * Slots 0 to 4 are the shown top-five table; slot 5 holds the current run's name before
     * saveHighScores is called.
     */
    String[] playerNames = new String[]{"A", "B", "C", "D", "E", "F"};
    /**
     * Parallel to playerNames; state 23 draws only the first five values.
     */
    int[] scores = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Index 0 changes among Start Game, Play Again and Continue, and handleSelect acts on that
     * text. Index 2 shows the sound setting. Every other index i leads to state i + 20, e.g. Exit
     * at 6 leads to 26.
     */
    String[] menuItems = new String[]{"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Zestplay", "Exit"};
    /**
     * Indexed by pauseSelection; handleSelect's switch handles cases 0 to 3 in this order.
     */
    private String[] pauseOptions = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
    /**
     * Rebuilt on each paint of a text screen before it is passed to drawPagedText.
     */
    private String[] helpLines;
    private int menuSelection, pauseSelection;
    /**
     * Set to 2 just before the play canvas is shown and to 0 when a screen here takes the display
     * back.
     */
    int pendingState;
    /**
     * Twenty-six letters whose indexes line up with the rows of countries.
     */
    private String[] letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Twenty-six rows, one per initial letter a to z, each ending with "other"; the rows for two
     * letters hold only "other". Indexed as [letterIndex][countryIndex].
     */
    private String[][] countries;
    /**
     * Set by fetchScoreBuffers when the first response line begins with "your rank is",
     * upper-cased; null otherwise. When present, state 255 draws it and shifts the name rows down
     * by one.
     */
    private String rankText;
    /**
     * letterIndex stays in 0..25 and countryIndex within the current row; helpDirection is only
     * ever set to -1 or 1 here; warningSelection picks one of three boxes, 0..2.
     */
    private int letterIndex, countryIndex, helpDirection, warningSelection;
    /**
     * Size of entries and rankNames, read by parseEntries from the response text after '{'.
     */
    private int recordCount;
    /**
     * Filled by parseEntries: entries holds raw segments and rankNames the same segments with
     * escapes decoded.
     */
    private String[] rankNames, entries;
    private String playerName, playerEmail;
    /**
     * scoreNames holds one buffer per response line from fetchScoreBuffers. scoreValues holds 11
     * buffers made in handleSelect; values are stored from index 1 up, and index 0 stays empty.
     */
    private StringBuffer[] scoreNames, scoreValues;
    /**
     * Body and URL of the request made by fetchResponse, which parseEntries then consumes.
     */
    private String responseBody, requestUrl;
    private HttpConnection connection;
    /**
     * Scorecard page offset kept in 0..5 by the up and down keys. The highest value index it
     * reaches is 5 + 5 = 10, the last slot of scoreValues.
     */
    private int scorecardPage;

    public GameCanvas(Thunderbird thunderbird) {
        // The table is built before the images load, so it exists even when an image load below
        // throws.
        countries = new String[][]{
                    {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
                    {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
                    {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
                    {"Denmark", "other"},
                    {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
                    {"Finland", "France", "other"},
                    {"Germany", "Ghana", "Greece", "other"},
                    {"Hong Kong", "Hungary", "other"},
                    {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
                    {"Jamaica", "Japan", "Jordan", "other"},
                    {"Kazakhstan", "Kenya", "Kuwait", "other"},
                    {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
                    {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
                    {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
                    {"Oman", "other"},
                    {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
                    {"Qatar", "other"},
                    {"Romania", "Russia", "other"},
                    {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
                    {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
                    {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
                    {"Venezuela", "Vietnam", "other"},
                    {"other"},
                    {"other"},
                    {"Yemen", "other"},
                    {"Zambia", "Zimbabwe", "other"}
                };
        // A failed load is only printed, leaving that image and any later ones null.
        try {
            this.midlet = thunderbird;
            loadingImage = Image.createImage("/loading.png");
            introImage = Image.createImage("/intro.png");
            buttonImage = Image.createImage("/btn.png");
            soundImage = Image.createImage("/sound.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drops this canvas's image references so their memory can be reclaimed; screens that draw
     * images must not be painted again until reloadResources has run.
     */
    public final void releaseImages() {
        loadingImage = null;
        introImage = null;
        menuBackground = null;
        buttonImage = null;
        soundImage = null;
        // Only a request; the VM decides whether collection happens.
        System.gc();
    }

    /**
     * Nulls every image field of the play canvas and marks it paused, then loads this canvas's
     * menu images, including menuBackground, which the constructor does not load.
     */
    public final void reloadResources() {
        GameCanvas2 gameCanvas = midlet.playCanvas;
        try {
            gameCanvas.bgFrames = null;
            gameCanvas.balloonFrames = null;
            gameCanvas.buttonImage = null;
            gameCanvas.circleTargetA = null;
            gameCanvas.circleTargetAFlash = null;
            gameCanvas.circleTargetB = null;
            gameCanvas.circleTargetBFlash = null;
            gameCanvas.circleTargetAHit = null;
            gameCanvas.circleTargetAHitFlash = null;
            gameCanvas.circleTargetBHit = null;
            gameCanvas.circleTargetBHitFlash = null;
            gameCanvas.circleTargetC = null;
            gameCanvas.circleTargetCFlash = null;
            gameCanvas.circleTargetCHit = null;
            gameCanvas.circleTargetCHitFlash = null;
            gameCanvas.crashTop = null;
            gameCanvas.crashCenter = null;
            gameCanvas.crashSide = null;
            gameCanvas.goImage = null;
            gameCanvas.titleImage = null;
            gameCanvas.tileLeft = null;
            gameCanvas.tileRight = null;
            gameCanvas.planeFrames = null;
            gameCanvas.planeFramesB = null;
            gameCanvas.planeFramesC = null;
            gameCanvas.blastFrame1 = null;
            gameCanvas.blastFrame2 = null;
            gameCanvas.blastFrame3 = null;
        } catch (Exception exception) {
            System.out.println("Imgstop err...");
        }
        gameCanvas.paused = true;
        try {
            // A failure here is printed and leaves the remaining images unloaded.
            loadingImage = Image.createImage("/loading.png");
            introImage = Image.createImage("/intro.png");
            buttonImage = Image.createImage("/btn.png");
            menuBackground = Image.createImage("/menubg.png");
            soundImage = Image.createImage("/sound.png");
        } catch (Exception exception) {
            System.out.println("menushow err...");
        }
    }

    /**
     * Clears a fixed 250×320 black area and then draws by gameState. Many cases also change state,
     * reset fields or hand the display to another screen, so repainting is what moves the flow
     * along.
     */
    public final void paint(Graphics paint) {
        paint.setColor(0,0,0);
        paint.fillRect(0,0,250,320);
    
        switch (Thunderbird.gameState) {
            case 0:
                paint.setColor(255, 255, 255);
                paint.fillRect(0, 0, midlet.width, 320);
                // Loading bar: its filled width is loadProgress pixels inside a 120-pixel frame,
                // e.g. after 12 repaints it is 60 wide, half full. The frame drawn at 120 is full,
                // and the counter then becomes 125.
                if (loadProgress <= 120) {
                    // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen.
                    paint.drawImage(loadingImage, midlet.width / 2, midlet.height / 2, 3);
                    paint.setColor(255, 255, 255);
                    paint.fillRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
                    paint.setColor(255, 0, 0);
                    paint.fillRect(midlet.width / 2 - 60, midlet.height - 20, loadProgress, 10);
                    loadProgress += 5;
                    paint.setColor(0, 0, 0);
                    paint.drawRect(midlet.width / 2 - 60, midlet.height - 20, 120, 10);
                    break;
                } else {
                    // Once loading is done the sound prompt stays up; keyPressed reads the star
                    // key as sound on and the back key as sound off, and both lead to state 1.
                    paint.drawImage(soundImage, midlet.width / 2, midlet.height / 2, 3);
                    paint.setColor(0, 0, 0);
                    paint.fillRect(0, midlet.height - 15, midlet.width, 20);
                    midlet.fontRenderer.setStyle(1);
                    // Soft-key labels sit on a black strip along the bottom of the screen.
                    midlet.fontRenderer.draw(paint, "Yes(*)", 2, midlet.height - 4, 36);
                    midlet.fontRenderer.draw(paint, "No(#)", midlet.width - 2, midlet.height - 4, 40);
                    break;
                }
            case 1:
                // Intro picture at the top-left corner (anchor 20 is TOP|LEFT); FIRE here leads
                // through handleSelect to state 11112.
                paint.drawImage(introImage, 0, 0, 20);
                break;
            case 2:
                // Main menu: music is restarted on every repaint while sound is on (soundMode 0),
                // and player errors are ignored.
                pendingState = 0;
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.start();
                    } catch (Exception exception) {
                    }
                }
                paint.drawImage(menuBackground, 0, 0, 20);
                // One button per item, 20 pixels apart from y = 70; the selected item uses style 0
                // and the rest style 1.
                for (int item = 0; item < menuItems.length; item++) {
                    paint.drawImage(buttonImage, 6, 70 + item * 20, 20);
                    if (item != menuSelection) {
                        midlet.fontRenderer.setStyle(1);
                        midlet.fontRenderer.draw(paint, menuItems[item], 7, 73 + item * 20, 20);
                    } else {
                        midlet.fontRenderer.setStyle(0);
                        midlet.fontRenderer.draw(paint, menuItems[item], 7, 73 + item * 20, 20);
                    }
                }
                break;
            case 3:
                // State 3 only blanks the screen and gives the display to the play canvas.
                paint.setColor(0, 0, 0);
                paint.fillRect(0, 0, 250, 320);
                midlet.display.setCurrent(midlet.playCanvas);
                break;
            case 9:
                paint.drawImage(menuBackground, midlet.width / 2, midlet.height / 2, 3);
                break;
            // Three option boxes whose tops are at y 10, 90 and 170 match warningSelection 0, 1
            // and 2; the chosen box is filled red, and all three are outlined in white afterwards.
            case 7777:
                paint.setColor(0, 0, 0);
                paint.fillRect(0, 0, 240, 320);
                paint.setColor(255, 0, 0);
                switch (warningSelection) {
                    case 0:
                        paint.fillRect(5, 10, midlet.width - 10, 60);
                        break;
                    case 1:
                        paint.fillRect(5, 90, midlet.width - 10, 60);
                        break;
                    case 2:
                        paint.fillRect(5, 170, midlet.width - 10, 20);
                        break;
                }
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Thoi gian su dung da het,", midlet.width / 2, 25, 17);
                midlet.fontRenderer.draw(paint, "de choi tiep hay bam vao", midlet.width / 2, 35, 17);
                midlet.fontRenderer.draw(paint, "day de gui tin nhan kich,", midlet.width / 2, 45, 17);
                midlet.fontRenderer.draw(paint, "hoat.", midlet.width / 2, 55, 17);
                midlet.fontRenderer.draw(paint, "Nhap ma so vao day de tiep", midlet.width / 2, 115, 17);
                midlet.fontRenderer.draw(paint, "tuc choi", midlet.width / 2, 125, 17);
                midlet.fontRenderer.draw(paint, "Thoat", midlet.width / 2, 175, 17);
                paint.setColor(255, 255, 255);
                paint.drawRect(5, 10, midlet.width - 10, 60);
                paint.drawRect(5, 90, midlet.width - 10, 60);
                paint.drawRect(5, 170, midlet.width - 10, 20);
                break;
              // Fixed six-line message, drawn at 8 lines per page and 12 pixels per line, so it
              // always fits one page.
              case 44444:
            paint.setColor(0,0,0);
            paint.fillRect(0,0,240,320);
            helpLines = new String[]{ "Your game tries","are over, Please", "delete the game", "and download it","again from nimbus","wapsite to play more!"};
            drawPagedText(paint, helpLines, midlet.width/2, 50, 8, 12, 2);
            break;
            // Reached from the intro text. It stops the music, starts a fresh game on the play
            // canvas at score 0, level 1 and state 20, and switches the display.
            case 7778:
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.stop();
                    } catch (Exception exception) {
                    }
                }
                paint.setColor(255, 255, 255);
                paint.drawString("LOADING...", midlet.width / 2, midlet.height - 15, 33);
                midlet.playCanvas.score = 0;
                midlet.playCanvas.level = 1;
                midlet.playCanvas.state = 20;
                pendingState = 2;
                midlet.display.setCurrent(midlet.playCanvas);
                break;
            // Set by the pause menu's Continue; only the loading text is drawn while the play
            // canvas takes over.
            case 999:
                drawLoading(paint);
                break;
            // The 9999, 16, 19, 18 and 17 cases share a pattern: reload the menu images, set the
            // label of item 0, choose the next state and show the menu canvas. State 9999 leads to
            // 910 with "Play Again".
            case 9999:
                drawLoading(paint);
                releaseImages();
                reloadResources();
                menuItems[0] = "Play Again";
                pendingState = 0;
                Thunderbird.gameState = 910;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            // Exit path, reached from main-menu item 6 (6 + 20) or the pause menu's Exit: stop the
            // music, save the records, then end the midlet.
            case 26:
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.stop();
                    } catch (Exception exception) {
                    }
                }
                midlet.records.save();
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;
            // Leads to the score-submission prompt (state 13) with the first menu item set to
            // "Play Again".
            case 16:
                drawLoading(paint);
                releaseImages();
                reloadResources();
                menuItems[0] = "Play Again";
                Thunderbird.gameState = 13;
                pendingState = 0;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            // Game paused: the images are reloaded and the menu offers "Continue". canContinue is
            // set so a later state 20 returns straight to play, and the pause menu opens on its
            // first option.
            case 15:
                drawLoading(paint);
                reloadResources();
                menuItems[0] = "Continue";
                canContinue = true;
                pauseSelection = 0;
                Thunderbird.gameState = 100;
                pendingState = 0;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            case 88888:
                paint.setColor(255, 255, 255);
                paint.fillRect(0, 0, midlet.width, midlet.height);
                paint.drawImage(null, midlet.width / 2, midlet.height / 2, 3);
                // Splash timer: 5 per repaint, so 24 repaints reach 120, after which the counter
                // is reset, the play count goes up, and the state moves to 20 here or to 1 in the
                // next case.
                loadProgress += 5;
                if (loadProgress >= 120) {
                    loadProgress = 0;
                    Thunderbird.gameState = 20;
                    midlet.records.playCount++;
                }
                break;
            case 8888:
                paint.setColor(255, 255, 255);
                paint.fillRect(0, 0, midlet.width, midlet.height);
                paint.drawImage(null, midlet.width / 2, midlet.height / 2, 3);
                loadProgress += 5;
                if (loadProgress >= 120) {
                    loadProgress = 0;
                    Thunderbird.gameState = 1;
                    midlet.records.playCount++;
                }
                break;
            case 20:
                // Intro text of 11 lines at 7 per page makes 2 pages; select from here goes to
                // 7778, which starts the game.
                if (!canContinue) {
                    paint.drawImage(menuBackground, 0, 0, 20);
                    if (midlet.soundMode == 0) {
                        try {
                            midlet.player.start();
                        } catch (Exception exception) {
                        }
                    }
                    helpLines = new String[]{"Fly a stunt plane in the", "confines of your room", "when you take charge of", "the controls of your", "RC Thunderbird remote", "controlled plane.Test", "your skills as you fly", "the plane through the ", "rings to complete levels", "Each successive level", "gets tougher and tougher"};
                    drawPagedText(paint, helpLines, midlet.width / 2, 70, 7, 17, 1);
                } else {
                    // A paused game resumes at once, with no intro text.
                    pendingState = 2;
                    midlet.display.setCurrent(midlet.playCanvas);
                }
                break;
            // Score-submission prompt: the star key opens the name form, and the back key stores
            // the run's score locally and returns to the menu.
            case 13:
                paint.setColor(0, 0, 0);
                paint.fillRect(0, 0, midlet.width, midlet.height);
                paint.drawImage(menuBackground, 0, 0, 20);
                helpLines = new String[]{"Submit your", "score to compete", "with gamers all", "round the globe.", "(This feature", "will depend on", "carrier networks", "and handset", "compatibility.)"};
                drawPagedText(paint, helpLines, midlet.width / 2, 60, 9, 15, 1);  
                paint.setColor(0, 0, 0);
                paint.fillRect(0, midlet.height - 15, midlet.width, 20);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Yes(*)", 2, midlet.height - 4, 36);
                midlet.fontRenderer.draw(paint, "No(#)", midlet.width - 2, midlet.height - 4, 40);
                break;
            // Same as state 16: the state moves to 13 with "Play Again".
            case 19:
                drawLoading(paint);
                releaseImages();
                reloadResources();
                menuItems[0] = "Play Again";
                pendingState = 0;
                Thunderbird.gameState = 13;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            // Like 19, but the first item reads "Continue"; canContinue is not set here.
            case 18:
                drawLoading(paint);
                releaseImages();
                reloadResources();
                menuItems[0] = "Continue";
                pendingState = 0;
                Thunderbird.gameState = 13;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            // Leads to state 9, which draws only the background until FIRE moves it to 13.
            case 17:
                releaseImages();
                reloadResources();
                drawLoading(paint);
                menuItems[0] = "Play Again";
                pendingState = 0;
                Thunderbird.gameState = 9;
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            // Runs once after the intro: it resets the counter and reloads the images, loading
            // menuBackground for the first time, and sets the main menu. Only the black clear is
            // drawn this time; the menu appears on the next repaint.
            case 11112:
                loadProgress = 0;
                releaseImages();
                reloadResources();
                Thunderbird.gameState = 2;
                break;
            // Instructions: 7 lines at 8 per page fit one page, so no page arrows are shown.
            case 21:
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.start();
                    } catch (Exception exception) {
                    }
                }
                paint.drawImage(menuBackground, 0, 0, 20);
                paint.drawImage(buttonImage, midlet.width / 2, 70, 17);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Instructions", midlet.width / 2, 74, 17);
                helpLines = new String[]{"Use the joystick on", "your mobile phone or", "press 2 to fly up", "and 8 to fly down.", "Control your RC ", "plane and avoid ", "hitting the rings."};
                paint.setColor(0, 0, 0);
                paint.fillRect(0, midlet.height - 15, midlet.width, 20);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Back(#)", midlet.width - 2, midlet.height - 4, 40);
                drawPagedText(paint, helpLines, midlet.width / 2, 100, 8, 13, 1);
                break;
            // Notice before the global scorecard; the star key reaches handleSelect, which runs
            // the HTTP fetch, and the back key returns to the menu.
            case 24:
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.start();
                    } catch (Exception exception) {
                    }
                }
                paint.drawImage(menuBackground, 0, 0, 20);
                paint.drawImage(buttonImage, midlet.width / 2, 70, 17);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Global Scorecard", midlet.width / 2, 74, 17);
                helpLines = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"};
                paint.setColor(0, 0, 0);
                paint.fillRect(0, midlet.height - 15, midlet.width, 19);
                drawPagedText(paint, helpLines, midlet.width / 2, 100, 6, 15, 1);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Continue(*)", 2, midlet.height - 4, 36);
                midlet.fontRenderer.draw(paint, "Back(#)", midlet.width - 2, midlet.height - 4, 40);
                break;
            // Local top-five table: black bands at y 90, 120 and 150 with grey bands 15 pixels
            // below each make alternating rows.
            case 23:
                paint.drawImage(menuBackground, 0, 0, 20);
                paint.drawImage(buttonImage, midlet.width / 2, 60, 17);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, menuItems[3], midlet.width / 2, 64, 17);
                paint.setColor(153, 153, 153);
                paint.fillRect(10, 85, midlet.width - 20, 100);
                int offset;
                for (offset = 0; offset < 3; offset++) {
                    paint.setColor(0, 0, 0);
                    paint.fillRect(15, 90 + offset * 30, midlet.width - 30, 15);
                }
                for (offset = 0; offset < 3; offset++) {
                    paint.setColor(91, 91, 91);
                    paint.fillRect(15, 90 + offset * 30 + 15, midlet.width - 30, 15);
                }
                // Text rows start at y 109 and step by 16, giving 109, 125, 141, 157 and 173.
                offset = 109;
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Rank", 20, 95, 20);
                midlet.fontRenderer.draw(paint, "Score", 100, 95, 20);
                // Loops over scores.length - 1 = 5 entries, so slot 5, the pending current run, is
                // never shown.
                for (int rank = 0; rank < scores.length - 1; rank++) {
                    midlet.fontRenderer.draw(paint, new StringBuffer().append(rank + 1).toString(), 25, offset + 1, 20);
                    midlet.fontRenderer.draw(paint, new StringBuffer().append(scores[rank]).toString(), 100, offset + 1, 20);
                    offset += 16;
                }
                paint.setColor(255, 255, 255);
                // White vertical divider between the Rank and Score columns.
                paint.fillRect(70, 85, 2, 100);
                paint.setColor(0, 0, 0);
                paint.fillRect(0, midlet.height - 15, midlet.width, 20);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Back(#)", midlet.width - 2, midlet.height - 4, 40);
                break;
            // About text: 8 lines at 9 per page fit one page.
            case 25:
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.start();
                    } catch (Exception exception) {
                    }
                }
                paint.drawImage(menuBackground, 0, 0, 20);
                paint.drawImage(buttonImage, midlet.width / 2, 60, 17);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "About Zestplay", midlet.width / 2, 64, 17);
                helpLines = new String[]{"Did you know that Fugu is", "a fatal delicacy? Now", "experience the same heart", "pounding but yet deliciously", "prepared menu of games", "@ www.zestplay.example.", "What are you waiting for?", "Get Hooked!"};
                paint.setColor(0, 0, 0);
                paint.fillRect(0, midlet.height - 15, midlet.width, 20);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Back(#)", midlet.width - 2, midlet.height - 4, 40);
                drawPagedText(paint, helpLines, midlet.width / 2, 80, 9, 15, 1);
                break;
            // Pause menu: rows at y 140 + 20 × option, with the chosen one drawn in style 2.
            case 100:
                if (midlet.soundMode == 0) {
                    try {
                        midlet.player.start();
                    } catch (Exception exception) {
                    }
                }
                for (int option = 0; option < pauseOptions.length; option++) {
                    if (option != pauseSelection) {
                        midlet.fontRenderer.setStyle(1);
                    } else {
                        midlet.fontRenderer.setStyle(2);
                    }
                    midlet.fontRenderer.draw(paint, pauseOptions[option], midlet.width / 2, 140 + option * 20, 17);
                }
                break;
            case 910:
                paint.drawImage(menuBackground, 0, 0, 20);
                // Reached after a finished game; select moves on to the submission prompt, state
                // 13.
                TextRenderer.drawText(paint, "scorecard", midlet.width / 2, 100, 20, 0, TextRenderer.plainStyle);
                break;
            // Country picker: a strip of 15 letters between brace arrows, with the country list
            // for the chosen letter below it.
            case 99999:
                TextRenderer.drawText(paint, "select your country", midlet.width / 2, 10, 20, 0, TextRenderer.selectedStyle);
                TextRenderer.drawText(paint, "{", 10, 30, 20, 0, TextRenderer.selectedStyle);
                TextRenderer.drawText(paint, "}", midlet.width - 9, 30, 20, 0, TextRenderer.selectedStyle);
                for (int slot = 0; slot < 15; slot++) {
                    // For the first 15 letters the strip shows a..o and highlights the chosen
                    // slot. Otherwise it slides so the chosen letter stays in slot 14; e.g.
                    // letterIndex 20 shows letters 6..20, "g" to "u", with "u" highlighted.
                    if (letterIndex < 15) {
                        if (slot == letterIndex) {
                            TextRenderer.drawText(paint, letters[slot], 18 + slot * 10, 30, 20, 0, TextRenderer.selectedStyle);
                        } else {
                            TextRenderer.drawText(paint, letters[slot], 18 + slot * 10, 30, 20, 0, TextRenderer.plainStyle);
                        }
                    } else {
                        if (slot == 14) {
                            TextRenderer.drawText(paint, letters[slot + (letterIndex - 14)], 18 + slot * 10, 30, 20, 0, TextRenderer.selectedStyle);
                        } else {
                            TextRenderer.drawText(paint, letters[slot + (letterIndex - 14)], 18 + slot * 10, 30, 20, 0, TextRenderer.plainStyle);
                        }
                    }
                }
                // Countries are listed 10 pixels apart from y = 50; the longest row, 12 entries,
                // ends at y = 160.
                for (int entry = 0; entry < countries[letterIndex].length; entry++) {
                    if (entry == countryIndex) {
                        TextRenderer.drawText(paint, countries[letterIndex][entry], midlet.width / 2, 50 + entry * 10, 20, 0, TextRenderer.selectedStyle);
                    } else {
                        TextRenderer.drawText(paint, countries[letterIndex][entry], midlet.width / 2, 50 + entry * 10, 20, 0, TextRenderer.plainStyle);                   
                    }
                }
                break;
            // Global scorecard: light bands at y 115, 155 and 195 and dark bands at 135 and 175
            // alternate every 20 pixels behind five rows.
            case 255:
                paint.drawImage(menuBackground, 0, 0, 20);
                paint.drawImage(buttonImage, midlet.width / 2, 60, 17);
                paint.setColor(0, 0, 0);
                paint.fillRect(10, 90, midlet.width - 20, 130);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "GLOBAL SCORECARD", midlet.width / 2, 64, 17);
                int top;
                for (top = 0; top < 3; top++) {
                    paint.setColor(153, 153, 153);
                    paint.fillRect(15, 115 + top * 40, midlet.width - 30, 15);
                }
                for (top = 0; top < 2; top++) {
                    paint.setColor(91, 91, 91);
                    paint.fillRect(15, 115 + top * 40 + 20, midlet.width - 30, 15);
                }
                top = 116;
                midlet.fontRenderer.setStyle(1);
                int line;
                int lineEnd;
                // With a rank line, name rows start at buffer 1 because buffer 0 holds the rank
                // text; without it they start at buffer 0. Either way five rows are drawn.
                if (rankText != null) {
                    midlet.fontRenderer.draw(paint, rankText, midlet.width / 2, 100, 17);
                    lineEnd = 6;
                    line = 1;
                } else {
                    lineEnd = 5;
                    line = 0;
                }
                try {
                    // Values always start at index scorecardPage + 1. E.g. page 2 with a rank line
                    // pairs names 3..7 with values 3..7, while without one names 2..6 pair with
                    // values 3..7.
                    for (int valueIndex = 1; line < lineEnd; line++) {
                        midlet.fontRenderer.draw(paint, scoreNames[scorecardPage + line].toString(), 30, top + 1, 20);
                        midlet.fontRenderer.draw(paint, scoreValues[valueIndex + scorecardPage].toString(), midlet.width - 30 - 5, top + 1, 24);
                        top += 20;
                        valueIndex++;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                paint.setColor(0, 0, 0);
                paint.fillRect(0, midlet.height - 15, midlet.width, 19);
                midlet.fontRenderer.setStyle(1);
                midlet.fontRenderer.draw(paint, "Back(#)", midlet.width - 2, midlet.height - 4, 40);
                // "{" is drawn above the centre point (anchor 33) while earlier pages exist, and
                // "}" below it (anchor 17) while later pages remain.
                if (scorecardPage > 0) {
                    midlet.fontRenderer.draw(paint, "{", midlet.width / 2, midlet.height - 7, 33);
                }
                if (scorecardPage < 5) {
                    midlet.fontRenderer.draw(paint, "}", midlet.width / 2, midlet.height - 7, 17);
                }
                break;
        }
    }

    public final void refresh() {
        repaint();
    }

    /**
     * getGameAction turns the key code into a game action. The UP, DOWN, FIRE, LEFT and RIGHT
     * branches act on that action, and the default branch compares the raw key code.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                if (Thunderbird.gameState == 2) {
                    // Wraps: from item 0 it jumps to the last item, 6; otherwise it moves up one.
                    menuSelection = menuSelection <= 0 ? menuSelection + (menuItems.length - 1) : menuSelection - 1;
                } else if (Thunderbird.gameState != 3) {
                    if (Thunderbird.gameState == 100) {
                        pauseSelection = pauseSelection <= 0 ? pauseSelection + (pauseOptions.length - 1) : pauseSelection - 1;
                    } else if (Thunderbird.gameState == 99999) {
                        // Wraps within the current letter's row of countries.
                        countryIndex = countryIndex <= 0 ? countryIndex + (countries[letterIndex].length - 1) : countryIndex - 1;
                    } else if (Thunderbird.gameState == 255) {
                        if (scorecardPage > 0) {
                            scorecardPage--;
                        }
                    } else if (Thunderbird.gameState == 7777) {
                        if (warningSelection > 0) {
                            warningSelection--;
                        } else {
                            warningSelection = 2;
                        }
                    } else if (Thunderbird.gameState == 210 || (Thunderbird.gameState == 211 || Thunderbird.gameState == 212) || (Thunderbird.gameState == 213 || Thunderbird.gameState == 214) || (Thunderbird.gameState == 25 || Thunderbird.gameState == 20)) {
                        scrollPage--;
                    }
                }
                break;

            case DOWN:
            case KEY_NUM8:
                if (Thunderbird.gameState == 2) {
                    // Wraps from the last item back to 0.
                    menuSelection = menuSelection >= menuItems.length - 1 ? 0 : menuSelection + 1;
                } else if (Thunderbird.gameState != 3) {
                    if (Thunderbird.gameState == 100) {
                        pauseSelection = pauseSelection >= pauseOptions.length - 1 ? 0 : pauseSelection + 1;
                    } else if (Thunderbird.gameState == 255) {
                        // Stops at page 5, which keeps value index scorecardPage + 5 within the 11
                        // buffers.
                        if (scorecardPage < 5) {
                            scorecardPage++;
                        }
                    } else if (Thunderbird.gameState == 99999) {
                        countryIndex = countryIndex >= countries[letterIndex].length - 1 ? 0 : countryIndex + 1;
                    } else if (Thunderbird.gameState == 7777) {
                        if (warningSelection < 2) {
                            warningSelection++;
                        } else {
                            warningSelection = 0;
                        }
                    } else if (Thunderbird.gameState == 20 || Thunderbird.gameState == 210 || Thunderbird.gameState == 211 || Thunderbird.gameState == 212 || Thunderbird.gameState == 213 || Thunderbird.gameState == 214 || Thunderbird.gameState == 25) {
                        scrollPage++;
                    }
                }
                break;

            case FIRE:
            case KEY_NUM5:
                // FIRE is ignored in states 10, 7, 13 and 11; in state 9 it leads to the
                // submission prompt.
                if (Thunderbird.gameState != 10 && Thunderbird.gameState != 7 && Thunderbird.gameState != 13 && Thunderbird.gameState != 11 && Thunderbird.gameState != 9) {
                    handleSelect();
                } else if (Thunderbird.gameState == 9) {
                    Thunderbird.gameState = 13;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
                break;

            case LEFT:
            case KEY_NUM4:
                if (Thunderbird.gameState == 99999) {
                    // Wraps between a (0) and z (25). countryIndex is reset because the new row
                    // may be shorter than the old index.
                    letterIndex = letterIndex <= 0 ? letterIndex + 25 : letterIndex - 1;
                    countryIndex = 0;
                } else if (Thunderbird.gameState == 20) {
                    // Only a zero helpDirection is changed, so one press records one direction.
                    if (helpDirection == 0) {
                        helpDirection = -1;
                    }
                }
                break;

            case RIGHT:
            case KEY_NUM6:
                if (Thunderbird.gameState == 99999) {
                    letterIndex = letterIndex >= 25 ? 0 : letterIndex + 1;
                    countryIndex = 0;
                } else if (Thunderbird.gameState == 20) {
                    if (helpDirection == 0) {
                        helpDirection = 1;
                    }
                } else if (Thunderbird.gameState == 3) {
                    midlet.display.setCurrent(midlet.playCanvas);
                }
                break;

            default:
                // Select-style keys. In state 0 after loading, the star key turns sound on, labels
                // the menu item "Sound On" and goes to state 1.
                if (keyCode == -21 || keyCode == KEY_STAR || keyCode == 21) {
                    if (Thunderbird.gameState == 0 && loadProgress > 120) {
                        midlet.soundMode = 0;
                        menuItems[2] = "Sound On";
                        Thunderbird.gameState = 1;
                    }
                    // States 11 and 13 open the score form or the name form and mark that a name
                    // is being entered.
                    if (Thunderbird.gameState == 11) {
                        awaitingName = true;
                        midlet.display.setCurrent(midlet.scoreForm);
                    } else if (Thunderbird.gameState == 13) {
                        awaitingName = true;
                        midlet.display.setCurrent(midlet.nameForm);
                    }
                    // State 1 is excluded, so the key press that answered the sound prompt does
                    // not also skip the intro.
                    if (Thunderbird.gameState != 10 && Thunderbird.gameState != 7 && Thunderbird.gameState != 13 && Thunderbird.gameState != 11 && Thunderbird.gameState != 1) {
                        handleSelect();
                    }
                }
                // Back-style keys. In state 0 after loading, this key turns sound off and goes to
                // the intro.
                if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22) {
                    if (Thunderbird.gameState == 0 && loadProgress > 120) {
                        midlet.soundMode = 1;
                        menuItems[2] = "Sound Off";
                        Thunderbird.gameState = 1;
                    }
                    // Text, table and scorecard screens return to the main menu.
                    if (Thunderbird.gameState == 24 || Thunderbird.gameState == 23 || Thunderbird.gameState == 25 || Thunderbird.gameState == 255 || Thunderbird.gameState == 21) {
                        Thunderbird.gameState = 2;
                    }
                    if (Thunderbird.gameState == 24) {
                        Thunderbird.gameState = 2;
                    } else if (Thunderbird.gameState == 13) {
                        awaitingName = false;
                        scores[5] = midlet.playCanvas.score;
                        if (midlet.playCanvas.score >= scores[0] || midlet.playCanvas.score >= scores[1] || midlet.playCanvas.score >= scores[2] || midlet.playCanvas.score >= scores[3] || midlet.playCanvas.score >= scores[4]) {
                            scores[5] = midlet.playCanvas.score;
                            playerNames[5] = midlet.nameForm.playerName;
                            midlet.nameForm.saveHighScores();
                        }
                        Thunderbird.gameState = 2;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                }
                break;
        }
    }

    /**
     * Acts on the confirmed choice for the current state, then always resets scorecardPage and
     * scrollPage so the next screen opens at its first page.
     */
    private void handleSelect() {
        // Every text and table screen returns to the main menu on select.
        if (Thunderbird.gameState == 25 || Thunderbird.gameState == 23 || Thunderbird.gameState == 21 || Thunderbird.gameState == 210 || Thunderbird.gameState == 211 || Thunderbird.gameState == 212 || Thunderbird.gameState == 213 || Thunderbird.gameState == 214 || Thunderbird.gameState == 255) {
            Thunderbird.gameState = 2;
        } else if (Thunderbird.gameState == 1) {
            // Intro confirmed: state 11112 reloads the images on the next paint and then opens the
            // menu.
            Thunderbird.gameState = 11112;
        } else if (Thunderbird.gameState == 2) {
            if (menuSelection > 0) {
                if (menuSelection == 2) {
                    // The toggle follows the item's label; soundMode 0 means on, and the player is
                    // only stopped or started while that holds.
                    if (menuItems[2].equals("Sound On")) {
                        menuItems[2] = "Sound Off";
                        if (midlet.soundMode == 0) {
                            try {
                                midlet.player.stop();
                            } catch (Exception exception) {
                            }
                        }
                        midlet.soundMode = 1;
                    } else if (menuItems[2].equals("Sound Off")) {
                        menuItems[2] = "Sound On";
                        if (midlet.soundMode == 0) {
                            try {
                                midlet.player.start();
                            } catch (Exception exception) {
                            }
                        }
                        midlet.soundMode = 0;
                    }
                } else {
                    // Other items map straight to screens, e.g. item 4, Global Scorecard, gives
                    // state 24.
                    Thunderbird.gameState = menuSelection + 20;
                }
            } else {
                // Item 0 acts on its current label: Play Again and Start Game show the intro text
                // (state 20), Play Again also clearing canContinue, while Continue stops the
                // music, sets the play canvas's state to 0 and shows it.
                if (menuItems[0].equals("Play Again")) {
                    canContinue = false;
                    Thunderbird.gameState = 20;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
                if (menuItems[0].equals("Start Game")) {
                    Thunderbird.gameState = 20;
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
                if (menuItems[0].equals("Continue")) {
                    if (midlet.soundMode == 0) {
                        try {
                            midlet.player.stop();
                        } catch (Exception exception) {
                        }
                    }
                    midlet.playCanvas.state = 0;
                    pendingState = 2;
                    midlet.display.setCurrent(midlet.playCanvas);
                }
            }
        } else if (Thunderbird.gameState == 20) {
            // Intro text confirmed: state 7778 sets up a new game on the next paint.
            Thunderbird.gameState = 7778;
        } else if (Thunderbird.gameState == 3) {
            // nothing to select while the game screen is shown
        } else if (Thunderbird.gameState == 24) {
            // The 11 value buffers must exist before fetchScoreBuffers runs, because it appends
            // score text into them. On success the fetch sets state 255.
            scoreValues = new StringBuffer[11];
            for (int index = 0; index < scoreValues.length; index++) {
                scoreValues[index] = new StringBuffer("");
            }
            scoreNames = fetchScoreBuffers();
        } else if (Thunderbird.gameState == 240) {
            fetchResponse();
        } else if (Thunderbird.gameState == 100) {
            // Pause options in order: resume through the loading state 999, start a new game
            // through the intro text, go to the main menu, or exit through state 26 on the next
            // paint.
            switch (pauseSelection) {
                case 0:
                    if (midlet.soundMode == 0) {
                        try {
                            midlet.player.stop();
                        } catch (Exception exception) {
                        }
                    }
                    Thunderbird.gameState = 999;
                    pendingState = 2;
                    midlet.display.setCurrent(midlet.playCanvas);
                    break;
                case 1:
                    canContinue = false;
                    Thunderbird.gameState = 20;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 2:
                    Thunderbird.gameState = 2;
                    midlet.display.setCurrent(midlet.menuCanvas);
                    break;
                case 3:
                    Thunderbird.gameState = 26;
                    break;
            }
        } else if (Thunderbird.gameState == 910) {
            // Scorecard screen confirmed: on to the submission prompt.
            Thunderbird.gameState = 13;
            midlet.display.setCurrent(midlet.menuCanvas);
        } else if (Thunderbird.gameState == 99999) {
            // Records the picked country, then runs the same local high-score check as declining
            // submission.
            midlet.nameForm.country = countries[letterIndex][countryIndex];
            scores[5] = midlet.playCanvas.score;
            if (midlet.playCanvas.score >= scores[0] || midlet.playCanvas.score >= scores[1] || midlet.playCanvas.score >= scores[2] || midlet.playCanvas.score >= scores[3] || midlet.playCanvas.score >= scores[4]) {
                scores[5] = midlet.playCanvas.score;
                playerNames[5] = midlet.nameForm.playerName;
                midlet.nameForm.saveHighScores();
            }
            // When a name was being entered, the score form is filled with the score, name and a
            // reset status and progress, and shown with its send command; otherwise the flow
            // returns to the menu.
            if (awaitingName) {
                Thunderbird.gameState = 11;
                ScoreForm form = midlet.scoreForm;
                int score = midlet.playCanvas.score;
                String name = midlet.nameForm.playerName;
                form.score = score;
                form.status = ScoreForm.NOT_SENT;
                form.progress = 0;
                form.playerName = name;
                // Summary text with one line each for name, email, country and score.
                form.append(new StringBuffer("Name: ").append(name).append("\nEmail: ").append(form.midlet.nameForm.email)
                        .append("\nCountry: ").append(form.midlet.nameForm.country).append("\nScore: ").append(form.score).append("\n")
                        .toString());
                form.addCommand(form.sendCommand);
                midlet.display.setCurrent(midlet.scoreForm);
            } else {
                Thunderbird.gameState = 2;
                midlet.display.setCurrent(midlet.menuCanvas);
            }
        }
        scorecardPage = 0;
        scrollPage = 0;
    }

    /**
     * Full-screen black with "LOADING..." centred 18 pixels above the bottom (anchor 17 is
     * TOP|HCENTER).
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, midlet.width, midlet.height);
        graphics.setColor(255, 255, 255);
        graphics.drawString("LOADING...", midlet.width / 2, midlet.height - 18, 17);
    }

    /**
     * Draws one page of lines and the page arrows. The page count is the ceiling of lines /
     * linesPerPage, e.g. 11 lines at 7 per page give 2 pages.
     */
    private void drawPagedText(Graphics paint, String[] lines, int x, int y, int linesPerPage, int lineHeight, int style) {
        if (lines.length % linesPerPage == 0) {
            pageCount = lines.length / linesPerPage;
        } else {
            pageCount = lines.length / linesPerPage + 1;
        }
        // scrollPage is clamped here, so key handlers may move it past either end.
        if (scrollPage < 1) {
            scrollPage = 1;
        }
        if (scrollPage > pageCount) {
            scrollPage = pageCount;
        }
        midlet.fontRenderer.setStyle(style);
        // Draws lines (page − 1) × linesPerPage up to the page's end, each offset from y by its
        // position on the page × lineHeight.
        for (int index = scrollPage * linesPerPage - linesPerPage; index < scrollPage * linesPerPage; index++) {
            midlet.fontRenderer.draw(paint, lines[index], x, y + (index - scrollPage * linesPerPage + linesPerPage) * lineHeight, 17);
            // After the last line, index jumps to 100 so a short final page stops early; e.g. page
            // 2 of 11 lines draws indices 7..10. This needs scrollPage × linesPerPage ≤ 101.
            if (index == lines.length - 1) {
                index = 100;
            }
        }
        // Page 1 of several shows only "}", the last page only "{", middle pages both, and a
        // single page neither.
        if (scrollPage == 1 && pageCount != 1) {
            midlet.fontRenderer.draw(paint, "}", midlet.width / 2, midlet.height - 12, 17);
        } else if (scrollPage == pageCount && pageCount != 1) {
            midlet.fontRenderer.draw(paint, "{", midlet.width / 2, midlet.height - 12, 33);
        } else if (pageCount > 1) {
            midlet.fontRenderer.draw(paint, "}", midlet.width / 2, midlet.height - 12, 17);
            midlet.fontRenderer.draw(paint, "{", midlet.width / 2, midlet.height - 12, 33);
        }
    }

    // Parses the stored top-score table; names and scores are separated by fixed marker characters.
    final void parseRecord(String record) {
        // Expected layout: name@score/name*score~name^score(name)score!name#score%name&score, then
        // an optional $tail, then a difficulty digit. indexOf finds the first marker, so names
        // must not contain marker characters.
        try {
            playerNames[0] = record.substring(0, record.indexOf('@'));
            scores[0] = Integer.parseInt(record.substring(record.indexOf('@') + 1, record.indexOf('/')));
            playerNames[1] = record.substring(record.indexOf('/') + 1, record.indexOf('*'));
            scores[1] = Integer.parseInt(record.substring(record.indexOf('*') + 1, record.indexOf('~')));
            playerNames[2] = record.substring(record.indexOf('~') + 1, record.indexOf('^'));
            scores[2] = Integer.parseInt(record.substring(record.indexOf('^') + 1, record.indexOf('(')));
            playerNames[3] = record.substring(record.indexOf('(') + 1, record.indexOf(')'));
            scores[3] = Integer.parseInt(record.substring(record.indexOf(')') + 1, record.indexOf('!')));
            playerNames[4] = record.substring(record.indexOf('!') + 1, record.indexOf('#'));
            scores[4] = Integer.parseInt(record.substring(record.indexOf('#') + 1, record.indexOf('%')));
            playerNames[5] = record.substring(record.indexOf('%') + 1, record.indexOf('&'));
            // Without '$', the sixth score is read up to the end of the record. With it, the sixth
            // score ends at '$', and the text between '$' and the last character goes to
            // midlet.recordTail.
            if (record.indexOf("$") == -1) {
                scores[5] = Integer.parseInt(record.substring(record.indexOf('&') + 1, record.length()));
            } else {
                scores[5] = Integer.parseInt(record.substring(record.indexOf('&') + 1, record.indexOf('$')));
                midlet.recordTail = record.substring(record.indexOf('$') + 1, record.length() - 1);
            }
            difficulty = Integer.parseInt(record.substring(record.length() - 1));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Percent-encodes text for use as a URL query value.
    static String urlEncode(String text) throws UnsupportedEncodingException {
        // Works on UTF-8 bytes: letters, digits, '.', '-' and '_' pass through, and every other
        // byte becomes %XX, so a space gives %20, not '+'.
        StringBuffer encoded = new StringBuffer();
        byte[] bytes = text.getBytes("UTF-8");
        for (int index = 0; index < bytes.length; index++) {
            // Masking with 0xFF turns Java's signed byte into 0..255 before the range checks.
            int value = bytes[index] & 0xFF;
            if ((value >= 'a' && value <= 'z') || (value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9') || value == '.' || value == '-' || value == '_') {
                encoded.append((char) value);
            } else {
                // OR-ing in 0x100 forces three hex digits, and dropping the first keeps a leading
                // zero; e.g. 0x0A becomes "10a", then "0a", then "%0A".
                encoded.append('%').append(Integer.toHexString(0x100 | value).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }

    /**
     * Sends the entered name and email as query values, reads the whole body and passes it to
     * parseEntries. Any failure sends the flow back to the main menu.
     */
    private void fetchResponse() {
        InputStream stream = null;
        try {
            try {
                // Uses the name-form values, or an empty string when a value is null.
                playerName = midlet.nameForm.values[0] != null && midlet.nameForm.values[0] != "" ? midlet.nameForm.values[0] : "";
                playerEmail = midlet.nameForm.values[1] != null && midlet.nameForm.values[1] != "" ? midlet.nameForm.values[1] : "";
                responseBody = "";
                requestUrl = new StringBuffer("http://www.gamescores.example/backend/globalhighscore1.asp?game=Thunderbird&name=").append(urlEncode(playerName)).append("&email=").append(urlEncode(playerEmail)).toString();
                connection = (HttpConnection) Connector.open(requestUrl);
                stream = connection.openInputStream();
                connection.getLength();
                connection.getResponseCode();
                int read;
                while ((read = stream.read()) != -1) {
                    // Each byte read becomes one char, so a multi-byte UTF-8 character arrives as
                    // several chars.
                    responseBody = new StringBuffer().append(responseBody).append((char) read).toString();
                }
                parseEntries();
            } catch (Exception exception) {
                Thunderbird.gameState = 2;
                exception.printStackTrace();
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                connection.close();
                connection = null;
                System.gc();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Fetches the scorecard and splits it into lines on "~~". Name text goes to the returned
     * buffers, one per line, and score text goes to scoreValues. State 255 is set only when the
     * whole parse succeeds.
     */
    private StringBuffer[] fetchScoreBuffers() {
        int valueIndex = 0;
        StringBuffer[] buffers = null;
        HttpConnection httpConnection = null;
        InputStream stream = null;
        try {
            // Room for 100 lines; a longer response throws, and the partly filled buffers are
            // returned with the state unchanged.
            buffers = new StringBuffer[100];
            playerName = midlet.nameForm.values[0] != null && midlet.nameForm.values[0] != "" ? midlet.nameForm.values[0] : "";
            playerEmail = midlet.nameForm.values[1] != null && midlet.nameForm.values[1] != "" ? midlet.nameForm.values[1] : "";
            for (int index = 0; index < buffers.length; index++) {
                buffers[index] = new StringBuffer("");
            }
            StringBuffer response = new StringBuffer("");
            httpConnection = (HttpConnection) Connector.open(new StringBuffer("http://www.gamescores.example/backend/globalhighscore1.asp?game=Thunderbird&name=").append(urlEncode(playerName)).append("&email=").append(urlEncode(playerEmail)).toString());
            stream = httpConnection.openInputStream();
            int read;
            while ((read = stream.read()) != -1) {
                response.append((char) read);
            }
            int lineIndex = 0;
            boolean readingValue = false;
            boolean firstLine = true;
            rankText = null;
            for (int index = 0; index < response.length(); index++) {
                if (response.charAt(index) == '~' && response.charAt(index + 1) == '~') {
                    if (firstLine) {
                        firstLine = false;
                        String prefix = buffers[lineIndex].toString().substring(0, Math.min(12, buffers[lineIndex].length())).trim();
                        System.out.println(new StringBuffer("temp=").append(prefix).toString());
                        if (prefix.endsWith("your rank is")) {
                            rankText = buffers[lineIndex].toString().toUpperCase();
                        }
                    }
                    ++index;
                    ++lineIndex;
                    readingValue = false;
                } else if (buffers[lineIndex] == null) {
                    buffers[lineIndex] = new StringBuffer(response.charAt(index));
                } else if (readingValue && valueIndex < 11) {
                    scoreValues[valueIndex].append(response.charAt(index));
                } else if (response.charAt(index) == '-' && startsScore(response.toString(), index)) {
                    readingValue = true;
                    ++valueIndex;
                } else {
                    buffers[lineIndex].append(response.charAt(index));
                }
            }
            Thunderbird.gameState = 255;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                httpConnection.close();
                System.gc();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return buffers;
    }

    // A name may hold '-' itself: a line's score follows its last '-'.
    private static boolean startsScore(String response, int dash) {
        // True when no later dash exists, or the line ends before the next dash. E.g. in
        // "bob-120~~ann-9", the first dash gives true because "~~" comes before the dash after
        // "ann".
        int nextDash = response.indexOf('-', dash + 1);
        int lineEnd = response.indexOf("~~", dash);
        return nextDash == -1 || lineEnd != -1 && lineEnd < nextDash;
    }

    /**
     * Reads the record count from the text after the first '{' to the end of the body. It then
     * cuts the body at each "~~", storing the raw segment in entries and its decoded form in
     * rankNames.
     */
    private void parseEntries() {
        int entryIndex = 0;
        try {
            recordCount = Integer.parseInt(responseBody.substring(responseBody.indexOf('{') + 1, responseBody.length()));
            entries = new String[recordCount];
            rankNames = new String[recordCount];
            while (responseBody.indexOf("~~") != -1) {
                entries[entryIndex] = responseBody.substring(0, responseBody.indexOf("~~"));
                String raw = entries[entryIndex];
                StringBuffer decoded = new StringBuffer();
                int start = -2;
                // Decode \\uXXXX escape sequences in the entry text
                int next = raw.indexOf("\\u", -2);
                while (start != next) {
                    if (next == -1) {
                        decoded.append(raw);
                        break;
                    }
                    if (start < 0) {
                        start = 0;
                    }
                    if (next == 0) {
                        next = raw.indexOf("\\u", start + 2);
                    }
                    if (next == -1) {
                        next = 0;
                    }
                    String chunk = raw.substring(start, next);
                    if (chunk.indexOf("\\u") >= 0) {
                        String hex = chunk.substring(2, 6);
                        chunk = chunk.substring(6, chunk.length());
                        decoded.append((char) Integer.parseInt(hex, 16));
                        decoded.append(chunk);
                    } else {
                        decoded.append(chunk);
                    }
                    start = next;
                    next = raw.indexOf("\\u", next + 2);
                    if (next == -1) {
                        next = raw.length();
                    }
                }
                rankNames[entryIndex] = decoded.toString();
                responseBody = responseBody.substring(responseBody.indexOf("~~") + 2);
                // entryIndex stops at recordCount - 1, so any extra segments overwrite the last
                // slot. Reaching that index shows the scorecard state on the menu canvas; with a
                // count of 1 this switch never happens here.
                if (entryIndex < recordCount - 1) {
                    ++entryIndex;
                    if (entryIndex == recordCount - 1) {
                        Thunderbird.gameState = 255;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
