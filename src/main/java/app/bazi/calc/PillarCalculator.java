/*
 * Derives stem-branch pillars for a year, month, day and hour from java.util.Calendar dates, plus
 * luck pillars, a luck start age and emptiness branches. Stems and branches are ints on two rings,
 * 0..9 starting at Geng and 0..11 starting at Shen. wrapIndex moves along these rings, and
 * createStem and createBranch turn the ints into model objects. Solar-term dates from
 * getSolarTermDate mark where years and months begin. getYearPillar feeds getMonthPillar,
 * getDayPillar feeds getHourPillar, and the year and month pillars feed getLuckPillars,
 * getStartAge and, through them, getFortunePillar. Apart from its cached instance the class holds
 * no state.
 */
package app.bazi.calc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.bazi.util.ArrayUtil;
import fenbenia.com.bazi.models.Branch;
import fenbenia.com.bazi.models.Person;
import fenbenia.com.bazi.models.Pillar;
import fenbenia.com.bazi.models.Season;
import fenbenia.com.bazi.models.Stem;

public class PillarCalculator {
  private static PillarCalculator instance;

  /**
   * Moves i by delta on a ring of length slots and returns 0..length-1. Sums above length use %,
   * negative sums get % and then + length, and a sum equal to length becomes 0. For length 12, 10
   * + 5 = 15 gives 3, and 0 - 1 gives 11.
   */
  private int wrapIndex(int length, int i, int delta) {
    int res = i + delta;
    if (res > length) {
      return res % length;
    }
    if (res < 0) {
      res = res % length + length;
      return res == length ? 0 : res;
    }
    return res == length ? 0 : res;
  }

  /**
   * Creates the calculator on first use and stores it in instance; later calls return the stored
   * object.
   */
  public static PillarCalculator getInstance() {
    PillarCalculator cache = instance;
    if (cache == null) {
      cache = new PillarCalculator();
    }
    instance = cache;
    return cache;
  }

  /**
   * Returns the createStem index of the Yin month's stem for a year stem: Jia/Ji give 6 (Bing),
   * Yi/Geng 8 (Wu4), Bing/Xin 0 (Geng), Ding/Ren 2 (Ren) and Wu4/Gui 4 (Jia). Any other Stem type
   * gives null.
   */
  private Integer getYinMonthStem(Stem stem) {
    if (stem instanceof Stem.Jia || stem instanceof Stem.Ji) {
      return 6;
    } else if (stem instanceof Stem.Yi || stem instanceof Stem.Geng) {
      return 8;
    } else if (stem instanceof Stem.Bing || stem instanceof Stem.Xin) {
      return 0;
    } else if (stem instanceof Stem.Ding || stem instanceof Stem.Ren) {
      return 2;
    } else if (stem instanceof Stem.Wu4 || stem instanceof Stem.Gui) {
      return 4;
    } else {
      return null;
    }
  }

  /**
   * Shen is 0, so year % 12 indexes this ring directly; Zi is 4, and values outside 0..11 give
   * null.
   */
  private Branch createBranch(int b) {
    switch (b) {
      case 0:
        return new Branch.Shen();
      case 1:
        return new Branch.You();
      case 2:
        return new Branch.Xu();
      case 3:
        return new Branch.Hai();
      case 4:
        return new Branch.Zi();
      case 5:
        return new Branch.Chou();
      case 6:
        return new Branch.Yin();
      case 7:
        return new Branch.Mao();
      case 8:
        return new Branch.Chen();
      case 9:
        return new Branch.Si();
      case 10:
        return new Branch.Wu3();
      case 11:
        return new Branch.Wei();
    }
    return null;
  }

  /**
   * Moves stem and branch by the same i, relying on position and getPosition() using the
   * createStem and createBranch numbering.
   */
  private Pillar shiftPillar(Pillar p, int i) {
    Stem stem = p.getStem();
    Branch branch = p.getBranch();
    int newStem = shiftStem(stem.position, i);
    int newBranch = shiftBranch(branch.getPosition(), i);
    return new Pillar(createStem(newStem), createBranch(newBranch));
  }

