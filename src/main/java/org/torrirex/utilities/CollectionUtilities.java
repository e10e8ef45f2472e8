package org.torrirex.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.torrirex.utilities.collections.Enumeration2Iterator;
import org.torrirex.utilities.collections.Iterator2Enumeration;

/**
 * Classe des outils pour les collections tel que {@link List}, {@link Set} et
 * {@link Map}.
 */
public final class CollectionUtilities {

	/**
	 * Interface d'une usine à collections. En créant une nouvelle collection le
	 * pattern {@link CollectionFactory} permet d'utiliser une autre class
	 * qu'un {@link java.util.ArrayList} comme valeur par défaut pour créer un
	 * liste la classe voulue.
	 */
	public interface CollectionFactory {

		/**
		 * Crée une nouvelle liste vide.
		 * 
		 * @param <T>
		 *            le type des éléments de la liste.
		 * @return une nouvelle liste vide.
		 */
		<T> List<T> newList();

		/**
		 * Crée une nouvelle liste vide de caractère spécifiée(qui a la même
		 * capacité de stockage).
		 * 
		 * @param initialCapacity
		 *            capacité de la liste à créer.
		 * @param <T>
		 *            le type des éléments de la liste.
		 * @return une nouvelle liste vide.
		 */
		<T> List<T> newList(int initialCapacity);

		/**
		 * Renvoie une liste contenant les éléments de la collection passée en
		 * paramètre, dans l'ordre où ils sont retournés par l'itérateur de la
		 * collection.
		 * 
		 * @param initialList
		 *            liste initiale
		 * @param <T>
		 *            le type des éléments de la liste.
		 * @return une nouvelle liste.
		 */
		<T> List<T> newList(final Collection<T> initialList);

		/**
		 * Crée une nouvelle liste synchronisée.
		 * 
		 * @param <T>
		 *            le type des éléments de la liste.
		 * @return une nouvelle liste vide.
		 */
		<T> List<T> newSynchronizedList();

		/**
		 * Creation d'une nouvelle liste thread-safe.
		 * 
		 * @param <T>
		 *            le type des éléments de la liste.
		 * @return une nouvelle liste vide thread-safe
		 */
		<T> List<T> newConcurrentList();

		/**
		 * Crée une nouvelle liste synchronisée vide de caractère
		 * spécifiée(qui a la même capacité de stockage).
		 * 
		 * @param initialCapacity
		 *            capacité de la liste à créer.
		 * @param <T>
		 *            le type des éléments de la liste.
		 * @return une nouvelle liste synchronisée vide.
		 */
		<T> List<T> newSynchronizedList(int initialCapacity);

		/**
		 * Retourne une nouvelle map vide.
		 * 
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @return une nouvelle map vide.
		 */
		<K, V> Map<K, V> newMap();

		/**
		 * Retourne une nouvelle map de taille initiale spécifiée.
		 * 
		 * @param initialCapacity
		 *            taille initiale de la map.
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @return Une nouvelle map de taille intiale spécifiée.
		 */
		<K, V> Map<K, V> newMap(int initialCapacity);

		/**
		 * Retourne une nouvelle map synchronisée. Cette map utilise
		 * l'algorithme Hashtable.
		 * 
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @return Une nouvelle map synchronisée.
		 */
		<K, V> Map<K, V> newSynchronizedMap();

		/**
		 * Retourne une nouvelle ConcurrentMap.
		 * 
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @return Une nouvelle map synchronisée.
		 */
		<K, V> Map<K, V> newConcurrentMap();

		/**
		 * Retourne une nouvelle map synchronisée de taille initiale spécifiée.
		 * 
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @param initialCapacity
		 *            taille initiale de la map.
		 * @return Une nouvelle map synchronisée.
		 */
		<K, V> Map<K, V> newSynchronizedMap(int initialCapacity);

