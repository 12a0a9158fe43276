/*
 * Reads delimited text one row at a time into Properties keyed by header names. The constructor
 * consumes the first line as the trimmed header. Then each readRow call reads one logical row,
 * joining lines while a quote stays open if quote handling is on, splits it, strips surrounding
 * quotes and fills missing trailing columns with empty strings.
 */
package resto.utils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class CSVReader implements TableDataReader {
	
	private LineNumberReader reader;
	private String separator;

	/**
	 * Поля шапки таблицы
	 */
	private String[] header;
	private boolean processQuotes;

	/**
	 * Парсит данные из csv
	 * @param reader reader того как парсить данные
	 * @param separator Разделитель
	 */
	public CSVReader(Reader reader, String separator, boolean masksQuotes) throws IOException {
		this.reader = new LineNumberReader(reader);
		this.separator = separator;

		this.processQuotes = masksQuotes;

		// Empty input makes readLine return null, so this split throws NullPointerException;
		// separator is a regular expression here and in readRow.
		header = this.reader.readLine().split(separator);
		trimHeaders();
	}
	
	@Override
	public String[] getHeader() {
		return header;
	}

	@Override
	@Nullable
	public Properties readRow() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		
		if(processQuotes && countOf(line, '"') % 2 == 1) {
			//возможно, одна линия разбита на несколько строк
			StringBuilder rowStr = new StringBuilder(line);
			while (true) {
				String nextLine = reader.readLine();
				if (nextLine != null) {
					rowStr.append(nextLine);
					if(countOf(nextLine, '"') % 2 == 0) {
						continue;
					}
				}
				
				line = rowStr.toString();
				break;
			}
		}
		
		Properties columns = new Properties();
		
		String[] lineData = processQuotes ? splitRespectingQuotes(line) : line.split(separator);
		// Fields past the header are ignored; a repeated header name keeps its last value.
		for (int i = 0; i < Math.min(header.length, lineData.length); i++) {
			String value = lineData[i];

			// Example: "say ""hi""" becomes say "hi", even when quote handling is off.
			if(value.matches("\".*\"")) {
				value = value.substring(1, value.length() - 1).replaceAll("\"\"", "\"");
			}

			columns.setProperty(header[i], value);
		}
		for (int i = lineData.length; i < header.length; i++) {
			columns.setProperty(header[i], "");
		}

		return columns;
	}

	/**
	 * Просто читает строку
	 * @return строку в формате массива
	 * @throws IOException exception
	 */
	public String[] readRowAsArray() throws IOException {
		// Uses separator literally, keeps empty tokens and ignores quotes; gives null at end of
		// input.
		return StringUtils.splitByWholeSeparatorPreserveAllTokens(reader.readLine(), separator);
	}

	private String[] splitRespectingQuotes(String line) {
		List<String> parts = new ArrayList<>();
		Matcher m = Pattern.compile(separator).matcher(line);
		int start = 0;
		while (m.find()) {
			// A separator counts only when the text since the last cut has an even number of
			// quotes, so a;"x;y";b splits into three fields.
			if (countOf(line.substring(start, m.start()), '"') % 2 == 0) {
				parts.add(line.substring(start, m.start()));
				start = m.end();
			}
		}
		parts.add(line.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * Считает, сколько раз в строке character
	 * @param rowStr строка
	 * @param c символ
	 * @return количество раз в строке символ
	 */
	private int countOf(CharSequence rowStr, char c) {
		int count = 0;
		for(int i = 0; i < rowStr.length(); i++) {
			if(rowStr.charAt(i) == c) {
				count++;
			}
		}
		
		return count;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	public int getRowNum() {
		return reader.getLineNumber();
	}

	private void trimHeaders() {
		for (int i = 0; i < header.length; i++) {
			header[i] = header[i].trim();
		}
	}

	/**
	 * Row keys come from the header at read time, so call this before readRow.
	 */
	public void makeHeaderUpperCase() {
		for (int i = 0; i < header.length; i++) {
			header[i] = header[i].toUpperCase();
		}
	}
}
