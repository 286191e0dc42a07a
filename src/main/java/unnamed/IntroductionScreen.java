/*
 * runLoop draws one frame through render, then reads touch hit boxes and key states to move
 * menuState among 0, 1 and 2, and flushes and paces to about 30 ms per pass. A press sets
 * pressPending and pressedAction, which make render highlight the pressed arrow for four passes.
 * quitRequested turns into finished only when that highlight ends. Touch hit boxes start as zeros
 * and are filled the first time each arrow is drawn, so render must run before the hit tests can
 * match.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.MainCanvas;

/**
 * Introduction screen with three states: 0 shows the main panel, 1 pages through three intro
 * frames, 2 shows the second title frame with a confirm arrow. Input and drawing run on the
 * caller's thread until the confirm press finishes its feedback.
 */
public final class IntroductionScreen {
    /**
     * On a new instance background is still null, so every sprite below is loaded and placed here.
     */
    public IntroductionScreen(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.inputHandler = new TouchUtil(canvas, graphics);
        new BlackScreen(this.canvas, this.graphics);
        if(this.background == null) {
            this.background = ResourceUtil.createSprite("/publicpic/menubk.png", 1, 1);
            // Centers the background on the screen; the panels, arrows and particles are then
            // placed relative to it.
            this.background.setPosition((MainCanvas.screenWidth - this.background.getWidth()) / 2, (MainCanvas.screenHeight - this.background.getHeight()) / 2);
            this.infoPanel = ResourceUtil.createSprite("/infos/infobk.png", 1, 1);
            // Both panels use the same image, centered horizontally and 85 px below the
            // background's top.
            this.infoPanel.setPosition(this.background.getX() + (this.background.getWidth() - this.infoPanel.getWidth()) / 2, this.background.getY() + 85);
            this.mainPanel = ResourceUtil.createSprite("/infos/infobk.png", 1, 1);
            this.mainPanel.setPosition(this.background.getX() + (this.background.getWidth() - this.mainPanel.getWidth()) / 2, this.background.getY() + 85);
            this.particles = AnimatedSprite.loadSprite(603, "/newsprite/");
            this.particles.setSequence(3);
            // The particles sit at the left edge with their bottom 80 px above the background's
            // bottom.
            this.particles.setPosition(0, this.background.getY() + this.background.getHeight() - this.particles.getHeight() - 80);
            // Frame 0 of this title shows in state 0 and frame 1 in state 2.
            this.introTitle = ResourceUtil.createSprite("/infos/introduction1.png", 1, 2);
            this.introTitle.setPosition(this.mainPanel.getX() + (this.mainPanel.getWidth() - this.introTitle.getWidth()) / 2, this.mainPanel.getY() + (this.mainPanel.getHeight() - this.introTitle.getHeight()) / 2 - 10);
            // Its three frames are chosen by selectedIndex, which stays in 0 to 2.
            this.introText = ResourceUtil.createSprite("/infos/introduction.png", 1, 3);
            this.introText.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.introText.getWidth()) / 2, this.infoPanel.getY() + (this.infoPanel.getHeight() - this.introText.getHeight()) / 2 - 15);
            // Frame 0 is the normal arrow and frame 1 is the pressed highlight; the arrow images
            // below use the same two frames.
            this.confirmArrow = ResourceUtil.createSprite("/publicpic/right.png", 2, 1);
            this.confirmArrow.setPosition(this.infoPanel.getX() + (this.infoPanel.getWidth() - this.confirmArrow.getWidth()) / 2, this.infoPanel.getY() + this.infoPanel.getHeight() + 5);
            this.confirmArrow.setFrame(0);
            this.arrowDown = ResourceUtil.createSprite("/infos/arrow.png", 2, 1);
            this.arrowUp = ResourceUtil.createSprite("/infos/arrow.png", 2, 1);
            // A 180 degree rotation makes the same arrow image point up.
            this.arrowUp.setTransform(Sprite.TRANS_ROT180);
            ResourceUtil.createSprite("/infos/phonekey.png", 2, 1);
        }
    }

    /**
     * Copies the sprite's bounds into the hit box only while its first element is still 0. The box
     * is therefore taken at the sprite's first drawn position, and later bounce offsets do not
     * move it.
     */
    private void paintKeyHint(int[] keySpot, Sprite keyHint) {
        if(keySpot[0] == 0) {
            TouchUtil.getBounds(keyHint, keySpot);
        }
    }

    /**
     * Exceptions in a pass are printed and the loop goes on. It ends only when finished is set by
     * the press feedback.
     */
    public final void runLoop() {
        while(!this.finished) {
            try {
                this.frameStartTime = System.currentTimeMillis();
                // Input is read after drawing, so a change of state shows on the next pass.
                this.render();
                if(this.menuState == 0) {
                    // From the main panel, the down arrow or any of the listed key values opens
                    // the intro pages with a down-arrow highlight.
                    if(TouchUtil.hitTest(this.downKeys) == 1) {
                        this.pressedAction = 1;
                        this.pressPending = true;
                        this.menuState = 1;
                    }

                    switch(this.canvas.getKeyStates()) {
                    case -5:
                    case -2:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM8:
                        this.pressedAction = 1;
                        this.pressPending = true;
                        this.menuState = 1;
                    default:
                    }
                } else if(this.menuState == 1) {
                    // Up steps back a page, and stepping below page 0 returns to state 0. Down
                    // steps forward, and stepping past page 2 moves to state 2 with the index held
                    // at 2. Example: index 2 plus down gives 3, so the state becomes 2 and the
                    // index 2. Leaving the state this way sets no highlight.
                    if(TouchUtil.hitTest(this.upKeys) == 1) {
                        --this.selectedIndex;
                        if(this.selectedIndex < 0) {
                            this.menuState = 0;
                            this.selectedIndex = 0;
                        } else {
                            this.pressedAction = 2;
                            this.pressPending = true;
                        }
                    } else if(TouchUtil.hitTest(this.downKeys) == 1) {
                        ++this.selectedIndex;
                        if(this.selectedIndex > 2) {
                            this.menuState = 2;
                            this.selectedIndex = 2;
                        } else {
                            this.pressedAction = 1;
                            this.pressPending = true;
                        }
                    }

                    // Key values are handled after touch, so a touch and a key in the same pass
                    // both move the index.
                    switch(this.canvas.getKeyStates()) {
                    case -5:
                    case -2:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM8:
                        ++this.selectedIndex;
                        if(this.selectedIndex > 2) {
                            this.menuState = 2;
                            this.selectedIndex = 2;
                        } else {
                            this.pressedAction = 1;
                            this.pressPending = true;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.selectedIndex;
                        if(this.selectedIndex < 0) {
                            this.menuState = 0;
                            this.selectedIndex = 0;
                        } else {
                            this.pressedAction = 2;
                            this.pressPending = true;
                        }
                    default:
                    }
                } else if(this.menuState == 2) {
                    // In the last state, up returns to the pages with the index still at 2. Select
                    // requests quitting, which takes effect after the confirm highlight has run
                    // its passes.
                    if(TouchUtil.hitTest(this.upKeys) == 1) {
                        this.menuState = 1;
                        this.pressedAction = 2;
                        this.pressPending = true;
                    } else if(TouchUtil.hitTest(this.selectKeys) == 1) {
                        this.pressPending = true;
                        this.pressedAction = 0;
                        this.quitRequested = true;
                    }

                    switch(this.canvas.getKeyStates()) {
                    case -5:
                    case Canvas.KEY_NUM5:
                        this.pressPending = true;
                        this.pressedAction = 0;
                        this.quitRequested = true;
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.menuState = 1;
                        this.pressedAction = 2;
                        this.pressPending = true;
                    default:
                    }
                }

                // The flush is followed by pacing. Example: a 12 ms pass sleeps 18 ms, and a pass
                // of 30 ms or more still sleeps 1 ms.
                this.canvas.flushGraphics();
                this.frameEndTime = System.currentTimeMillis();
                this.frameElapsed = this.frameEndTime - this.frameStartTime;
                if(this.frameElapsed < 30L) {
                    Thread.sleep(30L - this.frameElapsed);
                } else {
                    Thread.sleep(1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Increments before placing, so the y position cycles 9, 8, 7, 6 before the counter resets to
     * 0. The x position follows the down arrow, and the up hit box is registered on the first
     * draw.
     */
    private void paintUpArrow() {
        ++this.upArrowBounce;
        this.arrowUp.setPosition(this.arrowDown.getX(), 10 - this.upArrowBounce);
        this.paintKeyHint(this.upKeys, this.arrowUp);
        this.arrowUp.setFrame(0);
        this.arrowUp.paint(this.graphics);
        if(this.upArrowBounce > 3) {
            this.upArrowBounce = 0;
        }

    }

    /**
     * Clears to black and draws the background, then the layers of the current state.
     */
    public final void render() {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        this.background.paint(this.graphics);
        if(this.menuState == 0) {
            this.mainPanel.paint(this.graphics);
            this.particles.update(50L);
            this.introTitle.setFrame(0);
            this.introTitle.paint(this.graphics);
            this.particles.paint(this.graphics);
            // The bounce offset runs 1 to 4 below the panel. The down hit box is captured here on
            // the first pass, because menuState starts at 0, and the pages state reuses it.
            ++this.startArrowBounce;
            this.arrowDown.setFrame(0);
            this.arrowDown.setPosition(this.mainPanel.getX() + this.mainPanel.getWidth() - this.arrowDown.getWidth(), this.mainPanel.getY() + this.mainPanel.getHeight() + this.startArrowBounce);
            this.paintKeyHint(this.downKeys, this.arrowDown);
            this.arrowDown.paint(this.graphics);
            if(this.startArrowBounce > 3) {
                this.startArrowBounce = 0;
            }

            this.paintPressFeedback();
        } else if(this.menuState == 1) {
            // In the pages state the down arrow bounces but registers no hit box; it relies on the
            // box taken in state 0.
            ++this.menuArrowBounce;
            this.arrowDown.setFrame(0);
            this.arrowDown.setPosition(this.mainPanel.getX() + this.mainPanel.getWidth() - this.arrowDown.getWidth(), this.mainPanel.getY() + this.mainPanel.getHeight() + this.menuArrowBounce);
            this.arrowDown.paint(this.graphics);
            if(this.menuArrowBounce > 3) {
                this.menuArrowBounce = 0;
            }

            this.paintUpArrow();
            this.infoPanel.paint(this.graphics);
            this.introText.setFrame(this.selectedIndex);
            this.introText.paint(this.graphics);
            this.particles.update(50L);
            this.particles.paint(this.graphics);
            // This is the same five-pass feedback as paintPressFeedback. It is drawn after the
            // info panel and particles so the highlight stays on top.
            if(this.pressPending) {
                ++this.frameCounter;
                if(this.frameCounter < 5) {
                    if(this.pressedAction == 0) {
                        this.confirmArrow.setFrame(1);
                        this.confirmArrow.paint(this.graphics);
                    } else if(this.pressedAction == 1) {
                        this.arrowDown.setFrame(1);
                        this.arrowDown.paint(this.graphics);
                    } else if(this.pressedAction == 2) {
                        this.arrowUp.setFrame(1);
                        this.arrowUp.paint(this.graphics);
                    } else {
                        if(this.pressedAction == 3) {
                            ;
                        }
                    }
                } else {
                    if(this.quitRequested) {
                        this.finished = true;
                    }

                    this.pressPending = false;
                    this.frameCounter = 0;
                }
            }
        } else if(this.menuState == 2) {
            this.mainPanel.paint(this.graphics);
            this.particles.update(50L);
            this.introTitle.setFrame(1);
            this.introTitle.paint(this.graphics);
            this.particles.paint(this.graphics);
            this.paintUpArrow();
            // Moves the confirm arrow to the bottom center of the background, replacing its
            // constructor position. The select hit box is taken the first time this state is
            // drawn.
            this.confirmArrow.setPosition(this.mainPanel.getX() + (this.mainPanel.getWidth() - this.confirmArrow.getWidth()) / 2, this.background.getY() + this.background.getHeight() - this.confirmArrow.getHeight());
            this.paintKeyHint(this.selectKeys, this.confirmArrow);
            this.confirmArrow.paint(this.graphics);
            this.paintPressFeedback();
        }

    }

    /**
     * Each render pass increments frameCounter. Passes 1 to 4 draw frame 1 of the arrow named by
     * pressedAction: 0 is confirm, 1 is down, 2 is up, and 3 draws nothing. The fifth pass clears
     * the press and resets the counter. If quitRequested is set, it also sets finished, which
     * runLoop checks at the top of its next pass.
     */
    private void paintPressFeedback() {
        if(this.pressPending) {
            ++this.frameCounter;
            if(this.frameCounter < 5) {
                if(this.pressedAction == 0) {
                    this.confirmArrow.setFrame(1);
                    this.confirmArrow.paint(this.graphics);
                } else if(this.pressedAction == 1) {
                    this.arrowDown.setFrame(1);
                    this.arrowDown.paint(this.graphics);
                } else if(this.pressedAction == 2) {
                    this.arrowUp.setFrame(1);
                    this.arrowUp.paint(this.graphics);
                } else if(this.pressedAction == 3) {
                    ;
                }
            } else {
                if(this.quitRequested) {
                    this.finished = true;
                }

                this.pressPending = false;
                this.frameCounter = 0;
            }
        }

    }

    private MainCanvas canvas;
    private Graphics graphics;
    private TouchUtil inputHandler;
    private boolean finished;
    private long frameStartTime;
    private long frameEndTime;
    private long frameElapsed;
    /**
     * 0 is the main panel, 1 the intro pages and 2 the last title frame.
     */
    private int menuState;
    private int selectedIndex;
    private boolean pressPending;
    private int frameCounter;
    /**
     * Selects which arrow paintPressFeedback highlights.
     */
    private int pressedAction;
    private boolean quitRequested;
    /**
     * Four-int hit boxes filled by TouchUtil.getBounds; they hold zeros until the matching arrow
     * is first drawn.
     */
    private int[] selectKeys = new int[4];
    private int[] upKeys = new int[4];
    private int[] downKeys = new int[4];
    private Sprite background;
    private Sprite introText;
    private Sprite infoPanel;
    private Sprite mainPanel;
    private AnimatedSprite particles;
    private Sprite introTitle;
    private Sprite confirmArrow;
    private Sprite arrowDown;
    private Sprite arrowUp;
    /**
     * Bounce counters that each cycle 1 to 4 and then reset to 0.
     */
    private int startArrowBounce;
    private int menuArrowBounce;
    private int upArrowBounce;
}