		/**
		 * Retourne une nouvelle map triée.
		 * 
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @return Une nouvelle map triée.
		 */
		<K, V> SortedMap<K, V> newSortedMap();

		/**
		 * Retourne une nouvelle map triée synchronisée.
		 * 
		 * @param <K>
		 *            le type des éléments de la clé.
		 * @param <V>
		 *            le type des éléments de la valeur.
		 * @return Une nouvelle map triée synchronisée.
		 */
		<K, V> SortedMap<K, V> newSynchronizedSortedMap();

		/**
		 * Retourne un nouveau set.
		 * 
		 * @param <T>
		 *            le type des éléments du set.
		 * @return un set.
		 */
		<T> Set<T> newSet();

		/**
		 * Retourne un nouveau set de taille initiale spécifiée.
		 * 
		 * @param initialCapacity
		 *            taille initiale du set.
		 * @param <T>
		 *            le type des éléments du set.
		 * @return un set de taille intiale spécifiée.
		 */
		<T> Set<T> newSet(int initialCapacity);

		/**
		 * Retourne un set synchronisé.
		 * 
		 * @param <T>
		 *            le type des éléments du set.
		 * @return le set synchronisé.
		 */
		<T> Set<T> newSynchronizedSet();

		/**
		 * Retourne un Set concurrent
		 * 
		 * @param <T>
		 *            le type des éléments du set.
		 * @return le set synchronisé.
		 */
		<T> Set<T> newConcurrentSet();

		/**
		 * Retourne un set synchronisé.
		 * 
		 * @param <T>
		 *            le type des éléments du set.
		 * @param initialCapacity
		 *            capacité initiale du set.
		 * @return le set synchronisé.
		 */
		<T> Set<T> newSynchronizedSet(int initialCapacity);

	}

	/** Instance par défaut du {@link CollectionFactory}. */
	private static CollectionFactory factory = new DefaultCollectionFactory();

	/** Liste vide. */
	static List<?> EMPTY_LIST = Collections.EMPTY_LIST;

	/** Map vide. */
	static Map<?, ?> EMPTY_MAP = Collections.EMPTY_MAP;

	/** Set vide. */
	static Set<?> EMPTY_SET = Collections.EMPTY_SET;

	/**
	 * Retourne la factory courante de collection.
	 * 
	 * @return la factory de collection courrament utilisé.
	 */
	public static CollectionFactory getFactory() {
		return factory;
	}

	/**
	 * Initialisation de la factory.
	 * 
	 * @param factory
	 *            La factory.
	 */
	public static void setFactory(final CollectionFactory factory) {
		// Only collections created after this call use the new factory. With null, every
		// factory-based method then throws NullPointerException.
		CollectionUtilities.factory = factory;
	}

	/**
	 * Retourne une liste typé sans aucun élement. Cette liste n'est pas
	 * modifiable et ne reconnait donc aucun élèment.
	 * 
	 * @param <T>
	 *            type de la liste.
	 * @return La liste vide.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> emptyList() {
		// The shared list holds nothing and rejects additions, so the unchecked cast can never
		// yield an element of the wrong type. Every caller gets the same instance.
		return (List<T>) EMPTY_LIST;
	}

	/**
	 * Retourne une map typé sans aucun élement. Cette map n'est pas modifiable
	 * et ne reconnait donc aucun élèment.
	 * 
	 * @param <K>
	 *            type de clé de la map.
	 * @param <V>
	 *            type de valeur de la map.
	 * @return La map vide.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> emptyMap() {
		// Same shared immutable instance for every key and value type.
		return (Map<K, V>) EMPTY_MAP;
	}

	/**
	 * Retourne un set typé sans aucun élement. Ce set n'est pas modifiable et
	 * ne reconnait donc aucun élèment.
	 * 
	 * @param <T>
	 *            type des éléments du set.
	 * @return Le set vide.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Set<T> emptySet() {
		// Same shared immutable instance for every element type.
		return (Set<T>) EMPTY_SET;
	}

	/**
	 * Retourne une nouvelle liste vide.
	 * 
	 * @param <T>
	 *            le type des éléments de la liste.
	 * @return une liste vide.
	 */
	public static <T> List<T> newList() {
		// All newXxx methods delegate to whichever factory is current at call time.
		return factory.newList();
	}

