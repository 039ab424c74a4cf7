/*
 * Hands a ClientMessage to whatever receives posted messages.
 */
package sidecar;

public interface MessagePoster
{
   void postMessage(ClientMessage message);
}
