/*
 * Two interfaces with no members, usable only as types.
 */
package e4

interface j_2

interface g_2