	/**
	 * Retourne une nouvelle liste vide de caractère spécifiée(qui a la même
	 * capacité de stockage).
	 * 
	 * @param initialCapacity
	 *            capacité initiale de la liste.
	 * @param <T>
	 *            le type des éléments de la liste.
	 * @return une liste vide de taille initiale.
	 */
	public static <T> List<T> newList(final int initialCapacity) {
		return factory.newList(initialCapacity);
	}

	/**
	 * Retourne une liste contenant les éléments de la collection passée en
	 * paramètre, dans l'ordre où ils sont retournés par l'itérateur de la
	 * collection.
	 * 
	 * @param initialList
	 *            liste initiale
	 * @param <T>
	 *            le type des éléments de la liste.
	 * @return une nouvelle liste.
	 */
	public static <T> List<T> newList(final Collection<T> initialList) {
		return factory.newList(initialList);
	}

	/**
	 * Retourne une liste synchronisée. Par défaut, c'est un
	 * {@link java.util.Vector}.
	 * 
	 * @param <T>
	 *            le type des éléments de la liste.
	 * @return une liste synchronisée.
	 */
	public static <T> List<T> newSynchronizedList() {
		return factory.newSynchronizedList();
	}

	/**
	 * Retourne une liste concurante. Par défaut, c'est un
	 * {@link CopyOnWriteArrayList}.
	 * 
	 * @param <T>
	 *            le type des éléments de la liste.
	 * @return une liste concurrente.
	 */
	public static <T> List<T> newConcurrentList() {
		return factory.newConcurrentList();
	}

	/**
	 * Retourne une liste synchronisée de taille initiale spécifiée.
	 * 
	 * @param initialCapacity
	 *            taille initiale de la liste.
	 * @param <T>
	 *            le type des éléments de la liste.
	 * @return une liste synchronisée.
	 */
	public static <T> List<T> newSynchronizedList(final int initialCapacity) {
		return factory.newSynchronizedList(initialCapacity);
	}

	/**
	 * Retourne une nouvelle map vide.
	 * 
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @return une map vide.
	 */
	public static <K, V> Map<K, V> newMap() {
		return factory.newMap();
	}

	/**
	 * Retourne une nouvelle map de taille initiale spécifiée.
	 * 
	 * @param initialCapacity
	 *            taille initiale de la map.
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @return une map de taille intiale spécifiée.
	 */
	public static <K, V> Map<K, V> newMap(final int initialCapacity) {
		return factory.newMap(initialCapacity);
	}

	/**
	 * Retourne une nouvelle map synchronisée. Cette map utilise l'algorithme
	 * Hashtable.
	 * 
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @return une map synchronisée.
	 */
	public static <K, V> Map<K, V> newSynchronizedMap() {
		return factory.newSynchronizedMap();
	}

	/**
	 * Retourne une nouvelle ConcurrentMap.
	 * 
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @return une map synchronisée.
	 */
	public static <K, V> Map<K, V> newConcurrentMap() {
		return factory.newConcurrentMap();
	}

	/**
	 * Retourne une nouvelle map synchronisée de taille initiale spécifiée.
	 * 
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @param initialCapacity
	 *            taille initiale de la map.
	 * @return une map synchronisée.
	 */
	public static <K, V> Map<K, V> newSynchronizedMap(final int initialCapacity) {
		return factory.newSynchronizedMap(initialCapacity);
	}

	/**
	 * Retourne une nouvelle map triée.
	 * 
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @return une map triée.
	 */
	public static <K, V> SortedMap<K, V> newSortedMap() {
		return factory.newSortedMap();
	}

