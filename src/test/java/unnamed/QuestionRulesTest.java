/*
 * Checks the question rules: UniqueIntPicker draws from fifths of the stage lines, QuestionBank
 * fills MainCanvas.questionIndices for the mixed test, and TitleScreen parses, orders and shuffles
 * answers. All three tests share static state in MainCanvas and TitleScreen, so each sets up the
 * fields it reads before it checks them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvinix.title.Game;
import com.fenvinix.title.MainCanvas;

/** The rules under the questions: difficulty groups, the mixed test's draws, parsing and layout. */
public class QuestionRulesTest {
  @BeforeClass
  public static void startTheHost() {
    Game.toTitle();
  }

  @Test
  public void pickerDrawsEachGroupWithoutRepeatsUntilItIsUsedUp() {
    // The picker's groups come from the array's length, so 15 entries give five groups of three.
    MainCanvas.stageQuestions = new String[15];
    UniqueIntPicker picker = new UniqueIntPicker();
    Set<Integer> drawn = new HashSet<Integer>();
    for (int i = 0; i < 3; i++) {
      drawn.add(picker.next(2));
    }
    // a fifth of 15 lines: group 2 is lines 6 to 8, each once before any repeats
    assertEquals(new HashSet<Integer>(java.util.Arrays.asList(6, 7, 8)), drawn);
    int again = picker.next(2);
    assertTrue(again >= 6 && again <= 8);
    int other = picker.next(4);
    assertTrue(other >= 12 && other <= 14);
  }

  @Test
  public void mixedTestDrawsThirtyOfEachStageWithoutRepeatsAndStageFiveFromLine51() {
    QuestionBank bank = new QuestionBank();
    bank.readStageSizes();
    // Stage s fills slots s*30 to s*30+29 of MainCanvas.questionIndices.
    bank.assignQuestionIndices();
    // thirty lines a stage file, stage 5 eighty-one: each stage's thirty draws are all its lines
    for (int stage = 0; stage < 8; stage++) {
      Set<Integer> drawn = new HashSet<Integer>();
      for (int slot = stage * 30; slot < stage * 30 + 30; slot++) {
        drawn.add(MainCanvas.questionIndices[slot] - (stage == 5 ? 51 : 0));
      }
      // Thirty slots holding all thirty values means no line was drawn twice.
      for (int line = 0; line < 30; line++) {
        assertTrue("stage " + stage + " line " + line, drawn.contains(line));
      }
    }
  }

  @Test
  public void unshuffledAnswersNameTheirButtonAndShuffledOnesFollowTheRightAnswer() throws Exception {
    TitleScreen.selectedStage = 4;
    TitleScreen screen = new TitleScreen();
    // loadQuestions is private, so it is reached through reflection.
    Method load = TitleScreen.class.getDeclaredMethod("loadQuestions", int.class);
    load.setAccessible(true);
    load.invoke(screen, 4);
    TitleScreen.setQuestionIndex(screen, 2);
    TitleScreen.parseCurrentQuestion(screen);
    // Field 0 is the question text, fields 1 to 4 are integers, and field 5 becomes answers[4].
    String[] line = MainCanvas.stageQuestions[2].split(" ");
    assertEquals(line[0], TitleScreen.getQuestionText(screen));
    assertEquals(line[5], TitleScreen.getAnswers(screen)[4]);
    // With shuffling off, the order is copied from fields 1 to 4, and correctIndex takes field 1.
    TitleScreen.setShuffle(screen, false);
    TitleScreen.shuffleAnswers(screen);
    for (int b = 0; b < 4; b++) {
      assertEquals(Integer.parseInt(line[b + 1]), TitleScreen.getOrder(screen)[b]);
    }
    assertEquals(Integer.parseInt(line[1]), Game.field(TitleScreen.class, "correctIndex", screen));

    TitleScreen.setQuestionIndex(screen, 3);
    TitleScreen.parseCurrentQuestion(screen);
    String right = TitleScreen.getAnswers(screen)[0];
    TitleScreen.setShuffle(screen, true);
    java.lang.reflect.Field correct = TitleScreen.class.getDeclaredField("correctIndex");
    correct.setAccessible(true);
    // Setting -1 first proves that shuffleAnswers itself sets correctIndex.
    correct.setInt(screen, -1);
    TitleScreen.shuffleAnswers(screen);
    // The right answer, answers[0] before the shuffle, ends up at correctIndex, and the order at
    // that slot points back to 0.
    assertEquals(right, TitleScreen.getAnswers(screen)[correct.getInt(screen)]);
    assertEquals(0, TitleScreen.getOrder(screen)[correct.getInt(screen)]);
  }
}
