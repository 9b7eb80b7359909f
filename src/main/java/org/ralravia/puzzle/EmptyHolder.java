/*
 * Declares an empty final class with no fields or methods.
 */
package org.ralravia.puzzle;

public final class EmptyHolder
{
}