	/**
	 * Retourne une nouvelle map triée synchronisée.
	 * 
	 * @param <K>
	 *            le type des éléments de la clé.
	 * @param <V>
	 *            le type des éléments de la valeur.
	 * @return une map triée synchronisée.
	 */
	public static <K, V> SortedMap<K, V> newSynchronizedSortedMap() {
		return factory.newSynchronizedSortedMap();
	}

	/**
	 * Retourne un nouveau set.
	 * 
	 * @param <T>
	 *            le type des éléments du set.
	 * @return un set.
	 */
	public static <T> Set<T> newSet() {
		return factory.newSet();
	}

	/**
	 * Retourne un nouveau set de taille initiale spécifiée.
	 * 
	 * @param initialCapacity
	 *            taille initiale du set.
	 * @param <T>
	 *            le type des éléments du set.
	 * @return un set de taille intiale spécifiée.
	 */
	public static <T> Set<T> newSet(final int initialCapacity) {
		return factory.newSet(initialCapacity);
	}

	/**
	 * Retourne un set synchronisé.
	 * 
	 * @param <T>
	 *            le type des éléments du set.
	 * @return le set synchronisé.
	 */
	public static <T> Set<T> newSynchronizedSet() {
		return factory.newSynchronizedSet();
	}

	/**
	 * Retourne un Set concurrent.
	 * 
	 * @param <T>
	 *            le type des éléments du set.
	 * @return le set synchronisé.
	 */
	public static <T> Set<T> newConcurrentSet() {
		return factory.newConcurrentSet();
	}

	/**
	 * Retourne un set synchronisé.
	 * 
	 * @param initialCapacity
	 *            capacite du set
	 * @param <T>
	 *            le type des éléments du set.
	 * @return le set synchronisé.
	 */
	public static <T> Set<T> newSynchronizedSet(final int initialCapacity) {
		return factory.newSynchronizedSet(initialCapacity);
	}

	/**
	 * Convertit une enumération en itérateur.
	 * 
	 * @param <T>
	 *            Le type de l'élément des deux collections.
	 * @param enumeration
	 *            L'énumération source.
	 * @return L'itérateur.
	 */
	public static <T> Iterator<T> enumeration2Iterator(
			final Enumeration<T> enumeration) {
		return new Enumeration2Iterator<T>(enumeration);
	}

	/**
	 * Convertit un itérateur en énumération.
	 * 
	 * @param <T>
	 *            Le type de l'élément des deux collections.
	 * @param iterator
	 *            L'itérateur source.
	 * @return L'énumération.
	 */
	public static <T> Enumeration<T> iterator2Enumeration(
			final Iterator<? extends T> iterator) {
		return new Iterator2Enumeration<T>(iterator);
	}

	/**
	 * Compte le nombre d'éléments de l'énumération.
	 * 
	 * @param enumeration
	 *            Enumération.
	 * @return Le nombre d'éléments.
	 */
	public static int countEnumeration(final Enumeration<?> enumeration) {
		// Consumes the enumeration, which is exhausted afterwards. A null enumeration throws
		// NullPointerException.
		int count = 0;
		while (enumeration.hasMoreElements()) {
			enumeration.nextElement();
			count++;
		}
		return count;
	}

	/**
	 * Converti une énumération en une collection générique.
	 * 
	 * @param <T>
	 *            Le type des éléments de la collection.
	 * @param enumeration
	 *            L'énumération d'origine.
	 * @return La collection correspondant à l'énumération.
	 */
	public static <T> Collection<T> enumeration2Collection(
			final Enumeration<T> enumeration) {
		// The list type follows the current factory. Elements keep the enumeration's order, and
		// duplicates are kept.
		final List<T> values = newList();
		while (enumeration.hasMoreElements()) {
			values.add(enumeration.nextElement());
		}
		return values;
	}

