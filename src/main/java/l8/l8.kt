/*
 * Declares one class with no members.
 */
package l8

class b_2
