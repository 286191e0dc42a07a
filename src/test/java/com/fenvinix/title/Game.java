package com.fenvinix.title;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.TitleScreen;

/**
 * Runs the game in MicroEmulator's headless host, in this JVM (one game a JVM: the build forks
 * one for each test class), and plays it as a player would: key presses and touches on the
 * canvas, and the canvas's pixels read between two frames.
 */
public final class Game {
  /** Taps: left, top, right and bottom answer buttons, as TitleScreen lays them out. */
  public static final int[] BUTTON_X = {28, 130, 232, 130};
  public static final int[] BUTTON_Y = {485, 433, 485, 520};
  /** The keys that answer with the left, top, right and bottom button. */
  public static final int[] BUTTON_KEY = {-3, -1, -4, -2};

  private static final ThreadMXBean CPU = ManagementFactory.getThreadMXBean();
  private static DisplayAccess display;

  private Game() {
  }

  /** Starts the MIDlet with GameFlow on the given first state. */
  public static void start(int firstState) {
    GameFlow.state = firstState;
    Headless.main(new String[] {"--resizableDevice", "360", "640", "--appclassloader", "system",
        GameMidlet.class.getName()});
    waitFor("the canvas", () -> GameMidlet.instance != null
        && Display.getDisplay(GameMidlet.instance).getCurrent() instanceof MainCanvas && runningGame() != null);
    display = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
  }

  /** Starts as the host does and waits for the title menu. */
  public static void toTitle() {
    start(1);
    waitFor("the title menu", () -> GameFlow.state == 7);
    settle();
  }

