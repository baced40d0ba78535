/*
 * Builds the same three output files as the plain converter, but writes one observation per pair
 * of rows: an event row with a positive response, and the first non-event row after it. The first
 * pass indexes statistic names exactly as the plain converter does. The second pass carries the
 * current event's response, a map from column index to running value, and two flags across rows,
 * so each event's non-events must follow it in the file. An event resets the map and adds its
 * values; the next non-event subtracts its own values and triggers output. Later non-events up to
 * the next event are ignored, and each written pair gets its own stratum and a random common sign.
 */
package kn.uni.eventnet.hyper.util.glmnet;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

import kn.uni.eventnet.hyper.EventnetHyper;
import kn.uni.eventnet.hyper.util.EventnetProperties;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class Convert2SparseMatrix4GlmNetMatchedSample {

	private static final String DENSE_STAT = "DENSE_STAT:";
	private static final String SPARSE_STAT = "SPARSE_STAT:";
	private static final String COLON = ":";

	public static void main(String[] args) {
		if (args.length < 6) {
			System.out.println("usage: java Convert2SparseMatrix4GlmNetMatchedSample <infile_events> <separator> <colNameY> <outfile_response> <outfile_matrix> <outfile_dimnames> [<colEventnetComponentStat1> ...]");
			System.exit(1);
		}

		int argInd = 0;
		// 1. Input: Training data
		String infile = args[argInd++];
		char sep = args[argInd++].charAt(0);
		// 2. Output1: Response variables
		String colY = args[argInd++];
		String outfile_response = args[argInd++];
		// 3. Output2: Model matrix
		String outfile_matrix = args[argInd++];
		String outfile_dimnames = args[argInd++];
		// 4. Columns which contain EventComponentStats
		int mandatoryArguments = argInd;
		HashSet<String> colEventComponentStats = new HashSet<String>();
		for (int i = mandatoryArguments; i < args.length; i++) {
			colEventComponentStats.add(args[i]);
		}

		convertToSparseMatrix(infile, sep, colY, outfile_response, outfile_matrix, outfile_dimnames, colEventComponentStats);
		System.out.println("DONE!");
	}

	private static void convertToSparseMatrix(String infile, char sep, String colY,
			String outfile_response, String outfile_matrix, String outfile_dimnames,
			HashSet<String> colEventComponentStats) {
		// Collect the variable names and assign each a column index
		LinkedHashMap<String, Integer> statName2Index = new LinkedHashMap<String, Integer>();
		
		String statName;
		int lastColonInd;
		CSVParser parser;
		try {
			parser = new CSVParser(new FileReader(infile), CSVFormat.DEFAULT.withDelimiter(sep));
			for (final CSVRecord record : parser) {
				for (String str : record) {
					// Entries have the form <statName>:<value>
					if (str.startsWith(DENSE_STAT)) {
						lastColonInd = str.lastIndexOf(COLON);
						statName = str.substring(0, lastColonInd + 1);
						if (!statName2Index.containsKey(statName)) {
							statName2Index.put(statName, statName2Index.size());
						}
					}
					if (str.startsWith(SPARSE_STAT)) {
						lastColonInd = str.lastIndexOf(COLON);
						statName = str.substring(0, lastColonInd + 1);
						if (!statName2Index.containsKey(statName)) {
							statName2Index.put(statName, statName2Index.size());
						}
					}
					for (String eventComponentStat : colEventComponentStats) {
						if (str.startsWith(eventComponentStat)) {
							lastColonInd = str.lastIndexOf(COLON);
							statName = str.substring(0, lastColonInd + 1);
							if (!statName2Index.containsKey(statName)) {
								statName2Index.put(statName, statName2Index.size());
							}
						}
					}
				}
			}
			parser.close();

			System.out.println("Found " + statName2Index.size() + " dimensions");
			
			// Print dimension names
			printDimNames(outfile_dimnames, statName2Index);
			
			// Print value
			double x;
			DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
			decimalFormat.setMaximumFractionDigits(EventnetProperties.getInstance().getDecimalDigits());

			// Create matched sample
			HashMap<Integer, Double> dim2values = new HashMap<Integer, Double>();
			// Set by the first non-event after an event; while it is false, statistic values are
			// added to the map instead of subtracted.
			boolean fillValues4NonEvent = false;
			// Non-events before the first event have no event to pair with, so they count as
			// repeated ones and are not written.
			boolean repeatedNonEvent = true;
			// Print sparse matrix
			parser = new CSVParser(new FileReader(infile), CSVFormat.DEFAULT.withDelimiter(sep));
			// Holds the response of the latest event for its pair; a later event overwrites it, so
			// an event with no non-event before the next event produces no output.
			double yOfEvent = 0.0;
			PrintWriter response_writer = new PrintWriter(new FileWriter(outfile_response));
			response_writer.println("observed.y" + sep + "strata.ind");
			PrintWriter matrix_writer = new PrintWriter(new FileWriter(outfile_matrix));
			matrix_writer.println("obs.ind.i" + sep + "var.ind.j" + sep + "value.x");
			int obsCount = 0;
			int strataCount = 0;
			for (final CSVRecord record : parser) {
				double y = Double.NaN;
				for (String str : record) {
					if (str.startsWith(colY)) {
						try {
							y = Double.parseDouble(str.substring(colY.length()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (!Double.isNaN(y)) {
					if (y > 0.0) {
						yOfEvent = y;
						// A fresh map discards the values of an earlier event that never got a
						// non-event.
						dim2values = new HashMap<Integer, Double>();
						fillValues4NonEvent = false;
						repeatedNonEvent = false;
					} else {
						if (!fillValues4NonEvent) {
							// Only the flag changes here, and repeatedNonEvent keeps its value, so
							// a first non-event before any event stays ignored.
							fillValues4NonEvent = true;
						} else {
							// Only the first non-event after an event is used
							repeatedNonEvent = true;
						}
					}
					for (String str : record) {
						lastColonInd = str.lastIndexOf(COLON);
						statName = str.substring(0, lastColonInd + 1);
						if (statName2Index.containsKey(statName)) {
							try {
								x = Double.parseDouble(str.substring(lastColonInd + 1));
								if (x != 0.0) {
									// Entries are created even on ignored rows, but such a map is
									// not printed again before the next event replaces it.
									if (!dim2values.containsKey(statName2Index.get(statName))) {
										dim2values.put(statName2Index.get(statName), 0.0);
									}
									// Example: an event with A:2 and B:3 gives {A:2, B:3}; the
									// next non-event with A:1 and C:4 leaves {A:1, B:3, C:-4}, and
									// an entry that cancels to 0.0 stays and is written.
									if (!fillValues4NonEvent) {
										// Add the statistics of the event
										dim2values.put(statName2Index.get(statName), dim2values.get(statName2Index.get(statName)) + x);
									} else if (!repeatedNonEvent) {
										// Subtract the statistics of the non-event
										dim2values.put(statName2Index.get(statName), dim2values.get(statName2Index.get(statName)) - x);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Print the difference once the first non-event has been read,
					// randomly flipping its sign
					if (fillValues4NonEvent && !repeatedNonEvent) {
						obsCount++;
						// Both counters rise together, so each pair is its own stratum and both
						// response columns carry the observation number.
						strataCount++;
						// The sign choices depend on the state of the generator returned by
						// EventnetHyper.getRandom().
						Random rand = EventnetHyper.getRandom();
						double factor = 1.0;
						// Flipping the sign of both response and differences keeps the pair
						// consistent while giving the response both signs.
						if (rand.nextBoolean()) {
							factor = -1.0;
						}
						// Unlike the plain converter, the response goes through decimalFormat, so
						// an event response of 1.0 with factor -1 prints as -1.
						response_writer.println(decimalFormat.format(factor * yOfEvent) + sep + strataCount);
						// HashMap iteration fixes no column order among an observation's lines.
						for (int index: dim2values.keySet()) {
							matrix_writer.println(String.valueOf(obsCount) + sep + (index + 1) + sep + decimalFormat.format(factor * dim2values.get(index)));
						}
					}
				}
			}
			parser.close();
			response_writer.close();
			matrix_writer.close();
		} catch (Exception e) {
			// Any failure outside the per-cell handlers aborts the conversion as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes a header and then the names by index, so line j+1 names matrix column j.
	 */
	private static void printDimNames(String outfileName,
			LinkedHashMap<String, Integer> statNames2Index) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(outfileName));
		writer.println("var.name");
		String[] names = new String[statNames2Index.size()];
		for (String name : statNames2Index.keySet()) {
			names[statNames2Index.get(name)] = name;
		}
		for (int j=0; j < names.length; j++) {
			writer.println(names[j]);
		}
		writer.flush();
		writer.close();
	}
}
