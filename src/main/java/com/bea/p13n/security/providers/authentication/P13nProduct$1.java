/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bea.p13n.security.providers.authentication;

class P13nProduct$1
{
}
