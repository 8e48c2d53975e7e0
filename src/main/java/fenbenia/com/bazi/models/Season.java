/*
 * Models the 24 solar terms as a fixed table. Each term is a nested subclass whose constructor
 * fills the shared fields through the setters, and getSeason turns a key from 0 (LiChun) to 23
 * (DaHan) into a new instance of the matching subclass. Key order starts at LiChun, while the sun
 * longitude scale starts at 0 with ChunFen, so the two sequences are offset by three terms. Only
 * name, month and day have getters; chineseName, description and the angle are exposed only
 * through toString. Each getSeason call constructs a separate object, so instances share no state.
 */
package fenbenia.com.bazi.models;

/*
 * Solar Term  节气
 */
public abstract class Season {


    /**
     * Keys run in calendar order from 0 at LICHUN to 23 at DAHAN, after which the cycle wraps back
     * to LICHUN. The constants have package access, so code outside this package cannot name them
     * and has to pass plain ints to getSeason.
     */
    static final int LICHUN = 0;//立春
    static final int YUSHUI = 1; //雨水
    static final int JINGZHE = 2;
    static final int CHUNFEN = 3;
    static final int QINGMING = 4;
    static final int GUYU = 5;
    static final int LIXIA = 6;
    static final int XIAOMAN = 7;
    static final int MANGZHONG = 8;
    static final int XIAZHI = 9;
    static final int XIAOSHU = 10;
    static final int DASHU = 11;
    static final int LIQIU = 12;
    static final int CHUSHU = 13;
    static final int BAILU = 14;
    static final int QIUFEN = 15;
    static final int HANLU = 16;
    static final int SHUANGJIANG = 17;
    static final int LIDONG = 18;
    static final int XIAOXUE = 19;
    static final int DAXUE = 20;
    static final int DONGZHI = 21;     //冬至
    static final int XIAOHAN = 22;
    static final int DAHAN = 23;

