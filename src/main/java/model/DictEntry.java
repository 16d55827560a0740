package model;

/**
 * A stored word of the user's data (history or a favourite list) with its translation.
 */
public class DictEntry extends Word {
    private final String translation;

    public DictEntry(long id, String name, int langId, String transcription, String translation) {
        super(id, name, langId, transcription);
        this.translation = translation;
    }

    public String getTranslation() {
        return translation;
    }

    @Override
    public String toString() {
        // Example: "hund" with "a, b" shows "hund | a, b". A null translation throws.
        return translation.isEmpty() ? getName() : getName() + " | " + translation;
    }
}
