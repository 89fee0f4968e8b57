/*
 * Tree node holding a name, title, value, selection flag and children, ordered by name ignoring
 * case.
 */
package unnamed;

import java.util.List;

final class NamedItem implements Comparable
{
    public boolean selected;
    public List<NamedItem> children;
    public String name;
    public String title;
    public String value;
    
    @Override
    public final int compareTo(final Object o) {
        return this.name.compareToIgnoreCase(((NamedItem)o).name);
    }
}
