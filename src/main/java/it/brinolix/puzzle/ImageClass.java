/*
 * Holds one picture entry read from a category's assets JSON: its URLs, author and author link.
 * Once the picture has been played, it also carries the saved game: board size, elapsed time and
 * tile order. Utility.imageClassToJSon writes such an object out, and the in-progress and
 * completed lists read it back as HorizontalImageData. In the tests, a picture with an empty link
 * has linkAuthor "".
 */
package it.brinolix.puzzle;

/**
 * A picture of a category and, once played, the saved game on it.
 */
public class ImageClass {

    private int id;
    private String author;
    private String url;
    private String urlMinSize;
    private String linkAuthor;
    private boolean loaded;
    /**
     * Public, yet also reached through isCompleted and setCompleted. Both paths read and write
     * this same field.
     */
    public boolean isCompleted;
    private int size;
    /**
     * Milliseconds: in the tests, 61000 goes with the time string "01:01".
     */
    private long time;
    private String timeString;
    /**
     * One number per board cell in row order, so a size of 2 gives four entries. The tests save
     * {3, 1, 2, 0}, which is written out as "3,1,2,0,".
     */
    private int[] tiles;

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlMinSize() {
        return urlMinSize;
    }

    public void setUrlMinSize(String urlMinSize) {
        this.urlMinSize = urlMinSize;
    }

    public String getLinkAuthor() {
        return linkAuthor;
    }

    public void setLinkAuthor(String linkAuthor) {
        this.linkAuthor = linkAuthor;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    /**
     * Returns the stored array itself, so changes made by the caller also change this object.
     */
    public int[] getTiles() {
        return tiles;
    }

    public void setTiles(int[] tiles) {
        this.tiles = tiles;
    }
}
