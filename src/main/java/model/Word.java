package model;

/**
 * A dictionary word. An id below 1 means the word is not resolved against the dictionary yet.
 */
public class Word {
    private final long id;
    private final String name;
    private final int langId;
    private final String transcription;

    public Word(long id, String name, int langId, String transcription) {
        this.id = id;
        this.name = name;
        this.langId = langId;
        this.transcription = transcription;
    }

    /**
     * The unresolved form, id -1 and no transcription, which findEntry returns for a missing word.
     */
    public Word(String name, int langId) {
        this(-1, name, langId, "");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLangId() {
        return langId;
    }

    public String getTranscription() {
        return transcription;
    }

    /** The text shown for the word in drop-downs and lists. */
    @Override
    public String toString() {
        return name;
    }
}
