/*
 * A marker interface with no members, used as a type by DataStore and TransformBlock.
 */
package coroutines

interface SuspendBlock
