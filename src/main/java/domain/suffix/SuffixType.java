package domain.suffix;

import com.google.common.annotations.GwtCompatible;

/** Enum for whether a suffix entry is private/ICANN. */
@GwtCompatible
enum SuffixType {
    /**
     * The first char marks a suffix whose node may have children. The second marks a suffix whose
     * node ends at once, as the parser reads it.
     */
    PRIVATE(':', ','),
    ICANN('!', '?'),
    ;

    private final char firstChar;

    private final char secondChar;

    SuffixType(char firstChar, char secondChar) {
        this.firstChar = firstChar;
        this.secondChar = secondChar;
    }

    /** Returns the corresponding enum value for a given type char. */
    static SuffixType forChar(char code) {
        for (SuffixType type : values()) {
            if (type.getFirstChar() == code || type.getSecondChar() == code) {
                return type;
            }
        }
        // Any char other than the four codes throws.
        throw new IllegalArgumentException("No enum corresponding to given code: " + code);
    }

    char getFirstChar() {
        return firstChar;
    }

    char getSecondChar() {
        return secondChar;
    }
}
