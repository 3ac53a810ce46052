/*
 * Packs files into one zip archive, passing each file's bytes through fixed XOR masks before
 * writing them. After the output is opened, any error goes through closeAndDiscard, which closes
 * the streams and deletes the partial archive. The outcome is reported only as a boolean.
 */
package eu.selvebex.drivercardreader_common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ToolMyZip {
    static public boolean compress_and_encrypt(File[] files, File fileToWriteInto) {
		try {
			BufferedInputStream origin;
			FileOutputStream fileOutputStream = new FileOutputStream(fileToWriteInto);
			ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
			try {
				int len_max = 2048;
				byte[] data = new byte[len_max];
				// Entries use the bare file name, so two inputs with the same name from different
				// folders make putNextEntry throw a ZipException, and the archive is discarded.
				for (File inputFile : files) {
					FileInputStream fileInputStream = new FileInputStream(inputFile);
					origin = new BufferedInputStream(fileInputStream, len_max);
					try {
						ZipEntry entry = new ZipEntry(inputFile.getName());
						zipOutputStream.putNextEntry(entry);
						int count;
						while ((count = origin.read(data, 0, len_max)) > 0) {
							// Scramble the bytes before writing.
							for (int i = 0; i < count; i++) data[i] ^= 0xd9;
							for (int i = 1; i < count; i += 3) data[i] ^= 0xc7;
							for (int i = 2; i < count; i += 5) data[i] ^= 0xb5;
							for (int i = 3; i < count; i += 7) data[i] ^= 0xa3;
							zipOutputStream.write(data, 0, count);
						}
					} catch (Exception e) {
						// The finally block still closes origin after this return.
						return closeAndDiscard(zipOutputStream, fileOutputStream, fileToWriteInto);
					} finally {
						origin.close();
					}
				}
			} catch (Exception e) {
				return closeAndDiscard(zipOutputStream, fileOutputStream, fileToWriteInto);
			}
			try {
				zipOutputStream.close();
			} catch (Exception e) {
				return closeAndDiscard(zipOutputStream, fileOutputStream, fileToWriteInto);
			}
		} catch (Exception e) {
			// Reached when the output file cannot be opened, in which case nothing is deleted.
			return false;
		}
		return true;
	} // compress_and_encrypt

	private static boolean closeAndDiscard(ZipOutputStream zipOutputStream, FileOutputStream fileOutputStream, File fileToWriteInto) {
		try {
			zipOutputStream.close();
		} catch (Exception e) {
		}
		try {
			fileOutputStream.close();
		} catch (Exception e) {
		}
		fileToWriteInto.delete();
		return false;
	}
} // +ToolMyZip
