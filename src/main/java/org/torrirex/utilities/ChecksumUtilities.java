package org.torrirex.utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import org.torrirex.exception.ExceptionUtilities;

/**
 * Classe des outils de checksum.
 */
public final class ChecksumUtilities {

	/** Types de checksum supportés. */
	public enum Type {
		/** Adler32 */
		ADLER32,
		/** CRC32 */
		CRC32,
		/** MD5 */
		MD5,
		/** SHA1 */
		SHA1;
	}

	/**
	 * Retourne l'extension d'un checksum. Retourne {@code "adler"} pour un
	 * {@link Type#ADLER32}, retourne {@code "crc"} pour un {@link Type#CRC32},
	 * retourne {@code "md5"} pour un {@link Type#MD5} et enfin retourne
	 * {@code "sha1"} pour un {@link Type#SHA1}.
	 * 
	 * @param type
	 *            Le type de checksum.
	 * @return L'extension du type de checksum.
	 */
	public static String getExtension(final Type type) {
		switch (type) {
		case ADLER32:
			return "adler";
		case CRC32:
			return "crc";
		case MD5:
			return "md5";
		case SHA1:
			return "sha1";
		default:
			// Reached only for a constant added to Type but not to this switch. The cast only
			// satisfies the return type. A null type makes the switch throw NullPointerException.
			return (String) ExceptionUtilities.throwUnhandledEnumException(type);
		}
	}

	/**
	 * Calcule le checksum du contenu d'un fichier.
	 * 
	 * @param file
	 *            Fichier.
	 * @param type
	 *            Type de checksum a utilisé.
	 * @return Le checksum.
	 * @throws IOException
	 *             En cas de problèmes d'entrée/sortie.
	 */
	public static String checksum(final File file, final Type type)
			throws IOException {
		ArgumentUtilities.validateIfNotNull(file, "file");
		return checksum(new FileInputStream(file), type);
	}

	/**
	 * Calcule le checksum d'une valeur.
	 * 
	 * @param value
	 *            Valeur
	 * @param type
	 *            Type de checksum a utilisé.
	 * @return Le checksum.
	 */
	public static String checksum(final String value, final Type type) {
		ArgumentUtilities.validateIfNotNull(value, "value");
		try {
			// The encoding is fixed so the same string gives the same checksum whatever the
			// platform default charset is.
			final byte[] bytes = value.getBytes("UTF-8");
			return checksum(new ByteArrayInputStream(bytes), type);
		} catch (final IOException e) {
			// UnsupportedEncodingException is an IOException, but every JVM must support UTF-8,
			// and a ByteArrayInputStream read does not throw.
			throw new IllegalStateException("Should never occur", e);
		}
	}

	/**
	 * Calcule le checksum du contenu d'un flux d'entré.
	 * 
	 * @param is
	 *            Flux d'entré
	 * @param type
	 *            Type de checksum a utilisé.
	 * @return Le checksum.
	 * @throws IOException
	 *             En cas de problèmes d'entrée/sortie.
	 */
	public static String checksum(final InputStream is, final Type type)
			throws IOException {
		ArgumentUtilities.validateIfNotNull(is, "is");
		ArgumentUtilities.validateIfNotNull(type, "type");

		ChecksumAlgorithm algorithm = null;
		switch (type) {
		case ADLER32:
			algorithm = new Adler32ChecksumAlgorithm();
			break;
		case CRC32:
			algorithm = new CRC32ChecksumAlgorithm();
			break;
		case MD5:
		case SHA1:
			algorithm = new MessageDigestChecksumAlgorithm(type);
			break;
		default:
			ArgumentUtilities.illegalArgumentException(type, "type");
		}

		processInputStream(algorithm, is);

		// Called only after the whole stream has been consumed and closed.
		return algorithm.getValue();
	}

	/**
	 * Traite un flux d'entré a partir d'un algorithme.
	 * 
	 * @param algorithm
	 *            Algorithme.
	 * @param is
	 *            Flux d'entré.
	 * @throws IOException
	 *             En cas de problèmes d'entrée/sortie.
	 */
	private static void processInputStream(final ChecksumAlgorithm algorithm,
			final InputStream is) throws IOException {
		final int bufferSize = IOUtilities.getBufferSize();
		try {
			final byte[] buffer = new byte[bufferSize];
			int count;
			// read may return fewer bytes than the buffer holds, so only the first count bytes are
			// fed to the algorithm. The value -1 ends the loop; an empty stream updates nothing.
			while ((count = is.read(buffer, 0, bufferSize)) != -1) {
				algorithm.update(buffer, 0, count);
			}
		} finally {
			// Every caller's stream is closed here, including streams passed to the public
			// InputStream overload, even when reading or updating fails.
			IOUtilities.closeQuietly(is);
		}
	}

	/**
	 * Interface d'un algorithme de checksum.
	 */
	interface ChecksumAlgorithm {

		/**
		 * R&eacute;cup&egrave;re la valeur de la checksum.
		 * 
		 * @return la valeur de la checksum.
		 */
		String getValue();

		/**
		 * R&eacute;initialise l'algorithme.
		 */
		void reset();

