/*
 * Converts a delimited event file into three text files: a response file, a coordinate list of the
 * nonzero entries of a sparse matrix, and a list of column names. The input is read twice. The
 * first pass collects each statistic name found in cells starting with DENSE_STAT:, SPARSE_STAT:
 * or a prefix given on the command line, numbering the names in first-seen order. The second pass
 * uses that numbering to write one observation for each row that carries a parsable response, with
 * 1-based row and column indices.
 */
package kn.uni.eventnet.hyper.util.glmnet;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import kn.uni.eventnet.hyper.util.EventnetProperties;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class Convert2SparseMatrix4GlmNet {

	private static final String DENSE_STAT = "DENSE_STAT:";
	private static final String SPARSE_STAT = "SPARSE_STAT:";
	private static final String COLON = ":";

	public static void main(String[] args) {
		if (args.length < 6) {
			System.out.println("usage: java Convert2SparseMatrix4GlmNet <infile_events> <separator> <colNameY> <outfile_response> <outfile_matrix> <outfile_dimnames> [<colEventnetComponentStat1> ...]");
			System.exit(1);
		}

		int argInd = 0;
		// 1. Input: Training data
		String infile = args[argInd++];
		// Only the first character of the separator argument is used; it is both the input
		// delimiter and the delimiter written to the response and matrix files.
		char sep = args[argInd++].charAt(0);
		// 2. Output1: Response variables
		String colY = args[argInd++];
		String outfile_response = args[argInd++];
		// 3. Output2: Model matrix
		String outfile_matrix = args[argInd++];
		String outfile_dimnames = args[argInd++];
		// 4. Columns which contain EventComponentStats
		int mandatoryArguments = argInd;
		// Arguments after the sixth are name prefixes; the set drops duplicates, and prefix order
		// does not matter because a name gets an index only once.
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
						// The name keeps everything up to and including the last colon, so
						// "DENSE_STAT:degree:3.5" gives "DENSE_STAT:degree:" and drops the value,
						// while inner colons stay part of the name.
						statName = str.substring(0, lastColonInd + 1);
						if (!statName2Index.containsKey(statName)) {
							// A new name gets the current map size as its index, so indices run 0,
							// 1, 2, ... in order of first appearance, and a name seen again keeps
							// its first index.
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
					// A cell matching several prefixes yields the same name each time, so it is
					// still indexed once.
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
			// Pattern "0" with English symbols writes no grouping separators and a dot as decimal
			// mark; fraction digits are capped by the configured count, so with 3 digits 0.12345
			// prints as 0.123 and 2.0 as 2.
			DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
			decimalFormat.setMaximumFractionDigits(EventnetProperties.getInstance().getDecimalDigits());

			// Print sparse matrix
			parser = new CSVParser(new FileReader(infile), CSVFormat.DEFAULT.withDelimiter(sep));
			PrintWriter response_writer = new PrintWriter(new FileWriter(outfile_response));
			response_writer.println("observed.y" + sep + "strata.ind");
			PrintWriter matrix_writer = new PrintWriter(new FileWriter(outfile_matrix));
			matrix_writer.println("obs.ind.i" + sep + "var.ind.j" + sep + "value.x");
			int obsCount = 0;
			int strataCount = 0;
			for (final CSVRecord record : parser) {
				// NaN marks a row with no parsable response, and such rows are skipped; if several
				// cells start with colY, the last one that parses wins.
				double y = Double.NaN;
				for (String str : record) {
					if (str.startsWith(colY)) {
						try {
							// The value is the text after the prefix, so with colY "Y:" the cell
							// "Y:1" gives 1.0.
							y = Double.parseDouble(str.substring(colY.length()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (!Double.isNaN(y)) {
					obsCount++;
					if (y > 0.0) {
						// Each positive response opens a new stratum, and following rows with zero
						// or negative response share it; rows before the first positive one get
						// stratum 0.
						strataCount++;
					}
					response_writer.println(String.valueOf(y) + sep + strataCount);
					for (String str : record) {
						// Every cell is looked up, not only prefixed ones; only names indexed in
						// the first pass produce entries.
						lastColonInd = str.lastIndexOf(COLON);
						statName = str.substring(0, lastColonInd + 1);
						if (statName2Index.containsKey(statName)) {
							try {
								x = Double.parseDouble(str.substring(lastColonInd + 1));
								// Zero values are left out, so the file lists only nonzero
								// entries.
								if (x != 0.0) {
									// obsCount is already incremented and the column index is
									// shifted by one, so both indices are 1-based and column j
									// matches the j-th name after the header in the names file.
									matrix_writer.println(String.valueOf(obsCount) + sep + (statName2Index.get(statName) + 1) + sep + decimalFormat.format(x));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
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
	 * Writes a header and then one name per line, ordered by index: the array is filled by index
	 * rather than relying on map order, so the name on line j+1 belongs to matrix column j.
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
