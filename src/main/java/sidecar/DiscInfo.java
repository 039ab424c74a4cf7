package sidecar;

public class DiscInfo {

    private String title;
    private String description;

    public DiscInfo() {
        setName("");
        setLanguage("");
    }

    public void setName(String title) {
        this.title = title;
    }
    
    public void setLanguage(String description) {
        this.description = description;
    }

    public String getName() {
        return this.title;
    }

}
