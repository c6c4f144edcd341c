/*
 * Holds a working list of entity wrappers that chained calls narrow, reorder and finally read.
 * Each filter or reorder replaces the list with a new one and returns the same object, typed as
 * the concrete subclass through self(). Calls therefore change the query in place, and chaining
 * keeps the subclass methods available. Terminal methods such as first, random, list and count
 * read the current list without changing it, and most return null rather than throwing when it is
 * empty.
 */
package com.raldanor.api.queries;

import com.raldanor.api.util.Text;
import com.raldanor.api.wrappers.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Common filtering and selection behavior for wrapper collections.
 */
public class Query<T extends Entity, Q extends Query<T, Q>>
{
    /**
     * Replaced as a whole by each narrowing or reordering step; after filter or sorted it holds an
     * unmodifiable list.
     */
    private List<T> entities;

    public Query(Collection<T> entities)
    {
        // The copy separates the query from the caller's collection, so later changes there are
        // not seen; a null collection throws here.
        this.entities = new ArrayList<>(entities);
    }

    public Q filter(Predicate<? super T> predicate)
    {
        this.entities = this.entities.stream()
                .filter(predicate)
                .toList();

        return self();
    }

    public Q omit(Predicate<? super T> predicate)
    {
        return filter(predicate.negate());
    }

    /**
     * An empty ids array keeps nothing because containsId finds no match, while withoutId with no
     * ids keeps everything.
     */
    public Q withId(int... ids)
    {
        return filter(entity -> containsId(ids, entity.getId()));
    }

    public Q withoutId(int... ids)
    {
        return filter(entity -> !containsId(ids, entity.getId()));
    }

    public Q withName(String... names)
    {
        return filter(entity -> Text.equalsAny(entity.getName(), names));
    }

    public Q withoutName(String... names)
    {
        return filter(entity -> !Text.equalsAny(entity.getName(), names));
    }

    /**
     * The value may list several names or ids separated by commas; for example, "Goblin, 3029"
     * keeps an entity whose name matches Goblin under Text.equals or whose id is 3029.
     */
    public Q withNameOrId(String value)
    {
        return filter(entity -> matchesNameOrId(entity, value));
    }

    public Q withoutNameOrId(String value)
    {
        return filter(entity -> !matchesNameOrId(entity, value));
    }

    public Q withOption(String... options)
    {
        return filter(entity -> entity.getActions().stream().anyMatch(action -> Text.equalsAny(action, options)));
    }

    public Q withoutOption(String... options)
    {
        return filter(entity -> entity.getActions().stream().noneMatch(action -> Text.equalsAny(action, options)));
    }

    public Q sorted(Comparator<T> comparator)
    {
        this.entities = this.entities.stream()
                .sorted(comparator)
                .toList();

        return self();
    }

    public Q reverse()
    {
        List<T> reversed = new ArrayList<>(this.entities);
        Collections.reverse(reversed);
        this.entities = reversed;
        return self();
    }

    /**
     * Keeps the first entity seen for each key in the current order. Entities with a non-negative
     * id are keyed by id and the rest by normalized name, so a repeated id 5 collapses to one
     * entity. The seen set fills up as the filter runs.
     */
    public Q unique()
    {
        HashSet<String> seen = new HashSet<>();
        return filter(entity -> {
            String key = entity.getId() >= 0
                    ? "id:" + entity.getId()
                    : "name:" + Text.normalize(entity.getName());
            return seen.add(key);
        });
    }

    public T first()
    {
        return this.entities.isEmpty() ? null : this.entities.get(0);
    }

    public Optional<T> firstOptional()
    {
        return Optional.ofNullable(first());
    }

    /**
     * Searches the current list without narrowing it, unlike filter.
     */
    public T first(Predicate<T> predicate)
    {
        return this.entities.stream()
                .filter(predicate)
                .findFirst()
                .orElse(null);
    }

    public T last()
    {
        return this.entities.isEmpty() ? null : this.entities.get(this.entities.size() - 1);
    }

    public T random()
    {
        if (this.entities.isEmpty())
        {
            return null;
        }

        return this.entities.get(ThreadLocalRandom.current().nextInt(this.entities.size()));
    }

    public T min(Comparator<T> comparator)
    {
        return this.entities.stream()
                .min(comparator)
                .orElse(null);
    }

    public T max(Comparator<T> comparator)
    {
        return this.entities.stream()
                .max(comparator)
                .orElse(null);
    }

    public List<T> list()
    {
        return List.copyOf(this.entities);
    }

    /**
     * A negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<T> list(int limit)
    {
        return this.entities.stream()
                .limit(limit)
                .toList();
    }

    public List<T> shuffledList()
    {
        return shuffledList(this.entities.size());
    }

    /**
     * Shuffles a copy, so the query's own order is left untouched.
     */
    public List<T> shuffledList(int limit)
    {
        List<T> shuffled = new ArrayList<>(this.entities);
        Collections.shuffle(shuffled);
        return shuffled.stream()
                .limit(limit)
                .toList();
    }

    public Stream<T> stream()
    {
        return this.entities.stream();
    }

    public int count()
    {
        return this.entities.size();
    }

    public boolean exists()
    {
        return !this.entities.isEmpty();
    }

    public boolean empty()
    {
        return this.entities.isEmpty();
    }

    /**
     * The unchecked cast holds only when each subclass passes itself as Q, as GameObjectQuery does
     * with Query<GameObject, GameObjectQuery>.
     */
    @SuppressWarnings("unchecked")
    protected final Q self()
    {
        return (Q) this;
    }

    private static boolean containsId(int[] ids, int entityId)
    {
        for (int id : ids)
        {
            if (id == entityId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Each comma-separated part is first compared with the name and then parsed as an id; a part
     * that is not an integer is matched by name only. A null or blank value matches nothing, so
     * withoutNameOrId then keeps everything.
     */
    private static boolean matchesNameOrId(Entity entity, String value)
    {
        if (value == null || value.isBlank())
        {
            return false;
        }

        for (String part : value.split(","))
        {
            String trimmed = part.trim();
            if (trimmed.isEmpty())
            {
                continue;
            }

            if (Text.equals(entity.getName(), trimmed))
            {
                return true;
            }

            try
            {
                if (Integer.parseInt(trimmed) == entity.getId())
                {
                    return true;
                }
            }
            catch (NumberFormatException ignored)
            {
                // Name only.
            }
        }

        return false;
    }
}
