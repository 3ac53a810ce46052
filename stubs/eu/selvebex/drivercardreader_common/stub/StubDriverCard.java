/*
 * STAND-IN for a tachograph driver card (tests only, not part of the app). It holds the
 * elementary files of a given .ddd image (MF, DF "TACHO" and, for a second generation card, DF
 * "SMRDT") and answers the ISO 7816-4 commands that the app sends: SELECT, READ BINARY, UPDATE
 * BINARY, PERFORM HASH OF FILE and PSO: COMPUTE DIGITAL SIGNATURE, and a PPS request. The hash is
 * computed over the selected file (SHA-1 in TACHO, SHA-256 in SMRDT) and signed with keys that the
 * stand-in makes itself (RSA 1024 bit with PKCS#1 v1.5 padding in TACHO, ECDSA P-256 in SMRDT).
 */
package eu.selvebex.drivercardreader_common.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubDriverCard {

	public static final String MF = "";
	public static final String TACHO = "TACHO";
	public static final String SMRDT = "SMRDT";

	/** TS, T0 (TA1 and 5 historical bytes follow), TA1 = Fi/Di 0x96, historical bytes. */
	public final byte[] atr = {0x3B, 0x15, (byte) 0x96, 0x53, 0x54, 0x55, 0x42, 0x53};

	private final Map<String, Map<Integer, byte[]>> files = new HashMap<>();
	private final KeyPair rsa;
	private final KeyPair ec;

	private String dir = MF;
	private byte[] ef = null;
	private byte[] hash = null;

	/** The Fi/Di byte of the last PPS request, null before one. */
	public volatile Byte ppsFiDi = null;
	/** A file id whose READ BINARY answers 65 81 (memory failure), or null. */
	public volatile Integer failingFile = null;

	/**
	 * Splits the .ddd image into its files. Each record is EF id (2 bytes), type (0 data of MF or
	 * TACHO, 1 TACHO signature, 2 SMRDT data, 3 SMRDT signature), length (2 bytes) and data;
	 * the signature records are left out, as the card makes its own.
	 */
	public StubDriverCard(byte[] ddd) {
		files.put(MF, new HashMap<>());
		files.put(TACHO, new HashMap<>());
		int p = 0;
		while (p + 5 <= ddd.length) {
			final int id = ((ddd[p] & 0xFF) << 8) | (ddd[p + 1] & 0xFF);
			final int type = ddd[p + 2];
			final int len = ((ddd[p + 3] & 0xFF) << 8) | (ddd[p + 4] & 0xFF);
			final byte[] data = Arrays.copyOfRange(ddd, p + 5, p + 5 + len);
			p += 5 + len;
			if (type == 0) {
				final boolean root = id == 0x0002 || id == 0x0005 || id == 0x2F00 || id == 0x2F01 || id == 0x0006;
				files.get(root ? MF : TACHO).put(id, data);
			}
			if (type == 2) {
				files.computeIfAbsent(SMRDT, k -> new HashMap<>()).put(id, data);
			}
		}
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
			g = KeyPairGenerator.getInstance("EC");
			g.initialize(new ECGenParameterSpec("secp256r1"));
			ec = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Current content of a file, or null. */
	public synchronized byte[] file(String df, int id) {
		final Map<Integer, byte[]> d = files.get(df);
		return d == null ? null : d.get(id);
	}

	/** Cold reset (power on): the MF is selected again. */
	public synchronized void reset() {
		dir = MF;
		ef = null;
		hash = null;
	}

	/** Answers one command with its reply data and the status words. */
	public synchronized byte[] apdu(byte[] c) {
		if (c.length >= 3 && c[0] == (byte) 0xFF) {
			// PPS request: the card agrees by sending it back
			ppsFiDi = c[2];
			return c;
		}
		if (c.length < 4) {
			return sw(0x6700);
		}
		final int cla = c[0] & 0xFF, ins = c[1] & 0xFF, p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
		try {
			switch (ins) {
				case 0xA4:
					return select(p1, Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)));
				case 0xB0: {
					if (ef == null) return sw(0x6986);
					if (failingFile != null && file(dir, failingFile) == ef) return sw(0x6581);
					final int offset = (p1 << 8) | p2;
					final int le = c.length > 4 ? (c[4] & 0xFF) : 0;
					final int want = le == 0 ? 256 : le;
					if (offset >= ef.length) return sw(0x6B00);
					final int n = Math.min(want, ef.length - offset);
					return concat(Arrays.copyOfRange(ef, offset, offset + n), sw(n < want ? 0x6282 : 0x9000));
				}
				case 0xD6: {
					if (ef == null) return sw(0x6986);
					final int offset = (p1 << 8) | p2;
					final int lc = c[4] & 0xFF;
					if (offset + lc > ef.length) return sw(0x6B00);
					System.arraycopy(c, 5, ef, offset, lc);
					return sw(0x9000);
				}
				case 0x2A:
					if (p1 == 0x90 && p2 == 0x00) {
						if (cla != 0x80) return sw(0x6E00);
						if (ef == null) return sw(0x6986);
						hash = MessageDigest.getInstance(dir.equals(SMRDT) ? "SHA-256" : "SHA-1").digest(ef);
						return sw(0x9000);
					}
					if (p1 == 0x9E && p2 == 0x9A) {
						if (hash == null) return sw(0x6985);
						return concat(dir.equals(SMRDT) ? signEc(hash) : signRsa(hash), sw(0x9000));
					}
					return sw(0x6A86);
				default:
					return sw(0x6D00);
			}
		} catch (Exception e) {
			return sw(0x6F00);
		}
	}

	private byte[] select(int p1, byte[] data) {
		if (p1 == 0x00) {
			dir = MF;
			ef = null;
			return sw(0x9000);
		}
		if (p1 == 0x04) {
			final String name = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII);
			if (data[0] != (byte) 0xFF || !files.containsKey(name) || name.equals(MF)) return sw(0x6A82);
			dir = name;
			ef = null;
			return sw(0x9000);
		}
		if (p1 == 0x02 && data.length == 2) {
			final byte[] f = files.get(dir).get(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
			if (f == null) return sw(0x6A82);
			ef = f;
			hash = null;
			return sw(0x9000);
		}
		return sw(0x6A86);
	}

	/** EMSA-PKCS1-v1_5 with the DigestInfo of SHA-1, then the private RSA operation. */
	private byte[] signRsa(byte[] sha1) {
		final byte[] digestInfo = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};
		final RSAPrivateKey key = (RSAPrivateKey) rsa.getPrivate();
		final byte[] em = new byte[128];
		em[1] = 0x01;
		final int t = digestInfo.length + sha1.length;
		Arrays.fill(em, 2, 128 - t - 1, (byte) 0xFF);
		System.arraycopy(digestInfo, 0, em, 128 - t, digestInfo.length);
		System.arraycopy(sha1, 0, em, 128 - sha1.length, sha1.length);
		final byte[] s = new BigInteger(1, em).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
		final byte[] out = new byte[128];
		final int n = Math.min(s.length, 128);
		System.arraycopy(s, s.length - n, out, 128 - n, n);
		return out;
	}

	/** ECDSA over the SHA-256 hash, as r || s (32 bytes each). */
	private byte[] signEc(byte[] sha256) throws Exception {
		final Signature s = Signature.getInstance("NONEwithECDSAinP1363Format");
		s.initSign(ec.getPrivate());
		s.update(sha256);
		return s.sign();
	}

	private static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	private static byte[] concat(byte[] a, byte[] b) {
		final byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
