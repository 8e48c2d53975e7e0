/*
 * Describes the ten gods as nested subclasses that fill six public String fields on the shared
 * base: full English and Chinese names, a one-character Chinese abbreviation, a short English
 * abbreviation, a profile and a structure. Profile and structure are copied from the static label
 * constants, so gods in the same group share one label; for example, both Wealth gods and QiSha
 * carry MANAGER. XTenGod fills every field with "-". toString returns the one-character Chinese
 * abbreviation.
 */
package fenbenia.com.bazi.models;

/**
 * 十神
 */
public abstract class TenGod {

    // profiles
    public static String PHILOSOPHER = "Philosopher";
    /**
     * These label fields are static but not final. Each constructor copies the value the field
     * holds when it runs, so reassigning a label changes only instances built afterwards.
     */
    public static String PIONEER = "Pioneer";
    public static String WARRIOR = "Warrior";
    public static String ARTIST = "Artist";
    public static String PERFORMER = "Performer";
    public static String DIRECTOR = "Director";
    public static String DIPLOMAT = "Diplomat";
    public static String ANALYZER = "Analyzer";
    // structures
    public static String SUPPORTER = "Supporter 忠诚型";
    /**
     * LEADER and FRIEND are listed among the structure labels, but the constructors assign them as
     * profiles, to JieCai and BiJian. SUPPORTER, MANAGER, THINKER, CREATOR and CONNECTOR are used
     * as structures and carry a Chinese suffix inside the label text.
     */
    public static String LEADER = "Leader";
    public static String MANAGER = "Manager 管理型";
    public static String FRIEND = "Friend";
    public static String THINKER = "Thinker 智慧型";
    public static String CREATOR = "Creator 创作型";
    public static String CONNECTOR = "Connector 交际型";
    public String name;
    public String abbrEnglishName;
    public String chineseName;
    public String abbrChineseName;
    /**
     * The ten gods each get a different profile label: eight come from the profile group and two,
     * FRIEND and LEADER, from the structure group.
     */
    public String profile;
    /**
     * Five structure labels split the ten gods into groups: CONNECTOR for two, MANAGER for three,
     * SUPPORTER for one, THINKER for two and CREATOR for two.
     */
    public String structure;

    @Override
    public String toString() {
        // Gives one character such as 比 or 食 for the real gods, and "-" for XTenGod.
        return abbrChineseName;
    }

    /**
     * Unlike the Stem and Season subclasses, these classes are not declared final, so they can be
     * extended.
     */
    public static class XTenGod extends TenGod {
        public XTenGod() {
            this.name = "-";
            this.chineseName = "-";
            this.abbrChineseName = "-";
            this.abbrEnglishName = "-";
            this.structure = "-";
            this.profile = "-";
        }
    }

    // 比肩 Friend
    public static class BiJian extends TenGod {
        public BiJian() {
            this.name = "Friend";
            this.chineseName = "比肩";
            this.abbrChineseName = "比";
            this.abbrEnglishName = "F";
            // BiJian and JieCai share the CONNECTOR structure but take different profiles, FRIEND
            // and LEADER.
            this.structure = CONNECTOR;
            this.profile = FRIEND;
        }
    }

    // 劫财 Rob Wealth
    public static class JieCai extends TenGod {
        public JieCai() {
            this.name = "Rob Wealth";
            this.chineseName = "劫财";
            this.abbrChineseName = "劫";
            this.abbrEnglishName = "RW";
            this.structure = CONNECTOR;
            this.profile = LEADER;
        }
    }

    // 偏财 Indirect Wealth
    public static class PianCai extends TenGod {
        public PianCai() {
            this.name = "Indirect Wealth";
            this.chineseName = "偏财";
            this.abbrChineseName = "才";
            this.abbrEnglishName = "IW";
            this.structure = MANAGER;
            this.profile = PIONEER;
        }
    }

    // 正财 Direct Wealth
    public static class ZhengCai extends TenGod {
        public ZhengCai() {
            this.name = "Direct Wealth";
            this.chineseName = "正财";
            this.abbrChineseName = "财";
            this.abbrEnglishName = "DW";
            this.structure = MANAGER;
            this.profile = DIRECTOR;
        }
    }

    // 七杀 Seven Killing
    public static class QiSha extends TenGod {
        public QiSha() {
            this.name = "Seven Killing";
            this.chineseName = "七杀";
            this.abbrChineseName = "杀";
            // This abbreviation combines a digit with a lowercase letter, while the other gods use
            // only uppercase letters.
            this.abbrEnglishName = "7k";
            this.structure = MANAGER;
            this.profile = WARRIOR;
        }
    }

    // 正官 Direct Officer
    public static class ZhengGuan extends TenGod {
        public ZhengGuan() {
            this.name = "Direct Officer";
            this.chineseName = "正官";
            this.abbrChineseName = "官";
            this.abbrEnglishName = "DO";
            this.structure = SUPPORTER;
            this.profile = DIPLOMAT;
        }
    }

    // 偏印 Indirect Resource
    public static class PianYin extends TenGod {
        public PianYin() {
            this.name = "Indirect Resource";
            this.chineseName = "偏印";
            this.abbrChineseName = "\u5369";
            this.abbrEnglishName = "IR";
            // PianYin and ZhengYin share the THINKER structure and differ only in profile,
            // PHILOSOPHER against ANALYZER.
            this.structure = THINKER;
            this.profile = PHILOSOPHER;
        }
    }

    // 正印 Direct Resource
    public static class ZhengYin extends TenGod {
        public ZhengYin() {
            this.name = "Direct Resource";
            this.chineseName = "正印";
            this.abbrChineseName = "印";
            this.abbrEnglishName = "DR";
            this.structure = THINKER;
            this.profile = ANALYZER;
        }
    }

    // 食神 Eating God
    public static class ShiShen extends TenGod {
        public ShiShen() {
            this.name = "Eating God";
            this.chineseName = "食神";
            this.abbrChineseName = "食";
            this.abbrEnglishName = "EG";
            this.structure = CREATOR;
            this.profile = ARTIST;
        }
    }

    // 伤官 Hurting Officer
    public static class ShangGuan extends TenGod {
        public ShangGuan() {
            this.name = "Hurting Officer";
            this.chineseName = "伤官";
            this.abbrChineseName = "伤";
            this.abbrEnglishName = "HO";
            // ShangGuan shares the CREATOR structure with ShiShen and takes PERFORMER as its
            // profile, where ShiShen takes ARTIST.
            this.structure = CREATOR;
            this.profile = PERFORMER;
        }
    }
}
