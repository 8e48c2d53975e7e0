/*
 * Finds stem and branch relations among a chart's pillars and records each one in maps on the
 * Pillar, keyed by the other pillar's palace. computeRelations runs the stem pass and then the
 * branch pass. Pairwise relations come from fixed tables of position pairs, checked by
 * matchesBranchPairs or matchesStemPairs. Three-branch groups are first gathered into temporary
 * maps seeded with the pillar's own branch under "SRC", tested with allPositionsPresent where
 * required, and then filtered into the Pillar by addGroupedBranches. The object holds no state
 * besides its shared instance.
 */
package app.bazi.calc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fenbenia.com.bazi.models.Branch;
import fenbenia.com.bazi.models.Pillar;
import fenbenia.com.bazi.models.Stem;

class RelationCalculator {
    private static RelationCalculator instance;

    static RelationCalculator getInstance() {
        if (instance == null) {
            instance = new RelationCalculator();
        }
        return instance;
    }

    /**
     * Copies an entry of map into the Pillar's map for the given group when the entry's branch and
     * self both lie in the group's three positions and differ. The "SRC" entry always has self's
     * position, so it is never copied. The edges are recomputed for each entry but are the same
     * every time, and an unknown group name copies nothing.
     */
    private void addGroupedBranches(String group, Map<String, Branch> map, Pillar pillar, Branch self) {
        for (Map.Entry<String, Branch> currentEntry : map.entrySet()) {
            boolean isSelf, isOther, isDifferent;
            int[] edges = new int[3];
            if (group.equals("threeMerge")) {
                edges = threeMergePositions(self.getThreeMergeGroup());
            }

            if (group.equals("threeMeet")) {
                edges = threeMeetPositions(self.getThreeMeetGroup());
            }

            if (group.equals("triPunishHorse")) {
                edges = new int[]{6, 9, 0};
            }

            if (group.equals("triPunishGround")) {
                edges = new int[]{2, 5, 11};
            }


            isSelf = containsPosition(self.getPosition(), edges);
            isOther = containsPosition(currentEntry.getValue().getPosition(), edges);
            isDifferent = self.getPosition() != currentEntry.getValue().getPosition();
            if (isSelf && isOther && isDifferent) {
                if (group.equals("threeMerge")) {
                    pillar.threeMergeBranches.put(currentEntry.getKey(), currentEntry.getValue());
                }

                if (group.equals("threeMeet")) {
                    pillar.threeMeetBranches.put(currentEntry.getKey(), currentEntry.getValue());
                }


                if (group.equals("triPunishHorse")) {
                    pillar.triPunishableHorseBranches.put(currentEntry.getKey(), currentEntry.getValue());
                }
                if (group.equals("triPunishGround")) {
                    pillar.triPunishableGroundBranches.put(currentEntry.getKey(), currentEntry.getValue());
                }
            }

        }
    }

