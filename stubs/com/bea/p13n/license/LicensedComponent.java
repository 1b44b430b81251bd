// Stand-in for the licence library: a product component that needs a licence.
package com.bea.p13n.license;

public class LicensedComponent {
    final String name;

    protected LicensedComponent(String name) {
        this.name = name;
    }
}
