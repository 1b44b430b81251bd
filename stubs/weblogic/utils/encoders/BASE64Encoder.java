// Stand-in for the application server's utilities: base64 through java.util.Base64.
package weblogic.utils.encoders;

import java.util.Base64;

public class BASE64Encoder {
    public String encodeBuffer(byte[] buffer) {
        return Base64.getMimeEncoder().encodeToString(buffer);
    }
}
