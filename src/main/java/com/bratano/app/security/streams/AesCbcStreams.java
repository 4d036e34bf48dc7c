/*
 * Wraps streams in AES-CBC with PKCS5 padding, using the key bytes directly as the AES key, so
 * their length must be one AES accepts. encryptStream lets the cipher pick the IV and stores it in
 * a length-delimited EncryptionHeader. It returns that header followed by the ciphertext as one
 * stream. decryptStream takes the IV back as a separate argument and decrypts only the bytes it is
 * given.
 */
package com.bratano.app.security.streams;

import com.google.protobuf.ByteString;
import com.bratano.CipherSuite;
import com.bratano.EncryptionHeader;
import com.bratano.EncryptionMethod;
import com.bratano.NextbitParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcStreams {

    public static InputStream encryptStream(byte[] passwordBytes, InputStream source)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is passed, so the provider generates a random one during init; it must be read
        // back from getParameters below or the data could not be decrypted.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(passwordBytes, "AES"));

        EncryptionHeader header = EncryptionHeader.newBuilder().setMethod(EncryptionMethod.NEXTBIT)
                .setParams(NextbitParams.newBuilder().setCipherSuite(
                        CipherSuite.AES_CBC_PKCS5PADDING).setIv(
                        ByteString.copyFrom(cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV())).build())
                .build();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        header.writeDelimitedTo(byteArrayOutputStream);
        // The header bytes come first and are never encrypted; ciphertext is produced lazily as
        // the caller reads the second stream.
        return new SequenceInputStream(
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
                new CipherInputStream(source, cipher));
    }

    public static InputStream decryptStream(
            byte[] passwordBytes, byte[] ivBlock, InputStream source)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(passwordBytes, "AES"),
                new IvParameterSpec(ivBlock));
        // The source must start at the ciphertext itself; a caller reading encryptStream output
        // has to consume the delimited header first and pass its IV here, or the header would be
        // decrypted as data.
        return new CipherInputStream(source, cipher);
    }

}