  /**
   * Geng is 0, so year % 10 indexes this ring directly; Jia is 4, and values outside 0..9 give
   * null.
   */
  private Stem createStem(int stem) {
    switch (stem) {
      case 0:
        return new Stem.Geng();
      case 1:
        return new Stem.Xin();
      case 2:
        return new Stem.Ren();
      case 3:
        return new Stem.Gui();
      case 4:
        return new Stem.Jia();
      case 5:
        return new Stem.Yi();
      case 6:
        return new Stem.Bing();
      case 7:
        return new Stem.Ding();
      case 8:
        return new Stem.Wu4();
      case 9:
        return new Stem.Ji();
    }
    return null;
  }


  private int shiftBranch(int from, int by) {
    return wrapIndex(12, from, by);
  }

  /**
   * Gregorian rule plus an exclusion of multiples of 3200, applied only to years 1..9999: 2000 is
   * leap, while 1900 and 3200 are not.
   */
  private boolean isLeapYear(int year) {
    return year > 0 && year < 10000 && year % 4 == 0 && (year % 100 != 0 || year % 400 == 0 && year % 3200 != 0);
  }

  private int shiftStem(int from, int by) {
    return wrapIndex(10, from, by);
  }

  /**
   * True when the date is before its month's term date at 00:00 and after the last day of the
   * previous month. That last day is taken at the current time of day, since startMonthDate comes
   * from Calendar.getInstance().
   */
  private boolean isBeforeSolarTerm(Calendar calendar) {
    int calendarYear = calendar.get(Calendar.YEAR);
    Calendar nextDate = getSolarTermDate(calendarYear, calendar.get(Calendar.MONTH));
    Calendar startMonthDate = Calendar.getInstance();
    startMonthDate.set(calendarYear, calendar.get(Calendar.MONTH), 1);
    startMonthDate.add(Calendar.DATE, -1);
    return calendar.before(nextDate) && calendar.after(startMonthDate);
  }


  /**
   * Uses 0-based months. -1 counts as December with 31 days, for getFortunePillar's January
   * borrow, and values outside -1..11 give 0.
   */
  int daysInMonth(int month, int year) {
    if (ArrayUtil.contains(month, new int[]{-1, 0, 2, 4, 6, 7, 9, 11}))
      return 31;
    if (ArrayUtil.contains(month, new int[]{3, 5, 8, 10}))
      return 30;
    if (ArrayUtil.contains(month, new int[]{1}))
      return isLeapYear(year) ? 29 : 28;
    return 0;
  }


  /**
   * j counts stem steps from the pillar forward to Gui, and the two branches one and two steps
   * past the branch reached at that point are returned. If positions follow createStem and
   * createBranch (Gui 3, Jia 4, Zi 4), Jia-Zi gives j = -1 + 10 = 9, then 14 → 2 (Xu) and 15 → 3
   * (Hai).
   */
  public ArrayList<Branch> getEmptinessBranches(Pillar pillar) {
    Stem stem = pillar.getStem();
    Branch branch = pillar.getBranch();
    Stem gui = new Stem.Gui();
    int j = gui.position - stem.position;
    if (j < 0) {
      j = j + 10;
    }
    int firstBranch = shiftBranch(branch.getPosition(), j + 1);
    int secondBranch = shiftBranch(branch.getPosition(), j + 2);
    Branch first = createBranch(firstBranch);
    Branch second = createBranch(secondBranch);
    ArrayList<Branch> branches = new ArrayList<>();
    branches.add(first);
    branches.add(second);
    return branches;
  }


