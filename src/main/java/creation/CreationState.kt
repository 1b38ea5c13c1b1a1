/*
 * An empty source class and three creation states, declared in the order pending, creating,
 * created.
 */
package creation

class CreationSource

enum class CreationState { PENDING, CREATING, CREATED }
