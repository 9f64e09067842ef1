package common.activity;

/**
 * One card of the what's-new screen; the description is HTML.
 */
public class WhatsNewItem
{
    private final String title;
    private final String description;

    /**
     * Both strings are kept as given. Callers pass text that has already gone through Translator.
     */
    public WhatsNewItem(String title, String description)
    {
        this.title = title;
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }
}