	/**
	 * Copie la collection spécifié en la convertissant en liste.
	 * 
	 * @param <T>
	 *            Le type des éléments de la collection.
	 * @param collection
	 *            Le collection originelle.
	 * @return Une copie en liste.
	 */
	public static <T> List<T> copy(final Collection<T> collection) {
		// Always an ArrayList, bypassing the factory. A null collection throws
		// NullPointerException.
		return new ArrayList<T>(collection);
	}

	/**
	 * La standard et par defaut implémentation d'une factory de collection.
	 */
	static class DefaultCollectionFactory implements CollectionFactory {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <T> List<T> newList() {
			return new ArrayList<T>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <T> List<T> newList(final int initialCapacity) {
			// A negative capacity throws IllegalArgumentException.
			return new ArrayList<T>(initialCapacity);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <T> List<T> newList(final Collection<T> initialList) {
			// A copy, so later changes to initialList do not show here. A null argument throws
			// NullPointerException.
			return new ArrayList<T>(initialList);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <T> List<T> newSynchronizedList() {
			// Each method is synchronized on its own, but iteration still needs a synchronized
			// block on the list to stay consistent.
			return new Vector<T>();
		}

		@Override
		public <T> List<T> newConcurrentList() {
			// Every add, set or remove copies the whole backing array. Iterators read a snapshot
			// and never throw ConcurrentModificationException. This suits lists read far more
			// often than written.
			return new CopyOnWriteArrayList<T>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <T> List<T> newSynchronizedList(final int initialCapacity) {
			return new Vector<T>(initialCapacity);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> Map<K, V> newMap() {
			return new HashMap<K, V>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> Map<K, V> newMap(final int initialCapacity) {
			// HashMap rounds the capacity up to a power of two and resizes at 0.75 of it. For
			// example, 10 becomes 16, which holds 12 entries before the first resize. Capacity is
			// therefore not the number of entries that fit. A negative value throws
			// IllegalArgumentException.
			return new HashMap<K, V>(initialCapacity);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> Map<K, V> newSynchronizedMap() {
			// Unlike HashMap, Hashtable throws NullPointerException on a null key or value.
			// Callers moving between newMap and newSynchronizedMap must not store nulls.
			return new Hashtable<K, V>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> Map<K, V> newConcurrentMap() {
			// ConcurrentHashMap also rejects null keys and values. Its iterators never throw
			// ConcurrentModificationException.
			return new ConcurrentHashMap<K, V>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> Map<K, V> newSynchronizedMap(final int initialCapacity) {
			return new Hashtable<K, V>(initialCapacity);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> SortedMap<K, V> newSortedMap() {
			// Keys need natural ordering, so they must be Comparable. A null key throws
			// NullPointerException.
			return new TreeMap<K, V>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <K, V> SortedMap<K, V> newSynchronizedSortedMap() {
			// Single calls are synchronized, but iterating over keySet, values or entrySet needs a
			// synchronized block on the returned map.
			return Collections.synchronizedSortedMap(new TreeMap<K, V>());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public <T> Set<T> newSet() {
			return new HashSet<T>();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public <T> Set<T> newSet(final int initialCapacity) {
			// HashSet is backed by a HashMap, so the same power-of-two rounding and 0.75 resize
			// threshold apply.
			return new HashSet<T>(initialCapacity);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public <T> Set<T> newSynchronizedSet() {
			// As with the sorted map, iterating needs a synchronized block on the returned set.
			return Collections.synchronizedSet(new HashSet<T>());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public <T> Set<T> newConcurrentSet() {
			// Backed by a copy-on-write array, so contains and add scan every element. It suits
			// small sets that are mostly read.
			return new CopyOnWriteArraySet<T>();
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override public <T> Set<T> newSynchronizedSet(
				final int initialCapacity) {
			return Collections.synchronizedSet(new HashSet<T>(initialCapacity));
		}

	}

}
