package as.leap;

import java.util.List;
import java.util.Map;

@LASClassName("_FaqItem")
public class LASFaqItem extends LASObject {

	/**
	 * FAQ items come from the server and are read-only here.
	 */
	@Override
	/* package */boolean isEditable() {
		return false;
	}

	/**
	 * Gets the data of this faq item.
	 * 
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> getData() {
		return getList("data");
	}

	/**
	 * Gets the title of this faq item.
	 * 
	 * @return String
	 */
	public String getTitle() {
		// Missing text fields read as "" so callers can show them without null checks; the
		// template getters below return null instead.
		return (has("title")) ? getString("title") : "";
	}

	/**
	 * Gets the faq item content.
	 * 
	 * @return FaqItem content
	 */
	public String getContent() {
		return (has("content")) ? getString("content") : "";
	}

	/**
	 * Gets the user template of this faq item.
	 * 
	 * @return (String) or null if not set
	 */
	public String getUserTemplate() {
		return (has("userTemplate")) ? getString("userTemplate") : null;
	}

	/**
	 * Gets the current template of this faq item.
	 * 
	 * @return (String) or null if not set
	 */
	public String getCurrentTemplate() {
		return (has("currentTemplate")) ? getString("currentTemplate") : null;
	}

}
