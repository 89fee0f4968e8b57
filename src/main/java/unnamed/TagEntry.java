package unnamed;

import java.util.List;

/**
 * Model class for a parsed TLV tag, ordered by tag ignoring case.
 */
final class TagEntry implements Comparable<Object> {
    /** Tag label name */
    public String name;
    /** Tag */
    public String tag;
    /** Is constructed (has children) */
    public boolean constructed;
    /** Tag value (hex string) */
    public String value;
    /** Child tags (if constructed) */
    public List<TagEntry> children;

    @Override
    public final int compareTo(Object o) {
        final TagEntry e = (TagEntry) o;

        return this.tag.compareToIgnoreCase(e.tag);
    }
}
