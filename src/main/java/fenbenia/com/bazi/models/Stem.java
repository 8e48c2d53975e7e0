/*
 * Defines the ten heavenly stems as nested subclasses whose constructors set public fields on the
 * shared base: a Latin and a Chinese sign, a Yin or Yang polarity, an element code, a position
 * index and a body organ. XStem is added as a marker for no stem. Position follows the order GENG
 * to JI rather than starting at JIA. strengthCounter is the only state that changes after
 * construction, through addStrengthCounter, and getAttributeByName reads position or element by a
 * string key.
 */
package fenbenia.com.bazi.models;

/**
 * This is superclass including some common methods and fields.
 */
public abstract class Stem {

    /**
     * Equals the number of position constants, 0 through 9. XStem's position of 99 lies outside
     * this range.
     */
    public static final int stemTypeCount = 10;

    /**
     * Even positions are Yang and odd positions are Yin, and each consecutive pair shares an
     * element, so element = (position / 2 + 3) % 5. For example, JIA at 4 gives (2 + 3) % 5 = 0,
     * wood, and GENG at 0 gives 3, metal.
     */
    public static final int GENG = 0;
    public static final int XIN = 1;
    public static final int REN = 2;
    public static final int GUI = 3;
    public static final int JIA = 4;
    public static final int YI = 5;
    public static final int BING = 6;
    public static final int DING = 7;
    public static final int WU4 = 8;
    public static final int JI = 9;


    public String bodyOrgan ;
    public String bodySkin ;
    public String sign;
    public String chineseSign; //甲
    public String polarity;    //阳
    public int element;        //五行: 0 木, 1 火, 2 土, 3 金, 4 水, 99 无
    public String description;
    public int position;
    /**
     * Running total that starts at 0. In the code here only addStrengthCounter changes it and
     * nothing resets it, so repeated scoring on one instance keeps adding to earlier totals.
     */
    public float strengthCounter = 0F;

    public void addStrengthCounter(float amount){
        strengthCounter += amount;
    }

    /**
     * Returns the matching int field boxed as an Integer for "position" or "element", and null for
     * any other name. A null name throws NullPointerException from equals.
     */
    public Object getAttributeByName(String name){
        if (name.equals("position")) { return this.position; }
        else if (name.equals("element")) { return this.element; }
        else { return null; }
    }

    @Override
    public String toString() {
        // Returns only the single Chinese character, so string concatenation shows a stem as, for
        // example, 甲 rather than its Latin sign.
        return chineseSign;
    }

    public static final class Gui extends Stem {
        public Gui() {
            this.sign = "Gui";
            this.chineseSign = "癸";
            this.polarity = "Yin";
            this.element = 4;
            this.position = GUI;
            this.bodyOrgan = "Kidney";
        }
    }

    public static final class Ren extends Stem {
        public Ren() {
            this.sign = "Ren";
            this.chineseSign = "壬";
            this.polarity = "Yang";
            this.element = 4;
            this.position = REN;
            this.bodyOrgan = "Bladder";
        }
    }

    public static final class Xin extends Stem {
        public Xin() {
            this.sign = "Xin";
            this.chineseSign = "辛";
            this.polarity = "Yin";
            this.element = 3;
            this.position = XIN;
            this.bodyOrgan = "Lung";
        }
    }

    public static final class Geng extends Stem {
        public Geng() {
            this.sign = "Geng";
            this.chineseSign = "庚";
            this.polarity = "Yang";
            this.element = 3;
            this.position = GENG;
            this.bodyOrgan = "Large intestine";
        }
    }

    public static final class Ji extends Stem {
        public Ji() {
            this.sign = "Ji";
            this.chineseSign = "己";
            this.polarity = "Yin";
            this.element = 2;
            this.position = JI;
            this.bodyOrgan = "Spleen";
        }
    }

    public static final class Wu4 extends Stem {
        public Wu4() {
            this.sign = "Wu4";
            this.chineseSign = "戊";
            this.polarity = "Yang";
            this.element = 2;
            this.position = WU4;
            this.bodyOrgan = "Spleen";
        }
    }

    public static final class Ding extends Stem {
        public Ding() {
            this.sign = "Ding";
            this.chineseSign = "丁";
            this.polarity = "Yin";
            this.element = 1;
            this.position = DING;
            this.bodyOrgan = "Heart";
        }
    }

    public static final class Bing extends Stem {
        public Bing() {
            this.sign = "Bing";
            this.chineseSign = "丙";
            this.polarity = "Yang";
            this.element = 1;
            this.position = BING;
            this.bodyOrgan = "Small intestine";
        }
    }

    public static final class Yi extends Stem {
        public Yi() {
            this.sign = "Yi";
            this.chineseSign = "乙";
            this.polarity = "Yin";
            this.element = 0;
            this.position = YI;
            this.bodyOrgan = "Liver";
        }
    }

    public static final class Jia extends Stem {
        public Jia() {
            this.sign = "Jia";
            this.chineseSign = "甲";
            this.polarity = "Yang";
            this.element = 0;
            this.position = JIA;
            this.bodyOrgan = "Gallbladder";
        }
    }

    /**
     * Sets element and position to 99, outside the 0..4 element codes and 0..9 positions used by
     * the ten real stems, so it matches none of the position constants.
     */
    public static final class XStem extends Stem {
        public XStem() {
            this.sign = "None";
            this.chineseSign = "无";
            this.polarity = "X";
            this.element = 99;
            this.position = 99;
            this.bodyOrgan = "X";
        }
    }
}
