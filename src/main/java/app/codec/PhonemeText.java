package app.codec;

import org.apache.commons.codec.language.bm.Rule;

/**
 * Utility-class for work with {@link Rule.Phoneme}.
 */
public final class PhonemeText {
    /**
     * Needs 0 <= start <= end <= text length, otherwise subSequence throws.
     */
    public static String getPhonemeSubstring(Rule.Phoneme p, int start, int end) {
        return p.getPhonemeText().subSequence(start, end).toString();
    }
}
