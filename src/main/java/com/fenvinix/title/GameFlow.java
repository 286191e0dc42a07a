/*
 * Drives the application as a state machine on a background thread. The static state value picks
 * which screen to construct and run. The screens shown here set GameFlow.state before they return,
 * and the loop then dispatches again. soundEnabled carries the sound dialog's answer to later
 * code. Each dispatch is padded to at least 30 ms, and an exception is printed and the dispatch
 * repeated with the state unchanged.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.EvaluationScreen;
import unnamed.MixedTestScreen;
import unnamed.QuestionBank;
import unnamed.TitleScreen;

public final class GameFlow implements Runnable {
    private MainCanvas game;
    private Graphics graphics;
    private boolean running;
    /**
     * Starts at 1 (the logo screen) unless the constructor changes it. A value outside 0 to 8 runs
     * no screen, and the loop then just idles every 30 ms.
     */
    public static int state = 1;
    private long startTime;
    private long endTime;
    private long elapsed;
    public static boolean soundEnabled = false;

    public GameFlow(MainCanvas canvas, Graphics graphics) {
        this.game = canvas;
        this.graphics = graphics;
        // With askForSound the first screen is the dialog (state 2) instead of the logo, and volume
        // is set to 2.
        if (canvas.askForSound) {
            state = 2;
            MainCanvas.volume = 2;
        }

    }

    public final void start() {
        this.running = false;
        // run executes on this new thread, so start returns at once.
        new Thread(this).start();
    }

    public final void run() {
        // The try sits inside the endless outer loop, so an exception from a screen only restarts
        // the inner loop, which builds the screen for the current state again.
        while(true) {
            try {
                while(true) {
                    this.startTime = System.currentTimeMillis();
                    switch(state) {
                        case 0:
                            // SplashScene does all its work in its constructor, which advances
                            // state to 1.
                            new SplashScene(this.game, this.graphics);
                            break;
                        case 1:
                            new LogoScreen(this.game, this.graphics).runLoop();
                            break;
                        case 2:
                            new SoundDialog(this.game, this.graphics).runDialog();
                            break;
                        case 3:
                            // A TitleScreen is built with no arguments, and its static
                            // initSaveData runs before the mode menu starts.
                            new TitleScreen();
                            TitleScreen.initSaveData();
                            new ModeMenu(this.game, this.graphics).runLoop();
                            break;
                        case 4:
                            new TitleScreen(this.game, this.graphics).gameLoop();
                            break;
                        case 5:
                            new EvaluationScreen(this.game, this.graphics).runLoop();
                            break;
                        case 6:
                            // Stage sizes are read and indices assigned before the eight stage
                            // loads, and MixedTestScreen starts only after all of them.
                            QuestionBank questions = new QuestionBank();
                            questions.readStageSizes();
                            questions.assignQuestionIndices();
                            questions.loadStage0();
                            questions.loadStage1();
                            questions.loadStage2();
                            questions.loadStage3();
                            questions.loadStage4();
                            questions.loadStage5();
                            questions.loadStage6();
                            questions.loadStage7();
                            new MixedTestScreen(this.game, this.graphics).run();
                            break;
                        case 7:
                            new TitleMenu(this.game, this.graphics).runInput();
                            break;
                        case 8:
                            new TouchTestScreen(this.game, this.graphics).runLoop();
                    }

                    System.gc();
                    this.endTime = System.currentTimeMillis();
                    this.elapsed = this.endTime - this.startTime;
                    // The shown screens loop for many frames, so the 1 ms branch is the usual one;
                    // a quick pass of 12 ms sleeps the remaining 18 ms.
                    if (this.elapsed < 30L) {
                        Thread.sleep(30L - this.elapsed);
                    } else {
                        Thread.sleep(1L);
                    }
                }
            } catch (Exception e) {
                Exception caught = e;
                e.printStackTrace();
            }
        }
    }
}
