/*
 * Creates the delegates DelegatePool lends out and disposes of removed ones.
 */
package com.bea.p13n.security.providers.authentication;

interface Factory {
    Object newDelegate();
    void destroyDelegate(Object o);
}
