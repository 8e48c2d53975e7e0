/*
 * Maps a stem and a branch to one of twelve life stages, each with an English name, a Chinese name
 * and a score. getInstance stores the stem in a static field shared by all callers, so
 * getLifeStage uses the stem from the latest getInstance call. The stem gives a root branch, the
 * distance from that root to the branch picks the stage, and both lookup tables are built on first
 * use.
 */
package app.bazi.calc;

import android.util.SparseArray;
import android.util.SparseIntArray;

import fenbenia.com.bazi.models.Branch;
import fenbenia.com.bazi.models.Stem;

public class LifeStageTable {
    private static LifeStageTable instance;
    private SparseArray<LifeStage> stages;
    private SparseIntArray stemRootBranches;
    private static Stem stem;

    private LifeStageTable() {

    }

    public static LifeStageTable getInstance(Stem stem) {
        LifeStageTable.stem = stem;

        if(instance == null) {
            instance = new LifeStageTable();
        }
        return instance;
    }

    /**
     * Keyed by stem.position; a position missing from the table yields 0 from SparseIntArray.get.
     */
    public int getRootBranch(Stem stem) {
        if (stemRootBranches == null) {
            stemRootBranches = new SparseIntArray();
            stemRootBranches.put(4, 3);
            stemRootBranches.put(6, 6);
            stemRootBranches.put(8, 6);
            stemRootBranches.put(0, 9);
            stemRootBranches.put(2, 0);
            stemRootBranches.put(5, 10);
            stemRootBranches.put(7, 1);
            stemRootBranches.put(9, 1);
            stemRootBranches.put(1, 4);
            stemRootBranches.put(3, 7);
        }

        return stemRootBranches.get(stem.position);
    }

    /**
     * Keys 0 to 11 form the stage cycle and -99 is "None" with score 0; any other key returns
     * null.
     */
    public LifeStage getStage(int position) {

        if (stages == null) {
            stages = new SparseArray<LifeStage>();
            stages.put(0, new LifeStage("Growth", "长生", 3));
            stages.put(1, new LifeStage("Cleansing", "沐浴", 4));
            stages.put(2, new LifeStage("Youth", "冠带", 5));
            stages.put(3, new LifeStage("Mature", "临官", 6));
            stages.put(4, new LifeStage("Peak", "帝旺", 6));
            stages.put(5, new LifeStage("Decline", "衰", 5));
            stages.put(6, new LifeStage("Aging", "病", 4));
            stages.put(7, new LifeStage("Death", "死", 3));
            stages.put(8, new LifeStage("Grave", "墓", 2));
            stages.put(9, new LifeStage("Nothingness", "绝", 1));
            stages.put(10, new LifeStage("Incubating", "胎", 1));
            stages.put(11, new LifeStage("Formed", "养", 2));
            stages.put(-99, new LifeStage("None", "无", 0));
        }

        return stages.get(position);
    }

    /**
     * For a stem that is not Yin, at position 0, the root is 9, so branch 2 gives (2 - 9 + 12) %
     * 12 = 5, Decline. For a Yin stem at position 1, root 4 mirrors to 7 and branch 2 mirrors to
     * 9, giving 2, Youth. An XStem or XBranch leaves -99.
     */
    public LifeStage getLifeStage(Branch branch) {

        int stagePos = -99;
        if(!(stem instanceof Stem.XStem || branch instanceof Branch.XBranch)) {
            // Yin stems count their stages in reverse order
            boolean isYin = stem.polarity.equals("Yin");
            int rootBranch = getRootBranch(stem);
            int rootPos = (isYin) ? 11 - rootBranch : rootBranch;
            int branchPos = (isYin) ? 11 - branch.getPosition() : branch.getPosition();

            // With both positions in 0..11, the sum before % lies between 1 and 23.
            stagePos = Math.abs((branchPos - rootPos + 12) % 12);
        }
        return getStage(stagePos);
    }


    /**
     * Scores run from 1 at Nothingness and Incubating up to 6 at Mature and Peak.
     */
    public class LifeStage {

        public String name;
        public String chineseName;
        public float score;

        public LifeStage(String name, String chineseName, int score) {
            this.name = name;
            this.chineseName = chineseName;
            this.score = score;
        }
    }

}
