package as.leap;

/**
 * {@code LASFaqSection} is a section for faq items ({@link LASFaqItem}).
 *
 */
@LASClassName("_FaqSection")
public class LASFaqSection extends LASObject {

    /**
     * Sections come from the server and are read-only here.
     */
    @Override
    /* package */boolean isEditable() {
        return false;
    }

    /**
     * Gets the title of this section.
     *
     * @return FaqSection title
     */
    public String getTitle() {
        return (has("title")) ? getString("title") : "";
    }

}