    /**
     * Romanized name such as "DongZhi", written by every subclass constructor; it is the only text
     * field with a getter.
     */
    private String name ; //名字
    private String chineseName;
    private String description ;    //描述
    /**
     * Each subclass stores its own constant here, so key equals the index that getSeason was
     * called with to build it.
     */
    private int key ;       //顺序

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the same 0 for January to 11 for December convention as java.util.Calendar months;
     * toString adds 1 before printing.
     */
    private int month ;  //公历月 (0-based)
    /**
     * Day of month counted from 1, not 0-based. Paired with month it gives one fixed Gregorian
     * date, the same for every year.
     */
    private int day ; //公历日
    /**
     * Whole degrees from 0 to 345 in steps of 15, following the key as (315 + 15 * key) mod 360.
     * For example, DongZhi with key 21 gives 630 mod 360 = 270, and ChunFen with key 3 gives 360
     * mod 360 = 0.
     */
    private int sunEclipticalLongitudeAngle;    //黄经

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSunEclipticalLongitudeAngle(int sunEclipticalLongitudeAngle) {
        this.sunEclipticalLongitudeAngle = sunEclipticalLongitudeAngle;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Maps a key to a new term object without any wrapping or clamping. Any index outside 0..23,
     * such as -1 or 24, falls through the switch and returns null, so the result has to be checked
     * before use.
     */
    public static Season getSeason(int index){
        // The cases match by value, so listing DONGZHI (21) first has no effect on which class a
        // key produces.
        switch (index){
            case DONGZHI: return new DongZhi();
            case XIAOHAN: return new XiaoHan();
            case DAHAN: return new DaHan();

            case LICHUN : return new LiChun();
            case YUSHUI: return new YuShui();
            case JINGZHE: return new JingZhe();
            case CHUNFEN: return new ChunFen();
            case QINGMING: return new QingMing();
            case GUYU: return new GuYu();

            case LIXIA: return new LiXia();
            case XIAOMAN: return new XiaoMan();
            case MANGZHONG: return new MangZhong();
            case XIAZHI: return new XiaZhi();
            case XIAOSHU: return new XiaoShu();
            case DASHU: return new DaShu();

            case LIQIU: return new LiQiu();
            case CHUSHU: return new ChuShu();
            case BAILU: return new BaiLu();
            case QIUFEN: return new QiuFen();
            case HANLU: return new HanLu();
            case SHUANGJIANG: return new ShuangJiang();
            case LIDONG: return new LiDong();
            case XIAOXUE: return new XiaoXue();
            case DAXUE: return new DaXue();
        }
        return null;
    }

    @Override
    public String toString() {
        // Builds a multi-line block framed by separator lines. Any field left null prints as the
        // text "null", because StringBuilder.append(String) writes that for null.
        StringBuilder result = new StringBuilder("=======================\n");
        result.append("Season Name = '").append(name).append("'\n");
        result.append("Chinese Name = '").append(chineseName).append("'\n");
        // Converts the stored 0-based month for display: DongZhi's month 11 and day 21 print as
        // "12-21".
        result.append("Month/Day = ").append(month + 1).append("-").append(day).append("\n");
        result.append("Description = '").append(description).append("'\n");
        result.append("SEL Angle = ").append(sunEclipticalLongitudeAngle).append("\n");
        result.append("=======================");
        return result.toString();
    }

    /**
     * The term subclasses only set fields in their constructors and add no behaviour, so every
     * instance of one class carries identical values.
     */
    public static final class DongZhi extends Season {
        public DongZhi() {
            this.setName("DongZhi");
            this.setChineseName("冬至");
            this.setKey(DONGZHI);
            // In the 0-based scheme month 11 is December. DongZhi has key 21, near the end of the
            // key sequence, although its class is declared first.
            this.setMonth(11);
            this.setDay(21);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(270);
        }
    }

    public static final class XiaoHan extends Season {
        public XiaoHan() {
            this.setName("XiaoHan");
            this.setChineseName("小寒");
            this.setKey(XIAOHAN);
            // XiaoHan falls in month 0, January, yet has key 22, because the key sequence starts
            // at LiChun in February rather than at the start of the calendar year.
            this.setMonth(0);
            this.setDay(5);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(285);
        }
    }

    public static final class DaHan extends Season {
        public DaHan() {
            this.setName("DaHan");
            this.setChineseName("大寒");
            this.setKey(DAHAN);
            this.setMonth(0);
            this.setDay(19);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(300);
        }
    }

    //春
    public static final class LiChun extends Season {
        public LiChun() {
            this.setName("LiChun");
            this.setChineseName("立春");
            this.setKey(LICHUN);
            // Month 1 is February. LiChun carries key 0 but angle 315, so it opens the key
            // sequence while sitting near the end of the angle scale.
            this.setMonth(1);
            this.setDay(3);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(315);
        }
    }

    public static final class YuShui extends Season {
        public YuShui() {
            this.setName("YuShui");
            this.setChineseName("雨水");
            // The setters write independent fields, so calling setMonth before setKey here gives
            // the same object as the order used in the other subclasses.
            this.setMonth(1);
            this.setKey(YUSHUI);
            this.setDay(18);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(330);
        }
    }

    public static final class JingZhe extends Season {
        public JingZhe() {
            this.setName("JingZhe");
            this.setChineseName("惊蛰");
            this.setKey(JINGZHE);
            this.setMonth(2);
            this.setDay(5);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(345);
        }
    }

    public static final class ChunFen extends Season {
        public ChunFen() {
            this.setName("ChunFen");
            this.setChineseName("春分");
            this.setKey(CHUNFEN);
            this.setMonth(2);
            this.setDay(20);
            this.setDescription("");
            // The angle scale starts here at 0 and rises by 15 per term, reaching 345 at JingZhe
            // before wrapping back to ChunFen.
            this.setSunEclipticalLongitudeAngle(0);
        }
    }

    public static final class QingMing extends Season {
        public QingMing() {
            this.setName("QingMing");
            this.setChineseName("清明");
            this.setMonth(3);
            this.setKey(QINGMING);
            this.setDay(4);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(15);
        }
    }

    public static final class GuYu extends Season {
        public GuYu() {
            this.setName("GuYu");
            this.setChineseName("谷雨");
            this.setKey(GUYU);
            this.setMonth(3);
            this.setDay(19);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(30);
        }
    }

    //夏
    public static final class LiXia extends Season {
        public LiXia() {
            this.setName("LiXia");
            this.setChineseName("立夏");
            this.setKey(LIXIA);
            this.setMonth(4);
            this.setDay(5);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(45);
        }
    }

    public static final class XiaoMan extends Season {
        public XiaoMan() {
            this.setName("XiaoMan");
            this.setChineseName("小满");
            this.setKey(XIAOMAN);
            this.setMonth(4);
            this.setDay(20);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(60);
        }
    }

    public static final class MangZhong extends Season {
        public MangZhong() {
            this.setName("MangZhong");
            this.setChineseName("芒种");
            this.setMonth(5);
            this.setKey(MANGZHONG);
            this.setDay(5);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(75);
        }
    }

    public static final class XiaZhi extends Season {
        public XiaZhi() {
            this.setName("XiaZhi");
            this.setChineseName("夏至");
            this.setMonth(5);
            this.setKey(XIAZHI);
            this.setDay(20);
            this.setDescription("");
            // 90 is a quarter turn after ChunFen: key 9 minus ChunFen's key 3 is 6 steps of 15
            // degrees.
            this.setSunEclipticalLongitudeAngle(90);
        }
    }

    public static final class XiaoShu extends Season {
        public XiaoShu() {
            this.setName("XiaoShu");
            this.setChineseName("小暑");
            this.setMonth(6);
            this.setKey(XIAOSHU);
            this.setDay(6);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(105);
        }
    }

    public static final class DaShu extends Season {
        public DaShu() {
            this.setName("DaShu");
            this.setChineseName("大暑");
            this.setKey(DASHU);
            this.setMonth(6);
            this.setDay(22);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(120);
        }
    }

    //秋
    public static final class LiQiu extends Season {
        public LiQiu() {
            this.setName("LiQiu");
            this.setChineseName("立秋");
            this.setKey(LIQIU);
            this.setMonth(7);
            this.setDay(7);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(135);
        }
    }

    public static final class ChuShu extends Season {
        public ChuShu() {
            this.setName("ChuShu");
            this.setChineseName("处暑");
            this.setKey(CHUSHU);
            this.setMonth(7);
            this.setDay(22);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(150);
        }
    }

    public static final class BaiLu extends Season {
        public BaiLu() {
            this.setName("BaiLu");
            this.setChineseName("白露");
            this.setKey(BAILU);
            this.setMonth(8);
            this.setDay(7);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(165);
        }
    }

    public static final class QiuFen extends Season {
        public QiuFen() {
            this.setName("QiuFen");
            this.setChineseName("秋分");
            this.setMonth(8);
            this.setKey(QIUFEN);
            this.setDay(22);
            this.setDescription("");
            // QiuFen sits halfway round the scale: key 15 gives (315 + 225) mod 360 = 180.
            this.setSunEclipticalLongitudeAngle(180);
        }
    }

    public static final class HanLu extends Season {
        public HanLu() {
            this.setName("HanLu");
            this.setChineseName("寒露");
            this.setKey(HANLU);
            this.setMonth(9);
            this.setDay(7);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(195);
        }
    }

    public static final class ShuangJiang extends Season {
        public ShuangJiang() {
            this.setName("ShuangJiang");
            this.setChineseName("霜降");
            this.setMonth(9);
            this.setKey(SHUANGJIANG);
            this.setDay(22);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(210);
        }
    }

    //冬
    public static final class LiDong extends Season {
        public LiDong() {
            this.setName("LiDong");
            this.setChineseName("立冬");
            this.setKey(LIDONG);
            this.setMonth(10);
            this.setDay(6);
            this.setDescription("");
            // LiDong starts the winter group at key 18. The group continues through XiaoXue and
            // DaXue and then wraps to DongZhi, XiaoHan and DaHan, which are declared at the top of
            // the class.
            this.setSunEclipticalLongitudeAngle(225);
        }
    }

    public static final class XiaoXue extends Season {
        public XiaoXue() {
            this.setName("XiaoXue");
            this.setChineseName("小雪");
            this.setMonth(10);
            this.setKey(XIAOXUE);
            this.setDay(21);
            this.setDescription("");
            this.setSunEclipticalLongitudeAngle(240);
        }
    }

    public static final class DaXue extends Season {
        public DaXue() {
            this.setName("DaXue");
            this.setChineseName("大雪");
            this.setKey(DAXUE);
            this.setMonth(11);
            this.setDay(6);
            this.setDescription("");
            // DaXue at key 20 is the last class declared, but in the cycle it is followed by
            // DongZhi at key 21 with 270 degrees.
            this.setSunEclipticalLongitudeAngle(255);
        }
    }
}
