// Stand-in for the application server's security provider API.
package weblogic.security.spi;

/**
 * Declares no methods in this stub, unlike the server's SecurityServices, which declares
 * getAuditorService.
 */
public interface SecurityServices {
}
