/*
 * Turns a Base64 string back into text by decoding it and reading the bytes as UTF-8.
 */
package at.bs.euro2016.services;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncryptionService {

    public String decryptString(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