    /**
     * True when self equals at least one edge; once found, result stays true for the rest of the
     * loop. No edges gives false. Example: self 7 against 3, 10, 1, 8 gives false.
     */
    private boolean containsPosition(int self, int... edges) {
        boolean result = false;
        for (int edge : edges) {
            if (!(edge == self || result)) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    // True when every given position occurs among the map's branches
    private boolean allPositionsPresent(Map<String, Branch> map, int... edges) {
        // An empty map returns false at once; with entries and no edges, the result stays true.
        // Example: branches at 6, 0 and 9 with edges 6, 9, 0 give true, while 6 and 9 alone give
        // false.
        if (map.size() == 0) return false;
        boolean result = true;
        for (int edge : edges) {
            boolean edgePresent = false;
            for (Map.Entry<String, Branch> currentEntry : map.entrySet()) {
                int position = currentEntry.getValue().getPosition();
                if (!(edgePresent || edge == position)) {
                    edgePresent = false;
                } else {
                    edgePresent = true;
                }
            }

            if ((result && edgePresent)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    // Branch pairs in a "broken" relation
    private boolean isBreakable(Branch source, Branch target) {

        // The two positions in each pair are three steps apart around the twelve, e.g. 0 and 9, or
        // 6 and 3. The list is rebuilt on every call.
        List<Integer[]> branchPositions = new ArrayList<>();

        branchPositions.add(new Integer[]{0, 9});
        branchPositions.add(new Integer[]{6, 3});
        branchPositions.add(new Integer[]{10, 7});
        branchPositions.add(new Integer[]{4, 1});
        branchPositions.add(new Integer[]{8, 5});
        branchPositions.add(new Integer[]{11, 2});

        return matchesBranchPairs(source, target, branchPositions);
    }

    /**
     * Both positions must fall in one pair and differ, so together they are that pair in either
     * order. Source 9 with target 0 matches {0, 9}, but 9 with 9 does not. The first matching pair
     * ends the search.
     */
    private boolean matchesBranchPairs(Branch source, Branch target, List<Integer[]> branchPositions) {
        boolean isBroken = false;
        for (int currentIndex = 0; currentIndex < branchPositions.size(); currentIndex++) {
            int firstPosition = branchPositions.get(currentIndex)[0];
            int secondPosition = branchPositions.get(currentIndex)[1];

            boolean selfPresent = containsPosition(source.getPosition(), firstPosition, secondPosition);
            boolean otherPresent = containsPosition(target.getPosition(), firstPosition, secondPosition);
            boolean different = source.getPosition() != target.getPosition();

            if (selfPresent && otherPresent && different) {
                isBroken = true;
                break;
            }
        }
        return isBroken;
    }

    /**
     * The two positions in each pair are five stem positions apart, e.g. 4 and 9.
     */
    private boolean isStemCombine(Stem source, Stem target) {

        List<Integer[]> stemPositions = new ArrayList<>();
        stemPositions.add(new Integer[]{4, 9});
        stemPositions.add(new Integer[]{5, 0});
        stemPositions.add(new Integer[]{6, 1});
        stemPositions.add(new Integer[]{7, 2});
        stemPositions.add(new Integer[]{8, 3});

        return matchesStemPairs(source, target, stemPositions);
    }

    private boolean matchesStemPairs(Stem source, Stem target, List<Integer[]> stemPositions) {
        boolean isCombine = false;
        for (int currentIndex = 0; currentIndex < stemPositions.size(); currentIndex++) {
            int firstPosition = stemPositions.get(currentIndex)[0];
            int secondPosition = stemPositions.get(currentIndex)[1];

            boolean selfPresent = containsPosition(source.position, firstPosition, secondPosition);
            boolean otherPresent = containsPosition(target.position, firstPosition, secondPosition);
            boolean different = source.position != target.position;

            if (selfPresent && otherPresent && different) {
                isCombine = true;
                break;
            }
        }
        return isCombine;
    }

    /**
     * Group codes 1, 0, 4 and 3 select runs of three neighbouring positions; any other code
     * returns three zeros.
     */
    private int[] threeMeetPositions(int group) {
        int[] edges = new int[3];
        if (group == 1) {
            edges[0] = 9;
            edges[1] = 10;
            edges[2] = 11;
        }

        if (group == 0) {
            edges[0] = 6;
            edges[1] = 7;
            edges[2] = 8;
        }

        if (group == 4) {
            edges[0] = 3;
            edges[1] = 4;
            edges[2] = 5;
        }

        if (group == 3) {
            edges[0] = 0;
            edges[1] = 1;
            edges[2] = 2;
        }


        return edges;
    }

    /**
     * Each pillar is compared with every other pillar by index, so another pillar with the same
     * branch position is still checked, which self-punishment needs. Punishment is tested in order
     * (self, then two, then three-way), so a pair lands in at most one punish map. Example: with
     * branches at 2, 5, 11 and 4, for source 2 the pillars at 5 and 11 join the three-way map and,
     * since 2, 5 and 11 are all present, reach triPunishableGroundBranches; the one at 4 joins no
     * punish map.
     */
    private void computeBranchRelations(List<Pillar> pillars) {
        for (int currentIndex = 0; currentIndex < pillars.size(); currentIndex++) {
            Pillar placement = pillars.get(currentIndex);

            Branch source = placement.getBranch();
            Map<String, Branch> triPunishableBranches = new LinkedHashMap<>();
            triPunishableBranches.put("SRC", source); //<-- the source pillar's own branch comes first

            Map<String, Branch> threeMergeBranches = new LinkedHashMap<>();
            threeMergeBranches.put("SRC", source);

            Map<String, Branch> threeMeetBranches = new LinkedHashMap<>();
            threeMeetBranches.put("SRC", source);

            for (int otherIndex = 0; otherIndex < pillars.size(); otherIndex++) {
                if (currentIndex != otherIndex) {
                    Branch other = pillars.get(otherIndex).getBranch();
                    String otherPalace = pillars.get(otherIndex).getPalace();
                    // The Pillar maps are keyed by palace, so if two other pillars share a palace
                    // string, only the later one is kept.
                    if (isMergeable(source, other)) {
                        placement.mergeableBranches.put(otherPalace, other);
                    }

                    if (isClash(source, other)) {
                        placement.clashableBranches.put(otherPalace, other);
                    }

                    if (isHarm(source, other)) {
                        placement.harmableBranches.put(otherPalace, other);
                    }


                    if (isBreakable(source, other)) {
                        placement.breakableBranches.put(otherPalace, other);
                    }

                    if (isSelfPunish(source, other)) {
                        placement.selfPunishableBranches.put(otherPalace, other);
                    } else if (isTwoPunish(source, other)) {
                        placement.twoPunishableBranches.put(otherPalace, other);
                    } else if (punishLevel(source, other) > 0) {
                        triPunishableBranches.put(otherPalace, other);
                    }

                    if (isThreeMergePair(source, other)) {
                        threeMergeBranches.put(otherPalace, other);

                    }

                    if (isThreeMeetPair(source, other)) {
                        threeMeetBranches.put(otherPalace, other);
                    }

                }
            }

            // Three-merge entries are copied without checking that all three positions are
            // present, so one partner is enough. Three-meet and both three-way punishments need
            // all three positions present among the source and its partners.
            addGroupedBranches("threeMerge", threeMergeBranches, placement, source);
            if (allPositionsPresent(threeMeetBranches, threeMeetPositions(source.getThreeMeetGroup()))) {
                addGroupedBranches("threeMeet", threeMeetBranches, placement, source);
            }
            if (allPositionsPresent(triPunishableBranches, 6, 9, 0)) {
                addGroupedBranches("triPunishHorse", triPunishableBranches, placement, source);
            }
            if (allPositionsPresent(triPunishableBranches, 2, 5, 11)) {
                addGroupedBranches("triPunishGround", triPunishableBranches, placement, source);
            }
        }
    }


    /**
     * The two positions in each pair are six apart, on opposite points of the twelve.
     */
    private boolean isClash(Branch source, Branch target) {
        List<Integer[]> branchPositions = new ArrayList<>();

        branchPositions.add(new Integer[]{6, 0});
        branchPositions.add(new Integer[]{9, 3});
        branchPositions.add(new Integer[]{4, 10});
        branchPositions.add(new Integer[]{7, 1});
        branchPositions.add(new Integer[]{8, 2});
        branchPositions.add(new Integer[]{5, 11});


        return matchesBranchPairs(source, target, branchPositions);
    }

    /**
     * Group codes 1, 0, 4 and 3 select three positions spaced four apart, e.g. 2, 6, 10; any other
     * code returns three zeros.
     */
    private int[] threeMergePositions(int group) {
        int[] edges = new int[3];

        if (group == 1) {
            edges[0] = 6;
            edges[1] = 10;
            edges[2] = 2;
        }

        if (group == 0) {
            edges[0] = 3;
            edges[1] = 7;
            edges[2] = 11;
        }

        if (group == 4) {
            edges[0] = 0;
            edges[1] = 4;
            edges[2] = 8;
        }

        if (group == 3) {
            edges[0] = 9;
            edges[1] = 1;
            edges[2] = 5;
        }

        return edges;
    }

    /**
     * Unlike the branch pass, this loop includes the pillar itself. isStemCombine needs different
     * positions, so a stem never pairs with itself or with an equal stem elsewhere.
     */
    private void computeStemRelations(List<Pillar> pillars) {
        for (int currentIndex = 0; currentIndex < pillars.size(); currentIndex++) {
            Pillar placement = pillars.get(currentIndex);

            Stem source = placement.getStem();

            for (int otherIndex = 0; otherIndex < pillars.size(); otherIndex++) {
                Stem other = pillars.get(otherIndex).getStem();
                if (isStemCombine(source, other)) {

                    placement.mergeableStems.put(pillars.get(otherIndex).getPalace(), other);

                }
            }
        }
    }


    /**
     * Each pair sums to 3 modulo 12, e.g. 6 + 9 = 15 and 3 + 0 = 3.
     */
    private boolean isHarm(Branch source, Branch other) {
        List<Integer[]> branchPositions = new ArrayList<>();

        branchPositions.add(new Integer[]{6, 9});
        branchPositions.add(new Integer[]{7, 8});
        branchPositions.add(new Integer[]{10, 5});
        branchPositions.add(new Integer[]{4, 11});
        branchPositions.add(new Integer[]{3, 0});
        branchPositions.add(new Integer[]{1, 2});


        return matchesBranchPairs(source, other, branchPositions);
    }

    /**
     * Each pair sums to 9 modulo 12, e.g. 6 + 3 = 9 and 10 + 11 = 21.
     */
    private boolean isMergeable(Branch source, Branch target) {

        List<Integer[]> branchPositions = new ArrayList<>();

        branchPositions.add(new Integer[]{6, 3});
        branchPositions.add(new Integer[]{7, 2});
        branchPositions.add(new Integer[]{8, 1});
        branchPositions.add(new Integer[]{9, 0});
        branchPositions.add(new Integer[]{4, 5});
        branchPositions.add(new Integer[]{10, 11});

        return matchesBranchPairs(source, target, branchPositions);
    }

    /**
     * Only positions 3, 10, 1 and 8 can self-punish, and only with a branch at the same position.
     */
    private boolean isSelfPunish(Branch source, Branch target) {
        boolean selfPunishable = false;
        if (containsPosition(source.getPosition(), 3, 10, 1, 8)) {
            selfPunishable = target.getPosition() == source.getPosition();
        } else {
            selfPunishable = false;
        }

        return selfPunishable;
    }

    /**
     * True only for the pair 7 and 4, in either order.
     */
    private boolean isTwoPunish(Branch source, Branch target) {
        boolean twoPunishable = false;
        if (containsPosition(source.getPosition(), 7, 4) && containsPosition(target.getPosition(), 7, 4)) {
            twoPunishable = target.getPosition() != source.getPosition();
        } else {
            twoPunishable = false;
        }
        return twoPunishable;
    }


    /**
     * Both branches are tested against the source's group only, so other must be a different
     * member of the source's triple.
     */
    private boolean isThreeMeetPair(Branch source, Branch other) {
        int[] edges = threeMeetPositions(source.getThreeMeetGroup());
        return containsPosition(source.getPosition(), edges) &&
                containsPosition(other.getPosition(), edges) &&
                (source.getPosition() != other.getPosition());
    }

    private boolean isThreeMergePair(Branch source, Branch other) {
        int[] edges = threeMergePositions(source.getThreeMergeGroup());
        return containsPosition(source.getPosition(), edges) &&
                containsPosition(other.getPosition(), edges) &&
                (source.getPosition() != other.getPosition());
    }

    /**
     * The two sets share no position, so at most one flag is true. Equal positions also count (5
     * with 5 gives 2); addGroupedBranches later skips such same-position entries.
     */
    private int punishLevel(Branch source, Branch target) {
        boolean horseTriPunish = containsPosition(source.getPosition(), 6, 9, 0) &&
                containsPosition(target.getPosition(), 6, 9, 0);
        boolean groundTriPunish = containsPosition(source.getPosition(), 2, 5, 11) &&
                containsPosition(target.getPosition(), 2, 5, 11);
        //1 - horse tripunish, 2 - ground tripunish, 0 - none
        int level = groundTriPunish ? 2 : ((horseTriPunish) ? 1 : 0);
        return level;
    }

    /**
     * Both passes only put entries into the Pillar maps and remove none. They write to different
     * maps, so their order does not change the result.
     */
    void computeRelations(List<Pillar> pillars) {
        computeStemRelations(pillars);
        computeBranchRelations(pillars);

    }



}
