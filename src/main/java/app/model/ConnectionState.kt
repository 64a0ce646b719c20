/*
 * DISCONNECTED is the manager's starting state and its state once no session remains.
 */
package app.model

enum class ConnectionState { DISCONNECTED, CONNECTING, AUTHENTICATING, CONNECTED, ERROR }
