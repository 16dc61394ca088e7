/*
 * Encodes a small CSV text in GBK and reads it back through CsvReader with a comma delimiter,
 * checking the header, two records and the end of input.
 */
package com.drametra.archery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.junit.Test;

/**
 * CsvReader splits GBK records on the delimiter, keeps quoted delimiters and quotes, trims
 * unquoted cells and skips empty lines.
 */
public class CsvReaderTest {

	@Test
	public void readsQuotedCellsTrimsAndSkipsEmptyLines() throws IOException {
		Charset gbk = Charset.forName("GBK");
		// Traced: the header is read, the blank line is skipped and " 1 " is trimmed to "1". In
		// the quoted cell the comma stays, doubled quotes become one, the CJK character survives
		// GBK, and the spaces outside the quotes are dropped. The \r\n line and the empty one
		// after it are skipped, and "2" has a single cell, so get(1) gives "".
		String text = "id,text,more\n\n 1 , \"a, \"\"b\"\" \u4e2d\" ,x\r\n\r\n2\n";
		CsvReader r = new CsvReader(new ByteArrayInputStream(text.getBytes(gbk)), ',', gbk);
		assertTrue(r.readHeaders());
		assertTrue(r.readRecord());
		assertEquals("1", r.get(0));
		assertEquals("a, \"b\" \u4e2d", r.get(1));
		assertEquals("x", r.get(2));
		assertTrue(r.readRecord());
		assertEquals("2", r.get(0));
		assertEquals("", r.get(1));
		assertFalse(r.readRecord());
		r.close();
	}
}
