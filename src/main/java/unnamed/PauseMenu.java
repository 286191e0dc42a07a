/*
 * Runs a blocking four-row menu loop that repeats until done is set. Each pass polls the last
 * touch point and the key state, redraws the menu, then sleeps 30 ms. Row 0 only closes the menu,
 * and row 1 closes it after an IntroductionScreen loop. Row 2 switches the volume between 0 and
 * 100 on touch, or opens a VolumeScreen on fire. Row 3 resets saved progress and scores, sets
 * GameFlow.state to 7 and stops the music.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.VolumeScreen;
import com.fenvinix.title.GameFlow;
import com.fenvinix.title.MainCanvas;

public final class PauseMenu
{

    /**
     * Only ever set to true, so calling run a second time returns at once.
     */
    private boolean done;
    private Sprite selector;
    private Sprite highlight;

    /**
     * Milliseconds slept after each drawn frame.
     */
    private int frameDelay = 30;
    private MainCanvas canvas;
    private Graphics graphics;
    private TouchUtil layoutHelper;
    private int startY;
    private Sprite arrow;
    /**
     * Touch hit box, read by run as left, top, width and row height; it is filled from the
     * selector's first position.
     */
    private int[] menuBounds = new int[4];

    /**
     * Row under the current touch point on this pass, or -1 if none.
     */
    private int touchedItem = -1;

    private int selectedIndex;

    public PauseMenu(MainCanvas canvas, Graphics g)
    {
        this.canvas = canvas;
        graphics = g;

        layoutHelper = new TouchUtil(canvas, g);
        new BlackScreen(canvas, g);

        selector = ResourceUtil.createSprite("/ingamemenu/menubk.png", 2, 1);
        // Centres four stacked selector rows (height << 2) inside the TitleScreen background.
        // Example: with backgroundHeight 300 and row height 50, (300 - 200) / 2 is 50, so row 0
        // starts at backgroundY + 50.
        selector.setPosition(
                (MainCanvas.screenWidth - selector.getWidth()) / 2, TitleScreen.backgroundY + (TitleScreen.backgroundHeight - (selector.getHeight() << 2)) / 2);
        alignSprite(menuBounds, selector);
        // Row i is drawn at startY + i * selector height.
        startY = selector.getY();

        highlight = ResourceUtil.createSprite("/ingamemenu/menu.png", 2, 4);

        arrow = ResourceUtil.createSprite("/top/manu_l2.png", 1, 1);
    }

    /**
     * Fills bounds only while its first entry is zero. After the first call, the stored box keeps
     * row 0's position even though the draw loop calls this for every row.
     */
    private void alignSprite(int[] bounds, Sprite ref)
    {
        if (bounds[0] == 0)
        {
            TouchUtil.getBounds(ref, bounds);

        }
    }

    public final void run()
    {
        while (!done)
        {
            // An exception anywhere in a pass is printed and the loop continues with the next
            // pass.
            try
            {

                int i;
                int[] b;
                int k;

                // Row i spans vertically from b[1] + b[3]*i to b[1] + b[3]*(i+1). The edges are
                // strict, so a touch exactly on a border hits nothing. Example: with top 100 and
                // row height 40, touchY 150 falls in row 1.
                touchedItem = -1;
                b = menuBounds;
                for (i = 0; i < 4; i++)
                {
                    if (MainCanvas.touchX > b[0] && MainCanvas.touchX < b[0] + b[2]
                            && MainCanvas.touchY > b[1] + b[3] * i
                            && MainCanvas.touchY < b[1] + b[3] * (i + 1))
                    {
                        touchedItem = i;
                        break;
                    }
                }
                if (touchedItem == 0)
                {
                    selectedIndex = 0;
                    done = true;
                }
                else if (touchedItem == 1)
                {
                    // done is set before the introduction runs, so the menu loop ends as soon as
                    // that screen's loop returns.
                    selectedIndex = 1;
                    done = true;
                    IntroductionScreen introduction = new IntroductionScreen(canvas, graphics);
                    introduction.runLoop();
                }
                else if (touchedItem == 2)
                {
                    selectedIndex = 2;
                    // Item 2 toggles between mute and volume 100 once a touch: the touch is
                    // cleared, so a finger held on the row does not toggle it again.
                    MainCanvas.touchX = 0;
                    MainCanvas.touchY = 0;
                    if (MainCanvas.getVolume() != 0)
                    {
                        MainCanvas.muted = true;
                        MainCanvas.setVolume(0);
                        MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    }
                    else
                    {
                        MainCanvas.muted = false;
                        MainCanvas.setVolume(100);
                        MainCanvas.midiPlayer.setVolume(MainCanvas.getVolume());
                    }
                }
                else if (touchedItem == 3)
                {
                    // A touch on row 3 clears stages, the counter and all category scores, and
                    // resets the selected stage. It sets GameFlow.state to 7, stops the music,
                    // sets exitRequested and clears TitleScreen.loaded.
                    selectedIndex = 3;
                    done = true;

                    TitleScreen.exitRequested = true;
                    TitleScreen.saveData.clearStages();
					TitleScreen.saveData.resetCounter(0);
					for(int param = 0; param < MixedTestScreen.categoryScores.length; param++)
						MixedTestScreen.categoryScores[param] = 0;

					TitleScreen.selectedStage = 0;
					MixedTestScreen.finished = true;
					GameFlow.state = 7;
					MainCanvas.stopMusic();
					TitleScreen.loaded = false;

                }

                // The whole key-state value is compared with each case. Up and down move the
                // selection and wrap between 0 and 3; fire or 5 acts on the selected row.
                k = canvas.getKeyStates();

                // KEY_NUM5 / fire
                switch (k)
                {


                    case Canvas.KEY_NUM5:
                    case -5:
                    {
                        if (selectedIndex == 0)
                        {
                            done = true;
                        }
                        else if (selectedIndex == 1)
                        {
                            done = true;
                            IntroductionScreen introduction =
                                    new IntroductionScreen(canvas, graphics);
                            introduction.runLoop();
                        }
                        else if (selectedIndex == 2)
                        {
                            // Unlike a touch on row 2, this leaves done false, so the menu shows
                            // again after the volume screen returns.
                            VolumeScreen volumeScreen =
                                    new VolumeScreen(canvas, graphics,
                                    MainCanvas.midiPlayer);
                            volumeScreen.runLoop();
                        }
                        else if (selectedIndex == 3)
                        {
                            done = true;

                            TitleScreen.exitRequested = true;
                            TitleScreen.saveData.clearStages();
                            TitleScreen.saveData.resetCounter(0);
                            for (int param = 0; param < MixedTestScreen.categoryScores.length; param++)
                            {
                                MixedTestScreen.categoryScores[param] = 0;
                            }

                            TitleScreen.selectedStage = 0;
                            MixedTestScreen.finished = true;
                            GameFlow.state = 7;
                            MainCanvas.stopMusic();

                        }
                    }
                    break;

                    case Canvas.KEY_NUM2:
                    case -1://UP
                    {

                        selectedIndex--;
                        if (selectedIndex < 0)
                        {
                            selectedIndex = 3;
                        }

                    }

                    break;

                    case Canvas.KEY_NUM8:
                    case -2://DOWN
                    {
                        selectedIndex++;
                        if (selectedIndex > 3)
                        {
                            selectedIndex = 0;
                        }
                    }
                    break;

                }

                // Each pass clears the screen to black and redraws all four rows.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());


                for (i = 0; i < 4; i++)
                {
                    selector.setPosition(selector.getX(), startY + selector.getHeight() * i);
                    alignSprite(menuBounds, selector);

                    // The selected row uses highlight frame 2i+1 and selector frame 1, and other
                    // rows use 2i and 0. So the highlight holds two frames per row: with i = 3
                    // selected, frame 7 is shown.
                    if (selectedIndex == i)
                    {
                        highlight.setFrame((i << 1) + 1);
                        selector.setFrame(1);

                    }
                    else
                    {
                        highlight.setFrame(i << 1);
                        selector.setFrame(0);
                    }
                    selector.paint(graphics);
                    // Centres the highlight over the current row.
                    highlight.setPosition(
                            selector.getX() + (selector.getWidth() - highlight.getWidth()) / 2,
                            selector.getY() + (selector.getHeight() - highlight.getHeight()) / 2);

                    highlight.paint(graphics);
                    // While muted, a marker is drawn beside row 2, 5 px left of the row and 10 px
                    // below its top.
                    if (i == 2 && MainCanvas.muted)
                    {
                        arrow.setPosition(
                                selector.getX() - 5,
                                startY + selector.getHeight() * i + 10);
                        arrow.paint(graphics);
                    }
                }
                canvas.flushGraphics();
                Thread.sleep(frameDelay);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
}
