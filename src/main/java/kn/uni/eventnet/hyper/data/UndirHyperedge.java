package kn.uni.eventnet.hyper.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

import kn.uni.eventnet.hyper.util.RandomAccessSet;
import kn.uni.eventnet.hyper.util.RandomAccessible;

/**
 * An undirected hyperedge: a set of participating nodes. Two hyperedges are equal when their
 * participant sets are.
 */
public class UndirHyperedge {

	/**
	 * the number of rejected candidates after which a random draw gives up
	 */
	private static final int MAX_TRIES = 100;

	/**
	 * the participating nodes
	 */
	private RandomAccessSet<String> participants;

	/**
	 * Creates an empty hyperedge.
	 */
	public UndirHyperedge() {
		participants = new RandomAccessSet<String>();
	}

	/**
	 * @param nodes
	 *            the participants (copied)
	 */
	public UndirHyperedge(RandomAccessible<String> nodes) {
		// The nodes are copied, so later changes to nodes do not reach this hyperedge.
		participants = new RandomAccessSet<String>(nodes);
	}

	/**
	 * @param node
	 *            the node to add
	 * @return true if it was not yet a participant
	 */
	public boolean add(String node) {
		return participants.add(node);
	}

	/**
	 * @param nodes
	 *            the nodes to add
	 */
	public void addAll(Collection<String> nodes) {
		participants.addAll(nodes);
	}

	/**
	 * @param nodes
	 *            the nodes to remove
	 */
	public void removeAll(Collection<?> nodes) {
		participants.removeAll(nodes);
	}

	/**
	 * @return the number of participants
	 */
	public int size() {
		return participants.size();
	}

	/**
	 * @return whether there are no participants
	 */
	public boolean isEmpty() {
		return participants.isEmpty();
	}

	/**
	 * @return the participants (not a copy)
	 */
	public RandomAccessSet<String> participants() {
		// Callers change this hyperedge, and its hash, by changing the returned set.
		return participants;
	}

	/**
	 * @return an iterator over the participants
	 */
	public Iterator<String> participantsIterator() {
		return participants.iterator();
	}

