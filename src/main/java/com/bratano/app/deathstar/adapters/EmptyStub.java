/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bratano.app.deathstar.adapters;

class EmptyStub {
}
