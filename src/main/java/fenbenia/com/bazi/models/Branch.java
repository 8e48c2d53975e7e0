/*
 * Models the twelve branches as fixed subclasses of one abstract base. Each subclass constructor
 * sets every field through package-private setters: its name, Chinese sign, element number and
 * attribute, house stems, polarity, position, type and two group numbers. Other code reads
 * branches mostly by position, which is what equality and hashing are built on. XBranch is one
 * more subclass, with position and element 99, group numbers of -1, a null type and three copies
 * of a single XStem.
 */
package fenbenia.com.bazi.models;

import java.util.ArrayList;
import java.util.List;

public abstract class Branch {

    /**
     * Position numbers 0 to 11, starting at SHEN. Each subclass stores one as its position, and
     * Pillar's lookup switches use them as case labels. They must stay distinct, because equals
     * and hashCode compare only the position.
     */
    public static final int  SHEN  = 0;
    public static final int  YOU   = 1;
    public static final int  XU    = 2;
    public static final int  HAI   = 3;
    public static final int  ZI    = 4;
    public static final int  CHOU  = 5;
    public static final int  YIN   = 6;
    public static final int  MAO   = 7;
    public static final int  CHEN  = 8;
    public static final int  SI    = 9;
    public static final int  WU3   = 10;
    public static final int  WEI   = 11;
    /**
     * Matches the count of position constants above, 0 through 11.
     */
    public static final int  branchTypeCount    = 12;

    /**
     * Each of the twelve subclasses takes one of these three values, four branches apiece; XBranch
     * sets none.
     */
    public enum BranchType {
        HORSE,
        PEACH,
        VAULT
    }

    /**
     * Filled only by the addHouseStems overloads inside subclass constructors, in argument order.
     * It holds one to three entries, and every subclass except XBranch creates fresh Stem objects,
     * so no two Branch instances share a house stem.
     */
    private final List<Stem> houseElements = new ArrayList<>();
    private String polarity;
    /**
     * Branches that share a number here are the triplets that Pillar.getRelatedThreeMergeSet
     * prints together. For example, Shen (4, set via Branch.ZI), Zi (4) and Chen (4) all map to
     * the 申 子 辰 line. The values used are 0, 1, 3, 4 and -1.
     */
    private int threeMergeGroup;
    /**
     * Branches that share a number here are the triplets that Pillar.getRelatedThreeMeetSet prints
     * together. For example, Yin, Mao and Chen all hold 0. XBranch holds -1.
     */
    private int threeMeetGroup;
    /**
     * Each subclass pairs this number with its attribute string the same way: 0 with Wood, 1 with
     * Fire, 2 with Ground, 3 with Metal, 4 with Water. XBranch uses 99.
     */
    private int element;
    private String attribute;
    private String sign;
    private String chineseSign;
    private String animalSign;
    private BranchType type;
    /**
     * Acts as the identity of the branch: equals, hashCode and every switch in Pillar read it.
     */
    private int position;

    /**
     * Three overloads let a constructor pass one, two or three stems. Each appends in order, so
     * getHouseStem(0) is always the first argument given.
     */
    void addHouseStems(Stem ele1) { this.houseElements.add(ele1);}

    void addHouseStems(Stem ele1, Stem ele2) {
        this.houseElements.add(ele1);
        this.houseElements.add(ele2);
    }

    void addHouseStems(Stem ele1, Stem ele2, Stem ele3) {
        this.houseElements.add(ele1);
        this.houseElements.add(ele2);
        this.houseElements.add(ele3);
    }

    /**
     * Compares only position and ignores the runtime class. Two separately built Shen objects are
     * therefore equal, and any Branch holding position 0 equals a Shen.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Branch) && this.position == ((Branch) obj).position;
    }

    /**
     * Returns the position, which keeps hashing consistent with equals.
     */
    @Override
    public int hashCode() {
        return position;
    }

    public String getChineseSign() {
        return chineseSign;
    }

    public int getElement() {
        return element;
    }

    /**
     * Returns the internal list itself. Pillar.resetStrengthCounter relies on this to change the
     * Stem objects this branch holds.
     */
    public List<Stem> getHouseElements() {
        return houseElements;
    }