	/**
	 * @return a hyperedge with the same participants
	 */
	@Override
	public UndirHyperedge clone() {
		return new UndirHyperedge(participants);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof UndirHyperedge) && participants.equals(((UndirHyperedge) o).participants);
	}

	@Override
	public int hashCode() {
		return participants.hashCode();
	}

	/**
	 * Lists every sub hyperedge with k participants once (the empty one for k = 0, none if k is
	 * larger than this hyperedge).
	 * 
	 * @param k
	 *            the size of the sub hyperedges
	 * @return an iterator over the sub hyperedges
	 */
	public Iterator<UndirHyperedge> getSubHyperedgesOfSize(final int k) {
		final int n = participants.size();
		// the indices of the next subset, increasing
		final int[] index = new int[Math.max(k, 0)];
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}
		final boolean none = k < 0 || k > n;
		return new Iterator<UndirHyperedge>() {
			// For k = 0 the first next() returns the empty hyperedge and finds no index to raise,
			// so exactly one subset is listed.
			private boolean hasNext = !none;

			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public UndirHyperedge next() {
				if (!hasNext) {
					throw new NoSuchElementException();
				}
				UndirHyperedge ret = new UndirHyperedge();
				for (int i = 0; i < k; i++) {
					// Participants are read by index at each call, so changing this hyperedge
					// while iterating changes what is listed.
					ret.add(participants.get(index[i]));
				}
				// move to the next subset: raise the rightmost index that can still grow
				int i = k - 1;
				// Index i can grow up to n - k + i. For n = 4, k = 2 the order is {0,1}, {0,2},
				// {0,3}, {1,2}, {1,3}, {2,3}; after {0,3} index 1 is at its maximum, so index 0
				// goes to 1 and index 1 restarts at 2.
				while (i >= 0 && index[i] == n - k + i) {
					i--;
				}
				if (i < 0) {
					hasNext = false;
				} else {
					index[i]++;
					for (int j = i + 1; j < k; j++) {
						index[j] = index[j - 1] + 1;
					}
				}
				return ret;
			}
		};
	}

	/**
	 * Draws num times, with replacement, a uniformly random non-empty sub hyperedge that is not
	 * in except. A draw that meets only excluded or empty candidates gives up after a bounded
	 * number of tries, so fewer than num may be returned.
	 * 
	 * @param except
	 *            the hyperedges not to draw
	 * @param rand
	 *            the random source
	 * @param num
	 *            the number of draws
	 * @return the drawn hyperedges (may repeat)
	 */
	public LinkedList<UndirHyperedge> getRandomSubsetExceptOfSubHyperedges(Set<UndirHyperedge> except, Random rand, int num) {
		LinkedList<UndirHyperedge> ret = new LinkedList<UndirHyperedge>();
		for (int draw = 0; draw < num; draw++) {
			// The try limit keeps a draw from looping forever. With no participants every
			// candidate is empty, so each draw gives up after MAX_TRIES tries and the list stays
			// empty.
			for (int tries = 0; tries < MAX_TRIES; tries++) {
				// each participant is in with probability 1/2: uniform over all subsets
				UndirHyperedge hyed = new UndirHyperedge();
				for (String node : participants) {
					if (rand.nextBoolean()) {
						hyed.add(node);
					}
				}
				// Empty candidates are rejected, so the result is uniform over the non-empty
				// subsets not in except.
				if (!hyed.isEmpty() && !except.contains(hyed)) {
					ret.add(hyed);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Draws num times, with replacement, a uniformly random sub hyperedge with size participants
	 * that is not in except. A draw that meets only excluded candidates gives up after a bounded
	 * number of tries, so fewer than num may be returned; none if size is larger than this
	 * hyperedge.
	 * 
	 * @param except
	 *            the hyperedges not to draw
	 * @param rand
	 *            the random source
	 * @param num
	 *            the number of draws
	 * @param size
	 *            the size of the drawn hyperedges
	 * @return the drawn hyperedges (may repeat)
	 */
	public LinkedList<UndirHyperedge> getRandomSubsetExceptOfSubHyperedgesOfSize(Set<UndirHyperedge> except, Random rand, int num,
			int size) {
		LinkedList<UndirHyperedge> ret = new LinkedList<UndirHyperedge>();
		// A size above the participant count returns at once, because getRandomSubsetOf needs k no
		// larger than the number of nodes.
		if (size > participants.size()) {
			return ret;
		}
		for (int draw = 0; draw < num; draw++) {
			for (int tries = 0; tries < MAX_TRIES; tries++) {
				UndirHyperedge hyed = getRandomSubsetOf(participants, rand, size);
				if (!except.contains(hyed)) {
					ret.add(hyed);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Draws a uniformly random sub hyperedge with size participants, none of which is in except;
	 * if fewer are left, all of them.
	 * 
	 * @param except
	 *            the nodes not to draw
	 * @param rand
	 *            the random source
	 * @param size
	 *            the size of the drawn hyperedge
	 * @return the drawn hyperedge
	 */
	public UndirHyperedge getRandomSubHyperedgeExceptOfSize(Collection<String> except, Random rand, int size) {
		RandomAccessSet<String> candidates = new RandomAccessSet<String>();
		for (String node : participants) {
			if (!except.contains(node)) {
				candidates.add(node);
			}
		}
		// Capping the size at the number of candidates keeps within getRandomSubsetOf's
		// precondition.
		return getRandomSubsetOf(candidates, rand, Math.min(size, candidates.size()));
	}

	/**
	 * Draws a uniformly random sub hyperedge with size participants; if this hyperedge is
	 * smaller, all of it.
	 * 
	 * @param rand
	 *            the random source
	 * @param size
	 *            the size of the drawn hyperedge
	 * @return the drawn hyperedge
	 */
	public UndirHyperedge getRandomSubHyperedgeOfSize(Random rand, int size) {
		return getRandomSubHyperedgeExceptOfSize(Collections.<String>emptySet(), rand, size);
	}

	/**
	 * Draws k of the nodes uniformly (Floyd's algorithm); k must not exceed their number.
	 */
	private static UndirHyperedge getRandomSubsetOf(RandomAccessible<String> nodes, Random rand, int k) {
		HashSet<Integer> chosen = new HashSet<Integer>();
		UndirHyperedge ret = new UndirHyperedge();
		// For each j from n - k to n - 1, an index in 0..j is drawn; if it was taken already, j is
		// taken instead. j cannot be taken yet, because earlier draws were below j. With n = 5, k
		// = 2 the draws are from 0..3 and then 0..4, so exactly k distinct indices are chosen.
		for (int j = nodes.size() - k; j < nodes.size(); j++) {
			int t = rand.nextInt(j + 1);
			if (!chosen.add(t)) {
				chosen.add(j);
				t = j;
			}
			ret.add(nodes.get(t));
		}
		return ret;
	}
}
