package ru.bralevan.lovehunter.otherLibraries.drawer;

/**
 * The account shown at the top of the drawer: a title (the name) and a subtitle (the age).
 */
public class MaterialAccount {

    private String title;
    private String subTitle;

    /**
     * Both values are kept as given; addAccount shows the title as the name and the subtitle as
     * the age.
     */
    public MaterialAccount(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
