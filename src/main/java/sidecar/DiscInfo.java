package sidecar;

public class DiscInfo {

    private String title;
    private String description;

    public DiscInfo() {
        setTitle("");
        setDescription("");
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.title;
    }

}
