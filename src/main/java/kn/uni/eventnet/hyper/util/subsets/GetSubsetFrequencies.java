/*
 * Reads a delimited table in which each row is one candidate event with an actor list, an observed
 * flag and three model probabilities, and totals figures for every actor subset of size one, two
 * and three. For each subset, it counts the rows flagged as observed and sums each model's
 * probability over all rows. It also sums p(1-p) per row, which is the variance of a sum of
 * independent Bernoulli indicators, so its square root is reported as a standard deviation of the
 * expected count. All totals are built in one pass over the input, and three CSV files are then
 * written, one per subset size. Any exception is wrapped in a RuntimeException, which ends the
 * program.
 */
package kn.uni.eventnet.hyper.util.subsets;

import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import kn.uni.eventnet.hyper.data.UndirHyperedge;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class GetSubsetFrequencies {
	
	public static void main(String[] args) {
		// All ten positional arguments are required; any extra arguments are ignored.
		if (args.length<10) {
			System.out.println("usage: java kn.uni.eventnet.hyper.util.subsets.GetSubsetFrequencies "
					+ "<infile> <sep> <colname_observed> <colname_actors> <col_prob1> <col_prob2> <col_prob3> <outfile_monad> <outfile_dyad> <outfile_triad>");
			System.exit(1);
		}
		
		int argnum = 0;
		String infile = args[argnum++];
		// Only the first character of the separator argument is used, so an empty argument throws
		// here before any file is opened.
		char sep = args[argnum++].charAt(0);
		String col_obs = args[argnum++];
		String col_act = args[argnum++];
		String col_prob1 = args[argnum++];
		String col_prob2 = args[argnum++];
		String col_prob3 = args[argnum++];
		String outfile_monad = args[argnum++];
		String outfile_dyad = args[argnum++];
		String outfile_triad = args[argnum++];
		
		try {
			// Each subset size has one observed map and six predicted maps. An observed map gains
			// keys only from flagged rows, while the predicted maps gain keys from every row, so
			// every observed key is also a predicted key.
			HashMap<UndirHyperedge, Double> obsMonadFrec = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedMonadProbs1 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedMonadVars1 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedMonadProbs2 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedMonadVars2 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedMonadProbs3 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedMonadVars3 = new HashMap<UndirHyperedge, Double>();
			
			HashMap<UndirHyperedge, Double> obsDyadFrec = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedDyadProbs1 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedDyadVars1 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedDyadProbs2 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedDyadVars2 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedDyadProbs3 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedDyadVars3 = new HashMap<UndirHyperedge, Double>();
			
			HashMap<UndirHyperedge, Double> obsTriadFrec = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedTriadProbs1 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedTriadProbs2 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedTriadProbs3 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedTriadVars1 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedTriadVars2 = new HashMap<UndirHyperedge, Double>();
			HashMap<UndirHyperedge, Double> predictedTriadVars3 = new HashMap<UndirHyperedge, Double>();
			
			// The first record is taken as the header, and columns are looked up by the names
			// given on the command line rather than by position.
			CSVParser parser = new CSVParser(new FileReader(infile), CSVFormat.DEFAULT.withDelimiter(sep).withFirstRecordAsHeader());
			int chapter = 0;
			for (CSVRecord record : parser) {
				String obs_string = record.get(col_obs);
				// A row counts as observed only when the cell is exactly "1", so values such as
				// "1.0" or " 1" are treated as unobserved. The chapter counter only numbers the
				// observed rows for progress output.
				if (obs_string.equals("1")) { chapter++; System.out.println("chapter " + chapter); }
				String act_string = record.get(col_act);
				// A non-numeric probability cell makes parseDouble throw, which aborts the whole
				// run and writes no output files.
				double prob1 = Double.parseDouble(record.get(col_prob1));
				double prob2 = Double.parseDouble(record.get(col_prob2));
				double prob3 = Double.parseDouble(record.get(col_prob3));
				
				// The pattern escapes the pipe, because split takes a regular expression. For
				// example, "a||b|" yields a, an empty token and b, since split drops trailing
				// empty strings.
				String[] actors = act_string.split("\\|");
				UndirHyperedge hyed = new UndirHyperedge();
				for (String actor : actors) {
					// Empty tokens from leading, trailing or doubled separators are never added
					// to the hyperedge.
					if (actor.length()>=1) { hyed.add(actor); }
				}
				
				Iterator<UndirHyperedge> it = hyed.getSubHyperedgesOfSize(1);
				while (it.hasNext()) {
					UndirHyperedge monad = it.next();
					
					// Each row adds at most one to a subset's observed count, regardless of the
					// row's probabilities.
					if (obs_string.equals("1")) {
						if (!obsMonadFrec.containsKey(monad)) { obsMonadFrec.put(monad, 0d); }
						obsMonadFrec.put(monad, obsMonadFrec.get(monad)+1);
					}
					
					// All six predicted maps are seeded together, with presence checked in the
					// first one only. This keeps their key sets identical, which the output loop
					// relies on when it calls get without null checks.
					if (!predictedMonadProbs1.containsKey(monad)) {
						predictedMonadProbs1.put(monad, 0d); predictedMonadVars1.put(monad, 0d);
						predictedMonadProbs2.put(monad, 0d); predictedMonadVars2.put(monad, 0d);
						predictedMonadProbs3.put(monad, 0d); predictedMonadVars3.put(monad, 0d);
					}
					// Example: two rows with prob1 0.2 and 0.5 for the same actor give expected1
					// 0.7 and a variance of 0.16 + 0.25 = 0.41, so sdev1 is about 0.640.
					predictedMonadProbs1.put(monad, predictedMonadProbs1.get(monad) + prob1);
					predictedMonadVars1.put(monad, predictedMonadVars1.get(monad) + prob1 * (1-prob1));
					predictedMonadProbs2.put(monad, predictedMonadProbs2.get(monad) + prob2);
					predictedMonadVars2.put(monad, predictedMonadVars2.get(monad) + prob2 * (1-prob2));
					predictedMonadProbs3.put(monad, predictedMonadProbs3.get(monad) + prob3);
					predictedMonadVars3.put(monad, predictedMonadVars3.get(monad) + prob3 * (1-prob3));
				}
				it = hyed.getSubHyperedgesOfSize(2);
				while (it.hasNext()) {
					UndirHyperedge dyad = it.next();
					
					if (obs_string.equals("1")) {
						if (!obsDyadFrec.containsKey(dyad)) { obsDyadFrec.put(dyad, 0d); }
						obsDyadFrec.put(dyad, obsDyadFrec.get(dyad)+1);
					}
					
					if (!predictedDyadProbs1.containsKey(dyad)) {
						predictedDyadProbs1.put(dyad, 0d); predictedDyadVars1.put(dyad, 0d);
						predictedDyadProbs2.put(dyad, 0d); predictedDyadVars2.put(dyad, 0d);
						predictedDyadProbs3.put(dyad, 0d); predictedDyadVars3.put(dyad, 0d);
					}
					predictedDyadProbs1.put(dyad, predictedDyadProbs1.get(dyad) + prob1);
					predictedDyadVars1.put(dyad, predictedDyadVars1.get(dyad) + prob1 * (1-prob1));
					predictedDyadProbs2.put(dyad, predictedDyadProbs2.get(dyad) + prob2);
					predictedDyadVars2.put(dyad, predictedDyadVars2.get(dyad) + prob2 * (1-prob2));
					predictedDyadProbs3.put(dyad, predictedDyadProbs3.get(dyad) + prob3);
					predictedDyadVars3.put(dyad, predictedDyadVars3.get(dyad) + prob3 * (1-prob3));
				}
				it = hyed.getSubHyperedgesOfSize(3);
				while (it.hasNext()) {
					UndirHyperedge triad = it.next();
					
					if (obs_string.equals("1")) {
						if (!obsTriadFrec.containsKey(triad)) { obsTriadFrec.put(triad, 0d); }
						obsTriadFrec.put(triad, obsTriadFrec.get(triad)+1);
					}
					
					// Triads use the same joint seeding as monads and dyads, so all six triad maps
					// also share one key set.
					if (!predictedTriadProbs1.containsKey(triad)) {
						predictedTriadProbs1.put(triad, 0d); predictedTriadProbs2.put(triad, 0d);
						predictedTriadProbs3.put(triad, 0d);
						predictedTriadVars1.put(triad, 0d); predictedTriadVars2.put(triad, 0d);
						predictedTriadVars3.put(triad, 0d);
					}
					predictedTriadProbs1.put(triad, predictedTriadProbs1.get(triad) + prob1);
					predictedTriadProbs2.put(triad, predictedTriadProbs2.get(triad) + prob2);
					predictedTriadProbs3.put(triad, predictedTriadProbs3.get(triad) + prob3);
					predictedTriadVars1.put(triad, predictedTriadVars1.get(triad) + prob1 * (1-prob1));
					predictedTriadVars2.put(triad, predictedTriadVars2.get(triad) + prob2 * (1-prob2));
					predictedTriadVars3.put(triad, predictedTriadVars3.get(triad) + prob3 * (1-prob3));
				}
			}
			// Every total is complete at this point, so the output files are written only after
			// the whole input has been read.
			parser.close();
			
			//  Monads
			{ //  scoping brackets
				// Opening a PrintWriter by file name creates the file or truncates an existing
				// one.
				PrintWriter writer = new PrintWriter(outfile_monad);
				writer.println("act1,obs_freq,expected1,sdev1,expected2,sdev2,expected3,sdev3");
				// Keys come from the predicted map, so a subset seen only in unobserved rows is
				// still written, with obs_freq 0. HashMap iteration order is unspecified, so
				// output rows appear in no particular order.
				for (UndirHyperedge monad : predictedMonadProbs1.keySet()) {
					double obs_freq = 0;
					if (obsMonadFrec.containsKey(monad)) { obs_freq = obsMonadFrec.get(monad); }
					double expected1 = predictedMonadProbs1.get(monad);
					double sdev1 = Math.sqrt(predictedMonadVars1.get(monad));
					double expected2 = predictedMonadProbs2.get(monad);
					double sdev2 = Math.sqrt(predictedMonadVars2.get(monad));
					double expected3 = predictedMonadProbs3.get(monad);
					double sdev3 = Math.sqrt(predictedMonadVars3.get(monad));
					
					// A monad has one participant, so only one next call is made. The actor
					// columns follow whatever order participantsIterator yields.
					Iterator<String> it = monad.participantsIterator();
					String a = it.next();
					
					writer.println(a + "," + obs_freq + "," + 
							expected1 + "," + sdev1 + "," + expected2 + "," + sdev2 + "," + expected3 + "," + sdev3);
				}
				// The writer is closed only on this path, so an exception thrown inside the loop
				// leaves it unclosed.
				writer.flush(); writer.close();
			}
			
			//  Dyads
			{ //  scoping brackets
				PrintWriter writer = new PrintWriter(outfile_dyad);
				writer.println("act1,act2,obs_freq,expected1,sdev1,expected2,sdev2,expected3,sdev3");
				for (UndirHyperedge dyad : predictedDyadProbs1.keySet()) {
					double obs_freq = 0;
					if (obsDyadFrec.containsKey(dyad)) { obs_freq = obsDyadFrec.get(dyad); }
					double expected1 = predictedDyadProbs1.get(dyad);
					double sdev1 = Math.sqrt(predictedDyadVars1.get(dyad));
					double expected2 = predictedDyadProbs2.get(dyad);
					double sdev2 = Math.sqrt(predictedDyadVars2.get(dyad));
					double expected3 = predictedDyadProbs3.get(dyad);
					double sdev3 = Math.sqrt(predictedDyadVars3.get(dyad));
					
					Iterator<String> it = dyad.participantsIterator();
					// Two next calls are made, one per member of the pair.
					String a = it.next(); String b = it.next();
					
					writer.println(a + "," + b + "," + obs_freq + "," + 
							expected1 + "," + sdev1 + "," + expected2 + "," + 
							sdev2 + "," + expected3 + "," + sdev3);
				}
				writer.flush(); writer.close();
			}
			
			//  Triads
			{ //  scoping brackets
				PrintWriter writer = new PrintWriter(outfile_triad);
				// The triad file groups all three expected values before the three standard
				// deviations, unlike the interleaved columns of the monad and dyad files.
				writer.println("act1,act2,act3,obs_freq,expected1,expected2,expected3,sdev1,sdev2,sdev3");
				for (UndirHyperedge triad : predictedTriadProbs1.keySet()) {
					double obs_freq = 0;
					if (obsTriadFrec.containsKey(triad)) { obs_freq = obsTriadFrec.get(triad); }
					double expected1 = predictedTriadProbs1.get(triad);
					double expected2 = predictedTriadProbs2.get(triad);
					double expected3 = predictedTriadProbs3.get(triad);
					double sdev1 = Math.sqrt(predictedTriadVars1.get(triad));
					double sdev2 = Math.sqrt(predictedTriadVars2.get(triad));
					double sdev3 = Math.sqrt(predictedTriadVars3.get(triad));
					
					Iterator<String> it = triad.participantsIterator();
					// Three next calls are made, one per member of the triad.
					String a = it.next(); String b = it.next(); String c = it.next();
					
					writer.println(a + "," + b + "," + c + "," + obs_freq + "," + 
							expected1 + "," + expected2 + "," + expected3 + "," + 
							sdev1 + "," + sdev2 + "," + sdev3);
				}
				// Flushing and closing here completes the last output file before main returns.
				writer.flush(); writer.close();
			}
			
			
		} catch (Exception e) { throw new RuntimeException(e); }
	}
	
	
}
