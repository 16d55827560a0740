package result;

import model.Word;

/**
 * One translation of a looked-up word: the translation is itself a word of the other direction.
 */
public class ResultItem extends Word {
    private final Word entry;

    public ResultItem(Word entry, Word translation) {
        // Takes every field from the translation; the looked-up word is kept apart as entry.
        super(translation.getId(), translation.getName(), translation.getLangId(), translation.getTranscription());
        this.entry = entry;
    }

    public Word getEntry() {
        return entry;
    }
}
