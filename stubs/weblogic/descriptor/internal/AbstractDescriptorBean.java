// Stand-in for the application server's configuration API: the base of a configuration bean. It
// keeps a set flag per property index and encrypts secret properties with a key made for this
// JVM. Outside the server each bean stands alone: it keeps no descriptor tree.
package weblogic.descriptor.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.BitSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import weblogic.descriptor.DescriptorBean;

public abstract class AbstractDescriptorBean implements DescriptorBean {
    private static final String ENCRYPTED_PREFIX = "{AES}";
    private static final int IV_LENGTH = 12;
    private static final SecretKey KEY;

    static {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            KEY = generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final BitSet setProperties = new BitSet();
    private transient AbstractDescriptorBeanHelper helper;

    public AbstractDescriptorBean() {
    }

    public AbstractDescriptorBean(DescriptorBean parent, int initialState) {
    }

    public DescriptorBean getDescriptor() {
        return this;
    }

    protected void _initializeRootBean(DescriptorBean root) {
    }

    public boolean _isSet(int propIndex) {
        return setProperties.get(propIndex);
    }

    protected void _markSet(int propIndex, boolean set) {
        setProperties.set(propIndex, set);
    }

    /**
     * Called by each setter after it has stored the new value.
     */
    protected void _postSet(int propIndex, Object oldValue, Object newValue) {
        _markSet(propIndex, true);
    }

    /**
     * Subclasses restore the property's default before calling this.
     */
    protected void _unSet(int propIndex) {
        _markSet(propIndex, false);
    }

    protected void _conditionalUnset(boolean unset, int propIndex) {
        if (unset) {
            _unSet(propIndex);
        }
    }

    public boolean _isAnythingSet() {
        return !setProperties.isEmpty();
    }

    /**
     * A bean that no key property names.
     */
    public Object _getKey() {
        return null;
    }

    public void _validate() throws IllegalArgumentException {
    }

    public String _getElementName(int propIndex) {
        return null;
    }

    public AbstractDescriptorBeanHelper _getHelper() {
        if (helper == null) {
            helper = _createHelper();
        }
        return helper;
    }

    protected abstract AbstractDescriptorBeanHelper _createHelper();

    protected boolean _isProductionModeEnabled() {
        return Boolean.getBoolean("weblogic.productionMode");
    }

    protected boolean _isEncrypted(byte[] value) {
        return new String(value, StandardCharsets.US_ASCII).startsWith(ENCRYPTED_PREFIX);
    }

    /**
     * AES/GCM bound to the property name; the result is the prefix and the base64 of IV and
     * cipher text.
     */
    protected byte[] _encrypt(String propertyName, String clearText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, propertyName, iv).doFinal(clearText.getBytes(StandardCharsets.UTF_8));
            byte[] joined = ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array();
            return (ENCRYPTED_PREFIX + Base64.getEncoder().encodeToString(joined)).getBytes(StandardCharsets.US_ASCII);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt " + propertyName, e);
        }
    }

    /**
     * A value that is not encrypted, which only development mode allows, is read as clear text.
     */
    protected String _decrypt(String propertyName, byte[] value) {
        if (!_isEncrypted(value)) {
            return new String(value, StandardCharsets.UTF_8);
        }
        byte[] joined = Base64.getDecoder().decode(new String(value, StandardCharsets.US_ASCII).substring(ENCRYPTED_PREFIX.length()));
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, propertyName, joined).doFinal(joined, IV_LENGTH, joined.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt " + propertyName + ": it was not encrypted with this JVM's key", e);
        }
    }

    private static Cipher cipher(int mode, String propertyName, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, KEY, new GCMParameterSpec(128, iv, 0, IV_LENGTH));
        cipher.updateAAD(propertyName.getBytes(StandardCharsets.UTF_8));
        return cipher;
    }
}
