/*
 * Immutable value for one favourite list row, read by DbHelper and passed between screens as
 * separate extras.
 */
package model;

/**
 * A favourite list: its id, name, image and colour.
 */
public class FavoriteEntry {
    private final long id;
    private final String name;
    private final String image;
    private final int color;

    public FavoriteEntry(long id, String name, String image, int color) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }
}
