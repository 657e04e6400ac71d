/*
 * Implemented by IndexedSectionSource; the position arguments index the labels that getLabels
 * returns.
 */
package sections;

/**
 * One catalogue section of the side menu: its type index and the lists its spinner offers.
 */
public interface SectionSource {
    int getTypeIndex();

    String[] getLabels();

    String getType(int position);

    String getSearchQuery(int position);

    String getSortKey(int position);
}