    /**
     * The index must be below the number of house stems. getHouseStem(1) on You, which has only
     * Xin, throws IndexOutOfBoundsException from List.get.
     */
    public Stem getHouseStem(int index) {
        return houseElements.get(index);
    }

    public int getPosition() {
        return position;
    }

    public String getSign() {
        return sign;
    }

    public int getThreeMeetGroup() { return threeMeetGroup; }

    public int getThreeMergeGroup() { return threeMergeGroup; }

    void setAnimalSign(String sign) {
        this.animalSign = sign;
    }

    public void setAttribute(String attr) {
        this.attribute = attr;
    }

    void setChineseSign(String sign) {
        this.chineseSign = sign;
    }

    void setElement(int ele) {
        this.element = ele;
    }

    void setPolarity(String polarity) { this.polarity = polarity; }

    public void setPosition(int pos) { this.position = pos; }

    void setSign(String sign) {
        this.sign = sign;
    }

    void setThreeMeetGroup(int group) { this.threeMeetGroup = group; }

    void setThreeMergeGroup(int group) { this.threeMergeGroup = group; }

    void setType(BranchType type) { this.type = type; }

    /**
     * Returns the Chinese sign, so Pillar.toString prints characters such as 申 rather than Shen.
     */
    @Override
    public String toString() {
        return this.chineseSign;
    }

    /**
     * Every subclass below follows this same constructor pattern. The setter calls only store
     * values, so their order does not matter, as Wu3 shows by setting element before animal sign.
     */
    public static final class Shen extends Branch {
        public Shen() {
            super.setSign("Shen");
            super.setChineseSign("申");
            super.setAttribute("Metal");
            super.setAnimalSign("Monkey");
            super.setElement(3);
            super.addHouseStems(new Stem.Geng(), new Stem.Ren(), new Stem.Wu4());
            super.setPolarity("Yang");
            super.setPosition(SHEN);
            super.setType(BranchType.HORSE);
            // Branch.ZI is used here as the number 4, the same group number that Zi and Chen store
            // directly.
            super.setThreeMergeGroup(Branch.ZI);
            super.setThreeMeetGroup(3);
        }
    }
    public static final class You extends Branch {
        public You() {
            super.setSign("You");
            super.setChineseSign("酉");
            super.setAttribute("Metal");
            super.setAnimalSign("Chicken");
            super.setElement(3);
            super.addHouseStems(new Stem.Xin());
            super.setPolarity("Yin");
            super.setPosition(YOU);
            super.setType(BranchType.PEACH);
            super.setThreeMergeGroup(3);
            super.setThreeMeetGroup(3);
        }
    }

    public static final class Xu extends Branch {
        public Xu() {
            super.setSign("Xu");
            super.setChineseSign("戌");
            super.setAttribute("Ground");
            super.setAnimalSign("Dog");
            super.setElement(2);
            super.addHouseStems(new Stem.Wu4(), new Stem.Xin(),new Stem.Ding());
            super.setPolarity("Yang");
            super.setPosition(XU);
            super.setType(BranchType.VAULT);
            super.setThreeMergeGroup(1);
            super.setThreeMeetGroup(3);
        }
    }

    public static final class Hai extends Branch {
        public Hai() {
            super.setSign("Hai");
            super.setChineseSign("亥");
            super.setAttribute("Water");
            super.setAnimalSign("Pig");
            super.setElement(4);
            super.addHouseStems(new Stem.Ren(),new Stem.Jia());
            super.setPolarity("Yin");
            super.setPosition(HAI);
            super.setType(BranchType.HORSE);
            super.setThreeMergeGroup(0);
            super.setThreeMeetGroup(4);
        }
    }

    public static final class Zi extends Branch {
        public Zi() {
            super.setSign("Zi");
            super.setChineseSign("子");
            super.setAttribute("Water");
            super.setAnimalSign("Mouse");
            super.setElement(4);
            super.addHouseStems(new Stem.Gui());
            super.setPolarity("Yang");
            super.setPosition(ZI);
            super.setType(BranchType.PEACH);
            super.setThreeMergeGroup(4);
            super.setThreeMeetGroup(Branch.ZI);
        }
    }

