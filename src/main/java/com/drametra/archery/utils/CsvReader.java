package com.drametra.archery.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a delimited text table record by record; quoted cells may hold delimiters and "" quotes.
 */
public class CsvReader {

	private Reader in;
	private char delimiter;
	private List<String> values = new ArrayList<String>();

	public CsvReader(InputStream in, char delimiter, Charset charset) {
		this.in = new BufferedReader(new InputStreamReader(in, charset));
		this.delimiter = delimiter;
	}

	/**
	 * Reads the header record, which the callers skip.
	 */
	public boolean readHeaders() throws IOException {
		return readRecord();
	}

	/**
	 * Reads the next non-empty line into the cells; false at the end of the input. Unquoted cells
	 * are trimmed, text after a closing quote is dropped.
	 */
	public boolean readRecord() throws IOException {
		values.clear();
		int c = in.read();
		// Blank lines and CR/LF pairs are skipped, so a record never starts empty. Input that ends
		// in newlines then gives false.
		while (c == '\r' || c == '\n') {
			c = in.read();
		}
		if (c == -1) {
			return false;
		}
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		while (c != -1 && c != '\r' && c != '\n') {
			// A quote opens a quoted cell only at the start of a cell, after whitespace at most. A
			// quote anywhere else is kept as text.
			if (c == '"' && !quoted && cell.toString().trim().length() == 0) {
				cell.setLength(0);
				quoted = true;
				// Up to the closing quote; a doubled quote stands for one quote.
				while ((c = in.read()) != -1 && (c != '"' || (c = in.read()) == '"')) {
					cell.append((char) c);
				}
				// Here c already holds the character after the closing quote, or -1. It is then
				// checked as a delimiter or a line end without another read.
				continue;
			}
			if (c == delimiter) {
				values.add(quoted ? cell.toString() : cell.toString().trim());
				cell.setLength(0);
				quoted = false;
			} else if (!quoted) {
				cell.append((char) c);
			}
			c = in.read();
		}
		// The last cell is added even when it is empty, so "a,b," gives three cells.
		values.add(quoted ? cell.toString() : cell.toString().trim());
		return true;
	}

	/**
	 * Cell of the current record, or "" past its last cell.
	 */
	public String get(int column) throws IOException {
		return column < values.size() ? values.get(column) : "";
	}

	public void close() throws IOException {
		in.close();
	}
}
