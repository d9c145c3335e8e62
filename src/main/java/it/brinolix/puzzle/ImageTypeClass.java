package it.brinolix.puzzle;

/**
 * A picture category: its cover, its name and the assets file that lists its pictures.
 */
public class ImageTypeClass {

    private int id;
    private String imagePath;
    private String text;
    private String fileImages;

    public void setId(int id) {
        this.id = id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFileImages() {
        return fileImages;
    }

    public void setFileImages(String fileImages) {
        this.fileImages = fileImages;
    }
}
