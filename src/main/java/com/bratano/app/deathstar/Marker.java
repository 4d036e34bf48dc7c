/*
 * Declares no methods, so implementing it adds only the type.
 */
package com.bratano.app.deathstar;

public interface Marker {
}
