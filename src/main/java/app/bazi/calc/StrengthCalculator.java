/*
 * Scores how strongly each element, or each stem position, is present in a list of pillars, as
 * percentages of a fixed 140. accumulate adds the life-stage scores of each pillar stem, and of
 * the stems from each branch's getHouseElements, into a SparseArray keyed by the named attribute.
 * It then adds support between same-element stems, which fades with pillar distance. Along the way
 * it calls addStrengthCounter on the Stem objects and reads strengthCounter back, so results
 * depend on what those objects already hold.
 */
package app.bazi.calc;

import android.util.SparseArray;

import java.util.List;

import fenbenia.com.bazi.models.Pillar;
import fenbenia.com.bazi.models.Stem;

class StrengthCalculator {

  private static StrengthCalculator instance;

  /**
   * Reads keys 0 to size() - 1 with a default of 0 and maps each value to value * 100 / 140; the
   * two callers seed exactly those keys.
   */
  private SparseArray<Float> normalize(SparseArray<Float> counters) {
    SparseArray<Float> normalized = new SparseArray<>();
    for (int i = 0; i < counters.size(); i++) {
      float value = counters.get(i, (float) 0) * 100 / getNormalizer();
      normalized.put(i, value);
    }
    return normalized;
  }


  /**
   * First pass: a pillar stem adds its life-stage score on its own branch times 5/6. Branch stems
   * add their score on that branch as 5/6, 3/6 and 1/6 for the first three, and unused shares go
   * to the last one. So a lone stem gets 9/6 and a pair gets 5/6 and 4/6. Anything from the pillar
   * at index 2 counts five times, and in this pass attribute 99 keeps a stem out of its counter
   * and its strengthCounter.
   */
  private SparseArray<Float> accumulate(List<Pillar> pillars, SparseArray<Float> counters,
                                        String type) {
    int standardAliveCount = 5, readyCount = 6;
    for (int j = 0; j < pillars.size(); j++) {
      Pillar pillar = pillars.get(j);
      LifeStageTable lifeStageTable = LifeStageTable.getInstance(pillar.getStem());
      float value = (lifeStageTable.getLifeStage(pillar.getBranch())).score * (float) standardAliveCount / (float) readyCount;
      if (j == 2) {
        value = value * 5;
      }
      int elementOfStem = (Integer) pillar.getStem().getAttributeByName(type);
      if (elementOfStem != 99) {
        pillar.getStem().addStrengthCounter(value);
        counters.put(elementOfStem, (counters.get(elementOfStem, (float) 0) + value));
      }
      List<Stem> elements = pillar.getBranch().getHouseElements();
      for (int i = 0; i < elements.size(); i++) {
        Stem stem = elements.get(i);
        int elementOfHouseStem = (Integer) stem.getAttributeByName(type);
        LifeStageTable lifeStageTable2 = LifeStageTable.getInstance(stem);
        float energy = (lifeStageTable2.getLifeStage(pillar.getBranch())).score;
        float counterIncrement1 = (energy * standardAliveCount) / readyCount;
        float counterIncrement2 = (energy * 3) / readyCount;
        float counterIncrement3 = (energy * 1) / readyCount;
        // main, middle and residual hidden stems get decreasing shares
        float counterIncrements;
        if (i == 0) {
          counterIncrements = counterIncrement1;
          if (elements.size() <= 1) {
            counterIncrements = counterIncrement1 + counterIncrement2 + counterIncrement3;
          }
        } else if (i == 1) {
          counterIncrements = counterIncrement2;
          if (elements.size() <= 2) {
            counterIncrements = counterIncrement2 + counterIncrement3;
          }
        } else if (i == 2) {
          counterIncrements = counterIncrement3;
        } else {
          counterIncrements = 0;
        }
        float counterModifier = counterIncrements;
        if (j == 2) {
          counterModifier = counterIncrements * 5;
        }
        if (elementOfHouseStem != 99) {
          stem.addStrengthCounter(counterModifier);
          counters.put(elementOfHouseStem, counters.get(elementOfHouseStem) + counterModifier);
        }
      }
    }
    // Second pass: each same-element branch stem in any pillar adds its strengthCounter to the
    // pillar stem, times 2.0 (same polarity) or 1.6 (other) and times 0.8 to the power of the
    // pillar distance. In return it receives the pillar stem's strengthCounter under the same
    // factors. A same-polarity stem holding 10 one pillar away adds 10 * 2.0 * 0.8 = 16. Stems
    // raised while handling one pillar feed the sums of the later ones.
    for (int i = 0; i < pillars.size(); i++) {
      Pillar pillar = pillars.get(i);
      double sumOfPillarElements = 0;
      Stem stem = pillar.getStem();
      for (int k = 0; k < pillars.size(); k++) {
        List<Stem> elements = pillars.get(k).getBranch().getHouseElements();
        for (int l = 0; l < elements.size(); l++) {
          Stem otherStem = elements.get(l);
          double otherStemSupportIncrement = otherStem.strengthCounter;
          double alpha = 0.8f;
          double weakeningCoefficient = Math.pow(alpha, Math.abs(k - i));

          if (otherStem.element == stem.element) {
            float f;
            if (!stem.polarity.equals(otherStem.polarity)) {
              f = 1.6f;
            } else {
              f = 2.0f;
            }
            otherStemSupportIncrement = f * otherStemSupportIncrement;

            otherStemSupportIncrement = otherStemSupportIncrement * weakeningCoefficient;
            sumOfPillarElements = (otherStemSupportIncrement) + sumOfPillarElements;

            int hiddenKey = (Integer) otherStem.getAttributeByName(type);
            float support = (float) ((stem.strengthCounter * f) * weakeningCoefficient);
            otherStem.addStrengthCounter(support);
            if (hiddenKey != 99) {
              counters.put(hiddenKey, counters.get(hiddenKey, (float) 0) + support);
            }
          }
        }
      }
      int stemKey = (Integer) pillar.getStem().getAttributeByName(type);
      stem.addStrengthCounter((float) sumOfPillarElements);
      if (stemKey != 99) {
        counters.put(stemKey, counters.get(stemKey, (float) 0) + (float) sumOfPillarElements);
      }
    }

    return counters;

  }