  /**
   * Covers count consecutive years starting at year - count / 2, keeping the start's month and
   * day; count 5 for 2024 gives 2022 through 2026.
   */
  List<Pillar> getYearPillars(Calendar startYearCal, int count) {
    Calendar calendar = Calendar.getInstance();
    List<Pillar> pillars = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      calendar.set(startYearCal.get(Calendar.YEAR) - (count / 2) + i, startYearCal.get(Calendar.MONTH),
          startYearCal.get(Calendar.DAY_OF_MONTH));
      pillars.add(getYearPillar(calendar));
    }
    return pillars;
  }

  /**
   * Counts days since the start of 1901, reading only calendarNew's year. It adds 365 or 366 per
   * year, counting leap years through the date's own year, plus the earlier months and the day,
   * minus 35. It then steps the stem from 3 and the branch from 5 by that sum. For 1 January 1901,
   * sum = 0 - 35 + 1 = -34, giving stem 9 (Ji) and branch 7 (Mao).
   */
  Pillar getDayPillar(Calendar calendar) {
    Calendar calendarNew = Calendar.getInstance();
    calendarNew.set(1901, 1, 4);
    int day = calendar.get(Calendar.DATE);
    int daysBeforeMonth = 0;
    for (int i = 0; i < calendar.get(Calendar.MONTH); i++) {
      daysBeforeMonth = daysBeforeMonth + daysInMonth(i, calendar.get(Calendar.YEAR));
    }
    int leapYears = 0;
    int years = calendar.get(Calendar.YEAR) - calendarNew.get(Calendar.YEAR);
    for (int i = calendarNew.get(Calendar.YEAR); i <= calendar.get(Calendar.YEAR); i++) {
      if (isLeapYear(i))
        leapYears++;
    }
    int daysInYears = (years - leapYears) * 365 + leapYears * 366;
    int offsetBack = 5 * 7;
    int sum = daysInYears - offsetBack + day + daysBeforeMonth;
    int offsetStem = 3;
    int offsetBranch = 5;
    int stem = shiftStem(offsetStem, sum);
    int branch = shiftBranch(offsetBranch, sum);

    // the leap year count above includes the current year, so step one day back
    if (isLeapYear(calendar.get(Calendar.YEAR))) {
      stem = shiftStem(stem, -1);
      branch = shiftBranch(branch, -1);
    }
    return new Pillar(createStem(stem), createBranch(branch));
  }

  /**
   * Finds the luck pillar in force at calendar. The luck start is the birth date moved forward by
   * getStartAge years, and whole decades elapsed since then index the ten pillars from
   * getLuckPillars. Before the start, or 100 or more years after it, the XStem/XBranch placeholder
   * is returned.
   */
  Pillar getFortunePillar(Person person, Calendar calendar) {
    Pillar result;
    Calendar calendarNew = person.birthDate;
    int gender = person.genderInt;
    List<Pillar> luckPillars = getLuckPillars(calendarNew, gender);
    int startFortuneAge = getStartAge(calendarNew, gender);
    result = new Pillar(new Stem.XStem(), new Branch.XBranch());
    int startYear = calendarNew.get(Calendar.YEAR) + startFortuneAge;
    Calendar fortuneDate = Calendar.getInstance();
    fortuneDate.set(Calendar.YEAR, startYear);
    fortuneDate.set(Calendar.MONTH, calendarNew.get(Calendar.MONTH));
    fortuneDate.set(Calendar.DAY_OF_MONTH, calendarNew.get(Calendar.DAY_OF_MONTH));
    fortuneDate.set(Calendar.HOUR_OF_DAY, calendarNew.get(Calendar.HOUR_OF_DAY));
    fortuneDate.set(Calendar.MINUTE, calendarNew.get(Calendar.MINUTE));
    if (calendar.getTime().getTime() >= fortuneDate.getTime().getTime()) {
      // Fields borrow downward, then are summed on a 360-day year: 1/12 per month, 1/360 per day,
      // 1/8640 per hour, 1/518400 per minute.
      float minutes = calendar.get(Calendar.MINUTE) - fortuneDate.get(Calendar.MINUTE);
      float hours = calendar.get(Calendar.HOUR_OF_DAY) - fortuneDate.get(Calendar.HOUR_OF_DAY);
      float days = calendar.get(Calendar.DAY_OF_MONTH) - fortuneDate.get(Calendar.DAY_OF_MONTH);
      float months = calendar.get(Calendar.MONTH) - fortuneDate.get(Calendar.MONTH);
      float years = calendar.get(Calendar.YEAR) - fortuneDate.get(Calendar.YEAR);
      if (minutes < 0.0) {
        hours = hours - 1;
        minutes = minutes + 60;
      }
      if (hours < 0.0) {
        days = days - 1;
        hours = hours + 24;
      }
      if (days < 0.0) {
        months = months - 1;
        days = days + daysInMonth(calendar.get(Calendar.MONTH) - 1, calendar.get(Calendar.YEAR));
      }
      if (months < 0.0) {
        years = years - 1;
        months = months + 12;
      }
      float age = years + (months / 12.0f) + (days / 360.0f) + (hours / 8640.0f) + (minutes / 518400.0f);
      // Example: start 10 March 1995, query 5 January 2010 at the same hour and minute. Days 5 -
      // 10 borrow 31 to give 26, months 0 - 2 - 1 borrow to give 9, and years 15 - 1 = 14. Age is
      // then about 14.82, so index 1 is taken.
      int fortuneNumber = (int) (age / 10.0f);
      if (fortuneNumber >= 0 && fortuneNumber <= 9) {
        result = luckPillars.get(fortuneNumber);
      }
    }
    return result;
  }

  /**
   * The term day starts at 00:00, so a date on it belongs to the new solar month. A month outside
   * 0..11 returns the current instant.
   */
  Calendar getSolarTermDate(int year, int month) {
    Calendar calendar = Calendar.getInstance();
    int monthLocal;
    Season season;
    switch (month) {
      case 0:
        monthLocal = 0;
        season = new Season.XiaoHan();
        break;
      case 1:
        monthLocal = 1;
        season = new Season.LiChun();
        break;
      case 2:
        monthLocal = 2;
        season = new Season.JingZhe();
        break;
      case 3:
        monthLocal = 3;
        season = new Season.QingMing();
        break;
      case 4:
        monthLocal = 4;
        season = new Season.LiXia();
        break;
      case 5:
        monthLocal = 5;
        season = new Season.MangZhong();
        break;
      case 6:
        monthLocal = 6;
        season = new Season.XiaoShu();
        break;
      case 7:
        monthLocal = 7;
        season = new Season.LiQiu();
        break;
      case 8:
        monthLocal = 8;
        season = new Season.BaiLu();
        break;
      case 9:
        monthLocal = 9;
        season = new Season.HanLu();
        break;
      case 10:
        monthLocal = 10;
        season = new Season.LiDong();
        break;
      case 11:
        monthLocal = 11;
        season = new Season.DaXue();
        break;
      default:
        return calendar;
    }
    // Without clear() the term would begin at the current time of day, so a date earlier on the
    // term day would count as before the term.
    calendar.clear();
    calendar.set(year, monthLocal, season.getDay());
    return calendar;
  }

  /**
   * Gender 0 with a Yang year stem, or gender 1 with a Yin one, steps forward +1..+10 from the
   * month pillar. Every other case, including other gender values, steps backward. The month
   * pillar itself is not in the list.
   */
  List<Pillar> getLuckPillars(Calendar newCalendar, int gender) {
    List<Pillar> pillars = new ArrayList<>();
    Pillar yearPillar = getYearPillar(newCalendar);
    Pillar monthPillar = getMonthPillar(newCalendar);

    boolean isYangMale = gender == 0 && yearPillar.getStem().polarity.equals("Yang");
    boolean isYinFemale = gender == 1 && yearPillar.getStem().polarity.equals("Yin");
    if (isYangMale || isYinFemale) {
      for (int i = 1; i < 11; i++) {
        pillars.add(shiftPillar(monthPillar, i));
      }
    } else {
      for (int i = 1; i < 11; i++) {
        pillars.add(shiftPillar(monthPillar, -i));
      }
    }
    return pillars;
  }

  Pillar getHourPillar(Calendar calendar) {
    /*
    Hours
    ZI  23:00-01:00
    CHOU 01:00-03:00
    YIN 03:00-05:00
    MAO 05:00-07:00
    CHEN 07:00-09:00
    SI 09:00-11:00
    WU 11:00-13:00
    WEI 13:00-15:00
    SHEN 15:00-17:00
    YOU 17:00-19:00
    XU 19:00-21:00
    HAI 21:00-23:00
    */
    int hourBranch;
    Branch branch;
    Stem hourStem;
    Stem dayStem;
    // Computes (hour + 1) / 2, then adds 4, Zi's index. So 00:00 gives 0 → Zi, 01:00 and 02:00
    // give 1 → Chou, and 23:00 gives 12 → 16 → 4, Zi again.
    hourBranch = calendar.get(Calendar.HOUR_OF_DAY) + 1;
    hourBranch = hourBranch / 2;
    if (hourBranch > 12) {
      hourBranch = (hourBranch % 12) / 2;
    }
    int hour_offset = 4;
    int branchShift = shiftBranch(hourBranch, hour_offset);
    branch = createBranch(branchShift);
    dayStem = getDayPillar(calendar).getStem();
    // Zi-hour stem for each pair of day stems: Jia/Ji 4 (Jia), Yi/Geng 6 (Bing), Bing/Xin 8 (Wu4),
    // Ding/Ren 0 (Geng) and Wu4/Gui 2 (Ren); any other stem keeps 0.
    int hour_stem_offset = 0;
    if (dayStem instanceof Stem.Jia || dayStem instanceof Stem.Ji)
      hour_stem_offset = 4;
    if (dayStem instanceof Stem.Yi || dayStem instanceof Stem.Geng)
      hour_stem_offset = 6;
    if (dayStem instanceof Stem.Bing || dayStem instanceof Stem.Xin)
      hour_stem_offset = 8;
    if (dayStem instanceof Stem.Ding || dayStem instanceof Stem.Ren)
      hour_stem_offset = 0;
    if (dayStem instanceof Stem.Wu4 || dayStem instanceof Stem.Gui)
      hour_stem_offset = 2;
    // Steps by hourBranch before the +4 is applied, so at 23:00 the stem moves 12. A Jia day then
    // gives 4 + 12 → 6 (Bing), while the branch is back at Zi.
    int hourStemPosition = shiftStem(hour_stem_offset, hourBranch);
    hourStem = createStem(hourStemPosition);
    return new Pillar(hourStem, branch);
  }

  /**
   * Takes whole days from birth to the next term (forward case) or from the latest term at or
   * before birth (backward case), divided by 3 with truncation. The direction follows the same
   * Yang-male/Yin-female rule as getLuckPillars. Backward example with LiChun on 3 February: born
   * 10 February at 12:00 gives 7.5 days → 7 → age 2.
   */
  int getStartAge(Calendar calendar, int gender) {
    long diff;
    int month;
    int year;
    Calendar calendarNew;
    Pillar yearPillar = getYearPillar(calendar);
    Stem yearStem = yearPillar.getStem();
    Calendar newCal;
    boolean isYangMale = yearStem.polarity.equals("Yang") && gender == 0;
    boolean isYinFemale = yearStem.polarity.equals("Yin") && gender == 1;
    if (isYangMale || isYinFemale) {
      // December past its term would need month 12, which getSolarTermDate does not map, so the
      // next year's January term is used.
      if (calendar.get(Calendar.MONTH) == 11 && !isBeforeSolarTerm(calendar)) {
        newCal = getSolarTermDate(calendar.get(Calendar.YEAR) + 1, 0);
      } else {
        if (isBeforeSolarTerm(calendar)) {
          year = calendar.get(Calendar.YEAR);
          month = calendar.get(Calendar.MONTH);
        } else {
          year = calendar.get(Calendar.YEAR);
          month = calendar.get(Calendar.MONTH) + 1;
        }
        newCal = getSolarTermDate(year, month);
      }
      diff = newCal.getTimeInMillis() - calendar.getTimeInMillis();
    } else {
      // January before its term would need month -1, so the previous year's December term is used.
      if (calendar.get(Calendar.MONTH) == 0 && isBeforeSolarTerm(calendar)) {
        year = calendar.get(Calendar.YEAR) - 1;
        month = 11;
      } else if (isBeforeSolarTerm(calendar)) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) - 1;
      } else {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
      }
      calendarNew = getSolarTermDate(year, month);
      diff = -calendarNew.getTimeInMillis() + calendar.getTimeInMillis();
    }
    long singleDayMs = 1000L * 60 * 60 * 24;
    long age = diff / singleDayMs;
    return (int) (age / 3);
  }

  /**
   * One pillar per day of the start's month, from the 1st to daysInMonth.
   */
  List<Pillar> getDayPillars(Calendar startCalendar) {
    List<Pillar> pillars = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    int year = startCalendar.get(Calendar.YEAR);
    int month = startCalendar.get(Calendar.MONTH);
    for (int i = 0; i < daysInMonth(month, year); i++) {
      calendar.set(year, month, i + 1);
      pillars.add(getDayPillar(calendar));
    }
    return pillars;
  }

  /**
   * Sets hours 0, 2, ..., 22 on the start date with its minute, which getHourPillar maps to Zi
   * through Hai in order.
   */
  List<Pillar> getHourPillars(Calendar startCalendar) {
    List<Pillar> pillars = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    int year = startCalendar.get(Calendar.YEAR);
    int month = startCalendar.get(Calendar.MONTH);
    int day = startCalendar.get(Calendar.DATE);
    int min = startCalendar.get(Calendar.MINUTE);
    for (int i = 0; i < 12; i++) {
      calendar.set(year, month, day, i * 2, min);
      pillars.add(getHourPillar(calendar));
    }
    return pillars;
  }

  /**
   * Samples the 10th of each month, so a month whose term falls after the 10th yields the previous
   * solar month's pillar.
   */
  List<Pillar> getMonthPillars(Calendar startYearCalendar) {
    List<Pillar> months;
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, startYearCalendar.get(Calendar.YEAR));
    months = new ArrayList<>();
    int numberOfMonths = 11;
    for (int i = 0; i <= numberOfMonths; i++) {
      calendar.set(startYearCalendar.get(Calendar.YEAR), i, 10);
      months.add(getMonthPillar(calendar));
    }
    return months;
  }

  /**
   * The branch starts at month + 5, so January gives 5 (Chou) and February gives 6 (Yin). After
   * the month's term, the stem is getYinMonthStem's value plus month - 1. Before the term, stem and
   * branch both step back one, to the previous solar month. January counts 11 from the year stem
   * (10 before its term), because until 3 February the year pillar is still the previous year's.
   */
  Pillar getMonthPillar(Calendar cal) {
    int month_stem_offset;
    Stem stem;
    Stem monthStem;
    Branch branch;

    stem = getYearPillar(cal).getStem();
    int monthBranch = shiftBranch(cal.get(Calendar.MONTH), 5);
    // The year stem comes from getYearPillar, so dates before LiChun use the previous year's Yin
    // stem.
    int month_stem = getYinMonthStem(stem);
    int month_stem2;
    int monthIndex = 1;
    int monthIndex2 = 11;
    boolean isJanuary = cal.get(Calendar.MONTH) == 0;
    // With year stem Gui (Yin stem 4), January past its term gives 4 + 11 → 5 (Yi) and branch 5
    // (Chou). Before the term it gives 4 + 10 → 4 (Jia) and branch 4 (Zi).
    if (isJanuary) {
      if (!isBeforeSolarTerm(cal)) {
        month_stem_offset = monthIndex2;
        month_stem2 = shiftStem(month_stem, month_stem_offset);
      } else {
        month_stem_offset = monthIndex2 - 1;
        month_stem2 = shiftStem(month_stem, month_stem_offset);
        monthBranch = shiftBranch(monthBranch, -1);
      }
    } else {
      boolean beforeTerm = isBeforeSolarTerm(cal);

      // For 2024 with LiChun on 3 February: 1 February still has year stem Gui, so 4 + 11 → 5 (Yi)
      // with branch 6 - 1 = 5 (Chou). 10 February has year stem Jia, Yin stem 6 and offset 0,
      // giving Bing with branch 6 (Yin).
      if (beforeTerm && cal.get(Calendar.MONTH) == 1) {
        month_stem2 = shiftStem(month_stem, monthIndex2);
        monthBranch = shiftBranch(monthBranch, -1);
      } else if (!isBeforeSolarTerm(cal)) {
        // December gives offset 10, which wraps back to the Yin stem, with branch 11 + 5 → 4 (Zi).
        month_stem_offset = cal.get(Calendar.MONTH) - monthIndex;
        month_stem2 = shiftStem(month_stem, month_stem_offset);
      } else {
        // Before the term the previous solar month applies: March gives offset 0 and branch 7 - 1
        // = 6 (Yin).
        month_stem_offset = cal.get(Calendar.MONTH) - 1 - monthIndex;
        month_stem2 = shiftStem(month_stem, month_stem_offset);
        monthBranch = shiftBranch(monthBranch, -1);
      }
    }
    monthStem = createStem(month_stem2);
    branch = createBranch(monthBranch);
    return new Pillar(monthStem, branch);
  }

  /**
   * The year changes on LiChun's term date, 3 February (month index 1) from 00:00. 2024 gives 4
   * (Jia), 8 (Chen); 15 January 2024 gives 3 (Gui), 7 (Mao).
   */
  Pillar getYearPillar(Calendar newCalendar) {
    int stem;
    int branch;
    Calendar calendar;
    stem = newCalendar.get(Calendar.YEAR) % 10;
    branch = newCalendar.get(Calendar.YEAR) % 12;
    calendar = getSolarTermDate(newCalendar.get(Calendar.YEAR), 1);
    // Shifting wraps at 0, so 1 January 2020 gives stem 0 - 1 → 9 (Ji) and branch 4 - 1 → 3 (Hai).
    if (newCalendar.before(calendar)) {
      stem = shiftStem(stem, -1);
      branch = shiftBranch(branch, -1);
    }
    return new Pillar(createStem(stem), createBranch(branch));
  }
}
