/*
 * Pairs a Stem and a Branch with a palace label, and turns interaction maps that other code fills
 * into short summary lists. The public maps are keyed by strings; the summary methods scan them
 * and record a one-character label in a natal list for keys starting with "Natal" and in a current
 * list for keys starting with "Current". Those label lists only grow until stemListClear or
 * branchListClear empties them, and clearAllInteractions empties only the maps. The getRelated*Set
 * methods are fixed lookups from this pillar's branch or stem position to display strings.
 */
package fenbenia.com.bazi.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Pillar {

    private Branch branch;
    private Stem stem;
    private String palace;
    /**
     * Stays -1 until one of Chart's setters assigns a mode.
     */
    public int dateControllerMode = -1;
    /**
     * These eleven maps are filled from outside this class. LinkedHashMap keeps insertion order.
     * The summary methods read a key only when it starts with "Natal" or "Current" and skip null
     * keys, so any other key leaves no trace.
     */
    public Map<String, Stem> mergeableStems;
    public Map<String, Branch> mergeableBranches;
    public Map<String, Branch> clashableBranches;
    public Map<String, Branch> harmableBranches;
    public Map<String, Branch> breakableBranches;
    public Map<String, Branch> selfPunishableBranches;
    public Map<String, Branch> twoPunishableBranches;
    public Map<String, Branch> triPunishableGroundBranches;
    public Map<String, Branch> triPunishableHorseBranches;
    public Map<String, Branch> threeMergeBranches;
    public Map<String, Branch> threeMeetBranches;
    /**
     * These four lists hold labels such as "冲", each at most once. They record which kind of
     * interaction was seen on the natal side and which on the current side.
     */
    private List<String> natalStemList;
    private List<String> currentStemList;
    private List<String> natalBranchList;
    private List<String> currentBranchList;


    public Pillar(Stem stem, Branch branch) {
        this.stem = stem;
        this.branch = branch;
        this.mergeableStems = new LinkedHashMap<>();
        this.mergeableBranches = new LinkedHashMap<>();
        this.clashableBranches = new LinkedHashMap<>();
        this.harmableBranches = new LinkedHashMap<>();
        this.breakableBranches = new LinkedHashMap<>();
        this.selfPunishableBranches = new LinkedHashMap<>();
        this.twoPunishableBranches = new LinkedHashMap<>();
        this.triPunishableGroundBranches = new LinkedHashMap<>();
        this.triPunishableHorseBranches = new LinkedHashMap<>();
        this.threeMergeBranches = new LinkedHashMap<>();
        this.threeMeetBranches = new LinkedHashMap<>();
        this.natalStemList = new ArrayList<>();
        this.currentStemList = new ArrayList<>();
        this.natalBranchList = new ArrayList<>();
        this.currentBranchList = new ArrayList<>();
    }

    /**
     * Works like filterBranchMapToLists but always records "刑". The four punishment maps therefore
     * collapse into one label, and a hit in any of them marks the same side.
     */
    private void checkMapContainPunishment(Map<String, Branch> map) {
        // An empty map leaves both lists unchanged.
        if (map.size() > 0) {
            for (Map.Entry<String, Branch> branchEntry : map.entrySet()) {
                if (branchEntry.getKey() != null && branchEntry.getKey().toString().startsWith("Natal")) {
                    if (!this.natalBranchList.contains("刑")) {
                        this.natalBranchList.add("刑");
                    }
                }
            }
            for (Map.Entry<String, Branch> branchEntry : map.entrySet()) {
                if (branchEntry.getKey() != null && branchEntry.getKey().toString().startsWith("Current")) {
                    if (!this.currentBranchList.contains("刑")) {
                        this.currentBranchList.add("刑");
                    }
                }
            }
        }
    }

    /**
     * Adds the type label to the natal list if any key starts with "Natal", and to the current
     * list if any key starts with "Current". For example, the keys "Natal Year" and "Current Luck"
     * in clashableBranches put "冲" into both lists.
     */
    private void filterBranchMapToLists(Map<String, Branch> map, String type) {
        if (map.size() > 0) {
            for (Map.Entry<String, Branch> branchEntry : map.entrySet()) {
                if (branchEntry.getKey() != null && branchEntry.getKey().startsWith("Natal")) {
                    if (!this.natalBranchList.contains(type)) {
                        this.natalBranchList.add(type);
                    }
                }
            }
            for (Map.Entry<String, Branch> branchEntry : map.entrySet()) {
                if (branchEntry.getKey() != null && branchEntry.getKey().startsWith("Current")) {
                    if (!this.currentBranchList.contains(type)) {
                        this.currentBranchList.add(type);
                    }
                }
            }
        }
    }

    /**
     * Call this before rebuilding a summary. getSummaryBranchInteraction only adds labels, so a
     * label from earlier maps would otherwise still be reported.
     */
    public void branchListClear() {
        this.natalBranchList.clear();
        this.currentBranchList.clear();
    }

    /**
     * Empties the maps but not the label lists. Call branchListClear and stemListClear as well to
     * reset the summaries.
     */
    public void clearAllInteractions() {
        this.mergeableStems.clear();
        this.mergeableBranches.clear();
        this.clashableBranches.clear();
        this.harmableBranches.clear();
        this.breakableBranches.clear();
        this.selfPunishableBranches.clear();
        this.twoPunishableBranches.clear();
        this.triPunishableGroundBranches.clear();
        this.triPunishableHorseBranches.clear();
        this.threeMergeBranches.clear();
        this.threeMeetBranches.clear();
    }

    /**
     * Compares by stem sign, branch sign and palace text, so pillars built from different Stem and
     * Branch objects still match when those strings agree. This pillar's palace must already be
     * set.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pillar)) {
            return false;
        }
        Pillar targetPillar = (Pillar) obj;
        boolean stemEqual = this.stem.sign.equals(targetPillar.stem.sign);
        boolean branchEqual = this.branch.getSign().equals(targetPillar.branch.getSign());
        boolean palaceEqual = this.palace.equals(targetPillar.palace);
        return stemEqual && branchEqual && palaceEqual;
    }

    public Branch getBranch() {
        return branch;
    }

    public String getPalace() {
        return palace;
    }

    /**
     * Maps both members of each pair to the same string, with the two characters separated by two
     * spaces. For example, SI or SHEN gives "巳  申". Any position outside 0 to 11, such as
     * XBranch's 99, returns "".
     */
    public String getRelatedBreakSet() {
        String relatedSet = "";
        switch (this.getBranch().getPosition()) {
            case Branch.SI:
            case Branch.SHEN:
                relatedSet = "巳  申";
                break;
            case Branch.YOU:
            case Branch.ZI:
                relatedSet = "子  酉";
                break;
            case Branch.XU:
            case Branch.WEI:
                relatedSet = "戌  未";
                break;
            case Branch.HAI:
            case Branch.YIN:
                relatedSet = "寅  亥";
                break;
            case Branch.CHOU:
            case Branch.CHEN:
                relatedSet = "辰  丑";
                break;
            case Branch.MAO:
            case Branch.WU3:
                relatedSet = "午  卯";
                break;
            default:
                break;
        }
        return relatedSet;
    }

    /**
     * Each pair here is six positions apart. For example, YOU (1) pairs with MAO (7), and YIN (6)
     * pairs with SHEN (0).
     */
    public String getRelatedClashSet() {
        String relatedSet = "";
        switch (this.getBranch().getPosition()) {
            case Branch.YOU:
            case Branch.MAO:
                relatedSet = "卯  酉";
                break;
            case Branch.XU:
            case Branch.CHEN:
                relatedSet = "辰  戌";
                break;
            case Branch.HAI:
            case Branch.SI:
                relatedSet = "巳  亥";
                break;
            case Branch.ZI:
            case Branch.WU3:
                relatedSet = "子  午";
                break;
            case Branch.CHOU:
            case Branch.WEI:
                relatedSet = "丑  未";
                break;
            case Branch.YIN:
            case Branch.SHEN:
                relatedSet = "寅  申";
                break;
            default:
                break;
        }
        return relatedSet;
    }

    /**
     * In every pair, the two positions sum to 3 modulo 12. For example, YOU 1 + XU 2 = 3, and MAO
     * 7 + CHEN 8 = 15, which is 3 modulo 12.
     */
    public String getRelatedHarmSet() {
        String relatedSet = "";
        switch (this.getBranch().getPosition()) {
            case Branch.YOU:
            case Branch.XU:
                relatedSet = "酉  戌";
                break;
            case Branch.MAO:
            case Branch.CHEN:
                relatedSet = "卯  辰";
                break;
            case Branch.SHEN:
            case Branch.HAI:
                relatedSet = "申  亥";
                break;
            case Branch.WU3:
            case Branch.CHOU:
                relatedSet = "午  丑";
                break;
            case Branch.ZI:
            case Branch.WEI:
                relatedSet = "子  未";
                break;
            case Branch.YIN:
            case Branch.SI:
                relatedSet = "寅  巳";
                break;
            default:
                break;
        }
         return relatedSet;
    }

    /**
     * In every pair, the positions sum to 9 modulo 12, and the element character follows in
     * parentheses. For example, WU3 10 + WEI 11 = 21, which is 9 modulo 12, giving "午  未  (火)".
     */
    public String getRelatedMergeBranchSet() {
        String relatedSet = "";
        switch (this.getBranch().getPosition()) {
            case Branch.SI:
            case Branch.SHEN:
                relatedSet = "巳  申  (水)";
                break;
            case Branch.YOU:
            case Branch.CHEN:
                relatedSet = "辰  酉  (金)";
                break;
            case Branch.XU:
            case Branch.MAO:
                relatedSet = "卯  戌  (火)";
                break;
            case Branch.HAI:
            case Branch.YIN:
                relatedSet = "寅  亥  (木)";
                break;
            case Branch.ZI:
            case Branch.CHOU:
                relatedSet = "子  丑  (土)";
                break;
            case Branch.WU3:
            case Branch.WEI:
                relatedSet = "午  未  (火)";
                break;
            default:
                break;
        }
        return relatedSet;
    }

    /**
     * Reads the stem's position rather than the branch's. Positions five apart, such as 0 and 5 or
     * 4 and 9, return the same string; any other value returns "".
     */
    public String getRelatedMergeStemSet() {
        String relatedSet = "";
        switch (this.getStem().position) {
            case 0:
            case 5:
                relatedSet = "乙  庚  (金)";
                break;
            case 1:
            case 6:
                relatedSet = "丙  辛  (水)";
                break;
            case 2:
            case 7:
                relatedSet = "丁  壬  (木)";
                break;
            case 3:
            case 8:
                relatedSet = "戊  癸  (火)";
                break;
            case 4:
            case 9:
                relatedSet = "甲  己  (土)";
                break;
            default:
                break;
        }
        return relatedSet;
    }

    /**
     * YOU, WU3, HAI and CHEN return only their own character. The other branches return their
     * group of three, or the pair 子 卯. Unknown positions give "".
     */
    public String getRelatedPunishSet() {
        String relatedSet = "";
        switch (this.getBranch().getPosition()) {
            case Branch.YOU:
                relatedSet = "酉";
                break;
            case Branch.XU:
            case Branch.CHOU:
            case Branch.WEI:
                relatedSet = "戌  丑  未";
                break;
            case Branch.YIN:
            case Branch.SI:
            case Branch.SHEN:
                relatedSet = "寅  巳  申";
                break;
            case Branch.ZI:
            case Branch.MAO:
                relatedSet = "子  卯";
                break;
            case Branch.WU3:
                relatedSet = "午";
                break;
            case Branch.HAI:
                relatedSet = "亥";
                break;
            case Branch.CHEN:
                relatedSet = "辰";
                break;
            default:
                break;
        }
        return relatedSet;
    }

    /**
     * Groups run in three consecutive positions: 0 to 2, 3 to 5, 6 to 8 and 9 to 11. Integer
     * division of the position by 3 therefore picks the line, and the element follows between
     * dashes, as in "申  酉  戌  -金-". The default case returns early, so no dashes are added for 99.
     */
    public String getRelatedThreeMeetSet() {
        String elementTitle = "";
        String relatedSet = "";
        switch (this.getBranch().getPosition()) {
            case Branch.SHEN:
            case Branch.YOU:
            case Branch.XU:
                relatedSet += "申";
                relatedSet += "  酉";
                relatedSet += "  戌";
                elementTitle = "金";
                break;
            case Branch.HAI:
            case Branch.ZI:
            case Branch.CHOU:
                relatedSet += "亥";
                relatedSet += "  子";
                relatedSet += "  丑";
                elementTitle = "水";
                break;
            case Branch.YIN:
            case Branch.MAO:
            case Branch.CHEN:
                relatedSet += "寅";
                relatedSet += "  卯";
                relatedSet += "  辰";
                elementTitle = "木";
                break;
            case Branch.SI:
            case Branch.WU3:
            case Branch.WEI:
                relatedSet += "巳";
                relatedSet += "  午";
                relatedSet += "  未";
                elementTitle = "火";
                break;
            default:
                return "";
        }
        relatedSet += "  -" + elementTitle + "-";
        return relatedSet;
    }

    /**
     * Group members are four positions apart; for example, YOU 1, CHOU 5 and SI 9 give "巳  酉  丑
     * (金)". The position modulo 4 therefore picks the line.
     */
    public String getRelatedThreeMergeSet() {
        String elementTitle = "";
        String relatedSet="";
        switch (this.getBranch().getPosition()) {
            case Branch.SHEN:
            case Branch.ZI:
            case Branch.CHEN:
                relatedSet += "申";
                relatedSet += "  子";
                relatedSet += "  辰";
                elementTitle = "水";
                break;
            case Branch.YOU:
            case Branch.CHOU:
            case Branch.SI:
                relatedSet += "巳";
                relatedSet += "  酉";
                relatedSet += "  丑";
                elementTitle = "金";
                break;
            case Branch.XU:
            case Branch.WU3:
            case Branch.YIN:
                relatedSet += "寅";
                relatedSet += "  午";
                relatedSet += "  戌";
                elementTitle = "火";
                break;
            case Branch.HAI:
            case Branch.MAO:
            case Branch.WEI:
                relatedSet += "亥";
                relatedSet += "  卯";
                relatedSet += "  未";
                elementTitle = "木";
                break;
            default:
                return "";
        }
        relatedSet += "  (" + elementTitle + ")";
        return relatedSet;
    }

    public Stem getStem() {
        return stem;
    }

    /**
     * The argument is unboxed, so it must not be null. The method folds the maps into the label
     * lists, then builds candidate items in a fixed order. It keeps each item whose title appears
     * in either list and sets its type from which lists hold it. When includeExtended is false,
     * labels such as "害" left over from an earlier extended call remain in the lists but are never
     * turned into items.
     */
    public List<Item> getSummaryBranchInteraction(Boolean includeExtended) {
        filterBranchMapToLists(this.threeMeetBranches, "会");
        filterBranchMapToLists(this.threeMergeBranches, "和");
        filterBranchMapToLists(this.mergeableBranches, "合");
        filterBranchMapToLists(this.clashableBranches, "冲");
        if (includeExtended) {
            filterBranchMapToLists(this.harmableBranches, "害");
            filterBranchMapToLists(this.breakableBranches, "破");
            checkMapContainPunishment(selfPunishableBranches);
            checkMapContainPunishment(twoPunishableBranches);
            checkMapContainPunishment(triPunishableHorseBranches);
            checkMapContainPunishment(triPunishableGroundBranches);
        }

        List<Item> items = new ArrayList<>();
        items.add(new Item(1, "会"));
        items.add(new Item(2, "和"));
        items.add(new Item(3, "合"));
        items.add(new Item(4, "冲"));
        if (includeExtended) {
            items.add(new Item(5, "害"));
            items.add(new Item(6, "破"));
            items.add(new Item(7, "刑"));
        }

        // type: 2 = natal and current, 1 = natal only, 0 = current only
        List<Item> validList = new ArrayList<>();
        for (Item item : items) {
            // For example, "冲" in both lists gives type 2, and "冲" only in the natal list gives
            // type 1.
            if (this.natalBranchList.contains(item.title) && this.currentBranchList.contains(item.title)) {
                item.type = 2;
                validList.add(item);
            } else if (this.natalBranchList.contains(item.title)) {
                item.type = 1;
                validList.add(item);
            } else if (this.currentBranchList.contains(item.title)) {
                item.type = 0;
                validList.add(item);
            }
        }
        // Sorts by order ascending. The candidates are already added in order 1 to 7, so the
        // result keeps that sequence.
        Collections.sort(validList, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                return Integer.compare(lhs.order, rhs.order);
            }
        });

        return validList;
    }

    /**
     * Does the same work for mergeableStems with the single label "合". The returned list therefore
     * has zero or one item, and the stem lists keep that label until stemListClear.
     */
    public List<Item> getSummaryStemInteraction() {
        Map<String, Stem> stemMap = this.mergeableStems;
        Item item = new Item(1, "合");
        if (stemMap.size() > 0) {
            for (String stem : stemMap.keySet()) {
                if (stem.startsWith("Natal")) {
                    if (!this.natalStemList.contains(item.title)) {
                        this.natalStemList.add(item.title);
                    }
                }
            }
            for (String stem : stemMap.keySet()) {
                if (stem.startsWith("Current")) {
                    if (!this.currentStemList.contains(item.title)) {
                        this.currentStemList.add(item.title);
                    }
                }
            }
        }

        List<Item> items = new ArrayList<>();
        if (this.natalStemList.contains(item.title) && this.currentStemList.contains(item.title)) {
            item.type = 2;
            items.add(item);
        } else if (this.natalStemList.contains(item.title)) {
            item.type = 1;
            items.add(item);
        } else if (this.currentStemList.contains(item.title)) {
            item.type = 0;
            items.add(item);
        }
        return items;
    }

    /**
     * Reads the label lists, not the maps. The result reflects the most recent
     * getSummaryBranchInteraction call, and it stays true until that method has run.
     */
    public boolean hasNoBranchInteractions() {
        return this.natalBranchList.size() == 0 && this.currentBranchList.size() == 0;
    }

    /**
     * Likewise, this stays true until getSummaryStemInteraction records a label.
     */
    public boolean hasNoStemInteractions() {
        return this.natalStemList.size() == 0 && this.currentStemList.size() == 0;
    }

    /**
     * Zeroes the stem's counter and each house stem's counter. The house list is the branch's own,
     * so the change reaches the branch's Stem objects; for XBranch the one shared XStem is zeroed
     * three times.
     */
    public void resetStrengthCounter() {
        this.stem.strengthCounter = 0;
        List<Stem> houseElementList = this.branch.getHouseElements();
        for (Stem stem : houseElementList) {
            stem.strengthCounter = 0;
        }
    }

    public void setPalace(String palace) {
        this.palace = palace;
    }

    public void stemListClear() {
        this.natalStemList.clear();
        this.currentStemList.clear();
    }

    @Override
    public String toString() {
        // Prints each part on its own tab-indented line, using the branch's Chinese sign.
        return "\n\tStem = " + this.stem.toString() + "\n\tBranch = " + this.branch.toString();
    }

    /**
     * A non-static inner class, so each Item is tied to the Pillar that created it. order is the
     * sort key, type is 0, 1 or 2 as described above, and title is the one-character label.
     */
    public class Item {
        public int order;
        public int type;
        public String title;

        public Item(int order, String title) {
            this.order = order;
            this.title = title;
        }
    }

}
