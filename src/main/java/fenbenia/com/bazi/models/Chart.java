/*
 * Holds a named chart of up to five pillars: year, month, day, hour and luck. Each setter stores
 * its pillar, labels its palace with the chart name plus a suffix, and writes a mode code into the
 * pillar's public dateControllerMode field. The palace label is built when the setter runs, so the
 * name must already be correct at that point.
 */
package fenbenia.com.bazi.models;

import java.util.Calendar;

public class Chart {

    private String name;
    private Pillar dayPillar;
    private Pillar hourPillar;
    private Pillar luckPillar;
    private Pillar monthPillar;
    private Pillar yearPillar;

    /**
     * The name given here becomes the prefix of every palace label, for example "Alice Day".
     */
    public Chart(String name) {
        this.name = name;
    }

    public Pillar getDayPillar() {
        return dayPillar;
    }

    public Pillar getHourPillar() {
        return hourPillar;
    }

    public Pillar getLuckPillar() {
        return luckPillar;
    }

    public Pillar getMonthPillar() {
        return monthPillar;
    }

    public String getName() {
        return name;
    }

    public Pillar getYearPillar() {
        return yearPillar;
    }

    /**
     * The setter dereferences its argument straight away, so passing null throws
     * NullPointerException before anything is labelled.
     */
    public void setDayPillar(Pillar dayPillar) {
        this.dayPillar = dayPillar;
        this.dayPillar.setPalace(name + " Day");
        this.dayPillar.dateControllerMode = Calendar.DAY_OF_MONTH;
    }

    public void setHourPillar(Pillar hourPillar) {
        this.hourPillar = hourPillar;
        this.hourPillar.setPalace(name + " Hour");
        this.hourPillar.dateControllerMode = Calendar.HOUR;
    }

    public void setLuckPillar(Pillar luckPillar) {
        this.luckPillar = luckPillar;
        this.luckPillar.setPalace(name + " Luck");
        // 111 is not one of the four Calendar field constants the other setters use, so the luck
        // pillar's mode never matches theirs.
        this.luckPillar.dateControllerMode = 111;
    }

    public void setMonthPillar(Pillar monthPillar) {
        this.monthPillar = monthPillar;
        this.monthPillar.setPalace(name + " Month");
        this.monthPillar.dateControllerMode = Calendar.MONTH;
    }

    /**
     * Changing the name does not relabel pillars that are already set. Call the pillar setters
     * again to pick up the new prefix.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setYearPillar(Pillar yearPillar) {
        this.yearPillar = yearPillar;
        this.yearPillar.setPalace(name + " Year");
        this.yearPillar.dateControllerMode = Calendar.YEAR;
    }
}