    public static final class Chou extends Branch {
        public Chou() {
            super.setSign("Chou");
            super.setChineseSign("丑");
            super.setAttribute("Ground");
            super.setAnimalSign("Ox");
            super.setElement(2);
            super.addHouseStems(new Stem.Ji(), new Stem.Gui(), new Stem.Xin());
            super.setPolarity("Yin");
            super.setPosition(CHOU);
            super.setType(BranchType.VAULT);
            super.setThreeMergeGroup(3);
            super.setThreeMeetGroup(Branch.ZI);
        }
    }

    public static final class Yin extends Branch {
        public Yin(){
            super.setSign("Yin");
            super.setChineseSign("寅");
            super.setAttribute("Wood");
            super.setAnimalSign("Tiger");
            super.setElement(0);
            super.addHouseStems(new Stem.Jia(),new Stem.Bing(),new Stem.Wu4());
            super.setPolarity("Yang");
            super.setPosition(YIN);
            super.setType(BranchType.HORSE);
            super.setThreeMergeGroup(1);
            super.setThreeMeetGroup(0);
        }
    }

    public static final class Mao extends Branch {
        public Mao(){
            super.setSign("Mao");
            super.setChineseSign("卯");
            super.setAttribute("Wood");
            super.setAnimalSign("Rabbit");
            super.setElement(0);
            super.addHouseStems(new Stem.Yi());
            super.setPolarity("Yin");
            super.setPosition(MAO);
            super.setType(BranchType.PEACH);
            super.setThreeMergeGroup(0);
            super.setThreeMeetGroup(0);
        }
    }

    public static final class Chen extends Branch {
        public Chen(){
            super.setSign("Chen");
            super.setChineseSign("辰");
            super.setAttribute("Ground");
            super.setAnimalSign("Dragon");
            super.setElement(2);
            super.addHouseStems(new Stem.Wu4(), new Stem.Yi(), new Stem.Gui());
            super.setPolarity("Yang");
            super.setPosition(CHEN);
            super.setType(BranchType.VAULT);
            super.setThreeMergeGroup(4);
            super.setThreeMeetGroup(0);
        }
    }

    public static final class Si extends Branch {
        public Si(){
            super.setSign("Si");
            super.setChineseSign("巳");
            super.setAttribute("Fire");
            super.setAnimalSign("Snake");
            super.setElement(1);
            super.addHouseStems(new Stem.Bing(),new Stem.Wu4(),new Stem.Geng());
            super.setPolarity("Yin");
            super.setPosition(SI);
            super.setType(BranchType.HORSE);
            super.setThreeMergeGroup(3);
            super.setThreeMeetGroup(1);
        }
    }

    public static final class Wu3 extends Branch {
        public Wu3(){
            super.setSign("Wu3");
            super.setChineseSign("午");
            super.setAttribute("Fire");
            super.setElement(1);
            super.setAnimalSign("Horse");
            super.addHouseStems(new Stem.Ding(),new Stem.Ji());
            super.setPolarity("Yang");
            super.setPosition(WU3);
            super.setType(BranchType.PEACH);
            super.setThreeMergeGroup(1);
            super.setThreeMeetGroup(1);
        }
    }

    public static final class Wei extends Branch {
        public Wei(){
            super.setSign("Wei");
            super.setChineseSign("未");
            super.setAttribute("Ground");
            super.setAnimalSign("Goat");
            super.setElement(2);
            super.addHouseStems(new Stem.Ji(), new Stem.Ding(), new Stem.Yi());
            super.setPolarity("Yin");
            super.setPosition(WEI);
            super.setType(BranchType.VAULT);
            super.setThreeMergeGroup(0);
            super.setThreeMeetGroup(1);
        }
    }

    /**
     * Gets position 99, which no switch in Pillar lists, so every getRelated*Set method returns an
     * empty string for it.
     */
    public static final class XBranch extends Branch {
        public XBranch(){
            super.setSign("None");
            super.setChineseSign("无");
            // A single XStem object is added three times, so all house entries refer to one
            // instance. Resetting the branch's counters touches that same object three times.
            Stem xStem = new Stem.XStem();
            super.addHouseStems(xStem, xStem, xStem);
            super.setElement(99);
            super.setPolarity("X");
            super.setThreeMergeGroup(-1);
            super.setThreeMeetGroup(-1);
            super.setAttribute("X");
            super.setAnimalSign("X");
            super.setPosition(99);
            // The only subclass whose type stays null.
            super.setType(null);
        }
    }
}
