/*
 * Each call makes the folder if needed and adds the text as given, with no line break; an I/O
 * failure is printed, not thrown.
 */
package com.pelrera.memorial.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends text to memorial_log.txt under General.LogFilePath.
 */
public class MemorialLog {
	public static void writeToLog(String text) {
		File dir = new File(General.LogFilePath);
		dir.mkdirs();
		try {
			// The true flag appends to the file rather than overwriting it.
			FileWriter writer = new FileWriter(new File(dir, "memorial_log.txt"), true);
			writer.write(text);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