  static StrengthCalculator getInstance() {
    if (instance == null)
      instance = new StrengthCalculator();
    return instance;
  }


  /**
   * A raw total of 140 normalizes to 100.
   */
  private float getNormalizer() {
    return 140;

  }

  /**
   * Seeds element keys 0..4 with zero so that normalize and the additions find each key.
   */
  SparseArray<Float> getElementStrengths(List<Pillar> pillars) {
    SparseArray<Float> elements = new SparseArray<>();
    elements.put(1, (float) 0);
    elements.put(2, (float) 0);
    elements.put(3, (float) 0);
    elements.put(4, (float) 0);
    elements.put(0, (float) 0);
    SparseArray<Float> elementAcc = accumulate(pillars, elements, "element");
    return normalize(elementAcc);
  }

  /**
   * Same seeding for the ten position keys 0..9.
   */
  SparseArray<Float> getPositionStrengths(List<Pillar> pillars) {
    SparseArray<Float> positions = new SparseArray<>();
    positions.put(4, (float) 0);
    positions.put(5, (float) 0);
    positions.put(6, (float) 0);
    positions.put(7, (float) 0);
    positions.put(8, (float) 0);
    positions.put(9, (float) 0);
    positions.put(0, (float) 0);
    positions.put(1, (float) 0);
    positions.put(2, (float) 0);
    positions.put(3, (float) 0);
    SparseArray<Float> positionAcc = accumulate(pillars, positions, "position");
    return normalize(positionAcc);
  }
}
