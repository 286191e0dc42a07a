/*
 * Picks a random set of question numbers for eight stages, then fills the matching question texts
 * from bundled data files; both arrays are shared with MainCanvas through its static fields.
 * readStageSizes first reads each QA_n.data header to learn how many records that stage holds.
 * assignQuestionIndices then draws 30 distinct record numbers per stage into one 240-slot array,
 * with stage n owning slots 30*n to 30*n+29. Each loadStageN then scans its file and copies the
 * joined text of every chosen record into the same slot of questionTexts. The calls need that
 * order, because drawing uses the sizes and loading uses the drawn indices.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class QuestionBank {
    int seed;
    /**
     * Latest draw in assignQuestionIndices, kept across the redraws of the duplicate check.
     */
    private int picked;
    /**
     * Next slot of questionIndices to fill. The constructors and every loadStage method set it to
     * 0, and assignQuestionIndices advances it once per draw but never resets it. It must
     * therefore be 0 when drawing starts, so that slot 30*stage+draw lines up with the load
     * ranges.
     */
    private int fillIndex;
    /**
     * Record count per stage: the header int of QA_n.data minus one. Only readStageSizes fills it,
     * and every entry stays 0 until then.
     */
    private int[] stageSizes;
    /**
     * Picks made so far in the current stage, sized to that stage's record count. It is null
     * between stages, so each stage gets a fresh array of its own size.
     */
    private int[] recentPicks;

    public QuestionBank(int seed) {
        new Random();
        this.fillIndex = 0;
        this.stageSizes = new int[8];
        this.seed = seed;
    }

    public QuestionBank() {
        new Random();
        this.fillIndex = 0;
        this.stageSizes = new int[8];
    }

    /**
     * Reads every record of QA_0.data, nine UTF strings each joined with single spaces. For each
     * of slots 0 to 29 whose index equals the record number, the text is copied into
     * questionTexts; if questionIndices[3] is 17, record 17's text lands in questionTexts[3].
     * stageQuestions only carries the record count and is dropped again at the end.
     */
    public final void loadStage0() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_0.data");
            DataInputStream dis = new DataInputStream(is);
            // The header int minus one is the record count, the same figure readStageSizes stores.
            // If questionIndices is still null, the loop below throws and only the stack trace is
            // printed.
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                // All nine strings are read even when no slot wants this record; otherwise the
                // next record would start part-way through this one.
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                // The bound is 240 / 8 = 30, this stage's block of slots. A stage's picks are
                // distinct, so each record matches at most one slot.
                for(int j = 0; j < com.fenvinix.title.MainCanvas.questionIndices.length / 8; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            com.fenvinix.title.MainCanvas.stageQuestions = null;
            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same scan as loadStage0, but over QA_1.data, with records of six strings, filling slots 30
     * to 59. stageQuestions stays allocated afterwards.
     */
    public final void loadStage1() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_1.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 30; j < 60; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records in QA_2.data hold seven strings rather than six; matched records fill slots 60 to
     * 89.
     */
    public final void loadStage2() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_2.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 60; j < 90; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Six strings per record from QA_3.data, filling slots 90 to 119.
     */
    public final void loadStage3() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_3.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 90; j < 120; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Six strings per record from QA_4.data, filling slots 120 to 149.
     */
    public final void loadStage4() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_4.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 120; j < 150; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Six strings per record from QA_5.data, filling slots 150 to 179. This stage's picks are
     * drawn with a lower bound of 51, so earlier records are read and passed over.
     */
    public final void loadStage5() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_5.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 150; j < 180; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Six strings per record from QA_6.data, filling slots 180 to 209.
     */
    public final void loadStage6() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_6.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 180; j < 210; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Six strings per record from QA_7.data, filling the last block, slots 210 to 239.
     */
    public final void loadStage7() {
        this.fillIndex = 0;
        try {
            InputStream is = this.getClass().getResourceAsStream("/QA_7.data");
            DataInputStream dis = new DataInputStream(is);
            com.fenvinix.title.MainCanvas.stageQuestions = new String[(dis).readInt() - 1];

            for(int i = 0; i < com.fenvinix.title.MainCanvas.stageQuestions.length; ++i) {
                String text = (new StringBuffer()).append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();

                for(int j = 210; j < 240; ++j) {
                    if (com.fenvinix.title.MainCanvas.questionIndices[j] == i) {
                        com.fenvinix.title.MainCanvas.questionTexts[j] = text;
                    }
                }
            }

            dis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces questionIndices with a new 240-slot array and fills it stage by stage, 30 draws
     * each. Each draw is a record number from ResourceUtil.randomInt, bounded by the stage size
     * minus one, and is redrawn while it matches an earlier pick of the same stage. readStageSizes
     * must run first: with a size of 0, recentPicks has no room and the first store throws.
     */
    public final void assignQuestionIndices() {
        System.out.println("KeyCodePerformer.stageQANum");
        com.fenvinix.title.MainCanvas.questionIndices = new int[240];

        for(int i = 0; i < 8; ++i) {
            for(int j = 0; j < com.fenvinix.title.MainCanvas.questionIndices.length / 8; ++j) {
                int[] indices = com.fenvinix.title.MainCanvas.questionIndices;
                // With fillIndex starting at 0, stage 2's fifth draw (i = 2, j = 4) goes to slot
                // 64, inside the 60 to 89 block that loadStage2 fills.
                int slot = this.fillIndex;
                if (this.recentPicks == null) {
                    this.recentPicks = new int[this.stageSizes[i]];
                }

                // Draw again until the value is not found in recentPicks
                boolean alreadyPicked;
                do {
                    if (i == 5) {
                        this.picked = ResourceUtil.randomInt(51, this.recentPicks.length - 1);
                    } else {
                        this.picked = ResourceUtil.randomInt(0, this.recentPicks.length - 1);
                    }

                    alreadyPicked = false;
                    // Only this stage's earlier picks count, so question 0 can be drawn too.
                    for(int k = 0; k < j; ++k) {
                        if (this.picked == this.recentPicks[k]) {
                            alreadyPicked = true;
                            break;
                        }
                    }
                } while(alreadyPicked);

                // Each pick is kept at its draw's place, so no question repeats within a stage.
                // A stage's file must hold at least 30 questions (stage 5: 30 from line 51 on).
                this.recentPicks[j] = this.picked;
                indices[slot] = this.picked;
                ++this.fillIndex;
            }

            // Cleared so that the allocation above sizes the next stage's array from that stage's
            // own record count.
            this.recentPicks = null;
        }

    }

    /**
     * Opens QA_0.data to QA_7.data in turn and stores each header int minus one as that stage's
     * record count; only the header is read. An IOException stops the loop and leaves the
     * remaining entries as they were.
     */
    public final void readStageSizes() {
        try {
            InputStream is = null;
            DataInputStream dis = null;

            for(int i = 0; i < 8; ++i) {
                is = this.getClass().getResourceAsStream((new StringBuffer()).append("/QA_").append(i).append(".data").toString());
                dis = new DataInputStream(is);
                this.stageSizes[i] = dis.readInt() - 1;
                // Closing the DataInputStream also closes the resource stream beneath it.
                dis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
