// Stand-in for the application server's principal validator.
package weblogic.security.provider;

import weblogic.security.spi.PrincipalValidator;

public class PrincipalValidatorImpl implements PrincipalValidator {
}
