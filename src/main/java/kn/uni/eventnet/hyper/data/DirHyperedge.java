package kn.uni.eventnet.hyper.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import kn.uni.eventnet.hyper.util.RandomAccessSet;

/**
 * A directed hyperedge: a set of source nodes and a set of target nodes (a node may be in both).
 * Two directed hyperedges are equal when both their source and their target sets are.
 */
public class DirHyperedge {

	private RandomAccessSet<String> sources = new RandomAccessSet<String>();

	private RandomAccessSet<String> targets = new RandomAccessSet<String>();

	/**
	 * Creates a directed hyperedge without nodes.
	 */
	public DirHyperedge() {
	}

	/**
	 * @param node
	 *            the node to add as a source
	 */
	public void addSource(String node) {
		sources.add(node);
	}

	/**
	 * @param node
	 *            the node to add as a target
	 */
	public void addTarget(String node) {
		targets.add(node);
	}

	/**
	 * @return the sources (not a copy)
	 */
	public RandomAccessSet<String> sources() {
		return sources;
	}

	/**
	 * @return the targets (not a copy)
	 */
	public RandomAccessSet<String> targets() {
		return targets;
	}

	/**
	 * @return an iterator over the sources
	 */
	public Iterator<String> sourcesIterator() {
		return sources.iterator();
	}

	/**
	 * @return an iterator over the targets
	 */
	public Iterator<String> targetsIterator() {
		return targets.iterator();
	}

	/**
	 * @return the number of sources
	 */
	public int sizeSource() {
		return sources.size();
	}

	/**
	 * @return the number of targets
	 */
	public int sizeTarget() {
		return targets.size();
	}

	/**
	 * @return the number of sources plus the number of targets
	 */
	public int size() {
		return sources.size() + targets.size();
	}

	/**
	 * @return whether there are neither sources nor targets
	 */
	public boolean isEmpty() {
		return sources.isEmpty() && targets.isEmpty();
	}

	/**
	 * @return a new hyperedge with sources and targets swapped
	 */
	public DirHyperedge getReverse() {
		DirHyperedge ret = new DirHyperedge();
		// The new hyperedge gets its own source and target sets, so changing the reverse later
		// does not change this one.
		ret.sources.addAll(targets);
		ret.targets.addAll(sources);
		return ret;
	}

	/**
	 * @return a new undirected hyperedge of the sources
	 */
	public UndirHyperedge sourceHyed() {
		return new UndirHyperedge(sources);
	}

	/**
	 * @return a new undirected hyperedge of the targets
	 */
	public UndirHyperedge targetHyed() {
		return new UndirHyperedge(targets);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DirHyperedge)) {
			return false;
		}
		DirHyperedge h = (DirHyperedge) o;
		return sources.equals(h.sources) && targets.equals(h.targets);
	}

	@Override
	public int hashCode() {
		// The sources' hash is weighted by 31, so a hyperedge and its reverse usually hash
		// differently, matching equals, which tells them apart.
		return 31 * sources.hashCode() + targets.hashCode();
	}

	/**
	 * Lists every sub hyperedge made of s of the sources and t of the targets once.
	 * 
	 * @param s
	 *            the number of sources
	 * @param t
	 *            the number of targets
	 * @param disjoint
	 *            if true, only sub hyperedges whose sources and targets share no node
	 * @return an iterator over the sub hyperedges
	 */
	public Iterator<DirHyperedge> getSubHyperedgesOfSize(int s, int t, boolean disjoint) {
		// Target subsets are collected into a list once because the iterator can be walked only
		// once, while every source subset is paired with all of them.
		LinkedList<UndirHyperedge> targetSubsets = new LinkedList<UndirHyperedge>();
		Iterator<UndirHyperedge> it = targetHyed().getSubHyperedgesOfSize(t);
		while (it.hasNext()) {
			targetSubsets.add(it.next());
		}
		LinkedList<DirHyperedge> ret = new LinkedList<DirHyperedge>();
		it = sourceHyed().getSubHyperedgesOfSize(s);
		while (it.hasNext()) {
			UndirHyperedge sourceSubset = it.next();
			for (UndirHyperedge targetSubset : targetSubsets) {
				// With disjoint set, a pair that shares a node is skipped, so fewer than
				// numSubHyperedgesOfSize(s, t) hyperedges may come out.
				if (disjoint && !Collections.disjoint(sourceSubset.participants(), targetSubset.participants())) {
					continue;
				}
				DirHyperedge sub = new DirHyperedge();
				sub.sources.addAll(sourceSubset.participants());
				sub.targets.addAll(targetSubset.participants());
				ret.add(sub);
			}
		}
		return ret.iterator();
	}

	/**
	 * @param s
	 *            the number of sources
	 * @param t
	 *            the number of targets
	 * @return the number of sub hyperedges with s sources and t targets (disjoint or not)
	 */
	public long numSubHyperedgesOfSize(int s, int t) {
		// Rounding turns the floating point product back into a whole count, e.g. 4 sources and 3
		// targets with s = 2, t = 1 give C(4,2) * C(3,1) = 6 * 3 = 18.
		return Math.round(prodBinom(sizeSource(), s, sizeTarget(), t));
	}

	/**
	 * @return the product of the binomial coefficients C(n1, k1) and C(n2, k2)
	 */
	public static double prodBinom(int n1, int k1, int n2, int k2) {
		return binom(n1, k1) * binom(n2, k2);
	}

	/**
	 * @return the binomial coefficient C(n, k); 0 if k is below 0 or above n
	 */
	private static double binom(int n, int k) {
		// Out of range k counts as no subsets, which matches the sub hyperedge iterator yielding
		// none.
		if (k < 0 || k > n) {
			return 0;
		}
		double ret = 1;
		for (int i = 1; i <= k; i++) {
			// Multiplying before dividing keeps each partial result whole, e.g. n = 5, k = 2: 1 *
			// 4 / 1 = 4, then 4 * 5 / 2 = 10.
			ret = ret * (n - k + i) / i;
		}
		return ret;
	}
}
