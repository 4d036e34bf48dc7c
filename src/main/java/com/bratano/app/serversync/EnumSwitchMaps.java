/*
 * Declares no fields, methods or constructors of its own.
 */
package com.bratano.app.serversync;

class EnumSwitchMaps {
}
