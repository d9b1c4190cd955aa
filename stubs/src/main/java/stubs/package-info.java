/**
 * Stand-ins for outside code that cannot be had here; each file says at its top what it stands in for.
 */
package stubs;
