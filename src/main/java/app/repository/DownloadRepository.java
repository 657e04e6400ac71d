/*
 * Declares the contract of a repository queried with Item, Key, Node, DescriptorSet, Slot, Filter
 * and Summary values. It offers lookups returning entities, summaries or result sets, boolean
 * predicates, counts, and a few void calls. No logic lives here; behaviour comes entirely from the
 * implementing class, so callers cannot assume any method accepts null.
 */
package app.repository;

import errors.ErrorInfo;
import filters.Filter;
import collection.DescriptorSet;
import model.EntryList;
import model.Item;
import model.Key;
import model.Node;
import types.Element;
import types.Entity;
import types.Group;
import types.Info;
import types.ResultSet;
import types.Slot;
import types.Summary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public interface DownloadRepository {
    Summary getSummary(Item value0);

    Entity findFirstItem(Item value0);

    boolean hasItem(Item value0);

    Entity findItem(Item value0);

    Item normalize(Item value0);

    EntryState getEntryState(Key value0);

    boolean isEnabled(Key value0);

    /**
     * Raw Collection, like the ArrayList taken by mergeAll and the Set returned by getKeys, so
     * element types are not checked by the compiler and callers must cast.
     */
    Collection listChildren(Node value0);

    ResultSet wrapResult(Slot value0);

    Entity findByKey(Key value0);

    int countFor(Node value0);

    Entity loadAll(Item value0);

    boolean isWritable(Key value0);

    Element getChildren(Item value0);

    Entity convertItem(Summary value0);

    EntryList getParentInfo(Key value0);

    Info getInfo(Key value0);

    boolean isRemovable(Node value0);

    Element findKey(Key value0);

    /**
     * clearKey, setEntry, clearGroup and removeKey return nothing, so a caller gets no result to
     * check and can only observe their effect through later queries.
     */
    void clearKey(Key value0);

    Entity convertSummary(Summary value0);

    boolean isSameRef(Key value0, Key value1);

    boolean isOpen(Node value0);

    boolean matchesFilter(Filter value0, Node value1);

    void setEntry(Key value0, Node value1);

    int countItems(Item value0);

    boolean sameKind(Node value0, Node value1);

    void clearGroup(Item value0);

    Key resolveAlias(Key value0);

    int sizeOf(Filter value0);

    boolean isLocked(Key value0);

    boolean isActive(Node value0);

    ResultSet loadOne(Item value0);

    boolean isDeleted(Key value0);

    boolean isReady(Item value0);

    ResultSet buildPair(Key value0, Key value1);

    Entity convertResult(Info value0);

    boolean isExpanded(Node value0);

    boolean isBlocked(DescriptorSet value0);

    Group getGroup(Item value0);

    Slot getSlot(Item value0, int value1);

    ResultSet getResultSet(DescriptorSet value0);

    boolean hasValue(DescriptorSet value0);

    boolean isEmptyResult(ResultSet value0);

    int getCount(DescriptorSet value0);

    Entity updateFlag(Key value0, boolean value1);

    boolean isVisible(Node value0);

    boolean isAvailable(Key value0);

    Slot getItemAt(Key value0, int value1);

    Filter entry(Node value0, int value1);

    Status getStatus(DescriptorSet value0);

    void removeKey(Key value0);

    int indexOf(Slot value0);

    boolean isEmptyEntry(Slot value0);

    Slot error(ErrorInfo value0);

    ResultSet mergeAll(ArrayList value0);

    int countEntries(EntryList value0);

    boolean isPending(Node value0);

    DescriptorSet getOwner(Key value0);

    Slot getEntryAt(EntryList value0, int value1);

    Set getKeys(Key value0);

    boolean shouldIgnoreDescriptor(Key value0);

    boolean isMarked(Node value0);
}
