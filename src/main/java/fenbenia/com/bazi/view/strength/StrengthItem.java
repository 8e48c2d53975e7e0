/*
 * Pairs an element id with a float strength value. Sorting puts larger values first, while
 * equality and hashing use both fields.
 */
package fenbenia.com.bazi.view.strength;

public final class StrengthItem implements Comparable<StrengthItem> {
    private int elementId;
    private float value;

    public StrengthItem(int elementId, float value) {
        this.elementId = elementId;
        this.value = value;
    }

    public final int getElementId() {
        return elementId;
    }

    public final float getValue() {
        return value;
    }

    @Override
    public int compareTo(StrengthItem strengthItem) {
        // Arguments are swapped, so values 2.5 and 1.0 sort as 2.5 first; equal values compare as
        // 0 even when the ids differ.
        return Float.compare(strengthItem.getValue(), this.getValue());
    }

    @Override
    public String toString() {
        return "StrengthItem(elementId=" + elementId + ", value=" + value + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof StrengthItem) {
            StrengthItem strengthItem = (StrengthItem) obj;
            return this.elementId == strengthItem.elementId && Float.compare(this.value, strengthItem.value) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // floatToIntBits agrees with Float.compare equality, so equal items always hash the same;
        // 0.0f and -0.0f differ in both.
        return 31 * elementId + Float.floatToIntBits(value);
    }
}
