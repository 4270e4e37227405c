package co.s12e.one.v2.util;

import java.text.Normalizer;

/**
 * Text as it is compared when names are sorted and sectioned: accents taken off ("É" gives "E").
 */
public final class TextNormalizer {
    private TextNormalizer() {
    }

    /**
     * A null text gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }
}
