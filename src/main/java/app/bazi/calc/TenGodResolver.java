/*
 * Classifies a stem, or a bare element number, by its element distance from the reference stem,
 * counted forward mod 5. The distance picks one of five groups. For stems, equal or unequal
 * polarity strings then pick one member of that group's pair.
 */
package app.bazi.calc;

import fenbenia.com.bazi.models.Stem;
import fenbenia.com.bazi.models.TenGod;

public class TenGodResolver {

  /**
   * Reference stem, set by the constructor; its element and polarity are the base for every
   * comparison.
   */
  public Stem stem;

  public TenGodResolver(Stem referenceStem) {
    this.stem = referenceStem;
  }

  /**
   * A negative difference becomes % 5 + 5, so reference element 3 and element 1 give -2 → 3
   * (SUPPORTER). Any result outside 0..4 stays "-".
   */
  public String getTenGodName(int relevantStemElement) {
    int number = relevantStemElement - stem.element;

    String tenGodName = "-";

    if (number < 0) {
      number = number % 5 + 5;
    }

    switch (number) {

      case 0:
        tenGodName = TenGod.CONNECTOR;
        break;

      case 1:
        tenGodName = TenGod.CREATOR;
        break;

      case 2:
        tenGodName = TenGod.MANAGER;
        break;

      case 3:
        tenGodName = TenGod.SUPPORTER;
        break;

      case 4:
        tenGodName = TenGod.THINKER;
        break;

      default:
        break;
    }
    return tenGodName;

  }

  /**
   * Equal polarity gives the first name of each pair (FRIEND, ARTIST, PIONEER, WARRIOR,
   * PHILOSOPHER), and unequal polarity gives the second. A distance outside 0..4 gives "-".
   */
  public String getTenGodNameOf(Stem stemToCompare) {
    int number = stemToCompare.element - stem.element;
    boolean polaritiesEqual = false;
    if (stemToCompare.polarity.equals(stem.polarity)) {
      polaritiesEqual = true;
    }
    String result = "-";
    if (number < 0) {
      number = (number % 5) + 5;
    }
    switch (number) {
      case 0:
        if (polaritiesEqual) {
          result = TenGod.FRIEND;
        } else {
          result = TenGod.LEADER;
        }
        break;
      case 1:
        if (polaritiesEqual) {
          result = TenGod.ARTIST;
        } else {
          result = TenGod.PERFORMER;
        }
        break;
      case 2:
        if (polaritiesEqual) {
          result = TenGod.PIONEER;
        } else {
          result = TenGod.DIRECTOR;
        }
        break;
      case 3:
        if (polaritiesEqual) {
          result = TenGod.WARRIOR;
        } else {
          result = TenGod.DIPLOMAT;
        }
        break;
      case 4:
        if (polaritiesEqual) {
          result = TenGod.PHILOSOPHER;
        } else {
          result = TenGod.ANALYZER;
        }
        break;
    }
    return result;
  }


  /**
   * Applies the same distance and polarity rule but returns objects: distance 0 gives BiJian or
   * JieCai, distance 2 gives PianCai or ZhengCai, and any distance outside 0..4 gives XTenGod.
   */
  public TenGod getTenGod(Stem relevantStem) {
    TenGod tenGod;
    boolean polaritiesEqual = false;
    if (relevantStem.polarity.equals(stem.polarity)) {
      polaritiesEqual = true;
    }
    int number = relevantStem.element - stem.element;
    if (number < 0) {
      number = number % 5 + 5;
    }
    switch (number) {
      case 0:
        if (polaritiesEqual) {
          tenGod = new TenGod.BiJian();
        } else {
          tenGod = new TenGod.JieCai();
        }
        break;
      case 1:
        if (polaritiesEqual) {
          tenGod = new TenGod.ShiShen();
        } else {
          tenGod = new TenGod.ShangGuan();
        }
        break;
      case 2:
        if (polaritiesEqual) {
          tenGod = new TenGod.PianCai();
        } else {
          tenGod = new TenGod.ZhengCai();
        }
        break;
      case 3:
        if (polaritiesEqual) {
          tenGod = new TenGod.QiSha();
        } else {
          tenGod = new TenGod.ZhengGuan();
        }
        break;
      case 4:
        if (polaritiesEqual) {
          tenGod = new TenGod.PianYin();
        } else {
          tenGod = new TenGod.ZhengYin();
        }
        break;
      default:
        tenGod = new TenGod.XTenGod();
        break;
    }
    return tenGod;
  }
}