		/**
		 * Met &agrave; jour la valeur de la checksum avec 1 byte.
		 * 
		 * @param b
		 *            byte &agrave; mettre &agrave; jour.
		 */
		void update(final byte b);

		/**
		 * Met &agrave; jour la valeur de la checksum avec un tableau de byte.
		 * 
		 * @param buffer
		 *            tableau de byte &agrave; mettre &agrave; jour.
		 */
		void update(final byte[] buffer);

		/**
		 * Met &agrave; jour la valeur de la checksum avec un tableau de byte.
		 * 
		 * @param buffer
		 *            tableau de byte &agrave; mettre &agrave; jour.
		 * @param offset
		 *            offset.
		 * @param length
		 *            longueur.
		 */
		void update(final byte[] buffer, final int offset, final int length);

	}

	/**
	 * Une implementation abstraite de l'interface {@link ChecksumAlgorithm}.
	 */
	static abstract class AbstractChecksumAlgorithm implements
			ChecksumAlgorithm {

		/** {@inheritDoc} */
		@Override
		public void update(final byte[] buffer) {
			ArgumentUtilities.validateIfNotNull(buffer, "buffer");
			// Covers the whole array. A null buffer is rejected before the ranged update runs.
			update(buffer, 0, buffer.length);
		}
	}

	/**
	 * Une implementation de l'interface {@link ChecksumAlgorithm} pour
	 * l'algorithme d'adler32.
	 */
	static class Adler32ChecksumAlgorithm extends AbstractChecksumAlgorithm {

		/** Checksum pour l'algorithme d'adler32. */
		private Adler32 adler;

		/**
		 * Constructeur par défaut.
		 */
		Adler32ChecksumAlgorithm() {
			adler = new Adler32();
		}

		/** {@inheritDoc} */
		@Override
		public String getValue() {
			// Decimal form of the unsigned 32-bit value. Adler32 starts at 1, so empty input gives
			// "1".
			return Long.toString(adler.getValue());
		}

		/** {@inheritDoc} */
		@Override
		public void reset() {
			adler.reset();
		}

		/** {@inheritDoc} */
		@Override
		public void update(final byte[] buffer, final int offset,
				final int length) {
			adler.update(buffer, offset, length);
		}

		/** {@inheritDoc} */
		@Override
		public void update(final byte b) {
			adler.update(b);
		}

	}

	/**
	 * Une implementation de l'interface {@link ChecksumAlgorithm} pour
	 * l'algorithme crc32.
	 */
	static class CRC32ChecksumAlgorithm extends AbstractChecksumAlgorithm {

		/** Checksum pour l'algorithme crc32. */
		private CRC32 crc32;

		/**
		 * Constructeur par défaut.
		 */
		CRC32ChecksumAlgorithm() {
			crc32 = new CRC32();
		}

		/** {@inheritDoc} */
		@Override
		public String getValue() {
			// Decimal form of the unsigned 32-bit value; empty input gives "0".
			return Long.toString(crc32.getValue());
		}

		/** {@inheritDoc} */
		@Override
		public void reset() {
			crc32.reset();
		}

		/** {@inheritDoc} */
		@Override
		public void update(final byte[] buffer, final int offset,
				final int length) {
			crc32.update(buffer, offset, length);
		}

		/** {@inheritDoc} */
		@Override
		public void update(final byte b) {
			crc32.update(b);
		}
	}

	/**
	 * Une implementation de l'interface {@link ChecksumAlgorithm} pour les
	 * algorithme {@link MessageDigest} 'md5' et 'sha1'.
	 */
	static class MessageDigestChecksumAlgorithm extends AbstractChecksumAlgorithm {

		/** MessageDigest pour md5 ou sha1. */
		private MessageDigest messageDigest;

		/**
		 * Constructeur.
		 * 
		 * @param type
		 *            Type de l'algorithme.
		 */
		MessageDigestChecksumAlgorithm(final Type type) {
			try {
				// The algorithm is looked up at construction, so an unavailable one fails before
				// any input is read.
				switch (type) {
				case MD5:
					messageDigest = MessageDigest.getInstance("MD5");
					break;
				case SHA1:
					messageDigest = MessageDigest.getInstance("SHA1");
					break;
				default:
					ArgumentUtilities.illegalArgumentException(type, "type");
				}
			} catch (final NoSuchAlgorithmException e) {
				throw new IllegalStateException(
						"Cannot find digeste algorithm, reason : "
								+ e.getMessage());
			}
		}

		/** {@inheritDoc} */
		@Override
		public String getValue() {
			// digest() also resets the MessageDigest, so a second getValue call returns the hash
			// of empty input rather than the same value again.
			return StringUtilities.bytesToHexaString(messageDigest.digest());
		}

		/** {@inheritDoc} */
		@Override
		public void reset() {
			messageDigest.reset();
		}

		/** {@inheritDoc} */
		@Override
		public void update(final byte[] buffer, final int offset,
				final int length) {
			messageDigest.update(buffer, offset, length);
		}

		/** {@inheritDoc} */
		@Override
		public void update(final byte b) {
			messageDigest.update(b);
		}
	}
}
