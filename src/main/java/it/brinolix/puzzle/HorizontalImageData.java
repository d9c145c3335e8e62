/*
 * Holds one saved game as the player's lists show it: the picture and thumbnail URLs, the board
 * size, the formatted time and whether the game is complete. The Utility readers fill it from the
 * saved JSON, and ImageListFragment reads the URLs, size and time string for its cells and for
 * resuming.
 */
package it.brinolix.puzzle;

/**
 * One saved game as the lists of the player's puzzles show it.
 */
public class HorizontalImageData {

    private String url;
    private String urlMin;
    /**
     * The board's side in tiles, which the lists show as "NxN".
     */
    private int size;
    private long time;
    /**
     * The elapsed time, already formatted, for example "01:01".
     */
    private String timeString;
    private boolean complete;
    private int mBackgroundColor;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlMin() {
        return urlMin;
    }

    public void setUrlMin(String urlMin) {
        this.urlMin = urlMin;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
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

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getmBackgroundColor() {
        return mBackgroundColor;
    }
}
