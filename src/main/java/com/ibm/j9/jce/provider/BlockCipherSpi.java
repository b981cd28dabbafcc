/*
 * Implements a JCE cipher engine for block ciphers in ECB or CBC mode, with SSL3, PKCS5 or no
 * padding, and leaves the per-block transform, key checks and block sizes to subclasses. An init
 * method records the IV, then initForOperation stores the mode, the checked key and a random
 * source and calls reset. Each engineUpdate transforms every complete block except the last, which
 * it keeps in unprocessedBuffer. engineDoFinal then pads or unpads that last block and resets, so
 * the same instance can run again with the original IV. Wrap and unwrap run the same path as
 * encrypt and decrypt through engineDoFinal.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlockCipherSpi extends CipherSpi {

	/**
	 * Length of each name in supportedModes; engineSetMode reads anything past this many
	 * characters, after one separator character, as a block size in bits.
	 */
	private static final int SUPPORTED_MODE_NAME_LEN = 3;
	
	/**
	 * Array positions match MODE_CBC and MODE_ECB, so the loop index found in engineSetMode is
	 * stored directly as cipherMode.
	 */
	private static final String[] supportedModes = {"CBC", "ECB"};
	private static final int MODE_CBC = 0;
	private static final int MODE_ECB = 1;
	
	private static final int BYTE_SIZE_BITS = 8;
    
	/**
	 * Same scheme as supportedModes: the index matched in engineSetPadding becomes paddingMode, so
	 * the PADDING_ constants must keep this order.
	 */
	private static final String[] supportedPadding = {"SSL3Padding", "PKCS5Padding", "NoPadding"};
	private static final int PADDING_SSL3 = 0;
	private static final int PADDING_PKCS5 = 1;
	private static final int PADDING_NOPADDING = 2;
	
	/**
	 * Assigned by a field initializer, so the subclass hook runs during construction, before
	 * subclass fields are assigned; engineSetMode may change the value later.
	 */
	protected int blockSizeBytes = getDefaultBlockSizeInBytes();
	
	private boolean initialized = false;
	/**
	 * Holds the mode exactly as passed to init, WRAP and UNWRAP included, for the checks in
	 * engineWrap and engineUnwrap; opMode holds the same mode mapped to encrypt or decrypt.
	 */
	private int initialOpMode = -1;
	private int opMode = -1;
	private int cipherMode = MODE_ECB;
	private int paddingMode = PADDING_PKCS5;
	
	/**
	 * initializationVector keeps the IV as it was set, for engineGetIV, getParameters and reset;
	 * workingIV is a separate copy that is passed to update and restored from it by reset in CBC
	 * mode.
	 */
	protected byte[] initializationVector = null;
	protected byte[] workingIV = null;
	private Key cipherKey = null;
	private SecureRandom randomSource = null;
	
	/**
	 * Bytes received but not yet transformed; after an update that writes output it holds 1 to
	 * blockSizeBytes bytes, because the last block is kept for doFinal.
	 */
	private byte[] unprocessedBuffer = new byte[0];
	
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		//either modename, or mode-block_size
		if (mode == null) throw new NoSuchAlgorithmException(Msg.getString("JCP007"));
		//Check that the mode is supported
		boolean modeSupported = false;
		
		for (int i = 0; i < supportedModes.length; i++) {
			if (mode.startsWith(supportedModes[i])) {
				modeSupported = true;
				cipherMode = i;
				break;
			}
		}
		if (modeSupported == false) throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));
		
		// Set block length based on user input, or default to algorithm standard
		try {
			// For "CBC-64" the substring skips the separator and parses "64" bits, which is 64/8 =
			// 8 bytes, then the subclass checks it; text that is not numeric ends in the
			// NumberFormatException handler.
			if (mode.length() > SUPPORTED_MODE_NAME_LEN) {
				String blockSizeStr = mode.substring(SUPPORTED_MODE_NAME_LEN+1);
				int blockSize = Integer.parseInt(blockSizeStr);
				if (isValidBlockSize(blockSize/BYTE_SIZE_BITS) == false) throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));
				blockSizeBytes = blockSize / BYTE_SIZE_BITS;
			} else {
				blockSizeBytes = getDefaultBlockSizeInBytes();
			}
		} catch (NumberFormatException e) {
			throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));
		}
	}
	
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		if (padding == null) throw new NoSuchPaddingException();
		
		// Matched exactly and case-sensitively, unlike modes, which match by prefix.
		for (int i = 0; i < supportedPadding.length; i++) {
			if (padding.equals(supportedPadding[i])) {
				paddingMode = i;
				return;
			}
		}
		throw new NoSuchPaddingException(Msg.getString("JCP009", padding));
	}
	
	protected int engineGetBlockSize() {

		return blockSizeBytes;
	}
	
	protected int engineGetOutputSize(int inputLength) {
		validateState();
		
		// Counts buffered bytes too: with 8-byte blocks, 4 buffered plus 20 new gives 24 and 3
		// complete blocks, so encrypt returns 32 to leave room for a padding block and decrypt
		// returns 24.
		int bytesToProcess = unprocessedBuffer.length + inputLength;
		int completeBlocks = bytesToProcess / blockSizeBytes;
	
		switch (opMode) {
		case Cipher.ENCRYPT_MODE:
		case Cipher.WRAP_MODE:
			return  (completeBlocks + 1) * blockSizeBytes;
		case Cipher.DECRYPT_MODE:
		case Cipher.UNWRAP_MODE:
			return completeBlocks * blockSizeBytes;
		default:
			throw new InternalError();			
		}
	}
	
	protected byte[] engineGetIV() {
		if (initializationVector == null) return null;
		
		// Returns a copy, so callers cannot change the stored IV, which setInitializationVector
		// always makes exactly blockSizeBytes long.
		byte[] result = new byte[blockSizeBytes];
		System.arraycopy(initializationVector, 0, result, 0, blockSizeBytes);
		return result;
	}

	protected AlgorithmParameters engineGetParameters() {
		return getParameters();
	}

	protected void engineInit(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
		//Decrypting in CBC mode needs an IV, which cannot be supplied here
		if (opMode == Cipher.DECRYPT_MODE) {
			if (cipherMode == MODE_CBC) throw new InvalidKeyException();
		}
		// No IV is given, so an earlier one is dropped and in CBC mode reset() draws a new one.
		setInitializationVector(null);
		
		initForOperation(opMode, key, random);
	}

	protected void engineInit(int opMode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		//Decrypting in CBC mode needs an IV
		if (opMode == Cipher.DECRYPT_MODE && params == null ) {
			if (cipherMode == MODE_CBC) throw new InvalidAlgorithmParameterException();
		}
		
		//Can only handle IvParameterSpec
		if (params != null) {
			// Only IvParameterSpec is accepted; a null IV inside it counts as no IV, and any other
			// length must equal the current block size, so engineSetMode has to run before init.
			if (!(params instanceof IvParameterSpec)) throw new InvalidAlgorithmParameterException();
			byte[] iv = ((IvParameterSpec)params).getIV();
			if (iv != null) {
				if (iv.length != blockSizeBytes) throw new InvalidAlgorithmParameterException();
			}
			setInitializationVector(iv);
		} else {
			setInitializationVector(null);
		}
		
		initForOperation(opMode, key, random);
	}

	protected void engineInit(int opMode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		//Decrypting in CBC mode needs an IV
		if (opMode == Cipher.DECRYPT_MODE && params == null ) {
			if (cipherMode == MODE_CBC) throw new InvalidAlgorithmParameterException();
		}
		
		if (params != null) {
			byte[] iv = null;
			try {
				// The IV is read back as a byte array from the ASN.1 encoding of the parameters;
				// unlike the spec variant, a missing IV here is an error.
				iv = (byte[])ASN1Decoder.getDecoded(params.getEncoded());
			} catch (IOException e) {
				throw new InvalidAlgorithmParameterException(Msg.getString("JCP000"));
			}
			
			if (iv == null || iv.length != blockSizeBytes) throw new InvalidAlgorithmParameterException(Msg.getString("JCP011"));
			setInitializationVector(iv);
		} else {
			setInitializationVector(null);
		}

		initForOperation(opMode, key, random);
	}

	protected byte[] engineUpdate(byte[] input, int start, int inputLen) {
		validateState();
		
		if (inputLen < 0) throw new IllegalArgumentException();
		
		// Sized by engineGetOutputSize, an upper bound, so the result is trimmed to the bytes
		// actually written, or null when all input was only buffered.
		byte[] output = new byte[engineGetOutputSize(inputLen)];
		int bytesProcessed = 0;
		
		try {
			bytesProcessed = engineUpdate(input, start, inputLen, output, 0);
		} catch (ShortBufferException e) {
			//Should never be thrown, the output buffer is sized by engineGetOutputSize
			throw new InternalError();
		}
		
		if (bytesProcessed == 0) return null;
		if (bytesProcessed < output.length) {
			byte[] buffer = new byte[bytesProcessed];
			System.arraycopy(output, 0, buffer, 0, bytesProcessed);
			return buffer;
		}
		
		return output;
	}

	protected int engineUpdate(byte[] input, int start, int inputLen, byte[] output, int outputStart) throws ShortBufferException {
		validateState();
		
		//It is not an error to have a null input buffer if start & inputLen are 0
		if (input == null && start != 0 && inputLen != 0) throw new IllegalArgumentException();
		//Reject negative offsets or lengths and a missing output buffer
		if (!(  start >= 0 && inputLen >= 0 && output != null && outputStart >= 0 )) throw new IllegalArgumentException();
		
		// With 8-byte blocks and an empty buffer, 16 new bytes give 2 blocks and remainder 0, so 1
		// block is written and 8 bytes are held; 20 new bytes write 2 blocks and hold 4.
		int totalInputLen = unprocessedBuffer.length + inputLen;
		int outputSizeBlocks = totalInputLen / blockSizeBytes;
		int remainderLen = totalInputLen % blockSizeBytes;
		
		//Always hold back the last full block, it may need unpadding in doFinal - we can't go below 0 blocks
		if (remainderLen == 0) {
			if (outputSizeBlocks > 0) outputSizeBlocks--;
			
			// When the total is 0 this also makes remainderLen a full block, but the early return
			// below then leaves the buffer as it is.
			remainderLen = remainderLen + blockSizeBytes;
		}
		
		// No block can be released, so all new input is appended: 3 buffered plus 5 new bytes in
		// an 8-byte block gives 0 blocks and a buffer of 8.
		if (outputSizeBlocks == 0 && inputLen > 0) {
			byte[] newUnprocessedBuffer = new byte[unprocessedBuffer.length + inputLen];
			System.arraycopy(unprocessedBuffer, 0, newUnprocessedBuffer, 0, unprocessedBuffer.length);
			System.arraycopy(input, start, newUnprocessedBuffer, unprocessedBuffer.length, inputLen);
			unprocessedBuffer = newUnprocessedBuffer;
		}
				
		//Nothing to output.
		if (outputSizeBlocks == 0) return 0;
		
		//Check for short buffer
		if (output.length - outputStart < outputSizeBlocks * blockSizeBytes ) throw new ShortBufferException();
		
		int inputIndex = start;
		int outputIndex = outputStart;

		
		//Process first block 
		byte[] block1 = new byte[blockSizeBytes];
		// block1 joins the whole old buffer with just enough new input to fill one block; if the
		// buffer already holds a full block, newInputForBlock1 is 0.
		System.arraycopy(unprocessedBuffer, 0, block1, 0, unprocessedBuffer.length);
		int newInputForBlock1 = blockSizeBytes - unprocessedBuffer.length;
		System.arraycopy(input, start, block1, unprocessedBuffer.length, newInputForBlock1);
		
		//update() takes 0 for encrypt and 1 for decrypt
		int updateMode = 0;
		// WRAP and UNWRAP were already mapped to these two modes in initForOperation.
		if (opMode == Cipher.ENCRYPT_MODE) {
			updateMode = 0;
		} else {
			updateMode = 1;
		}
		update(cipherKey, updateMode, workingIV, 0, block1, 0, output, outputIndex, blockSizeBytes);
		
		inputIndex = inputIndex + newInputForBlock1;
		outputIndex = outputIndex + blockSizeBytes;
				
		//Process remaining full blocks - outputBlocks - 1
		if ((outputSizeBlocks - 1) > 0) {
			// The other released blocks lie next to each other in input, so one call transforms
			// them all with the same workingIV.
			update(cipherKey, updateMode, workingIV, 0, input, inputIndex, output, outputIndex, (outputSizeBlocks - 1) * blockSizeBytes);
			inputIndex = inputIndex + ((outputSizeBlocks - 1) * blockSizeBytes);
			outputIndex = outputIndex + ((outputSizeBlocks - 1) * blockSizeBytes);
		}
		
		//Store remaining partial or full last block for next time
		unprocessedBuffer = new byte[remainderLen];
		// The tail comes only from the new input, because block1 has already taken the whole old
		// buffer.
		System.arraycopy(input, inputIndex, unprocessedBuffer, 0, remainderLen);
		
		//Return the number of bytes which were written to output
		return outputSizeBlocks * blockSizeBytes;
	}

	protected byte[] engineDoFinal(byte[] input, int start, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
		validateState();
		
		if (inputLen < 0) throw new IllegalArgumentException();
		byte[] output = new byte[engineGetOutputSize(inputLen)];
		int bytesProcessed = 0;
		
		try {
			bytesProcessed = engineDoFinal(input, start, inputLen, output, 0);
		} catch (ShortBufferException e) {
			//Should never be thrown, the output buffer is sized by engineGetOutputSize
			throw new InternalError();
		}
		
		if (bytesProcessed == 0) return null;
		if (bytesProcessed < output.length) {
			byte[] buffer = new byte[bytesProcessed];
			System.arraycopy(output, 0, buffer, 0, bytesProcessed);
			return buffer;
		}
		
		return output;
	}

	protected int engineDoFinal(byte[] input, int start, int inputLen, byte[] output, int outputStart) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		validateState();
		
		//It is not an error to have a null input buffer if start & inputLen are 0
		if (input == null && start != 0 && inputLen != 0) throw new IllegalArgumentException();
		//Reject negative offsets or lengths and a missing output buffer
		if (!(  start >= 0 && inputLen >= 0 && output != null && outputStart >= 0 )) throw new IllegalArgumentException();
		
		if (opMode != Cipher.DECRYPT_MODE) {
			if (output.length - outputStart < engineGetOutputSize(inputLen)) throw new ShortBufferException();
		} else { 
			// Decrypt asks for one block less, since the last block shrinks when its padding is
			// removed; the exact room is checked again once the unpadded length is known.
			if (output.length - outputStart < engineGetOutputSize(inputLen) - engineGetBlockSize()) throw new ShortBufferException();
		}
		
		int totalInputLen = unprocessedBuffer.length + inputLen;
		int remainderLen = totalInputLen % blockSizeBytes;

		//Decrypt input must be a whole number of blocks
		if (opMode == Cipher.DECRYPT_MODE) {
			if (remainderLen != 0) throw new IllegalBlockSizeException();
		}
	
		//Encrypt input without padding must be a whole number of blocks
		if (opMode == Cipher.ENCRYPT_MODE) {
			if (paddingMode == PADDING_NOPADDING && remainderLen != 0) throw new IllegalBlockSizeException();
		}
		
		//Finish updating work blocks
		int bytesWritten = engineUpdate(input, start, inputLen, output, outputStart);
		int outputLastChunkStart = outputStart + bytesWritten;
		
		if (opMode == Cipher.DECRYPT_MODE) {		
			//Decrypt the held back last block into a temp block and strip its padding
			byte[] temp = new byte[blockSizeBytes];
			// The held-back block is decrypted into a separate buffer so that its padding can be
			// stripped before anything is copied to output.
			update(cipherKey, 1, workingIV, 0, unprocessedBuffer, 0, temp, 0, unprocessedBuffer.length);
			byte[] unPadded = getUnpaddedBlock(paddingMode, temp);
			if (output.length - outputLastChunkStart < unPadded.length) throw new ShortBufferException();
			System.arraycopy(unPadded, 0, output, outputLastChunkStart, unPadded.length);
			bytesWritten += unPadded.length;
			// Returns the cipher to its starting state after a finished operation, so in CBC mode
			// the next one starts again from initializationVector.
			reset();
			
			return bytesWritten;
		}
		
		if (opMode == Cipher.ENCRYPT_MODE) {
			byte[] paddedData = null;
			if (paddingMode != PADDING_NOPADDING){
				// A short tail is padded to fit. With 8-byte blocks and 16 bytes in total, update
				// writes 8 bytes and the else branch adds 8 data bytes and 8 padding bytes, 24 in
				// all, which matches engineGetOutputSize.
				if(unprocessedBuffer.length != blockSizeBytes) {
					paddedData = getPaddedBlock(paddingMode, unprocessedBuffer);
				} else {
					// Deal with last block equal in size to blockSize
					// Special case where we need 2 blocks
					paddedData = new byte[2*blockSizeBytes];
					// Padding an empty input gives a block made only of padding, and one full
					// block of it is copied after the data.
					byte[] padding = getPaddedBlock(paddingMode, new byte[0]);
					// unprocessedBuffer can only be blockSizeBytes in length
					System.arraycopy(unprocessedBuffer, 0, paddedData, 0, blockSizeBytes);
					System.arraycopy(padding, 0, paddedData, blockSizeBytes, blockSizeBytes);
				}
			} else {
				// The NoPadding check above has already ensured that this tail fills a whole block.
				paddedData = unprocessedBuffer;
			}
			update(cipherKey, 0, workingIV, 0, paddedData, 0, output, outputLastChunkStart, paddedData.length);
			bytesWritten += paddedData.length;
			reset();
			
			return bytesWritten;
		}
		
		throw new InternalError();
	}

	protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int keyType) throws InvalidKeyException, NoSuchAlgorithmException {
		validateState();
		// Needs an init with UNWRAP_MODE itself; an init with DECRYPT_MODE sets the same opMode
		// but is refused here.
		if (initialOpMode != Cipher.UNWRAP_MODE) throw new IllegalStateException();
		
		byte[] keyBytes;
		try {
			// Decrypts the whole wrapped key at once; errors in block size or padding are reported
			// as InvalidKeyException.
			keyBytes = engineDoFinal(wrappedKey, 0, wrappedKey.length);	
		} catch (IllegalBlockSizeException e) {
			throw new InvalidKeyException();
		} catch (BadPaddingException e) {
			throw new InvalidKeyException();
		}
		
		// Rebuilds the key by type: raw bytes for secret keys, X.509 encoding for public keys,
		// PKCS#8 for private keys; NoSuchAlgorithmException from KeyFactory.getInstance goes to
		// the caller.
		if (keyType == Cipher.SECRET_KEY) {
			return new SecretKeySpec(keyBytes, algorithm);
		}
		
		if (keyType == Cipher.PUBLIC_KEY) {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory factory = KeyFactory.getInstance(algorithm);
			 
			try {
				return factory.generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}
		}
		
		if (keyType == Cipher.PRIVATE_KEY) {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory factory = KeyFactory.getInstance(algorithm);
			 
			try {
				return factory.generatePrivate(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}
		}
		
		// Reached only for a keyType other than the three Cipher key constants.
		throw new IllegalArgumentException();
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		validateState();
		if (initialOpMode!= Cipher.WRAP_MODE) throw new IllegalStateException();
		
		byte[] keyBytes = key.getEncoded();
		try {
			// Encrypts the key's encoded form through the same padding path as engineDoFinal.
			return engineDoFinal(keyBytes, 0, keyBytes.length);
		} catch (BadPaddingException e) {
			//Should not be thrown by encrypt
			throw new IllegalBlockSizeException();
		}
	}

	/**
	 * Pads through Util with the current block size; for NoPadding the same array is returned.
	 */
	private byte[] getPaddedBlock(int paddingMode, byte[] unpaddedData) {
		byte[] paddedBlock = null;
		switch (paddingMode) {
			case PADDING_SSL3:
				paddedBlock = Util.padSSL(unpaddedData, 0, unpaddedData.length, blockSizeBytes);
				break;
			case PADDING_PKCS5:
				paddedBlock = Util.padPKCS5(unpaddedData, 0, unpaddedData.length, blockSizeBytes);
				break;
			case PADDING_NOPADDING:
				paddedBlock = unpaddedData;
				break;
			default:
				throw new IllegalArgumentException(Msg.getString("JCP009", paddingMode));
		}
		return paddedBlock;
	}

	/**
	 * Util reports bad padding as IOException, which becomes BadPaddingException; the default case
	 * can't be reached, as engineSetPadding only stores 0 to 2.
	 */
	private byte[] getUnpaddedBlock(int paddingMode, byte[] paddedData) throws BadPaddingException {
		byte[] unpaddedBlock = null;
		try {
			switch (paddingMode) {
				case PADDING_SSL3:
					unpaddedBlock = Util.unpadSSL(paddedData, blockSizeBytes);
					break;
				case PADDING_PKCS5:
					unpaddedBlock = Util.unpadPKCS5(paddedData, blockSizeBytes);
					break;
				case PADDING_NOPADDING:
					unpaddedBlock = paddedData;
					break;
				default:
					throw new IllegalArgumentException(Msg.getString("JCP009", paddingMode));
			}
		} catch (IOException e) {
			throw new BadPaddingException();
		}
		
		return unpaddedBlock;
	}

	private void reset() {
		//Reset the work IV to the original value if in CBC Mode
		if (cipherMode == MODE_CBC) {
			// CBC with no IV draws a random one from randomSource, which initForOperation assigns
			// before it calls reset, and stores it so that engineGetIV and getParameters report
			// it.
			if (initializationVector == null) {
				byte[] iv = new byte[blockSizeBytes]; 
				randomSource.nextBytes(iv);
				setInitializationVector(iv);
			} else {
				System.arraycopy(initializationVector, 0, workingIV, 0, initializationVector.length);
			}
		}
		//Reset the buffer to nothing
		unprocessedBuffer = new byte[0];
		
		// The subclass hook runs last, after the IV and the buffer are back in their starting
		// state.
		algorithmSpecificReset();
	}
	
	protected void setInitializationVector(byte[] iv) {
		if (iv == null) {
			initializationVector = null;
			workingIV = null;
		} else {
			// Copies exactly blockSizeBytes bytes: a shorter iv makes arraycopy throw
			// IndexOutOfBoundsException, and a longer one is cut short.
			initializationVector = new byte[blockSizeBytes];
			System.arraycopy(iv, 0, initializationVector, 0, blockSizeBytes);
			workingIV = new byte[blockSizeBytes];
			System.arraycopy(iv, 0, workingIV, 0, blockSizeBytes);
		}
	}

	/**
	 * Shared by all three engineInit variants, which must set the IV before calling it, because
	 * the reset at its end reads that IV.
	 */
	protected void initForOperation(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
		//Handles the Encrypt, Decrypt, Wrap and Unwrap modes
		initialOpMode = opMode;
		//Down-cast Wrap and UnWrap modes into Encrypt and Decrypt
		switch (opMode) {
		case Cipher.ENCRYPT_MODE:
		case Cipher.DECRYPT_MODE:
			this.opMode = opMode;
			break;
		case Cipher.WRAP_MODE:
			this.opMode = Cipher.ENCRYPT_MODE;
			break;
		case Cipher.UNWRAP_MODE:
			this.opMode = Cipher.DECRYPT_MODE;
			break;
		default:
			throw new InvalidKeyException();
		}
		
		//Will throw if there is any problem
		cipherKey = validateKey(key);
		
		//Take a default SecureRandom or the supplied random as the source for the IV.
		if (random == null) {
			// Must be assigned before reset() below, which uses it to draw a CBC IV when none was
			// given.
			randomSource = new SecureRandom();
		} else {
			randomSource = random;
		}
		
		//Reset the cipher to its starting state
		reset();
		// Set only after the key check and reset have passed; validateState guards every
		// processing method with it.
		initialized = true;
	}
	
	private void validateState() throws IllegalStateException {
		if (!initialized) throw new IllegalStateException();
	}

	/**
	 * Returns null when there is no IV or when the parameters can't be found or initialized;
	 * otherwise the IV is passed to init in its ASN.1 encoding.
	 */
	protected AlgorithmParameters getParameters() {
		if (initializationVector == null) return null;
		
		AlgorithmParameters ap;
		try {
			ap = AlgorithmParameters.getInstance(getAlgorithmName(), getProviderID());
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (NoSuchProviderException e) {
			return null;
		}
		
		try {
			ap.init(ASN1Encoder.getEncoding(initializationVector));
		} catch (IOException e) {
			return null;
		}

		return ap;
	}
	
	/**
	 * Transforms length bytes from input to output; opMode is 0 for encrypt and 1 for decrypt, and
	 * iv is workingIV starting at ivOffset.
	 */
	protected abstract void update(Key key, int opMode, byte[] iv, int ivOffset, byte[] input, int inputOffset, byte[] output, int outputOffset, int length);
	
	/**
	 * The returned key is stored as cipherKey and passed to every update call.
	 */
	protected abstract Key validateKey(Key key) throws InvalidKeyException ;
	
	protected abstract void algorithmSpecificReset();
	
	protected abstract int getDefaultBlockSizeInBytes();
	
	/**
	 * Receives a size in bytes, worked out in engineSetMode from a size given in bits.
	 */
	protected abstract boolean isValidBlockSize(int blockSize);
	
	/**
	 * Used together with getProviderID to look up AlgorithmParameters in getParameters.
	 */
	protected abstract String getAlgorithmName();
	
	protected abstract String getProviderID();
	
	

}