  public static MainCanvas canvas() {
    return (MainCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
  }

  /** A press and release of one key; the game reads it on its next frame. */
  public static void key(int code) {
    display.keyPressed(code);
    display.keyReleased(code);
    waitFor("the key to be read", () -> lastKey() == 0);
    settle();
  }

  private static int lastKey() {
    return (Integer) field(MainCanvas.class, "lastKeyCode", canvas());
  }

  /** A finger that stays down until the game has done what it is expected to do. */
  public static void touch(int x, int y, String what, BooleanSupplier until) {
    display.pointerPressed(x, y);
    try {
      waitFor(what, until);
    } finally {
      display.pointerReleased(x, y);
    }
    settle();
  }

  /**
   * Waits for the title menu's strip to stand still: one cell from the first to the last column
   * of its clip, twice over; while it slides, a gap or the next cell shows at one edge.
   */
  public static void titleStripAtRest() {
    waitFor("the strip to stand still", () -> {
      int[] first = frame();
      int[] second = frame();
      return pixel(first, 90, 571) == pixel(first, 269, 571) && pixel(first, 90, 571) == pixel(second, 269, 571);
    });
  }

  /** A short tap: the finger is lifted after two passes of the game's loop, so one is sure to see it. */
  public static void tap(int x, int y) {
    display.pointerPressed(x, y);
    Thread game = gameThread();
    pass(game);
    pass(game);
    display.pointerReleased(x, y);
    settle();
  }

  public static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 90000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        StringBuilder where = new StringBuilder();
        for (StackTraceElement element : gameThread().getStackTrace()) {
          where.append("\n  at ").append(element);
        }
        fail("timed out waiting for " + what + "; the game thread is" + where);
      }
      sleep(2);
    }
  }

  /** Lets the game thread finish a few passes of its loop. */
  public static void settle() {
    for (int i = 0; i < 3; i++) {
      frame();
    }
  }

  /**
   * The canvas as the game last drew it: copied while the game thread sleeps after a flush, and
   * kept only if the thread did not run during the copy. The game then runs one more pass.
   */
  public static int[] frame() {
    return copy((J2SEMutableImage) field(GameCanvas.class, "offscreenBuffer", canvas()));
  }

  /** The screen as the flushes left it: only the parts a flush covered show the canvas anew. */
  public static int[] shown() {
    return copy((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage());
  }

  private static int[] copy(J2SEMutableImage image) {
    Thread game = gameThread();
    BufferedImage buffer = (BufferedImage) image.getImage();
    int[] pixels = new int[360 * 640];
    while (true) {
      waitFor("a frame", () -> sleeping(game));
      long ran = CPU.getThreadCpuTime(game.getId());
      buffer.getRGB(0, 0, 360, 640, pixels, 0, 360);
      if (sleeping(game) && CPU.getThreadCpuTime(game.getId()) == ran) {
        pass(game);
        return pixels;
      }
    }
  }

  /** Waits for the game thread to run and go back to sleep: one pass of its loop. */
  private static void pass(Thread game) {
    long ran = CPU.getThreadCpuTime(game.getId());
    waitFor("a pass of the game loop", () -> CPU.getThreadCpuTime(game.getId()) != ran && sleeping(game));
  }

  public static int pixel(int[] frame, int x, int y) {
    return frame[y * 360 + x] & 0xffffff;
  }

  /** The colour of frame i of a resource image cut into cols x rows, read at the frame's centre. */
  public static int frameColour(String image, int cols, int rows, int i) {
    try {
      BufferedImage sheet = ImageIO.read(Game.class.getResourceAsStream(image));
      int w = sheet.getWidth() / cols;
      int h = sheet.getHeight() / rows;
      return sheet.getRGB((i % cols) * w + w / 2, (i / cols) * h + h / 2) & 0xffffff;
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  private static boolean sleeping(Thread game) {
    StackTraceElement[] stack = game.getStackTrace();
    return game.getState() == Thread.State.TIMED_WAITING && stack.length > 0
        && stack[0].getMethodName().equals("sleep");
  }

  private static Thread gameThread() {
    Thread game = runningGame();
    if (game == null) {
      throw new AssertionError("no game thread");
    }
    return game;
  }

  /** The thread that runs GameFlow, once it has started (the canvas is shown before it starts). */
  private static Thread runningGame() {
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
      for (StackTraceElement element : entry.getValue()) {
        if (element.getClassName().equals(GameFlow.class.getName()) && element.getMethodName().equals("run")) {
          return entry.getKey();
        }
      }
    }
    return null;
  }

  public static Object field(Class<?> type, String name, Object owner) {
    try {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  // ---- ways through the screens, as a player takes them

  /** From the title: start, page through the introduction when it shows, to the mode menu. */
  public static void toModeMenu() {
    key(-5);
    waitFor("the introduction or the mode menu", () -> GameFlow.state == 3 || showing("unnamed.IntroductionScreen"));
    if (GameFlow.state != 3) {
      // its three pages, the confirm arrow, and fire on it
      int[] keys = {-5, -2, -2, -2, -5};
      for (int k : keys) {
        key(k);
      }
      waitFor("the mode menu", () -> GameFlow.state == 3);
    }
    settle();
  }

  /**
   * Whether the game thread is inside one of the named screens' loops, read from one stack; a
   * name may also be a class and one of its methods, as "unnamed.TitleScreen.startStage".
   */
  public static boolean showing(String... screens) {
    for (StackTraceElement element : gameThread().getStackTrace()) {
      for (String screen : screens) {
        if (element.getClassName().equals(screen)
            || (element.getClassName() + "." + element.getMethodName()).equals(screen)) {
          return true;
        }
      }
    }
    return false;
  }

  /** From the mode menu to the stage select of mode 0 (score) or 1 (time). */
  public static void toStageSelect(int mode) {
    for (int i = 0; i < mode; i++) {
      key(-2);
    }
    key(-5);
    waitFor("the stage select", () -> GameFlow.state == 4 && MainCanvas.gameMode == mode);
    settle();
  }

  /** Moves the stage select to the given stage with the down arrow. */
  public static void selectStage(int stage) {
    while (TitleScreen.selectedStage != stage) {
      int before = TitleScreen.selectedStage;
      touch(180, 300, "the next stage", () -> TitleScreen.selectedStage != before);
    }
  }

  /**
   * Touches the selected stage's name. The finger is lifted once the stage select has taken it,
   * in TitleScreen.startStage, before the stage's first pass could read it on its introduction.
   */
  public static void startStage() {
    touch(180, 220, "the stage to start", () -> showing("unnamed.TitleScreen.startStage"));
    waitFor("the stage", Game::inStage);
  }

  /** Starts the selected stage, leaves its introduction and waits out the countdown. */
  public static void playStage() {
    startStage();
    settle();
    key(-5);
    waitFor("the first question", () -> !countingDown());
    settle();
  }

  /** The digit shown on each answer button, read by the colour of /btof/number.png's frames. */
  public static int[] buttonDigits() {
    int[] frame = frame();
    int[] digits = new int[4];
    for (int b = 0; b < 4; b++) {
      digits[b] = -1;
      for (int d = 0; d < 10; d++) {
        if (pixel(frame, BUTTON_X[b] + 60, BUTTON_Y[b] + 30) == frameColour("/btof/number.png", 10, 1, d)) {
          digits[b] = d;
        }
      }
    }
    return digits;
  }

  /**
   * The button that holds the right answer of the arithmetic question on screen: the line of the
   * stage file whose four answers are the ones shown gives it, as its first answer.
   */
  public static int rightArithmeticButton() {
    int[] shown = buttonDigits();
    for (String line : MainCanvas.stageQuestions) {
      String[] fields = line.split(" ");
      int matched = 0;
      for (int b = 0; b < 4; b++) {
        for (int a = 1; a <= 4; a++) {
          matched += Integer.parseInt(fields[a]) == shown[b] ? 1 : 0;
        }
      }
      if (matched == 4) {
        for (int b = 0; b < 4; b++) {
          if (shown[b] == Integer.parseInt(fields[1])) {
            return b;
          }
        }
      }
    }
    throw new AssertionError("no question of the stage shows these answers");
  }

  /** A key press that does not wait for the game to read it. */
  public static void press(int code) {
    display.keyPressed(code);
    display.keyReleased(code);
  }

  /** Answers with a button's key: keys go off for the verdict and come back with the next question. */
  public static void answer(int button) {
    press(BUTTON_KEY[button]);
    waitFor("the answer to be taken", () -> !MainCanvas.keyInputEnabled);
    waitFor("the next question", () -> MainCanvas.keyInputEnabled);
    settle();
  }

  public static boolean inStage() {
    return showing("unnamed.QuizScreen", "unnamed.ChoiceBubble", "unnamed.HudPanel");
  }

  /** Leaving the introduction stops the music; the end of the countdown starts the stage tune. */
  private static boolean countingDown() {
    return MainCanvas.midiPlayer == null;
  }
}
