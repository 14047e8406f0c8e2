/*
 * Receives the messages that the modules send to Unity; Unity registers one through
 * UnityMessageSender.setMessageHandler.
 */
package com.lorrafen.unity

interface JavaMessageHandler {
    fun onMessage(methodName: String, params: String)
}
