/*
 * Holds a disc's name and language, both empty until set; only the name has a getter.
 */
package sidecar;

public class DiscInfo {

    private String name;
    private String language;

    public DiscInfo() {
        setName("");
        setLanguage("");
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return this.name;
    }

}
