/*
 * A package-private class with no members, holding no state and defining no behaviour.
 */
package sidecar;

class EmptyHolder
{
}
